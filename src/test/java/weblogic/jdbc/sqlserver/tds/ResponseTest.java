package weblogic.jdbc.sqlserver.tds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import weblogic.jdbc.sqlserver.dda3;
import weblogic.jdbc.sqlserver.ddb;

/**
 * RPC results, server messages, taking the connection over, cancel and dispatchResult.
 */
class ResponseTest extends StandInTest
{
  /**
   * readResults writes the update count into counts[0], or -1 when it takes none.
   */
  private int[] counts = new int[1];

  @Test
  void readResultsKeepsTheFirstCountAndCountsAReturnStatusAsZero() throws Exception
  {
    // Only the first counted DONE, 3, is kept and the one counting 4 is read past. The 0x79
    // token's 5 becomes returnValue.
    Reader reader = send(new Tds().done(0xff, 0x10, 0xc3, 3).done(0xff, 0x10, 0xc3, 4).u8(0x79).u32(5)
            .done(0xfe, 0, 0, 0));
    assertFalse(reader.readResults(counts, warnings));
    assertEquals(3, counts[0]);
    assertEquals(5, reader.returnValue);

    // A return status alone leaves the count at 0 and still sets returnValueSet.
    reader = send(new Tds().u8(0x79).u32(0).done(0xfe, 0, 0, 0));
    assertFalse(reader.readResults(counts, warnings));
    assertEquals(0, counts[0]);
    assertTrue(reader.returnValueSet);

    // a status bit above the low seven ends reading right after its token
    reader = send(new Tds().done(0xfe, 0x80, 0, 0).done(0x10, 9));
    // true means reading stopped before the DONE counting 9. Since no count was taken, counts[0]
    // is -1.
    assertTrue(reader.readResults(counts, warnings));
    assertEquals(-1, counts[0]);
  }

  @Test
  void readResultsThrowsForAResultSetAndForErrors() throws Exception
  {
    // A result set in the reply makes readResults throw [6053] and leaves counts[0] at -1.
    SQLException e = assertThrows(SQLException.class,
            () -> send(new Tds().columns("38", "a").u8(0xd1).u32(1).done(0xfd, 0x10, 0xc1, 1).done(0xfe, 0, 0, 0))
                    .readResults(counts, warnings));
    assertEquals("[6053]", e.getMessage());
    assertEquals(-1, counts[0]);

    // Error 547 maps to SQLState 23000.
    e = assertThrows(SQLException.class,
            () -> send(new Tds().message(0xaa, 547, "conflict").done(0xff, 0x12, 0xc3, 0).done(0xfe, 2, 0, 0))
                    .readResults(counts, warnings));
    assertEquals("23000", e.getSQLState());
    assertEquals(-1, counts[0]);

    Reader cancelled = send(new Tds().done(0xff, 0x10, 0xc3, 3).done(0xfe, 0, 0, 0));
    // With a cancel pending, even a clean reply throws HY008.
    cancelled.cancelPending = true;
    e = assertThrows(SQLException.class, () -> cancelled.readResults(counts, warnings));
    assertEquals("HY008", e.getSQLState());
  }

