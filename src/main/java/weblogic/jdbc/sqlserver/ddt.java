/*
 * Holds a datetimeoffset column as value type 115 with the column's scale and TDS length.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * datetimeoffset (TDS 43)
 */
public class ddt extends ColumnValue
{
  public ddt(BaseConnection c, int w, int scale, int tdsLen)
  {
    super(115, 43, tdsLen, scale, null);
  }
}
