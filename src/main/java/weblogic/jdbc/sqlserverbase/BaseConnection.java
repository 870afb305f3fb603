package weblogic.jdbc.sqlserverbase;

/**
 * The driver's connection, which owns the implementation connection f.
 */
public class BaseConnection
{
  public ddda f;
  public boolean j;

  public BaseConnection(ddda f)
  {
    this.f = f;
    f.a = this;
  }

  /**
   * The login timeout in seconds (driver property loginTimeout; 0: none).
   */
  public int e()
  {
    String timeout = f.c.a("loginTimeout");
    return timeout == null ? 0 : Integer.parseInt(timeout);
  }

  /**
   * True when national character columns are described with the plain JDBC types (driver property
   * plainNationalTypes).
   */
  public boolean p()
  {
    return Boolean.parseBoolean(f.c.a("plainNationalTypes"));
  }
}
