/*
 * Holds a varbinary column of up to len bytes as value type 2.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * varbinary (TDS -91)
 */
public class ddas extends ColumnValue
{
  public ddas(BaseConnection c, int len)
  {
    super(2, -91, len, 0, null);
  }
}
