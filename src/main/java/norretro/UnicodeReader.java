package norretro;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * Reads a stream in the given encoding; a byte-order mark at its start (UTF-8, UTF-16 BE/LE) is
 * skipped and the encoding it names is used instead.
 */
public class UnicodeReader extends Reader
{

  private Reader reader;

  public UnicodeReader(InputStream in, String encoding) throws IOException
  {
    // Room for three bytes, all that the mark check may read and then push back.
    PushbackInputStream pin = new PushbackInputStream(in, 3);
    byte[] bom = new byte[3];
    int n = pin.readNBytes(bom, 0, 3);
    int bomLength = 0;
    // A stream shorter than three bytes leaves n below 3; the UTF-16 marks need only two.
    if (n == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
        && bom[2] == (byte) 0xBF)
    {
      encoding = "UTF-8";
      bomLength = 3;
    } else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF)
    {
      encoding = "UTF-16BE";
      bomLength = 2;
    } else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE)
    {
      encoding = "UTF-16LE";
      bomLength = 2;
    }
    // The bytes read past the mark belong to the text and go back to the stream.
    if (n > bomLength)
      pin.unread(bom, bomLength, n - bomLength);
    // Without a mark, the encoding passed in is used unchanged.
    reader = new InputStreamReader(pin, encoding);
  }

  public int read(char[] cbuf, int off, int len) throws IOException
  {
    return reader.read(cbuf, off, len);
  }

  public void close() throws IOException
  {
    reader.close();
  }

}
