package norretro;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FileDictionary extends AbstractFileDictionary 
{

 
  /*
   * Tree Map is sorted
   */
  protected Map<String, ITerm> dictionary = new TreeMap<String, ITerm>();

  /**
   * Instances come only from the static factory methods.
   */
  private FileDictionary(Reminder reminder, String filename, String encoding)
  {
    super(reminder, filename, encoding);
  }

  public static FileDictionary readDictionaryFromFile(Reminder reminder,
      String fileName, String encoding)
  {

    FileDictionary fd = new FileDictionary(reminder, fileName, encoding);
    BufferedReader in = null;

    // Set once the reader is handed to the background loader, which then owns closing it.
    boolean lateLoading = false;
    int lineNr = 0;
    try
    {
      UnicodeReader ur = new UnicodeReader(new FileInputStream(fileName),
          encoding);
      in = new BufferedReader(ur);
      // An empty file makes readLine return null, so trim throws and the error message path runs.
      String line = in.readLine().trim();
      lineNr++;

      while (line != null)
      {
        if (!line.equals(""))
        {
          fd.addToDictionary(Utils.createTerm(line, lineNr));
          // Only the first 30 lines load synchronously; the dictionary is returned while the rest
          // keeps loading, which is why the mutators are synchronized.
          if (lineNr == 30)
          {
            // reszte pliku doczytuje osobny watek
            new LateLoader(fd, in, fileName, lineNr, reminder).start();
            lateLoading = true;
            return fd;
          }
        }
        // Later lines are not trimmed.
        line = in.readLine();
        lineNr++;
      }
      in.close();
      return fd;
    } catch (Exception e)
    {
      try
      {
        if (!lateLoading && in != null)
          in.close();
      } catch (IOException e1)
      {
      }
      reminder.showMessage(reminder.dictionaryFileErorString1 + fileName
          + reminder.dictionaryFileErorString2, false);
      return null;
    }
  }

  public synchronized ITerm addToDictionary(ITerm term)
  {
    if (term == null)
      return null;
    // A word already present is merged, so translations from duplicate lines accumulate under one
    // key.
    if (dictionary.containsKey(term.getWord()))
    {
      ITerm t = dictionary.remove(term.getWord());
      term = term.join(t);
    }
    dictionary.put(term.getWord(), term);
    return term;
  }

  /**
   * remove this term from dictionary<br>
   * Be carefull using removeFromDictionary() on each dictionary!<br>
   * It can remove all used references to such term!!!
   */
  public synchronized ITerm removeFromDictionary(ITerm term)
  {
    if (term == null)
      return null;
    if (dictionary.containsKey(term.getWord()))
    {
      dictionary.remove(term.getWord());
    }
    return term;
  }

  public synchronized ITerm getRandomTerm()
  {
    if (dictionary.size() > 0)
    {
      int i = random.nextInt(dictionary.size());
      // Copies all values to pick one; cost grows with dictionary size on every call.
      return (ITerm) dictionary.values().toArray()[i];
    }
    return null;
  }

  /**
   * Saves distionary to file provided while creation After this operation,
   * dictionary is not changed
   */
  public synchronized void save()
  {

    // Rewrites the whole file in word order, one term per line; a write error is shown.
    String eol = System.getProperty("line.separator");
    try (BufferedWriter outWriter = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(filename), encoding)))
    {
      Collection<ITerm> values = dictionary.values();
      Iterator<ITerm> iter = values.iterator();
      ITerm term;

      while (iter.hasNext())
      {
        term = iter.next();
        outWriter.write(term.toString() + eol);
      }
    } catch (IOException e)
    {
      reminder.showMessage(e.getMessage(), false);
    }
  }

  /**
   * Empty constructor for extended creating new Dictionary and saving it to
   * file
   * 
   * @param reminder
   * @param filename
   * @param encoding
   * @return created empty Dictionary
   */
  public static FileDictionary createEmptyDictionary(Reminder reminder,
      String filename, String encoding)
  {
    return new FileDictionary(reminder, filename, encoding);
  }

  public boolean contains(ITerm term)
  {
    if (term == null)
      return false;
    if (dictionary.containsKey(term.getWord()))
      return true;
    return false;
  }

  public boolean isEmpty()
  {
    if (dictionary.size() == 0)
      return true;
    return false;
  }

  /**
   * Clear all dictionary and left it with 0 size.
   */
  public void removeAll()
  {
    dictionary.clear();
  }

}
