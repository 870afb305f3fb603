/*
 * Holds a fixed 8-byte bigint column value as value type 5.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * bigint (TDS 127)
 */
public class ddj extends ColumnValue
{
  public ddj(BaseConnection c)
  {
    super(5, 127, 0, 0, null);
  }
}