  @Test
  void errorsAreChainedAndInfosBecomeWarnings() throws Exception
  {
    SQLException e = assertThrows(SQLException.class,
            () -> send(new Tds().message(0xaa, 208, "Invalid object name 'x'.").message(0xaa, 207, "Invalid column name 'y'.")
                    .message(0xab, 3621, "The statement has been terminated.").done(2, 0)).processTokens(1, warnings));
    // Each 0xaa error becomes a [6001] exception whose SQLState follows its number (208 gives
    // 42S02, 207 gives 42S22) and whose vendor code is the number. The errors after it, and the
    // 3621 info that follows them, join the chain through getNextException, and none reach the
    // warnings.
    assertEquals("[6001] Invalid object name 'x'. 42S02 208", e.getMessage() + " " + e.getSQLState() + " " + e.getErrorCode());
    SQLException second = e.getNextException();
    assertEquals("[6001] Invalid column name 'y'. 42S22 207",
                 second.getMessage() + " " + second.getSQLState() + " " + second.getErrorCode());
    assertEquals(3621, second.getNextException().getErrorCode());
    assertTrue(warnings.isEmpty());

    // Infos without an error become warnings in the same "[6001] text" form.
    send(new Tds().message(0xab, 5701, "context").message(0xab, 50000, "note").done(0, 0)).processTokens(1, warnings);
    assertEquals(2, warnings.size());
    assertEquals("[6001] note", warnings.get(1).getMessage());

    // With ae set, both 5701 and 5703 are dropped, so the count stays 2. Setting af as well lets
    // 5703 through, giving 3.
    settings.ae = true;
    send(new Tds().message(0xab, 5701, "context").message(0xab, 5703, "language").done(0, 0)).processTokens(1, warnings);
    assertEquals(2, warnings.size());
    settings.af = true;
    send(new Tds().message(0xab, 5703, "language").done(0, 0)).processTokens(1, warnings);
    assertEquals(3, warnings.size());

    // Info 4506 is thrown even though it arrives as an info token.
    e = assertThrows(SQLException.class,
            () -> send(new Tds().message(0xab, 4506, "view").done(0, 0)).processTokens(1, warnings));
    assertEquals(4506, e.getErrorCode());
    // Error 8525 also sets settings.ao.
    assertThrows(SQLException.class,
            () -> send(new Tds().message(0xaa, 8525, "distributed").done(2, 0)).processTokens(1, warnings));
    assertTrue(settings.ao);
  }

  @Test
  void messagesBesideRowsAreReadInTheirPass() throws Exception
  {
    Reader reader = send(new Tds().columns("38", "a").message(0xab, 50000, "after metadata").u8(0xd1).u32(1)
            .message(0xab, 50001, "before a count").done(0xfd, 0, 198, 1));
    // This pass stops at the first row, having read only the info after the metadata.
    reader.processTokens(1, warnings);
    assertEquals(1, warnings.size());
    assertTrue(reader.readRow(warnings));
    assertFalse(reader.readRow(warnings));
    // the INFO before a counted DONE is left for the next pass
    assertEquals(1, warnings.size());
    reader.processTokens(1, warnings);
    assertEquals(2, warnings.size());
    // Current command 198 is in ddd.c, so the DONE's 1 counts as an update count even with status
    // 0.
    assertEquals(1, reader.getUpdateCount());
  }

  @Test
  void shouldContinueDecidesWhetherReadingGoesOn() throws Exception
  {
    Reader reader = send(new Reader(connection())
    {
      protected boolean shouldContinue(int number, byte state, byte level)
      {
        // Returning false for 50000 stops the first pass right after that message with state 0.
        // The second pass then reads the DONE.
        return number != 50000;
      }
    }, new Tds().message(0xab, 50000, "stop here").done(0x10, 3));
    reader.processTokens(1, warnings);
    assertEquals(0, reader.getState());
    reader.processTokens(1, warnings);
    assertEquals(3, reader.getUpdateCount());
  }

  @Test
  void acquireConnectionDrainsTheReadersOwnLeftovers() throws Exception
  {
    Reader reader = send(new Tds().columns("38", "a", "38", "b").u8(0xd1).u32(1).u32(2).u8(0xd1).u32(3).u32(4)
            .done(0x10, 2));
    settings.___3 = true;
    reader.processTokens(1, warnings);
    assertTrue(reader.readRow(warnings));
    reader.fetchColumn(1, 0);
    // acquireConnection drains this reader's own unread row and DONE, so it ends in state 1 and
    // stays the connection's owner (q), with p as its input.
    reader.acquireConnection();
    assertEquals(1, reader.getState());
    assertSame(reader.input, connection.p);
    assertSame(reader, connection.q);
    // the next response starts on a token boundary
    send(new Tds().done(0x10, 5)).processTokens(1, warnings);
  }

