package weblogic.jdbc.sqlserverbase;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A value holder: one value, kept as a Java object, of one value type fixed when the holder is
 * made (see TdsResultReader.mapToJdbcType). Date and time values arrive as TDS bytes or, before
 * TDS 7.3, as text.
 */
public class ddav
{
  /**
   * o[n] is the tens digit and p[n] the units digit of n, for n from 0 to 99.
   */
  public static char[] o = new char[100];
  public static char[] p = new char[100];

  static
  {
    for (int n = 0; n < 100; n++)
    {
      o[n] = (char) ('0' + n / 10);
      p[n] = (char) ('0' + n % 10);
    }
  }

  private static final LocalDate DATE_BASE = LocalDate.of(1, 1, 1);
  private static final LocalDateTime DATETIME_BASE = LocalDateTime.of(1900, 1, 1, 0, 0);

  private final int valueType;
  private Object value;

  public ddav(int valueType)
  {
    this.valueType = valueType;
  }

  /**
   * A holder of no value type.
   */
  public static ddav a(BaseConnection connection)
  {
    return new ddav(-1);
  }

  public int l()
  {
    return valueType;
  }

  public Object e()
  {
    return value;
  }

  /**
   * Null, whatever the value type given.
   */
  public void a(int valueType)
  {
    value = null;
  }

  public void i()
  {
    value = null;
  }

  /**
   * A bit: nonzero is true.
   */
  public void a(byte bit)
  {
    value = bit != 0;
  }

  public void c(int v)
  {
    value = v;
  }

  public void a(long v)
  {
    value = v;
  }

  public void a(float v)
  {
    value = v;
  }

  public void a(double v)
  {
    value = v;
  }

  public void a(String v)
  {
    value = v;
  }

  public void a(byte[] v)
  {
    value = v;
  }

  public void a(BigDecimal v)
  {
    value = v;
  }

  public void a(weblogic.sqlserverutil.ddaf v)
  {
    value = v;
  }

  /**
   * A binary LOB.
   */
  public void b(byte[] v)
  {
    value = v;
  }

  /**
   * A character LOB, as UTF-16LE bytes.
   */
  public void c(byte[] v)
  {
    value = new String(v, StandardCharsets.UTF_16LE);
  }

  /**
   * 101 uniqueidentifier, 102 datetime, 103 smalldatetime.
   */
  public void a(byte[] b, int type)
  {
    if (type == 101)
    {
      StringBuilder text = new StringBuilder(36);
      int[] order = {3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15};
      for (int index : order)
      {
        text.append(index < 0 ? "-" : weblogic.sqlserverutil.ddk.a(b[index]));
      }
      value = text.toString();
    }
    else if (type == 102)
    {
      long ticks = littleEndian(b, 4, 4);
      value = Timestamp.valueOf(DATETIME_BASE.plusDays((int) littleEndian(b, 0, 4))
              .plusNanos(Math.round(ticks * 10 / 3.0) * 1000000L));
    }
    else
    {
      value = Timestamp.valueOf(DATETIME_BASE.plusDays(littleEndian(b, 0, 2))
              .plusMinutes(littleEndian(b, 2, 2)));
    }
  }

  /**
   * 112 date (3-byte days since 0001-01-01), 113 time (len bytes counting 10^-scale seconds), 114
   * datetime2 (time, then date) and 115 datetimeoffset (UTC time and date, then a 2-byte offset in
   * minutes): a java.sql.Date, Time or Timestamp, or for 115 without asTimestamp the text with its
   * offset.
   */
  public void a(byte[] b, int len, int scale, boolean asTimestamp, int type)
  {
    if (type == 112)
    {
      value = Date.valueOf(DATE_BASE.plusDays(littleEndian(b, 0, 3)));
      return;
    }
    int timeLen = type == 113 ? len : type == 114 ? len - 3 : len - 5;
    LocalTime time = LocalTime.ofNanoOfDay(littleEndian(b, 0, timeLen) * (long) Math.pow(10, 9 - scale));
    LocalDate date = type == 113 ? DATETIME_BASE.toLocalDate() : DATE_BASE.plusDays(littleEndian(b, timeLen, 3));
    LocalDateTime dateTime = LocalDateTime.of(date, time);
    if (type == 115)
    {
      ZoneOffset offset = ZoneOffset.ofTotalSeconds((short) littleEndian(b, timeLen + 3, 2) * 60);
      value = asTimestamp ? Timestamp.from(dateTime.toInstant(ZoneOffset.UTC))
              : offsetText(dateTime.atOffset(ZoneOffset.UTC).withOffsetSameInstant(offset).toLocalDateTime(), scale, offset);
      return;
    }
    value = asTimestamp || type == 114 ? Timestamp.valueOf(dateTime) : time(time);
  }

  /**
   * The same four types sent as text: 207 date, 208 time, 209 datetime2, 210 datetimeoffset.
   */
  public void a(String text, boolean asTimestamp, int type)
  {
    switch (type)
    {
      case 207:
        value = Date.valueOf(text);
        break;
      case 208:
      {
        LocalTime time = LocalTime.parse(text);
        value = asTimestamp ? Timestamp.valueOf(LocalDateTime.of(DATETIME_BASE.toLocalDate(), time)) : time(time);
        break;
      }
      case 209:
        value = Timestamp.valueOf(text);
        break;
      default:
      {
        int space = text.lastIndexOf(' ');
        value = asTimestamp ? Timestamp.from(LocalDateTime.parse(text.substring(0, space).replace(' ', 'T'))
                .toInstant(ZoneOffset.of(text.substring(space + 1)))) : text;
      }
    }
  }

  /**
   * A java.sql.Time that keeps the milliseconds, which Time.valueOf drops.
   */
  private static Time time(LocalTime time)
  {
    return new Time(Time.valueOf(time).getTime() + time.getNano() / 1000000);
  }

  private static String offsetText(LocalDateTime local, int scale, ZoneOffset offset)
  {
    String text = local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    if (scale > 0)
    {
      text += "." + String.format("%09d", local.getNano()).substring(0, scale);
    }
    return text + " " + (offset.getTotalSeconds() == 0 ? "+00:00" : offset.getId());
  }

  private static long littleEndian(byte[] b, int off, int len)
  {
    long v = 0;
    for (int i = off + len - 1; i >= off; i--)
    {
      v = (v << 8) | (b[i] & 0xff);
    }
    return v;
  }
}
