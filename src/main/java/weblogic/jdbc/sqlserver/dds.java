/*
 * Holds a nullable 8-byte datetime value, stored as value type 102.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * datetimn of 8 bytes (TDS 111)
 */
public class dds extends ColumnValue
{
  public dds(BaseConnection c)
  {
    super(102, 111, 8, 0, null);
  }
}
