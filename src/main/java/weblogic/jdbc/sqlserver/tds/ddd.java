package weblogic.jdbc.sqlserver.tds;

/**
 * TDS constants.
 */
public class ddd
{
  /**
   * The byte length of a time value by scale 0 to 7.
   */
  public static int[] a = {3, 3, 3, 4, 4, 5, 5, 5};

  /**
   * The current-command codes (low byte) whose DONE counts rows without the count bit.
   */
  public static byte[] c = {(byte) 198, (byte) 216, (byte) 199, (byte) 222, (byte) 223, (byte) 253};
}
