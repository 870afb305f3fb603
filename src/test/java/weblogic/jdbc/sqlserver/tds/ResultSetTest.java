package weblogic.jdbc.sqlserver.tds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import weblogic.jdbc.sqlserver.ddd;
import weblogic.jdbc.sqlserverbase.ddaf;

/**
 * Stepping through a response, metadata, rows, compute rows, discarding and the DONE rules.
 */
class ResultSetTest extends StandInTest
{
  /**
   * The collation bytes that must follow the type info of each character column, as in the
   * varchar, char, nvarchar and nchar entries of TYPES.
   */
  private static final String C = Tds.COLLATION;

  // type info, value, type name, JDBC type, display size, precision, scale, value
  private static final String[][] TYPES = {
    {"38", "07000000", "int", "4", "11", "10", "0", "7"},
    {"34", "0100", "smallint", "5", "6", "5", "0", "1"},
    {"30", "ff", "tinyint", "-6", "3", "3", "0", "255"},
    {"2601", "0105", "tinyint", "-6", "3", "3", "0", "5"},
    {"2602", "02feff", "smallint", "5", "6", "5", "0", "-2"},
    {"2604", "0407000000", "int", "4", "11", "10", "0", "7"},
    {"2608", "080000000001000000", "bigint", "-5", "20", "19", "0", "4294967296"},
    {"7f", "fbffffffffffffff", "bigint", "-5", "20", "19", "0", "-5"},
    {"32", "01", "bit", "-7", "1", "1", "0", "true"},
    {"6801", "0100", "bit", "-7", "1", "1", "0", "false"},
    {"3b", "0000c03f", "real", "7", "13", "7", "0", "1.5"},
    {"6d04", "040000c03f", "real", "7", "13", "7", "0", "1.5"},
    {"3e", "0000000000000240", "float", "6", "22", "15", "0", "2.25"},
    {"6d08", "080000000000000240", "float", "6", "22", "15", "0", "2.25"},
    {"3c", "0000000040e20100", "money", "3", "21", "19", "4", "12.3456"},
    {"6e08", "080000000040e20100", "money", "3", "21", "19", "4", "12.3456"},
    {"6e04", "0410270000", "smallmoney", "3", "12", "10", "4", "1.0000"},
    {"7a", "10270000", "smallmoney", "3", "12", "10", "4", "1.0000"},
    {"6a050a02", "050139300000", "decimal", "3", "12", "10", "2", "123.45"},
    {"6c091400", "09000100000000000000", "numeric", "2", "22", "20", "0", "-1"},
    {"3d", "34b1000081cba400", "datetime", "93", "23", "23", "3", "2024-03-15 10:00:00.003"},
    {"6f08", "0834b1000081cba400", "datetime", "93", "23", "23", "3", "2024-03-15 10:00:00.003"},
    {"3a", "34b17602", "smalldatetime", "93", "16", "16", "3", "2024-03-15 10:30:00.0"},
    {"6f04", "0434b17602", "smalldatetime", "93", "16", "16", "0", "2024-03-15 10:30:00.0"},
    {"28", "038f460b", "date", "91", "10", "10", "0", "2024-03-15"},
    {"2903", "04f4522502", "time", "93", "12", "12", "3", "1900-01-01 10:00:00.5"},
    {"2a07", "080010acd1538f460b", "datetime2", "93", "27", "27", "7", "2024-03-15 10:00:00.0"},
    {"2b00", "08a08c008f460b3c00", "datetimeoffset", "-9", "26", "26", "0", "2024-03-15 11:00:00 +01:00"},
    {"2410", "10000102030405060708090a0b0c0d0e0f", "uniqueidentifier", "1", "36", "36", "0",
     "03020100-0504-0706-0809-0A0B0C0D0E0F"},
    {"a50a00", "0300010203", "varbinary", "-3", "20", "10", "0", "010203"},
    {"ad0400", "02000102", "binary", "-2", "8", "4", "0", "01020000"},
    {"a70a00" + C, "0300616263", "varchar", "12", "10", "10", "0", "abc"},
    {"af0500" + C, "02006869", "char", "1", "5", "5", "0", "hi   "},
    {"e71400" + C, "04006f006b00", "nvarchar", "-9", "10", "10", "0", "ok"},
    {"ef0400" + C, "04006e006300", "nchar", "-15", "2", "2", "0", "nc"},
    {"62491f0000", "06000000" + "38" + "00" + "2a000000", "sql_variant", "12", "8000", "0", "0", "42"},
    // money in a variant has scale 4
    {"62491f0000", "0a000000" + "3c" + "00" + "00000000983a0000", "sql_variant", "12", "8000", "0", "0", "1.5000"},
    {"62491f0000", "06000000" + "7a" + "00" + "a8610000", "sql_variant", "12", "8000", "0", "0", "2.5000"},
  };

