package weblogic.jdbc.sqlserver;

import java.sql.SQLException;

/**
 * A LOB value that can be released.
 */
public interface dda4
{
  void b() throws SQLException;
}
