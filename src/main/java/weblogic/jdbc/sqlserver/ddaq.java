/*
 * Holds a nullable integer sent in 1 byte, as value type 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * intn of 1 byte (TDS 38)
 */
public class ddaq extends ColumnValue
{
  public ddaq(BaseConnection c)
  {
    super(4, 38, 1, 0, null);
  }
}
