/*
 * Sends one SQL batch from the command line and prints what the server returns. main fills a
 * property set from the host and port arguments and opens a ddc socket connection. It logs in
 * through a tds.ddj, then uses Reader, a minimal TdsResultReader, to send the third argument. It
 * calls processTokens until the reader's state is 1. On state 2 it prints column labels and then
 * each row, and on state 3 an update count. Finally it prints the collected warnings and closes
 * the socket.
 */
import java.sql.SQLWarning;

import weblogic.jdbc.sqlserver.SQLServerImplConnection;
import weblogic.jdbc.sqlserver.dda3;
import weblogic.jdbc.sqlserver.ddd;
import weblogic.jdbc.sqlserver.tds.TdsResultReader;
import weblogic.jdbc.sqlserver.tds.ddc;
import weblogic.jdbc.sqlserver.tds.ddj;
import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.jdbc.sqlserverbase.ddaj;
import weblogic.jdbc.sqlserverbase.ddfl;

/**
 * The reader's caller: connects, logs in, sends one SQL batch and prints what comes back.
 * java -cp target/classes example/Query.java HOST PORT "select ..."
 */
public class Query
{
  static class Reader extends TdsResultReader
  {
    Reader(ddc connection)
    {
      super(connection, connection.b(), connection.d(), connection.k());
    }

    protected void handleResult(dda3 result)
    {
    }

    /**
     * Takes the connection, then sends a SQL batch.
     */
    void send(String sql) throws Exception
    {
      acquireConnection();
      // Type 1 starts a SQL batch message, which on TDS 7.2 and later begins with ALL_HEADERS
      // carrying the transaction descriptor.
      output.a(1);
      output.a(sql);
      output.a();
    }
  }

  public static void main(String[] args) throws Exception
  {
    ddaj props = new ddaj();
    props.a("serverName", args[0]);
    props.a("portNumber", args[1]);
    props.a("user", "example");
    props.a("databaseName", "shop");
    props.a("applicationName", "example");
    SQLServerImplConnection impl = new SQLServerImplConnection(props);
    BaseConnection base = new BaseConnection(impl);
    // The socket connects here, using packet size 4096 and base.e() as the login timeout in
    // seconds; the two nulls after the password are the authentication and encryption methods.
    ddc connection = new ddc(props.a("serverName"), props.a("portNumber"), new String(props.h()), null, null,
                             0, 4096, base.e(), null, props, impl.e, impl.f, base);
    ddfl warnings = new ddfl();
    ddj login = new ddj(connection, connection.b(), connection.d(), warnings, connection.k(),
                        props.a("databaseName"), props.a("applicationName"), "example", null, "localhost", props);
    login.a(null);
    // after a routed login, the connection to go on with is the login's
    connection = login.connection;

    Reader reader = new Reader(connection);
    reader.send(args[2]);
    reader.processTokens(1, warnings);
    while (reader.getState() != 1)
    {
      if (reader.getState() == 2)
      {
        StringBuilder line = new StringBuilder();
        for (ddd column : reader.columns)
        {
          // Cast to the base description because ddd declares its own f, the value holder, which
          // hides the description's f.
          line.append(column.d).append(' ')
              .append(((weblogic.jdbc.sqlserverbase.ddaf) column).f).append("  ");
        }
        System.out.println(line.toString().trim());
        while (reader.readRow(warnings))
        {
          line.setLength(0);
          // fetchColumn takes 1-based column numbers, so i runs from 1 to columns.length.
          for (int i = 1; i <= reader.columns.length; i++)
          {
            line.append(reader.fetchColumn(i, 0).f.e()).append("  ");
          }
          System.out.println(line.toString().trim());
        }
      }
      else if (reader.getState() == 3)
      {
        System.out.println("count " + reader.getUpdateCount());
      }
      reader.processTokens(1, warnings);
    }
    for (SQLWarning warning : warnings)
    {
      System.out.println("warning " + warning.getSQLState() + " " + warning.getMessage());
    }
    connection.c();
  }
}
