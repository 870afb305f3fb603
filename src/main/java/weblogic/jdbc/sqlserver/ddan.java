package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;

/**
 * text: read as ddx reads image, decoded with the column's decoder.
 */
public class ddan extends ddx
{
  public ddan(BaseConnection c, weblogic.sqlserverutil.ddan decoder)
  {
    super(18, decoder);
  }
}
