/*
 * Adds a line reader that decodes raw bytes with a given encoding, where RandomAccessFile.readLine
 * maps each byte to one char.
 */
package norretro;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ExtendedRandomAccessFile extends RandomAccessFile
{

  public ExtendedRandomAccessFile(File file, String mode)
      throws FileNotFoundException
  {
    super(file, mode); 
  }

  public ExtendedRandomAccessFile(String name, String mode)
      throws FileNotFoundException
  {
    super(name, mode);
  }
  
  public final String readLine(String encoding) throws IOException {
    // The buffer starts at 80 bytes and doubles when full, so the 81st byte grows it to 160.
    int tableLength = 80;
    int currentPos = 0;
    byte[] bytes = new byte[tableLength];
    
    int b = -1;
    boolean eol = false;
    
    while (!eol)
    {
      // read gives -1 at the end of the file, which ends the line.
      switch (b = read()) {
        case -1:
        case '\n':
            eol = true;
            break;
        // A carriage return ends a line and a following newline is consumed with it; any other
        // byte is put back by seeking to the saved position.
        case '\r':
            eol = true;
            long cur = getFilePointer();
            if ((read()) != '\n') {
                seek(cur);
            }
            break;
        default:
            
            if (currentPos < tableLength)
            {
              bytes[currentPos] = (byte)b;
            }
            else
            {
              int oldTableLength = tableLength;
              tableLength *= 2;
              byte[] newBytes = new byte[tableLength];
              System.arraycopy(bytes, 0, newBytes, 0, oldTableLength);
              bytes = newBytes;
              bytes[currentPos] = (byte)b;
            }
            currentPos++;
            break;
        }
    }
    // null only at end of file with no bytes read; an empty line before more data gives an empty
    // string.
    if ((b == -1) && (currentPos == 0))
    {
      return null;
    }
    return new String(bytes, 0, currentPos, encoding);
  }

}
