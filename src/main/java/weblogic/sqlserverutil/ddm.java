package weblogic.sqlserverutil;

public class ddm
{
  /**
   * An assertion: throws when the condition is false.
   */
  public static void a(String message, boolean condition)
  {
    if (!condition)
    {
      throw new IllegalStateException(message);
    }
  }
}
