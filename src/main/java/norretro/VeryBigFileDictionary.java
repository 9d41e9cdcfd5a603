package norretro;

import java.io.IOException;

/**
 * Reads terms directly from a file too large to load; membership, removal and clearing are no-ops.
 */
public class VeryBigFileDictionary extends AbstractFileDictionary
{

  private ExtendedRandomAccessFile dictionaryFile;

  private VeryBigFileDictionary(Reminder reminder, String fileName,
      String encoding)
  {
    super(reminder, fileName, encoding);
  }

  public synchronized ITerm addToDictionary(ITerm term)
  {
    if (term == null)
      return null;
    try
    {
      // Appends the term on a line of its own, in the dictionary's encoding.
      String eol = System.getProperty("line.separator");
      dictionaryFile.seek(dictionaryFile.length() - 1);
      int last = dictionaryFile.read();
      String start = (last == '\n' || last == '\r') ? "" : eol;
      dictionaryFile.write((start + term + eol).getBytes(encoding));
      return term;
    } catch (IOException e)
    {
    }
    return null;
  }

  /**
   * remove this term from dictionary<br>
   * Be carefull using removeFromDictionary() on each dictionary!<br>
   * It can remove all used references to such term!!!
   */
  public synchronized ITerm removeFromDictionary(ITerm term)
  {
    return term;
  }

  /**
   * Retries random positions until a non-empty line appears; a file without non-empty lines loops
   * forever.
   */
  public synchronized ITerm getRandomTerm()
  {
    try
    {// getting here empty line breaks my function
      // if user uses 2 empty new line at the end of file
      String line;
      if (dictionaryFile == null || dictionaryFile.length() <= 0)
        return null;

      line = findLine();

      while (line == null || line.equals(""))
      {
        line = findLine();
      }
      return Utils.createTerm(line, -1);
    } catch (Exception e)
    {
    }
    reminder.showMessage(reminder.dictionaryFileErorString1 + filename
        + reminder.dictionaryFileErorString2, false);
    return null;
  }

  /**
   * Read Dictionary from very big file
   * 
   * @param filename
   *            path to file
   * @return Dictionary class if reading was successful, null otherwise
   */
  public static VeryBigFileDictionary readDictionaryFromFile(
      Reminder reminder, String filename, String encoding)
  {

    VeryBigFileDictionary fd = new VeryBigFileDictionary(reminder, filename,
        encoding);
    try
    {
      // "rwd" opens the file for reading and writing, with each content update written to the
      // device.
      fd.dictionaryFile = new ExtendedRandomAccessFile(filename, "rwd");

      // The first line must be non-empty, otherwise the file is rejected.
      String line = fd.dictionaryFile.readLine();
      if (line == null || line.equals(""))
      {
        fd.dictionaryFile.close();
        reminder.showMessage(reminder.dictionaryFileErorString1 + filename
            + reminder.dictionaryFileErorString2, false);
        return null;
      }
      return fd;
    } catch (Exception e)
    {
      try
      {
        if (fd.dictionaryFile != null)
          fd.dictionaryFile.close();
      } catch (IOException e1)
      {
      }
    }
    reminder.showMessage(reminder.dictionaryFileErorString1 + filename
        + reminder.dictionaryFileErorString2 + ", ", false);
    return null;
  }

  public synchronized void save()
  {

  }

  /**
   * Skacze w losowe miejsce pliku, pomija niepelna linie i zwraca nastepna.
   */
  private String findLine()
  {
    try
    {
      double d = Math.random() * dictionaryFile.length();
      long l = (long) d;
      dictionaryFile.seek(l);

      // Discards the partial line at the random position.
      String line = dictionaryFile.readLine();
      // Positions within 5 bytes of the start read the first line, so the first line can still be
      // picked.
      if (l > 5)
      {
        line = dictionaryFile.readLine(encoding);
      } else
      {
        dictionaryFile.seek(0);
        line = dictionaryFile.readLine(encoding);
      }
      return line;
    } catch (IOException e1)
    {
    }
    return null;
  }

  public boolean contains(ITerm term)
  {
    return false;
  }

 
  public boolean isEmpty()
  {
    return false;
  }

  public void removeAll()
  {
    
  }

  

}
