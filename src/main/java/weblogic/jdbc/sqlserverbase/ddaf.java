package weblogic.jdbc.sqlserverbase;

/**
 * The description of one column.
 */
public class ddaf
{
  /** catalog */
  public String a;
  /** display size */
  public int b;
  /** label */
  public String c;
  /** name */
  public String d;
  /** JDBC type */
  public int e;
  /** type name */
  public String f;
  /** precision */
  public int g;
  /** scale */
  public int h;
  /** schema */
  public String i;
  /** table */
  public String j;
  /** identity */
  public boolean k;
  /** hidden */
  public boolean t;
  /** key */
  public boolean v;

  /**
   * The fixed-size numeric JDBC types (in order), their precision in digits and the display size of
   * their widest value (a sign; for real and float the point and an exponent too).
   */
  private static final int[] NUMERIC_TYPES = {-7, -6, -5, 4, 5, 6, 7};
  private static final int[] NUMERIC_PRECISIONS = {1, 3, 19, 10, 5, 15, 7};
  private static final int[] NUMERIC_DISPLAY_SIZES = {1, 3, 20, 11, 6, 22, 13};

  /**
   * Sets the JDBC type; the fixed-size numeric types also get their precision and display size.
   */
  public void a(int jdbcType)
  {
    e = jdbcType;
    int index = java.util.Arrays.binarySearch(NUMERIC_TYPES, jdbcType);
    if (index >= 0)
    {
      g = NUMERIC_PRECISIONS[index];
      b = NUMERIC_DISPLAY_SIZES[index];
    }
  }
}
