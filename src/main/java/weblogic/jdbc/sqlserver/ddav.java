/*
 * Holds a varchar(max) column read as PLP chunks and decoded by the given decoder, value type 18.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.sqlserverutil.ddan;

/**
 * varchar(max) (TDS -89), in PLP chunks
 */
public class ddav extends LobColumnValue
{
  public ddav(BaseConnection c, ddan decoder)
  {
    super(18, -89, decoder);
  }
}