  /**
   * Turns byte arrays into lower-case hex so binary values compare against the table's hex
   * strings; anything else goes through String.valueOf, which gives "null" for a null value, as
   * the NBCROW check below relies on.
   */
  static String text(Object value)
  {
    return value instanceof byte[] ? HexFormat.of().formatHex((byte[]) value) : String.valueOf(value);
  }

  /**
   * Builds one result with a column for every TYPES entry, named c0, c1 and so on, followed by one
   * ROW holding every value and one NBCROW in which four columns are null, and checks both rows
   * against the table.
   */
  @Test
  void everyTypeIsDescribedAndReadFromRowAndNbcRow() throws Exception
  {
    // Holds pairs of type info and name for Tds.columns, so entry i fills slots 2i and 2i+1.
    String[] columns = new String[TYPES.length * 2];
    // 0xd1 starts a ROW token; the loop appends each column's value bytes after it in column
    // order.
    Tds row = new Tds().u8(0xd1);
    // NBCROW: columns 0, 8, 9 and 35 are null, across byte boundaries
    Tds nbcRow = new Tds().u8(0xd2).hex("0103000008");
    for (int i = 0; i < TYPES.length; i++)
    {
      columns[2 * i] = TYPES[i][0];
      columns[2 * i + 1] = "c" + i;
      row.hex(TYPES[i][1]);
      // Null columns get no bytes in an NBCROW because its bitmap marks them instead, so these
      // indexes must match the bitmap written above.
      if (i != 0 && i != 8 && i != 9 && i != 35)
      {
        nbcRow.hex(TYPES[i][1]);
      }
    }
    // The rows are copied as hex into one response: COLMETADATA, the ROW, the NBCROW, then a DONE
    // with the count bit 0x10 and a count of 2.
    Reader reader = send(new Tds().columns(columns).hex(HexFormat.of().formatHex(row.bytes()))
            .hex(HexFormat.of().formatHex(nbcRow.bytes())).done(0x10, 2));
    // Reading up to the first result stops after COLMETADATA, where the test expects state 2
    // before any row is read.
    reader.processTokens(1, warnings);
    assertEquals(2, reader.getState());

    assertTrue(reader.readRow(warnings));
    for (int i = 0; i < TYPES.length; i++)
    {
      ddd col = reader.getColumn(i + 1);
      String[] t = TYPES[i];
      // The description fields are joined into one string so a mismatch shows them all at once;
      // they are compared against the name and TYPES columns 2 to 6 in order.
      String described = col.d + " " + ((ddaf) col).f + " " + col.e + " " + ((ddaf) col).b + " "
              + ((ddaf) col).g + " " + ((ddaf) col).h;
      assertEquals("c" + i + " " + t[2] + " " + t[3] + " " + t[4] + " " + t[5] + " " + t[6], described);
      // The third argument labels a failure with the type name, since several entries read the
      // same value.
      assertEquals(t[7], text(reader.fetchColumn(i + 1, 0).f.e()), t[2]);
    }
    assertTrue(reader.readRow(warnings));
    // Going from the last column down makes the first fetch read the whole NBCROW, so every later
    // fetch only returns a value already read.
    for (int i = TYPES.length; i >= 1; i--)
    {
      // asking for the last column reads every column before it
      Object value = reader.fetchColumn(i, 0).f.e();
      if (i == 36)
      {
        assertNull(value);
      }
    }
    // getColumn reads nothing from the stream, so these values are present only because the fetch
    // of the last column read them all; null columns show as "null" through text.
    for (int i = 0; i < TYPES.length; i++)
    {
      boolean isNull = i == 0 || i == 8 || i == 9 || i == 35;
      assertEquals(isNull ? "null" : TYPES[i][7], text(reader.getColumn(i + 1).f.e()), TYPES[i][2]);
    }
    // The DONE after the NBCROW ends the rows; processTokens then reads it, and the test expects
    // state 3 with its count of 2.
    assertFalse(reader.readRow(warnings));
    reader.processTokens(1, warnings);
    assertEquals(3, reader.getState());
    assertEquals(2, reader.getUpdateCount());
  }

