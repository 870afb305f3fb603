package weblogic.jdbc.sqlserver.tds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import standin.TdsStandIn;

/**
 * Logging in, routing and environment changes.
 */
class LoginTest extends StandInTest
{
  @Test
  void loginSetsLevelDatabaseAndPacketSizeAndSendsLogin7() throws Exception
  {
    // names of 128 characters, the most sysname allows
    String longName = "d".repeat(128);
    // a user instance name (19) is counted in characters
    login(new Tds().envChange(19, "inst", "").envChange(1, longName, "master")
                   .token(0xab, new Tds().u32(5701).u8(1, 10).usVarChar("Changed database context")
                                         .bVarChar("srv").bVarChar(longName).u32(1))
                   .loginAck(0x74, 0).envChange(4, "8192", "4096").done(0, 0));

    // LOGINACK 0x74 reaches the last branch of ddj.dispatchToken, which gives level 4.
    assertEquals(4, connection.g());
    assertEquals(longName, connection.m);
    // The packet-size change's new value "8192" is taken, not the old "4096".
    assertEquals(8192, connection.n);
    // The 0xab message numbered 5701 is kept as a warning instead of being thrown.
    assertEquals(5701, warnings.get(0).getErrorCode());
    byte[] login7 = server.requests.get(0);
    assertEquals(16, login7[0]);
    // Skipping the packet-type byte and decoding the rest as UTF-16LE shows the plain names. The
    // scrambled password doesn't decode back to its text.
    String text = new String(login7, 1, login7.length - 1, StandardCharsets.UTF_16LE);
    assertTrue(text.contains("sa") && text.contains("shop") && text.contains("tests"), text);
    assertTrue(!text.contains("secret"), "the password is scrambled");
  }

  @Test
  void loginAckGivesTheTdsLevel() throws Exception
  {
    // Each row holds a major version, a minor version and the expected level.
    int[][] versions = {{0x07, 0x00, 1}, {0x07, 0x01, 2}, {0x71, 0x00, 2}, {0x72, 0x09, 3}, {0x73, 0x0b, 4}};
    for (int[] version : versions)
    {
      // before TDS 7.2 a DONE counts in 4 bytes
      Tds done = version[2] > 2 ? new Tds().done(0, 0) : new Tds().u8(0xfd).u16(0).u16(0).u32(0);
      // The older DONE is spliced in as hex, which keeps the builder's newer DONE layout out of
      // the lower levels.
      login(new Tds().loginAck(version[0], version[1]).hex(HexFormat.of().formatHex(done.bytes())));
      assertEquals(version[2], connection.g());
    }
  }

  @Test
  void failedLoginThrows28000() throws Exception
  {
    SQLException e = assertThrows(SQLException.class,
            () -> login(new Tds().message(0xaa, 18456, "Login failed for user 'sa'.").done(2, 0)));
    // The server's error token for a failed login comes back as the thrown exception, with state
    // 28000 and vendor code 18456.
    assertEquals("28000", e.getSQLState());
    assertEquals(18456, e.getErrorCode());
    assertTrue(e.getMessage().contains("Login failed"));
  }

  private static Tds routing(int port)
  {
    // Environment change 20 follows LOGINACK. Its length, 5 + 2 × 9 = 23, covers the protocol
    // byte, the 2-byte port, the name's 2-byte length and its 9 UTF-16 characters; an empty old
    // value follows.
    return new Tds().loginAck(0x74, 0)
            .token(0xe3, new Tds().u8(20).u16(5 + 2 * "localhost".length()).u8(0).u16(port).usVarChar("localhost").u16(0))
            .done(0, 0);
  }

  @Test
  void routingLogsInToTheNamedServer() throws Exception
  {
    try (TdsStandIn second = new TdsStandIn(0, 512))
    {
      second.respond(new Tds().loginAck(0x74, 0).envChange(1, "routed", "master").done(0, 0).bytes());
      ddj login = login(routing(second.port()));

      assertEquals(16, second.requests.get(0)[0]);
      assertNotSame(connection, login.connection);
      assertEquals("routed", login.connection.m);
      assertEquals(1, login.getState());
      // The routing warning, 7019, goes to settings.f and names the target host and port.
      assertEquals(7019, settings.f.get(0).getErrorCode());
      assertTrue(settings.f.get(0).getMessage().contains("localhost, " + second.port()));
      // the caller goes on through the new connection
      server.close();
      server = second;
      connection = login.connection;
      // The update count 5 arrives over the routed connection, which shows the caller can go on
      // using it.
      Reader reader = send(new Tds().done(0x10, 5));
      reader.processTokens(1, warnings);
      assertEquals(5, reader.getUpdateCount());
    }
  }

