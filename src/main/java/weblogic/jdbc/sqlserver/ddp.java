/*
 * Holds a date column value as value type 112, no scale.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * date (TDS 40)
 */
public class ddp extends ColumnValue
{
  public ddp(BaseConnection c)
  {
    super(112, 40, 0, 0, null);
  }
}