  @Test
  void processTokensStopsAtCountsAndResultSets() throws Exception
  {
    // A DONE with a count that comes before the result set is reported first as an update count;
    // the result set follows on the next processTokens.
    Reader reader = send(new Tds().done(0xfd, 0x10, 0xc3, 2).columns("38", "a").u8(0xd1).hex("07000000")
            .done(0xfd, 0x10, 0xc1, 1));
    reader.processTokens(1, warnings);
    assertEquals(3, reader.getState());
    assertEquals(2, reader.getUpdateCount());
    // The second call moves past the reported count to the COLMETADATA and its single ROW.
    reader.processTokens(1, warnings);
    assertEquals(2, reader.getState());
    assertTrue(reader.readRow(warnings));
    // The failing readRow reads the closing DONE itself, so no further processTokens is needed to
    // reach the end state checked below.
    assertFalse(reader.readRow(warnings));
    // a SELECT's count is not an update count
    assertEquals(1, reader.getState());
    assertEquals(-1, reader.getUpdateCount());
  }

  @Test
  void rowLeftHalfReadIsFinishedBeforeTheNext() throws Exception
  {
    // Each row has two int columns; only column 1 of the first row is fetched, so the next readRow
    // must first skip the four unread bytes of column 2.
    Reader reader = send(new Tds().columns("38", "a", "38", "b").u8(0xd1).hex("01000000 02000000")
            .u8(0xd1).hex("03000000 04000000").done(0, 0));
    reader.processTokens(1, warnings);
    assertTrue(reader.readRow(warnings));
    assertEquals(1, reader.fetchColumn(1, 0).f.e());
    assertTrue(reader.readRow(warnings));
    // 4 is the second column of the second row, which shows the stream stayed aligned.
    assertEquals(4, reader.fetchColumn(2, 0).f.e());
  }

  @Test
  void metadataTokensGiveTablesKeysAndHiddenColumns() throws Exception
  {
    // Three columns with different flags words, then TABNAME with a two-part name, COLINFO with
    // entries of column number, table number and status (the second entry adds a name after status
    // 0x20), and ORDER naming column 1.
    Tds response = new Tds().u8(0x81).u16(3)
            .u32(0).u16(0x11).hex("38").bVarChar("id")
            .u32(0).u16(0x02).hex("e71400" + C).bVarChar("name")
            .u32(0).u16(0).hex("38").bVarChar("key")
            .token(0xa4, new Tds().u8(2).usVarChar("dbo").usVarChar("t1"))
            .token(0xa5, new Tds().u8(1, 1, 0x08).u8(2, 1, 0x20).bVarChar("realname").u8(3, 1, 0x18))
            .token(0xa9, new Tds().u16(1))
            .done(0, 0);
    Reader reader = send(response);
    reader.processTokens(1, warnings);

    ddaf id = reader.getColumn(1);
    // With flags 0x11 the test expects the type name int identity, and the two table parts come
    // from TABNAME.
    assertEquals("id int identity dbo t1 true", id.d + " " + id.f + " " + id.i + " " + id.j + " " + id.v);
    assertEquals("", id.a);
    // ORDER lists only column 1; the test expects 1 for it and 0 for column 2.
    assertEquals(1, reader.getColumn(1).p);
    assertEquals(0, reader.getColumn(2).p);
    assertTrue(reader.getColumn(2).m);
    assertTrue(reader.getColumn(1).u);
    assertFalse(reader.getColumn(2).u);
    assertFalse(reader.getColumn(2).t);
    assertTrue(reader.getColumn(3).t);
    // The third column's COLINFO status 0x18 includes the TDS hidden bit 0x10, and the test
    // expects the row set to hold only the other two columns.
    assertEquals(2, reader.getRowSet().size());
  }

