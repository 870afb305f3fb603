/*
 * Holds a fixed 4-byte real column value as value type 6.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * real (TDS 59)
 */
public class ddaf extends ColumnValue
{
  public ddaf(BaseConnection c)
  {
    super(6, 59, 0, 0, null);
  }
}
