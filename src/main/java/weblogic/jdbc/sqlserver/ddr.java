/*
 * Holds a datetime2 column as value type 114 with the column's scale and TDS length.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * datetime2 (TDS 42)
 */
public class ddr extends ColumnValue
{
  public ddr(BaseConnection c, int scale, int tdsLen)
  {
    super(114, 42, tdsLen, scale, null);
  }
}
