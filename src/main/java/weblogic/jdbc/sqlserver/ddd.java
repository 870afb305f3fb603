package weblogic.jdbc.sqlserver;

import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.sqlserverutil.ddan;

/**
 * One column of a result set. Several fields hide those of the description it extends.
 */
public class ddd extends weblogic.jdbc.sqlserverbase.ddaf
{
  /** TDS type */
  public byte a;
  /** TDS length */
  public int b;
  /** flags */
  public int c;
  /** value holder */
  public weblogic.jdbc.sqlserverbase.ddav f;
  /** what the value is read through: the same object as f */
  public dde g;
  /** set for LOB columns */
  public dda4 h;
  /** decoders */
  public ddan i;
  public ddan x;
  /** LOB */
  public boolean j;
  public boolean m;
  /** currency */
  public boolean n;
  public boolean o;
  public boolean q;
  public boolean r;
  /** cleared for the types that are not signed numbers */
  public boolean u = true;
  /** nullable */
  public int p;
  public int s;
  /** internal type code */
  public int w;

  public ddd(BaseConnection connection)
  {
  }
}
