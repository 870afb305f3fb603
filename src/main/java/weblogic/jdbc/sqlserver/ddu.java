package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * decimal and numeric (TDS 106); above 18 digits a BigDecimal
 */
public class ddu extends ColumnValue
{
  public ddu(BaseConnection c, int tdsLen, int precision, int scale)
  {
    super(precision > 18 ? 8 : 21, 106, precision, scale, null);
  }
}
