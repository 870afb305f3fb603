package weblogic.sqlserverutil;

import java.math.BigDecimal;

/**
 * A fixed-point number (money, smallmoney, decimal up to 18 digits): an unscaled long and a scale.
 * The byte arrays handed in are scratch arrays; their value is taken at once.
 */
public class ddaf
{
  private long unscaled;
  private int scale;

  /**
   * An 8-byte money value, sent as its high half and then its low half.
   */
  public ddaf(int high, int low, int scale)
  {
    this.unscaled = ((long) high << 32) | (low & 0xffffffffL);
    this.scale = scale;
  }

  /**
   * A little-endian magnitude with a sign of -1 or 1.
   */
  public ddaf(byte[] le, int sign, int scale)
  {
    a(le, sign, scale);
  }

  /**
   * A 4-byte signed little-endian value.
   */
  public ddaf(byte[] le, int scale)
  {
    this.unscaled = (le[0] & 0xff) | (le[1] & 0xff) << 8 | (le[2] & 0xff) << 16 | le[3] << 24;
    this.scale = scale;
  }

  public void a(byte[] le, int sign, int scale)
  {
    long magnitude = 0;
    for (int i = le.length - 1; i >= 0; i--)
    {
      magnitude = (magnitude << 8) | (le[i] & 0xff);
    }
    this.unscaled = sign * magnitude;
    this.scale = scale;
  }

  public String toString()
  {
    return BigDecimal.valueOf(unscaled, scale).toPlainString();
  }
}
