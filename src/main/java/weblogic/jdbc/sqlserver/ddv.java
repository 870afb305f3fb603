/*
 * Holds a fixed 8-byte float column value as value type 7.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * float (TDS 62)
 */
public class ddv extends ColumnValue
{
  public ddv(BaseConnection c)
  {
    super(7, 62, 0, 0, null);
  }
}
