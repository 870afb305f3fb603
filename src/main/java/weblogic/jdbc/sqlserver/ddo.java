package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.sqlserverutil.ddan;

/**
 * char (TDS -81), padded to its length
 */
public class ddo extends ColumnValue
{
  public ddo(BaseConnection c, int len, ddan decoder)
  {
    super(10, -81, len, 0, decoder);
  }
}