  /**
   * One int column, then ALTMETADATA for one compute set with id 1, no by-columns and one
   * aggregate over column 1 whose name is empty, so the reader must supply a name.
   */
  private Tds computeResponse()
  {
    return new Tds().columns("38", "price")
            .u8(0x88).u16(1).u16(1).u8(0).u8(77).u16(1).u32(0).u16(1).hex("38").bVarChar("");
  }

  @Test
  void computeRowsHaveTheirOwnRowSet() throws Exception
  {
    // Rows arrive as ROW 5, ALTROW for compute id 1 with 12, then ROW 9; each switch between plain
    // and compute rows ends readRow and needs another processTokens.
    Reader reader = send(computeResponse().u8(0xd1).hex("05000000").u8(0xd3).u16(1).hex("0c000000")
            .u8(0xd1).hex("09000000").done(0, 0));
    reader.processTokens(1, warnings);
    assertTrue(reader.readRow(warnings));
    assertEquals(5, reader.fetchColumn(1, 0).f.e());
    assertFalse(reader.readRow(warnings));
    reader.processTokens(1, warnings);
    assertTrue(reader.readRow(warnings));
    // ALTMETADATA gave the compute column no name, so it gets one built from the aggregate and its
    // operand column's name.
    assertEquals("Sum(price)", reader.getColumn(1).d);
    assertEquals(12, reader.fetchColumn(1, 0).f.e());
    assertFalse(reader.readRow(warnings));
    reader.processTokens(1, warnings);
    assertTrue(reader.readRow(warnings));
    assertEquals("price", reader.getColumn(1).d);
    assertEquals(9, reader.fetchColumn(1, 0).f.e());
    assertFalse(reader.readRow(warnings));
    assertEquals(1, reader.getState());

    // With settings.m set, the test expects the compute column to be named plain sum; this
    // response starts with the ALTROW, so the first readRow finds no plain row.
    settings.m = true;
    reader = send(computeResponse().u8(0xd3).u16(1).hex("0c000000").u8(0xd1).hex("09000000").done(0, 0));
    reader.processTokens(1, warnings);
    assertFalse(reader.readRow(warnings));
    reader.processTokens(1, warnings);
    assertEquals("sum", reader.getColumn(1).d);
    // finishing at the compute row set reads to the end
    reader.finish(warnings);
    assertEquals(1, reader.getState());
  }

  @Test
  void altRowWithoutComputeMetadataThrows7004() throws Exception
  {
    // An ALTROW with no ALTMETADATA before it has no compute set to match its id; the error uses
    // SQLSTATE 08006, the connection-failure state.
    SQLException e = assertThrows(SQLException.class,
            () -> send(new Tds().u8(0xd3).u16(1).done(0, 0)).processTokens(1, warnings));
    assertEquals("[7004] ALTROW", e.getMessage());
    assertEquals("08006", e.getSQLState());
  }

  private Tds twoResults()
  {
    // Two results in one response: a SELECT with one row and its DONE, a DONE with count 4, an
    // empty result set with its DONE, and a last DONE with count 6; each mode below runs on a
    // fresh copy.
    return new Tds().columns("38", "a").u8(0xd1).hex("01000000").done(0xfd, 0x10, 0xc1, 1)
            .done(0x10, 4).columns("38", "b").done(0, 0).done(0x10, 6);
  }

