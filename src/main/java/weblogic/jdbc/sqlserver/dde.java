package weblogic.jdbc.sqlserver;

import java.sql.SQLException;

import weblogic.jdbc.sqlserver.tds.TdsResultReader;

/**
 * What a column's value is read through.
 */
public interface dde
{
  /**
   * Reads the column's value from the reader's input into the holder.
   */
  void a(TdsResultReader reader) throws SQLException;

  /**
   * Consumes the column's value.
   */
  void b(TdsResultReader reader) throws SQLException;
}
