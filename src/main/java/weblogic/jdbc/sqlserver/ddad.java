/*
 * Holds a variable Unicode column up to len, value type 10, no decoder.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * nvarchar (TDS -25)
 */
public class ddad extends ColumnValue
{
  public ddad(BaseConnection c, int len)
  {
    super(10, -25, len, 0, null);
  }
}
