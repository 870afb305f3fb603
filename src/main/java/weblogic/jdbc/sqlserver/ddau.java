/*
 * Holds a varchar column of up to len bytes, decoded by the given narrow-text decoder.
 */
package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.sqlserverutil.ddan;

/**
 * varchar (TDS -89)
 */
public class ddau extends ColumnValue
{
  public ddau(BaseConnection c, int len, ddan decoder)
  {
    super(10, -89, len, 0, decoder);
  }
}
