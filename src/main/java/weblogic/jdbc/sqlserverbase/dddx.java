package weblogic.jdbc.sqlserverbase;

/**
 * The second holder kind: ddav's setters, with b(int) for an int and b(byte[]) for a character
 * LOB; a(byte[]) takes bytes and binary LOBs alike.
 */
public class dddx extends ddav
{
  public dddx(int valueType)
  {
    super(valueType);
  }

  public void b(int v)
  {
    c(v);
  }

  public void b(byte[] v)
  {
    c(v);
  }
}
