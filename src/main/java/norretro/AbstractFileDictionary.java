/*
 * Holds the file name, encoding, message target and a shared Random for file-backed dictionaries,
 * and parses raw lines into terms for the subclass's addToDictionary(ITerm).
 */
package norretro;

import java.util.Random;

public abstract class AbstractFileDictionary implements IDictionary
{
  
  protected String filename;
 
  protected Reminder reminder; 
  
  protected String encoding;
  
  protected Random random = new Random();
  

  public AbstractFileDictionary(Reminder reminder, String filename, String encoding)
  {
    super();
    this.filename = filename;
    this.encoding = encoding;
    this.reminder = reminder;
  }

  public ITerm addToDictionary(String wordWithTranslation)
  {
    try
    {
      // -1 tells createTerm there is no line number; a malformed line is shown to the user and
      // gives null.
      return addToDictionary(Utils.createTerm(wordWithTranslation, -1));
    }
    catch (DictionaryCorruptedException e)
    {
      reminder.showMessage(reminder.badFormatString1 + e.getMessage()
          + reminder.badFormatString2, false);
      return null;
    }
  }
  
  
}
