/*
 * Thread that reads the rest of an already opened dictionary file into a FileDictionary,
 * continuing the line count it was given so error messages keep file line numbers.
 */
package norretro;

import java.io.BufferedReader;
import java.io.IOException;

class LateLoader extends Thread
{
  private FileDictionary fileDictionary;

  private BufferedReader in;

  private String fileName;

  private int lineNr;
  
  Reminder reminder;
  
  public LateLoader(FileDictionary fileDictionary, BufferedReader in,
      String fileName, int lineNr, Reminder reminder)
  {
    this.fileDictionary = fileDictionary;
    this.in = in;
    this.fileName = fileName;
    this.lineNr = lineNr;
    this.reminder = reminder;
  }

  public void run()
  {
    String line;

    try
    {
      line = in.readLine();
      lineNr++;
      while (line != null)
      {
        if (!line.equals(""))
        {
          // A malformed line makes createTerm throw, ending the whole load with one message.
          fileDictionary.addToDictionary(Utils.createTerm(line, lineNr));
        }
        // Counts every line, blank or not, so the thread yields after each 50th line.
        if (lineNr % 50 == 0)
        {
          Thread.yield();
        }
        line = in.readLine();
        lineNr++;
      }
      in.close();
    } catch (Exception e)
    {
      reminder.showMessage(reminder.dictionaryFileErorString1
          + fileName + reminder.dictionaryFileErorString2, false);
    } finally
    {
      try
      {
        if (in != null)
          in.close();
      } catch (IOException e)
      {
      }
    }
  }
}
