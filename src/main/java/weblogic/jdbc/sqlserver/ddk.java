/*
 * Holds a nullable integer sent in 8 bytes, as value type 5.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * intn of 8 bytes (TDS 38)
 */
public class ddk extends ColumnValue
{
  public ddk(BaseConnection c)
  {
    super(5, 38, 8, 0, null);
  }
}