  @Test
  void acquireConnectionTakesItFromAnotherReader() throws Exception
  {
    Tds twoResultSets = new Tds().columns("38", "a").u8(0xd1).u32(1).done(0x11, 1)
            .columns("38", "a").u8(0xd1).u32(2).done(0x10, 1);
    Reader first = send(twoResultSets);
    first.processTokens(1, warnings);
    // the second reader's taking the connection exhausts the first one's input
    Reader second = send(new Tds().columns("38", "b").u8(0xd1).u32(7).done(0x10, 1));
    // Once the second reader took the connection, first has no more rows.
    assertFalse(first.readRow(warnings));
    second.processTokens(1, warnings);
    assertTrue(second.readRow(warnings));
    assertEquals(7, second.fetchColumn(1, 0).f.e());
    assertSame(second, connection.q);

    // with ___2 and no transaction the other reader is finished instead
    Reader third = send(twoResultSets);
    third.processTokens(1, warnings);
    connection.___2 = true;
    send(new Tds().done(0x10, 5)).processTokens(1, warnings);
    // third was put in state 1 when the next request took the connection.
    assertEquals(1, third.getState());

    // another input that can't be exhausted gives 6091
    ddc other = connect(server);
    connection.p = other.b();
    connection.p.o();
    other.c();
    connection.___2 = false;
    // A fresh reader must first exhaust p, which here is another connection's input after that
    // connection's c(), so it throws [6091].
    SQLException e = assertThrows(SQLException.class, () -> new Reader(connection).acquireConnection());
    assertEquals("[6091]", e.getMessage());
  }

  /**
   * Stands in for a dda3. x() calls are counted in finished and a(boolean) calls in tokensSeen.
   */
  static class Cancel extends dda3
  {
    int tokensSeen;
    int finished;

    public void x()
    {
      finished++;
    }

    public void a(boolean flag)
    {
      tokensSeen++;
    }
  }

  @Test
  void cancelEndsTheResponseAtTheAttentionAcknowledgement() throws Exception
  {
    Reader reader = send(new Tds().columns("38", "a").u8(0xd1).u32(1).u8(0xd1).u32(2).done(0, 0));
    // The queued reply to the attention is a DONE with status 0x20.
    server.respond(new Tds().done(0x20, 0).bytes());
    Cancel cancel = new Cancel();
    cancel.a = reader;
    connection.a(cancel);
    ddb output = connection.d();
    // Packet type 6 is the attention request, written through the connection's output.
    output.a(6);
    output.a();
    reader.processTokens(1, warnings);
    assertTrue(reader.readRow(warnings));
    // flushTokens reads through to the 0x20 DONE. It clears the connection's registered cancel,
    // and the reader ends in state 1.
    reader.flushTokens();
    assertNull(connection.a());
    assertTrue(cancel.tokensSeen > 0);
    assertEquals(1, reader.getState());

    reader.cancelPending = true;
    connection.a(cancel);
    // With a cancel pending and a Cancel registered, acquireConnection calls its x() once and
    // clears cancelPending.
    reader.acquireConnection();
    assertEquals(1, cancel.finished);
    assertFalse(reader.cancelPending);
    connection.a((dda3) null);
    reader.cancelPending = true;
    // With no Cancel registered, a pending cancel makes readToken throw [6078] with HY008 once;
    // the next call returns 0.
    SQLException e = assertThrows(SQLException.class, reader::readToken);
    assertEquals("[6078] HY008", e.getMessage() + " " + e.getSQLState());
    assertEquals(0, reader.readToken());
  }

  @Test
  void dispatchResultHandsTheResultToTheCaller() throws Exception
  {
    Reader reader = send(new Tds().done(0, 0));
    Cancel result = new Cancel();
    // The result handed to dispatchResult comes back through handled as the same object.
    reader.dispatchResult(result, warnings);
    assertSame(result, reader.handled);
  }
}
