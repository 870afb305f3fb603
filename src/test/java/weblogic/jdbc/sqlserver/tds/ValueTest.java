/*
 * Checks value reading below the token level: LOB columns of the max, xml, text, ntext and image
 * kinds, direct readColumnValue and readLobValue calls into either holder class, how resolveValue
 * and mapToJdbcType choose by type byte, length and settings, and how formatDecimal writes a
 * little-endian magnitude as decimal text. Each test still goes through send, so the reader has a
 * logged-in connection and an input stream.
 */
package weblogic.jdbc.sqlserver.tds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import weblogic.jdbc.sqlserverbase.ddaf;
import weblogic.jdbc.sqlserverbase.ddav;
import weblogic.jdbc.sqlserverbase.dddx;

/**
 * LOB values, formatDecimal and output values.
 */
class ValueTest extends StandInTest
{
  private static final String C = Tds.COLLATION;
  /**
   * A length byte 0x10 and the 16 bytes it counts, then 8 more bytes; this prefix comes before the
   * length of each text, ntext and image value in the LOB row.
   */
  private static final String TEXT_POINTER = "10" + "00".repeat(16) + "0102030405060708";

  @Test
  void lobColumnsReadWholeAndAreReleased() throws Exception
  {
    // a result without LOB columns comes first
    Tds response = new Tds().columns("38", "n").u8(0xd1).u32(1).done(0xfd, 0x11, 0xc1, 1)
            .columns("a7ffff" + C, "vm", "e7ffff" + C, "nvm", "a5ffff", "vbm", "f100", "x",
                                     "23ffffff7f" + C + "01" + "0100" + "7400", "t",
                                     "63ffffff7f" + C + "01" + "0100" + "7400", "nt",
                                     "22ffffff7f01" + "0100" + "7400", "img")
            .u8(0xd1)
            .u64(6).u32(3).hex("616263").u32(3).hex("646566").u32(0)
            .u64(-2).u32(4).utf16("hi").u32(0)
            .u64(3).u32(2).hex("0102").u32(1).hex("03").u32(0)
            .u64(8).u32(8).utf16("<a/>").u32(0)
            .hex(TEXT_POINTER).u32(3).hex("78797a")
            .hex(TEXT_POINTER).u32(4).utf16("nt")
            .hex(TEXT_POINTER).u32(2).hex("ffee")
            .u8(0xd1).u64(-1).u64(-1).u64(-1).u64(-1).u8(0).u8(0).u8(0)
            .done(0, 0);
    // The max and xml values are chunked: a total length, chunks each led by their own length, and
    // a zero length that ends them, with -2 as a total not given in advance; the second row gives
    // totals of -1 and zero pointer lengths, and the test expects null for each.
    Reader reader = send(response);
    reader.processTokens(1, warnings);
    // The first result has only an int column, so hasLobColumns turns true only after the second
    // COLMETADATA is read.
    assertFalse(reader.hasLobColumns());
    assertTrue(reader.readRow(warnings));
    assertFalse(reader.readRow(warnings));
    reader.processTokens(1, warnings);
    assertTrue(reader.hasLobColumns());
    // The first column's two chunks of three bytes come back joined as abcdef, and the binary
    // columns compare as hex through text.
    String[] described = {"varchar(max) -1", "nvarchar(max) -16", "varbinary(max) -4", "xml -1", "text -1",
                          "ntext -16", "image -4"};
    String[] values = {"abcdef", "hi", "010203", "<a/>", "xyz", "nt", "ffee"};
    assertTrue(reader.readRow(warnings));
    for (int i = 0; i < values.length; i++)
    {
      ddaf col = reader.getColumn(i + 1);
      assertEquals(described[i], col.f + " " + col.e);
      assertEquals(values[i], ResultSetTest.text(reader.fetchColumn(i + 1, 0).f.e()));
    }
    // releaseColumns drops the values held for the current row, so getColumn gives null until the
    // next row is read.
    reader.releaseColumns();
    for (int i = 1; i <= values.length; i++)
    {
      assertNull(reader.getColumn(i).f.e());
    }
    assertTrue(reader.readRow(warnings));
    for (int i = 1; i <= values.length; i++)
    {
      assertNull(reader.fetchColumn(i, 0).f.e());
    }
    assertFalse(reader.readRow(warnings));
    assertEquals(1, reader.getState());

    // a text LOB cut short fails as a stream read does
    Reader cut = send(new Tds().columns("a7ffff" + C, "vm").u8(0xd1).u64(100).u32(100).hex("61".repeat(10)));
    cut.processTokens(1, warnings);
    assertTrue(cut.readRow(warnings));
    // The row starts fine; only fetching the column runs out after 10 of the 100 announced bytes.
    SQLException e = assertThrows(SQLException.class, () -> cut.fetchColumn(1, 0));
    assertEquals("[1001] 08S01", e.getMessage() + " " + e.getSQLState());
  }

