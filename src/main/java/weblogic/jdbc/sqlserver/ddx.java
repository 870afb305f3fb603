package weblogic.jdbc.sqlserver;

import java.sql.SQLException;

import weblogic.jdbc.sqlserver.tds.TdsResultReader;
import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.sqlserverutil.ddan;
import weblogic.sqlserverutil.ddq;

/**
 * image: a length byte (0 for null), the text pointer, an 8-byte timestamp, a 4-byte length and
 * the data. ddan (text) and ddac (ntext) read the same way and decode the data.
 */
public class ddx extends LobColumnValue
{
  public ddx(BaseConnection c)
  {
    this(14, null);
  }

  ddx(int valueType, ddan decoder)
  {
    super(valueType, 34, decoder);
  }

  ddan decoder(TdsResultReader reader)
  {
    return decoder;
  }

  public void a(TdsResultReader reader) throws SQLException
  {
    try
    {
      int pointerLength = reader.input.d();
      if (pointerLength == 0)
      {
        i();
        return;
      }
      reader.input.b(pointerLength + 8);
      int len = reader.input.h();
      ddan textDecoder = decoder(reader);
      byte[] bytes = reader.readStream(reader.connection.s > 0 ? reader.connection.s : 2048, reader.input, len,
                                       textDecoder, true, new long[1], false, null, reader.connection.e).a();
      if (textDecoder == null)
      {
        b(bytes);
      }
      else
      {
        c(bytes);
      }
    }
    catch (ddq failure)
    {
      throw reader.connection.e.a(failure);
    }
  }
}
