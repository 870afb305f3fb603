package weblogic.jdbc.sqlserverbase;

/**
 * The implementation connection: its driver properties, error factory and warnings.
 */
public class ddda
{
  public BaseConnection a;
  public ddaj c;
  public ddcv e = new ddcv();
  public ddfl f = new ddfl();

  public ddda(ddaj properties)
  {
    c = properties;
  }

  /**
   * A value holder of the value type.
   */
  public ddav a(int valueType, ddby kind)
  {
    return new ddav(valueType);
  }
}
