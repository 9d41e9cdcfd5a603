package norretro;

import java.io.File;

public class DictionaryFactory
{

  /**
   * Compared with the file length in bytes; files this size and larger are read on demand instead
   * of loaded into memory.
   */
  public static int LIMIT_BYTES = 300000;
  

  public static IDictionary getDictionary(Reminder reminder, String filename,
      String encoding)
  {
    File f = new File(filename);

    // A missing file has length 0, so it goes to the in-memory loader, which reports the error.
    if (f.length() < LIMIT_BYTES)
    {
      return FileDictionary.readDictionaryFromFile(reminder, filename, encoding);
    } else
    {
      return VeryBigFileDictionary
          .readDictionaryFromFile(reminder, filename, encoding);
    }
  }
  
  public static IDictionary createEmptyDictionary(Reminder reminder,
      String filename, String encoding)
  {
    return FileDictionary.createEmptyDictionary(reminder, filename, encoding);
  }

}
