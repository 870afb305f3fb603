package weblogic.jdbc.sqlserver;

import java.sql.SQLException;

import weblogic.jdbc.sqlserver.tds.TdsResultReader;

/**
 * The cancel request of a connection, supplied by the statement that cancels.
 */
public abstract class dda3
{
  /**
   * The reader being cancelled.
   */
  public TdsResultReader a;

  /**
   * Finishes the cancel.
   */
  public abstract void x() throws SQLException;

  /**
   * Called with false on each token read.
   */
  public abstract void a(boolean flag);
}
