package weblogic.sqlserverutil;

public class ddk
{
  /**
   * The byte as two hex digits.
   */
  public static String a(byte value)
  {
    return String.format("%02X", value & 0xff);
  }
}
