package weblogic.jdbc.sqlserver.tds;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;

import weblogic.jdbc.sqlserver.dda;
import weblogic.jdbc.sqlserver.dda3;
import weblogic.jdbc.sqlserver.ddb;
import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.jdbc.sqlserverbase.ddaj;
import weblogic.jdbc.sqlserverbase.ddcv;
import weblogic.jdbc.sqlserverbase.ddfl;
import weblogic.sqlserverutil.ddan;

/**
 * One connection to a server over a plain TCP socket: its streams, TDS level, decoders, database,
 * packet size and collation.
 */
public class ddc
{
  public ddcv e;
  public ddfl f;
  public BaseConnection y;
  /** the input that holds the connection */
  public dda p;
  /** the reader that holds the connection */
  public TdsResultReader q;
  /** transaction descriptor */
  public long aa;
  public boolean ab;
  public boolean ___2;
  /** UTF-16LE */
  public ddan k;
  /** narrow text without a collation */
  public ddan l;
  /** LOB buffer size; 0: 2048 */
  public int s;
  /** the current database */
  public String m;
  /** the packet size */
  public int n = 4096;
  /** the collation */
  public byte[] r;

  /** the TDS level, set from LOGINACK */
  int o = 4;
  /** the packet size the login asks for */
  int t;
  String password;

  private final Socket socket;
  private final InputStream socketIn;
  private final ddb output;
  private final HashMap<String, ddan> decoders = new HashMap<>();
  private final HashMap<Integer, byte[]> scratch = new HashMap<>();
  private dda3 cancelRequest;

  public ddc(String serverName, String portNumber, String password, String authenticationMethod,
             String encryptionMethod, int replyBufferSize, int packetSize, int loginTimeout,
             String codePageOverride, ddaj props, ddcv e, ddfl f, BaseConnection y) throws SQLException
  {
    this.e = e;
    this.f = f;
    this.y = y;
    this.password = password;
    t = packetSize;
    k = a("UTF-16LE");
    l = a(codePageOverride != null ? codePageOverride : "Cp1252");
    socket = new Socket();
    try
    {
      socket.connect(new InetSocketAddress(serverName, Integer.parseInt(portNumber)), loginTimeout * 1000);
      socketIn = socket.getInputStream();
      output = new ddb(this, socket.getOutputStream());
    }
    catch (IOException | RuntimeException failure)
    {
      throw e.a(failure);
    }
  }

  public dda3 a()
  {
    return cancelRequest;
  }

  public void a(dda3 request)
  {
    cancelRequest = request;
  }

  /**
   * The TDS level: 1 for 7.0, 2 for 7.1, 3 for 7.2, 4 for 7.3 and later.
   */
  public int g()
  {
    return o;
  }

  /**
   * The TDS version the login asks for: 7.4.
   */
  public int k()
  {
    return 0x74000004;
  }

  /**
   * A new input over the socket: each reader reads its responses through its own, one at a time.
   */
  public dda b()
  {
    return new dda(socketIn, k);
  }

  public ddb d()
  {
    return output;
  }

  public void c() throws SQLException
  {
    try
    {
      socket.close();
    }
    catch (IOException failure)
    {
      throw e.a(failure);
    }
  }

  public void c(String database)
  {
    m = database;
  }

  public void b(int packetSize)
  {
    n = packetSize;
  }

  /**
   * The charset of narrow text.
   */
  public void b(String charset) throws SQLException
  {
    try
    {
      l = a(charset);
    }
    catch (IllegalArgumentException failure)
    {
      throw e.a(failure);
    }
  }

  public void c(byte[] collation)
  {
    r = collation.clone();
  }

  public void d(byte[] collation) throws SQLException
  {
    b(a(collation));
  }

  /**
   * The Java charset of a collation: the Windows code page of its locale id.
   */
  public String a(byte[] collation)
  {
    int lcid = (collation[0] & 0xff) | (collation[1] & 0xff) << 8 | (collation[2] & 0x0f) << 16;
    switch (lcid)
    {
      case 0x0404:
        return "MS950";
      case 0x0804:
        return "MS936";
      default:
        break;
    }
    switch (lcid & 0x3ff)
    {
      case 0x11:
        return "MS932";
      case 0x12:
        return "MS949";
      case 0x19:
      case 0x22:
      case 0x23:
        return "Cp1251";
      case 0x05:
      case 0x0e:
      case 0x15:
      case 0x18:
      case 0x1b:
        return "Cp1250";
      case 0x08:
        return "Cp1253";
      case 0x1f:
        return "Cp1254";
      case 0x0d:
        return "Cp1255";
      case 0x01:
        return "Cp1256";
      case 0x25:
      case 0x26:
      case 0x27:
        return "Cp1257";
      case 0x2a:
        return "Cp1258";
      case 0x1e:
        return "MS874";
      default:
        return "Cp1252";
    }
  }

  /**
   * The decoder of a charset, made once per charset.
   */
  public ddan a(String charset)
  {
    return decoders.computeIfAbsent(Charset.forName(charset).name(), ddan::new);
  }

  /**
   * A reused scratch array of the size.
   */
  public byte[] i(int size)
  {
    return scratch.computeIfAbsent(size, byte[]::new);
  }
}
