package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserver.tds.TdsResultReader;
import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.sqlserverutil.ddan;

/**
 * ntext: read as ddx reads image, decoded as UTF-16LE.
 */
public class ddac extends ddx
{
  public ddac(BaseConnection c)
  {
    super(18, null);
  }

  ddan decoder(TdsResultReader reader)
  {
    return reader.connection.k;
  }
}
