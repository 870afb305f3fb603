/*
 * Sends a LOGIN7 request built from nine strings fixed at construction and reads the server's
 * reply. a() takes the connection and writes the fixed fields. It then writes a table of offset
 * and length pairs, the client id, and the strings as UTF-16LE, and passes the reply to
 * processTokens. dispatchToken catches the LOGINACK token, records the TDS level in connection.o
 * and hands every other token to the inherited handling. handleResult ignores any result
 * description that reaches it.
 */
package weblogic.jdbc.sqlserver.tds;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import weblogic.jdbc.sqlserver.dda;
import weblogic.jdbc.sqlserver.dda3;
import weblogic.jdbc.sqlserver.ddb;
import weblogic.jdbc.sqlserverbase.ddaj;
import weblogic.jdbc.sqlserverbase.ddfl;
import weblogic.sqlserverutil.ddq;

/**
 * The login: sends LOGIN7 and reads the server's answer, LOGINACK setting the TDS level.
 */
public class ddj extends TdsResultReader
{
  private final ddfl warnings;
  private final String[] names;
  private final String netAddress;
  private final ddaj props;

  public ddj(ddc conn, dda input, ddb output, ddfl warnings, int tdsVersion, String databaseName,
             String applicationName, String programID, String netAddress, String wsid, ddaj props)
  {
    super(conn, input, output, tdsVersion);
    this.warnings = warnings;
    this.netAddress = netAddress;
    this.props = props;
    // The LOGIN7 variable part in its order: host, user, password, application, server, unused,
    // interface, language, database.
    names = new String[] {wsid, props.a("user"), conn.password, applicationName, props.a("serverName"),
                          "", programID, "", databaseName};
    for (int i = 0; i < names.length; i++)
    {
      // Nulls become empty strings so that the length sum and getBytes below never see null. An
      // empty name still gets a table entry with length 0.
      names[i] = names[i] == null ? "" : names[i];
    }
  }

  /**
   * Logs in; null warnings stand for those given to the constructor.
   */
  public void a(ddfl wlErrors) throws SQLException
  {
    acquireConnection();
    try
    {
      // This is the first string's offset. Each later offset adds the byte count of the string
      // before it.
      int offset = 94;
      // 16 is the packet type; LoginTest checks it as the request's first byte.
      output.a(16);
      int total = offset;
      for (String name : names)
      {
        // Strings go out as UTF-16LE, so each char is two bytes. For example, the user "sa" adds
        // 4.
        total += name.length() * 2;
      }
      output.f(total);
      output.f(version);
      output.f(connection.t);
      output.f(7);
      output.f((int) ProcessHandle.current().pid());
      output.f(0);
      output.d(0xe0);
      output.d(0x03);
      output.d(0);
      output.d(0);
      output.f(0);
      output.f(0x0409);
      for (String name : names)
      {
        // Offsets count bytes but lengths count characters, which is why offset advances by twice
        // the length.
        output.e(offset);
        output.e(name.length());
        offset += name.length() * 2;
      }
      byte[] clientId = new byte[6];
      if (netAddress != null)
      {
        // Reads up to six pairs of hex digits. A shorter netAddress leaves the remaining bytes
        // zero, and a pair that isn't hex makes parseInt throw NumberFormatException.
        for (int i = 0; i < 6 && 2 * i + 2 <= netAddress.length(); i++)
        {
          clientId[i] = (byte) Integer.parseInt(netAddress.substring(2 * i, 2 * i + 2), 16);
        }
      }
      output.a(clientId);
      // These three entries all point just past the last string and have length zero.
      for (int i = 0; i < 3; i++)
      {
        output.e(offset);
        output.e(0);
      }
      output.f(0);
      for (int i = 0; i < names.length; i++)
      {
        byte[] text = names[i].getBytes(StandardCharsets.UTF_16LE);
        // Index 2 is the password in the names order.
        if (i == 2)
        {
          // the password is scrambled: nibbles swapped, then XOR 0xA5
          for (int j = 0; j < text.length; j++)
          {
            // For example, 'a' is sent as 0x61, 0x00. Swapping nibbles gives 0x16, and XOR 0xA5
            // makes it 0xB3; the zero high byte becomes 0xA5.
            text[j] = (byte) ((((text[j] & 0x0f) << 4) | ((text[j] & 0xf0) >> 4)) ^ 0xa5);
          }
        }
        output.a(text);
      }
      output.a();
      processTokens(1, wlErrors == null ? warnings : wlErrors);
    }
    catch (ddq failure)
    {
      // The stream failure is turned into the SQLException that callers see.
      throw connection.e.a(failure);
    }
  }

  protected boolean dispatchToken(byte token, ddfl wlErrors) throws SQLException
  {
    // -83 is the signed byte 0xAD, the LOGINACK token; any other token gets the normal handling.
    if (token != -83)
    {
      return super.dispatchToken(token, wlErrors);
    }
    try
    {
      int length = input.g();
      input.c();
      int major = input.d();
      int minor = input.d();
      input.b(length - 3);
      // The major and minor version map to a level. 7.0 gives 1, 7.1 and 0x71 give 2, 0x72 gives
      // 3, and any other major, such as 0x73 or 0x74, gives 4.
      connection.o = major == 7 ? (minor == 0 ? 1 : 2) : major == 0x71 ? 2 : major == 0x72 ? 3 : 4;
      return true;
    }
    catch (ddq failure)
    {
      throw connection.e.a(failure);
    }
  }

  /**
   * Login produces no result sets, so nothing is kept.
   */
  protected void handleResult(dda3 result)
  {
  }
}
