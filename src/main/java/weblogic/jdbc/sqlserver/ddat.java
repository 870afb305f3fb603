package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * varbinary(max) (TDS -91, w 78) and xml as bytes (TDS -15, w 79), in PLP chunks
 */
public class ddat extends LobColumnValue
{
  public ddat(BaseConnection c, int w)
  {
    super(14, w == 78 ? -91 : -15, null);
  }
}
