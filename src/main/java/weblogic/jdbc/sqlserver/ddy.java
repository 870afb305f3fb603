/*
 * Holds a fixed 4-byte int column value as value type 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * int (TDS 56)
 */
public class ddy extends ColumnValue
{
  public ddy(BaseConnection c)
  {
    super(4, 56, 0, 0, null);
  }
}