  @Test
  void routingToNoServerThrows7030() throws Exception
  {
    // Binding and at once closing a ServerSocket gives a port where nothing listens, so following
    // the route fails with 08001 and 7030.
    int closedPort;
    try (ServerSocket free = new ServerSocket(0))
    {
      closedPort = free.getLocalPort();
    }
    SQLException e = assertThrows(SQLException.class, () -> login(routing(closedPort)));
    assertEquals("08001", e.getSQLState());
    assertEquals(7030, e.getErrorCode());
  }

  private byte[] lastBatchDescriptor()
  {
    byte[] batch = server.requests.get(server.requests.size() - 1);
    assertEquals(1, batch[0]);
    // ALL_HEADERS: total length, header length, header type 2, then the descriptor
    return Arrays.copyOfRange(batch, 11, 19);
  }

  @Test
  void transactionDescriptorGoesIntoLaterBatches() throws Exception
  {
    // Change type 8 carries an 8-byte new value and an empty old value. connection.aa reads it
    // little-endian, so the bytes 01 to 08 give 0x0807060504030201.
    send(new Tds().token(0xe3, new Tds().u8(8).u8(8).hex("0102030405060708").u8(0)).done(0, 0))
            .processTokens(1, warnings);
    assertEquals(0x0807060504030201L, connection.aa);
    // Change type 9 has an empty new value and the old descriptor as old value, and it resets aa
    // to 0.
    send(new Tds().token(0xe3, new Tds().u8(9).u8(0).u8(8).hex("0102030405060708")).done(0, 0))
            .processTokens(1, warnings);
    // The batch sent before the commit was read still carried the open transaction's descriptor.
    assertArrayEquals(HexFormat.of().parseHex("0102030405060708"), lastBatchDescriptor());
    assertEquals(0L, connection.aa);
    send(new Tds().done(0, 0)).processTokens(1, warnings);
    // Once no transaction is open, batches carry eight zero bytes.
    assertArrayEquals(new byte[8], lastBatchDescriptor());
  }

  @Test
  void charsetAndCollationChangeTheNarrowDecoder() throws Exception
  {
    // Charset "iso_1" selects the same decoder instance that connection.a("Cp1252") returns.
    send(new Tds().envChange(3, "iso_1", "")).processTokens(1, warnings);
    assertSame(connection.a("Cp1252"), connection.l);
    // Collation change 7 stores its five raw bytes in connection.r and switches the narrow decoder
    // to the one for Cp1251.
    send(new Tds().token(0xe3, new Tds().u8(7).u8(5).hex("1904d00000").u8(0))).processTokens(1, warnings);
    assertArrayEquals(HexFormat.of().parseHex("1904d00000"), connection.r);
    assertSame(connection.a("Cp1251"), connection.l);
    // An unknown charset name fails the read with HY000.
    SQLException e = assertThrows(SQLException.class,
            () -> send(new Tds().envChange(3, "no-such-charset", "").done(0x10, 1)).processTokens(1, warnings));
    assertEquals("HY000", e.getSQLState());
  }

  @Test
  void otherChangesAreReadPast() throws Exception
  {
    // Changes 2, 13, 15, 16 and 18 are read past by their lengths; type 15 has a 4-byte length.
    // Only the DONE's count 9 remains.
    Reader reader = send(new Tds().envChange(2, "us_english", "")
            .envChange(13, "partner", "")
            .token(0xe3, new Tds().u8(15).u32(3).hex("aabbcc").u8(0))
            .token(0xe3, new Tds().u8(16).u8(2).hex("abcd").u8(0))
            .token(0xe3, new Tds().u8(18).u8(0).u8(0))
            .done(0x10, 9));
    reader.processTokens(1, warnings);
    assertEquals(9, reader.getUpdateCount());
  }
}
