/*
 * Holds a nullable 4-byte datetime value, stored as value type 103.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * datetimn of 4 bytes (TDS 111)
 */
public class ddai extends ColumnValue
{
  public ddai(BaseConnection c)
  {
    super(103, 111, 4, 0, null);
  }
}