  @Test
  void valuesAreReadIntoEitherHolder() throws Exception
  {
    // Six values back to back, read in order by direct calls; the type bytes match type info in
    // ResultSetTest's table: 38 is 0x26 int, -25 is 0xe7 nvarchar, 108 and 106 are 0x6c numeric
    // and 0x6a decimal, and 41 is 0x29 time.
    Reader reader = send(new Tds().hex("0407000000").u16(4).utf16("ab").u64(-2).u32(2).utf16("z").u32(0)
            .hex("09000100000000000000").hex("0a010a0000000000000000")
            .hex("0507c4aaf46e"));
    reader.input.p();
    // One dddx holder is reused for four values of different types, and each call replaces its
    // value.
    dddx second = new dddx(4);
    reader.readColumnValue(4, second, (byte) 38, null, 0, 0, false, 0, true);
    assertEquals(7, second.e());
    reader.readColumnValue(10, second, (byte) -25, null, 0, 0, false, 0, true);
    assertEquals("ab", second.e());
    reader.readLobValue(18, second, (byte) -25, null, true);
    assertEquals("z", second.e());
    reader.readColumnValue(8, second, (byte) 108, null, 20, 0, false, 0, true);
    assertEquals(new BigDecimal(-1), second.e());
    // a decimal wanted as text (sql_variant) goes through formatDecimal
    ddav first = new ddav(10);
    // Scale 3 places three digits after the point, and the text keeps the trailing zero, giving
    // 0.010.
    reader.readColumnValue(10, first, (byte) 106, null, 20, 3, false, 0, false);
    assertEquals("0.010", first.e());
    // with ab a time is a java.sql.Time that keeps its milliseconds
    settings.ab = true;
    reader.readColumnValue(113, first, (byte) 41, null, 0, 7, false, 0, false);
    assertEquals("13:14:15.123", new SimpleDateFormat("HH:mm:ss.SSS").format((Time) first.e()));
  }

  @Test
  void resolveValueChoosesTheHolderByType() throws Exception
  {
    Reader reader = send(new Tds().done(0, 0));
    ddav intHolder = reader.resolveValue((byte) 56, 0, 0, null);
    assertEquals(4, intHolder.l());
    // A holder passed back in is reused while the length stays 4 and replaced when the length
    // changes to 8.
    assertSame(intHolder, reader.resolveValue((byte) 38, 4, 0, intHolder));
    assertNotSame(intHolder, reader.resolveValue((byte) 38, 8, 0, intHolder));
    // a decimal's holder is chosen by its precision
    assertEquals(8, reader.resolveValue((byte) 106, 38, 4, null).l());
    assertEquals(21, reader.resolveValue((byte) 106, 18, 4, null).l());
    // 31 is 0x1f, the VOID type that ResultSetTest sees refused; its holder reports -1.
    assertEquals(-1, reader.resolveValue((byte) 31, 0, 0, null).l());

    // -91 is 0xa5 varbinary and -89 is 0xa7 varchar; a length of 65535 picks a different code than
    // a plain length of 100.
    assertEquals(14, reader.mapToJdbcType((byte) -91, 65535, 0));
    assertEquals(2, reader.mapToJdbcType((byte) -91, 100, 0));
    assertEquals(18, reader.mapToJdbcType((byte) -89, 65535, 0));
    assertEquals(10, reader.mapToJdbcType((byte) -25, 100, 0));
    short[] xmlSettings = {-4, -1, 2009, 12};
    int[] xmlTypes = {14, 18, 18, -1};
    // For xml the result depends on settings.y, set to each value in turn; the four settings give
    // three distinct codes.
    for (int i = 0; i < xmlSettings.length; i++)
    {
      settings.y = xmlSettings[i];
      assertEquals(xmlTypes[i], reader.mapToJdbcType((byte) -15, 0, 0));
    }
  }

  /**
   * Turns a BigInteger into the 16-byte little-endian form formatDecimal takes: 12345 is
   * big-endian 30 39, stored as 39 30 followed by zeros, and the i < 16 bound keeps the copy
   * inside the buffer.
   */
  private static String format(TdsResultReader reader, BigInteger magnitude, int sign, int scale)
  {
    byte[] bigEndian = magnitude.toByteArray();
    byte[] le = new byte[16];
    for (int i = 0; i < bigEndian.length && i < 16; i++)
    {
      le[i] = bigEndian[bigEndian.length - 1 - i];
    }
    // Length 16 is passed even when fewer bytes were filled, because the unfilled high bytes stay
    // zero.
    return reader.formatDecimal(le, 16, sign, scale);
  }

  @Test
  void formatDecimalWritesTheMagnitudeAsText() throws Exception
  {
    Reader reader = send(new Tds().done(0, 0));
    // Sign 1 gives a plain value and sign 0 a leading minus; scale 2 puts two digits after the
    // point.
    assertEquals("123.45", format(reader, BigInteger.valueOf(12345), 1, 2));
    assertEquals("-123.45", format(reader, BigInteger.valueOf(12345), 0, 2));
    // Missing digits before the point are padded with zeros: 5 with scale 4 becomes 0.0005, and 45
    // with scale 2 becomes 0.45.
    assertEquals("0.0005", format(reader, BigInteger.valueOf(5), 1, 4));
    assertEquals("0.45", format(reader, BigInteger.valueOf(45), 1, 2));
    assertEquals("0", format(reader, BigInteger.ZERO, 1, 0));
    assertEquals("1000000", format(reader, BigInteger.valueOf(1000000), 1, 0));
    // 10^38 - 1 needs 127 bits and so fills all 16 bytes; BigDecimal supplies the expected text to
    // compare with.
    BigInteger nines = BigInteger.TEN.pow(38).subtract(BigInteger.ONE);
    assertEquals(new BigDecimal(nines, 10).toPlainString(), format(reader, nines, 1, 10));
    // A 4-byte magnitude works too: 123 with scale 1 is 12.3.
    assertEquals("12.3", reader.formatDecimal(new byte[] {123, 0, 0, 0}, 4, 1, 1));
  }
}
