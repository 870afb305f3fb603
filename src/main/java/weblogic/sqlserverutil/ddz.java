package weblogic.sqlserverutil;

import java.util.Arrays;

/**
 * The buffer a LOB value is read into.
 */
public class ddz
{
  /**
   * True while the buffer holds nothing.
   */
  public boolean n = true;

  private byte[] data;
  private int size;

  public ddz(int initialSize)
  {
    data = new byte[initialSize];
  }

  /**
   * Empties the buffer for reuse.
   */
  public void a(int how)
  {
    size = 0;
    n = true;
  }

  /**
   * Writes len bytes at position, which may not lie past the end of what is held, and returns the
   * count written.
   */
  public int a(long position, byte[] b, int off, int len) throws ddq
  {
    if (position > size || position + len > Integer.MAX_VALUE - 8)
    {
      throw new ddq(1003, false);
    }
    int end = (int) position + len;
    if (end > data.length)
    {
      data = Arrays.copyOf(data, Math.max(end, data.length * 2));
    }
    System.arraycopy(b, off, data, (int) position, len);
    size = Math.max(size, end);
    n = size == 0;
    return len;
  }

  public byte[] a()
  {
    return Arrays.copyOf(data, size);
  }
}
