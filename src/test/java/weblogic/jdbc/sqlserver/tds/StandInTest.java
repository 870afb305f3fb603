package weblogic.jdbc.sqlserver.tds;

import java.sql.SQLException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.TdsStandIn;
import weblogic.jdbc.sqlserver.SQLServerImplConnection;
import weblogic.jdbc.sqlserver.dda3;
import weblogic.jdbc.sqlserver.ddb;
import weblogic.jdbc.sqlserverbase.BaseConnection;
import weblogic.jdbc.sqlserverbase.ddaj;
import weblogic.jdbc.sqlserverbase.ddfl;

/**
 * Joins the connection, the login and the reader as the driver does, against the stand-in, which
 * answers in packets of 512 bytes.
 */
abstract class StandInTest
{
  TdsStandIn server;
  /**
   * Filled with login properties in startServer; connect adds the server name and port.
   */
  ddaj props = new ddaj();
  SQLServerImplConnection settings;
  ddc connection;
  ddfl warnings = new ddfl();

  static class Reader extends TdsResultReader
  {
    /**
     * The last result given to handleResult, stored so tests can inspect it instead of acting on
     * it.
     */
    dda3 handled;

    Reader(ddc connection)
    {
      super(connection, connection.b(), connection.d(), connection.k());
    }

    protected void handleResult(dda3 result)
    {
      handled = result;
    }
  }

  @BeforeEach
  void startServer() throws Exception
  {
    // Created for each test and closed after it, so a response queued by one test never reaches
    // another.
    server = new TdsStandIn(0, 512);
    props.a("user", "sa");
    props.a("password", "secret");
    props.a("databaseName", "shop");
    props.a("applicationName", "tests");
  }

  @AfterEach
  void stopServer() throws Exception
  {
    server.close();
  }

  ddc connect(TdsStandIn to) throws SQLException
  {
    props.a("serverName", "localhost");
    props.a("portNumber", Integer.toString(to.port()));
    settings = new SQLServerImplConnection(props);
    BaseConnection base = new BaseConnection(settings);
    return new ddc("localhost", props.a("portNumber"), "secret", null, null, 0, 4096, 5, null, props,
                   settings.e, settings.f, base);
  }

  ddj login(Tds answer) throws SQLException
  {
    connection = connect(server);
    // The answer is queued before the login is built and run, so it is ready when the login
    // request goes out.
    server.respond(answer.bytes());
    ddj login = new ddj(connection, connection.b(), connection.d(), warnings, connection.k(), "shop", "tests",
                        "driver", "0a0b0c0d0e0f", "host", props);
    login.a(null);
    return login;
  }

  /**
   * The connection, logged in when not yet.
   */
  ddc connection() throws SQLException
  {
    if (connection == null)
    {
      // Logs in only on first use; later sends in the same test reuse this connection.
      login(new Tds().loginAck(0x74, 0).done(0, 0));
    }
    return connection;
  }

  Reader send(Tds response) throws Exception
  {
    return send(new Reader(connection()), response);
  }

  /**
   * As the driver does: the reader takes the connection, then a SQL batch is sent.
   */
  <T extends Reader> T send(T reader, Tds response) throws Exception
  {
    reader.acquireConnection();
    // The response is queued before the batch is written, so the server has it when the request
    // arrives.
    server.respond(response.bytes());
    ddb output = reader.output;
    output.a(1);
    output.a("select 1");
    output.a();
    // Returned unread; the caller goes on with processTokens.
    return reader;
  }
}
