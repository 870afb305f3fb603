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

  public void a(int jdbcType)
  {
    e = jdbcType;
  }
}
