/*
 * Holds a nullable integer sent in 4 bytes, as value type 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * intn of 4 bytes (TDS 38)
 */
public class ddz extends ColumnValue
{
  public ddz(BaseConnection c)
  {
    super(4, 38, 4, 0, null);
  }
}
