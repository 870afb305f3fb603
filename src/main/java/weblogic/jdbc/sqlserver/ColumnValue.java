package weblogic.jdbc.sqlserver;

import java.sql.SQLException;

import weblogic.jdbc.sqlserver.tds.TdsResultReader;
import weblogic.sqlserverutil.ddan;

/**
 * What the column value classes share: a holder of one value type that reads its TDS type through
 * TdsResultReader.readColumnValue.
 */
public class ColumnValue extends weblogic.jdbc.sqlserverbase.ddav implements dde
{
  final byte tdsType;
  final int length;
  final int scale;
  final ddan decoder;

  ColumnValue(int valueType, int tdsType, int length, int scale, ddan decoder)
  {
    super(valueType);
    this.tdsType = (byte) tdsType;
    this.length = length;
    this.scale = scale;
    this.decoder = decoder;
  }

  public void a(TdsResultReader reader) throws SQLException
  {
    reader.readColumnValue(l(), this, tdsType, decoder, length, scale, false, 0, false);
  }

  public void b(TdsResultReader reader) throws SQLException
  {
    a(reader);
  }
}
