/*
 * Holds a fixed bit column value as value type 1.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * bit (TDS 50)
 */
public class ddm extends ColumnValue
{
  public ddm(BaseConnection c)
  {
    super(1, 50, 0, 0, null);
  }
}
