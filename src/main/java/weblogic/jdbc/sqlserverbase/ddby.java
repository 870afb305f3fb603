package weblogic.jdbc.sqlserverbase;

/**
 * The kind of value holder asked of ddda.a(int, ddby).
 */
public class ddby
{
  public static final ddby a = new ddby();
}
