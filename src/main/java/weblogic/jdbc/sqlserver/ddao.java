/*
 * Holds a time column as value type 113 with the column's scale and TDS length.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * time (TDS 41)
 */
public class ddao extends ColumnValue
{
  public ddao(BaseConnection c, int w, int scale, int tdsLen)
  {
    super(113, 41, tdsLen, scale, null);
  }
}
