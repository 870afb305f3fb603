package weblogic.sqlserverutil;

/**
 * The failure of a stream read or write. The message is the failure number in brackets, for
 * example "[1001]" for a response that ends before the value being read does.
 */
public class ddq extends Exception
{
  public ddq(int number, boolean flag)
  {
    super("[" + number + "]");
  }
}
