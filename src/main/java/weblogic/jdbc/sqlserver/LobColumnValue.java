package weblogic.jdbc.sqlserver;

import java.sql.SQLException;

import weblogic.jdbc.sqlserver.tds.TdsResultReader;
import weblogic.sqlserverutil.ddan;

/**
 * What the LOB column value classes share: a PLP value read through
 * TdsResultReader.readLobValue, released by dropping it.
 */
public class LobColumnValue extends ColumnValue implements dda4
{
  LobColumnValue(int valueType, int tdsType, ddan decoder)
  {
    super(valueType, tdsType, 0, 0, decoder);
  }

  public void a(TdsResultReader reader) throws SQLException
  {
    reader.readLobValue(l(), this, tdsType, decoder, false);
  }

  public void b()
  {
    i();
  }
}
