/*
 * Holds a fixed datetime column value as value type 102.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * datetime (TDS 61)
 */
public class ddq extends ColumnValue
{
  public ddq(BaseConnection c)
  {
    super(102, 61, 0, 0, null);
  }
}
