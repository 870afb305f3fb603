package weblogic.jdbc.sqlserver.tds;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Builds TDS token bytes for the stand-in to answer with.
 */
final class Tds
{
  static final String COLLATION = "0904d00034";

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  Tds u8(int... values)
  {
    for (int v : values)
    {
      out.write(v);
    }
    return this;
  }

  Tds u16(int v)
  {
    return u8(v, v >> 8);
  }

  Tds u32(int v)
  {
    return u16(v).u16(v >> 16);
  }

  Tds u64(long v)
  {
    return u32((int) v).u32((int) (v >> 32));
  }

  Tds hex(String hex)
  {
    out.writeBytes(HexFormat.of().parseHex(hex.replace(" ", "")));
    return this;
  }

  Tds utf16(String text)
  {
    out.writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
    return this;
  }

  /** a text led by its length in characters as one byte */
  Tds bVarChar(String text)
  {
    return u8(text.length()).utf16(text);
  }

  /** a text led by its length in characters as two bytes */
  Tds usVarChar(String text)
  {
    return u16(text.length()).utf16(text);
  }

  Tds token(int token, Tds body)
  {
    byte[] bytes = body.bytes();
    out.write(token);
    u16(bytes.length);
    out.writeBytes(bytes);
    return this;
  }

  Tds done(int token, int status, int command, long count)
  {
    return u8(token).u16(status).u16(command).u64(count);
  }

  Tds done(int status, long count)
  {
    return done(0xfd, status, 0, count);
  }

  /** ERROR (0xaa) or INFO (0xab) */
  Tds message(int token, int number, String text)
  {
    return token(token, new Tds().u32(number).u8(1, 16).usVarChar(text).bVarChar("srv").bVarChar("").u32(1));
  }

  Tds envChange(int type, String now, String old)
  {
    return token(0xe3, new Tds().u8(type).bVarChar(now).bVarChar(old));
  }

  Tds loginAck(int major, int minor)
  {
    return token(0xad, new Tds().u8(1, major, minor, 0, 4).bVarChar("stand-in").u8(1, 0, 0, 0));
  }

  /** COLMETADATA of columns each given as type info hex and name */
  Tds columns(String... typesAndNames)
  {
    u8(0x81).u16(typesAndNames.length / 2);
    for (int i = 0; i < typesAndNames.length; i += 2)
    {
      u32(0).u16(1).hex(typesAndNames[i]).bVarChar(typesAndNames[i + 1]);
    }
    return this;
  }

  byte[] bytes()
  {
    return out.toByteArray();
  }
}
