package weblogic.jdbc.sqlserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import weblogic.jdbc.sqlserver.tds.ddc;
import weblogic.sqlserverutil.ddq;

/**
 * The output of one connection: a request message is started with a(int), written little-endian
 * and sent with a() as TDS packets of the connection's packet size.
 */
public class ddb
{
  private final ddc connection;
  private final OutputStream socketOut;
  private final ByteArrayOutputStream message = new ByteArrayOutputStream();
  private int messageType;
  private long transactionDescriptor;

  public ddb(ddc connection, OutputStream socketOut)
  {
    this.connection = connection;
    this.socketOut = socketOut;
  }

  /**
   * The transaction descriptor written in the ALL_HEADERS of later SQL batch and RPC requests.
   */
  public void b(long descriptor)
  {
    transactionDescriptor = descriptor;
  }

  /**
   * Starts a message of the type; a SQL batch (1) or RPC (3) on TDS 7.2 and later begins with
   * ALL_HEADERS carrying the transaction descriptor.
   */
  public void a(int type)
  {
    message.reset();
    messageType = type;
    if ((type == 1 || type == 3) && connection.g() > 2)
    {
      f(22);
      f(18);
      e(2);
      f((int) transactionDescriptor);
      f((int) (transactionDescriptor >>> 32));
      f(1);
    }
  }

  public void d(int v)
  {
    message.write(v);
  }

  public void e(int v)
  {
    d(v);
    d(v >> 8);
  }

  public void f(int v)
  {
    e(v);
    e(v >> 16);
  }

  public void a(byte[] b)
  {
    message.write(b, 0, b.length);
  }

  public void a(String text)
  {
    a(text.getBytes(StandardCharsets.UTF_16LE));
  }

  /**
   * Sends the message. Any request but an attention starts a new response on the input that holds
   * the connection.
   */
  public void a() throws ddq
  {
    byte[] body = message.toByteArray();
    int room = connection.n - 8;
    try
    {
      int off = 0;
      int packetId = 1;
      do
      {
        int len = Math.min(room, body.length - off);
        boolean last = off + len == body.length;
        socketOut.write(new byte[] {(byte) messageType, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8),
                                    (byte) (len + 8), 0, 0, (byte) packetId++, 0});
        socketOut.write(body, off, len);
        off += len;
      }
      while (off < body.length);
      socketOut.flush();
    }
    catch (IOException e)
    {
      ddq failure = new ddq(1000, true);
      failure.initCause(e);
      throw failure;
    }
    if (messageType != 6)
    {
      connection.p.o();
    }
  }
}
