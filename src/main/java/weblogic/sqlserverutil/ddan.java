package weblogic.sqlserverutil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character decoder for one Java charset.
 */
public class ddan
{
  private final Charset charset;

  public ddan(String charsetName)
  {
    charset = Charset.forName(charsetName);
  }

  /**
   * The len bytes of in, read to its end, as UTF-16LE text bytes.
   */
  public InputStream a(InputStream in, int len) throws IOException
  {
    if (charset.equals(StandardCharsets.UTF_16LE))
    {
      return in;
    }
    return new ByteArrayInputStream(new String(in.readAllBytes(), charset).getBytes(StandardCharsets.UTF_16LE));
  }

  public String a(byte[] bytes, int off, int len)
  {
    return new String(bytes, off, len, charset);
  }
}
