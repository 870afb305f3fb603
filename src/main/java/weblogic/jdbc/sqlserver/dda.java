package weblogic.jdbc.sqlserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import weblogic.sqlserverutil.ddan;
import weblogic.sqlserverutil.ddq;

/**
 * The input of one connection: the response messages of the server as TDS packets (an 8-byte
 * header whose status bit 1 marks the last packet of a message), read little-endian. Bytes put
 * back are read again first, the last one put back first.
 */
public class dda
{
  /**
   * The decoder of a(int).
   */
  public ddan c;

  private final InputStream socketIn;
  private final byte[] header = new byte[8];
  // The unread bytes of the current message received so far are data[pos..lim).
  private byte[] data = new byte[4096];
  private int pos;
  private int lim;
  private boolean lastPacketIn = true;
  private boolean messageEnded = true;
  private byte[] putBack = new byte[16];
  private int putBackCount;

  public dda(InputStream socketIn, ddan c)
  {
    this.socketIn = socketIn;
    this.c = c;
  }

  private void readFully(byte[] b, int off, int len) throws ddq
  {
    try
    {
      while (len > 0)
      {
        int n = socketIn.read(b, off, len);
        if (n < 0)
        {
          throw new IOException("end of stream");
        }
        off += n;
        len -= n;
      }
    }
    catch (IOException e)
    {
      ddq failure = new ddq(1000, true);
      failure.initCause(e);
      throw failure;
    }
  }

  /**
   * Receives the next packet of the current message; false once its last packet is in.
   */
  private boolean receive() throws ddq
  {
    if (lastPacketIn)
    {
      return false;
    }
    readFully(header, 0, 8);
    int length = ((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8;
    lastPacketIn = (header[1] & 1) != 0;
    System.arraycopy(data, pos, data, 0, lim - pos);
    lim -= pos;
    pos = 0;
    if (lim + length > data.length)
    {
      data = Arrays.copyOf(data, lim + length);
    }
    readFully(data, lim, length);
    lim += length;
    return true;
  }

  private int next() throws ddq
  {
    if (putBackCount > 0)
    {
      return putBack[--putBackCount] & 0xff;
    }
    while (pos == lim)
    {
      if (!receive())
      {
        throw new ddq(1001, true);
      }
    }
    return data[pos++] & 0xff;
  }

  /**
   * The next token byte, 0 once the message has been read to its end.
   */
  public byte b() throws ddq
  {
    if (putBackCount > 0)
    {
      return putBack[--putBackCount];
    }
    if (messageEnded)
    {
      return 0;
    }
    while (pos == lim)
    {
      if (!receive())
      {
        messageEnded = true;
        return 0;
      }
    }
    return data[pos++];
  }

  public byte c() throws ddq
  {
    return (byte) next();
  }

  public short d() throws ddq
  {
    return (short) next();
  }

  public short e() throws ddq
  {
    return (short) g();
  }

  public int g() throws ddq
  {
    return next() | next() << 8;
  }

  public int h() throws ddq
  {
    return g() | g() << 16;
  }

  public long j() throws ddq
  {
    return h() & 0xffffffffL;
  }

  public float k() throws ddq
  {
    return Float.intBitsToFloat(h());
  }

  public long l() throws ddq
  {
    return j() | (long) h() << 32;
  }

  public double m() throws ddq
  {
    return Double.longBitsToDouble(l());
  }

  public String a(int byteCount) throws ddq
  {
    byte[] bytes = new byte[byteCount];
    a(bytes, 0, byteCount);
    return c.a(bytes, 0, byteCount);
  }

  public int a(byte[] b, int off, int len) throws ddq
  {
    for (int i = 0; i < len; i++)
    {
      b[off + i] = (byte) next();
    }
    return len;
  }

  /**
   * Skips n bytes.
   */
  public void b(int n) throws ddq
  {
    for (int i = 0; i < n; i++)
    {
      next();
    }
  }

  /**
   * The next n bytes as a stream; with plp the data is read as chunks, each led by a 4-byte length
   * and ending with a zero length, and the stream leaves the lengths out.
   */
  public InputStream b(int n, boolean plp)
  {
    return new InputStream()
    {
      private long left = plp ? 0 : n;
      private boolean ended = false;

      public int read() throws IOException
      {
        try
        {
          if (plp && left == 0 && !ended)
          {
            left = j();
            ended = left == 0;
          }
          if (left == 0 || ended)
          {
            return -1;
          }
          left--;
          return next();
        }
        catch (ddq failure)
        {
          throw new IOException(failure);
        }
      }
    };
  }

  /**
   * Puts back a token byte.
   */
  public void a(byte token)
  {
    if (putBackCount == putBack.length)
    {
      putBack = Arrays.copyOf(putBack, putBackCount * 2);
    }
    putBack[putBackCount++] = token;
  }

  /**
   * Puts back a 16-bit value, so that g() reads it again.
   */
  public void c(int value)
  {
    a((byte) (value >> 8));
    a((byte) value);
  }

  /**
   * Without consuming it: is the n-th unread byte (1-based) one of set? False past the end of the
   * message.
   */
  public boolean a(int n, byte[] set) throws ddq
  {
    byte b;
    if (n <= putBackCount)
    {
      b = putBack[putBackCount - n];
    }
    else
    {
      int ahead = n - putBackCount - 1;
      while (pos + ahead >= lim)
      {
        if (messageEnded || !receive())
        {
          return false;
        }
      }
      b = data[pos + ahead];
    }
    for (byte member : set)
    {
      if (member == b)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads and drops the rest of the current message.
   */
  public void q() throws ddq
  {
    putBackCount = 0;
    while (!messageEnded && receive())
    {
    }
    pos = lim;
    messageEnded = true;
  }

  /**
   * Starts reading the next message.
   */
  public void o()
  {
    putBackCount = 0;
    pos = lim = 0;
    lastPacketIn = false;
    messageEnded = false;
  }

  /**
   * Waits for the first packet of the response if none has come yet.
   */
  public void p() throws ddq
  {
    if (!messageEnded && putBackCount == 0 && pos == lim)
    {
      receive();
    }
  }

  /**
   * Drops the rest of the current message and says whether that could be done.
   */
  public boolean r()
  {
    try
    {
      q();
      return true;
    }
    catch (ddq failure)
    {
      return false;
    }
  }
}
