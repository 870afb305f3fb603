/*
 * Holds a sql_variant column value as value type 10, no decoder.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * sql_variant (TDS 98)
 */
public class ddaw extends ColumnValue
{
  public ddaw(BaseConnection c)
  {
    super(10, 98, 0, 0, null);
  }
}