  @Test
  void discardingReadsToTheEndOfTheResponse() throws Exception
  {
    Reader reader = send(twoResults());
    reader.processTokens(1, warnings);
    // flushTokens drops the rest of the response, second result included, and leaves the end
    // state.
    reader.flushTokens();
    assertEquals(1, reader.getState());
    assertNull(connection.p);

    reader = send(twoResults());
    reader.processTokens(1, warnings);
    reader.finish(warnings);
    assertEquals(1, reader.getState());

    reader = send(twoResults());
    // No token has been read yet, so finishIfActive leaves state 0 and the response is still there
    // to read.
    reader.finishIfActive(warnings);
    assertEquals(0, reader.getState());
    reader.processTokens(1, warnings);
    // drainPending skips the rest of the first result, so the next processTokens lands on the
    // count of 4.
    reader.drainPending(warnings);
    reader.processTokens(1, warnings);
    assertEquals(4, reader.getUpdateCount());
    reader.finishIfActive(warnings);
    assertEquals(1, reader.getState());

    reader = send(twoResults());
    // The test expects mode 3 to run to the end of the response, reaching state 1 and keeping no
    // count.
    reader.processTokens(3, warnings);
    assertEquals(1, reader.getState());
    assertEquals(-1, reader.getUpdateCount());

    reader = send(twoResults());
    // Mode 5 also runs to the end but keeps the last count, 6, as state 3.
    reader.processTokens(5, warnings);
    assertEquals(3, reader.getState());
    assertEquals(6, reader.getUpdateCount());

    reader = send(new Tds().columns("38", "a").done(0, 0));
    // Mode 4 runs to the end while the column metadata stays readable.
    reader.processTokens(4, warnings);
    assertEquals(1, reader.getState());
    assertEquals("a", reader.getColumn(1).d);
    // the stream is still aligned for the next response
    send(new Tds().done(0x10, 8)).processTokens(1, warnings);

    // a failure inside a mode 5 drain leaves no mode behind
    Reader failing = send(new Tds().columns("38", "a").u8(0xd1).hex("01000000")
            .message(0xaa, 50000, "failed").done(2, 0));
    assertThrows(SQLException.class, () -> failing.processTokens(5, warnings));
    // The reader that failed is reused for a new batch, which must be read in the normal mode and
    // reach state 1.
    send(failing, new Tds().done(0, 0)).processTokens(1, warnings);
    assertEquals(1, failing.getState());
  }

  @Test
  void doneStatusAndCommandByMode() throws Exception
  {
    // status, command, mode, expected count, expected state
    int[][] cases = {
      {0x10, 0, 1, 7, 3}, {0x10, 0, 5, 7, 3}, {0x10, 0, 3, -1, 1}, {0x10, 0xc1, 1, -1, 1},
      {0, 198, 1, 7, 3}, {0, 253, 5, 7, 3}, {0, 216, 3, -1, 1}, {0, 0, 1, -1, 1}, {0x30, 0, 1, -1, 1},
    };
    // Each case is one DONE with count 7, and the failure message gives status, command and mode;
    // with 0x10 the count is kept except in mode 3 or with command 0xc1, some commands keep it
    // without 0x10, and 0x30 drops it.
    for (int[] c : cases)
    {
      Reader reader = send(new Tds().done(0xfd, c[0], c[1], 7));
      reader.processTokens(c[2], warnings);
      assertEquals(c[3] + " " + c[4], reader.getUpdateCount() + " " + reader.getState(), c[0] + "/" + c[1] + "/" + c[2]);
    }
    // Status 2 is the TDS error bit; the message carries the command 0xc3 as the decimal 195.
    SQLException e = assertThrows(SQLException.class,
            () -> send(new Tds().done(0xfd, 2, 0xc3, 0)).processTokens(1, warnings));
    assertEquals("[7007] 195", e.getMessage());
    assertEquals("08006", e.getSQLState());
  }

  @Test
  void unknownTokensAndTypesThrow() throws Exception
  {
    // 0x42 is not a token the reader handles, and the message gives it in hex.
    SQLException e = assertThrows(SQLException.class,
            () -> send(new Tds().u8(0x42).done(0, 0)).processTokens(1, warnings));
    assertEquals("[7003] Unknown token: 0x42", e.getMessage());
    assertEquals("08006", e.getSQLState());
    // A TABNAME whose part count is 0 is refused with 7003, naming the token.
    e = assertThrows(SQLException.class,
            () -> send(new Tds().token(0xa4, new Tds().u8(0)).done(0, 0)).processTokens(1, warnings));
    assertEquals("[7003] TABNAME", e.getMessage());
    // Type byte 0x1f in COLMETADATA is named VOID in the message and refused with 7005.
    e = assertThrows(SQLException.class,
            () -> send(new Tds().columns("1f", "v").done(0, 0)).processTokens(1, warnings));
    assertEquals("[7005] VOID", e.getMessage());
    // a response cut off inside a row's null bitmap fails as a stream read does
    Reader cut = send(new Tds().columns("38", "a").u8(0xd2));
    // processTokens succeeds on the metadata alone; only readRow reaches the NBCROW token with no
    // bitmap bytes after it.
    cut.processTokens(1, warnings);
    e = assertThrows(SQLException.class, () -> cut.readRow(warnings));
    assertEquals("[1001] 08S01", e.getMessage() + " " + e.getSQLState());
  }
}
