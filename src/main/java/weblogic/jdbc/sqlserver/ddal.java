/*
 * Holds a smallmoney column as value type 21, read at scale 4.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * smallmoney (TDS 122)
 */
public class ddal extends ColumnValue
{
  public ddal(BaseConnection c)
  {
    super(21, 122, 0, 4, null);
  }
}
