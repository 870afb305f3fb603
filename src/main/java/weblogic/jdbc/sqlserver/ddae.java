package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * nvarchar(max) (TDS -25, w 77) and xml as text (TDS -15, w 80 and 81), in PLP chunks
 */
public class ddae extends LobColumnValue
{
  public ddae(BaseConnection c, int w)
  {
    super(18, w == 77 ? -25 : -15, null);
  }
}
