/*
 * Parses a dictionary line into a term: word, term separator, then translations split by the
 * translation separator, giving a PrefixTerm when a prefix is given.
 */
package norretro;

import java.util.Set;
import java.util.TreeSet;

public class Utils
{

  /**
   * creates Term from provided line of text
   * 
   * @param prefix
   * @param line
   * @param nr
   * @return
   * @throws DictionaryCorruptedException
   *           if provided line is not correct fragment of dictionary file
   */
  public static ITerm createTerm(String prefix, String line, int nr)
      throws DictionaryCorruptedException
  {
    ITerm term = null;
    try
    {
      // Both separators are regular expressions to split; text after a second term separator is
      // ignored.
      String[] result = line.split(Reminder.termSeparator);
      if (result.length < 2)
      {
        String message;
        // An nr of -1 means no line number, so the message is just the line.
        if (nr == -1)
        {
          message = line;
        } else
        {
          message = Reminder.lineNrString + nr + " : " + line;
        }
        throw new DictionaryCorruptedException(message);
      }
      String word = result[0].trim();
      String rest = result[1].trim();
      if (word == null || word.equals("") || rest == null || rest.equals(""))
      {
        String message;
        if (nr == -1)
        {
          message = line;
        } else
        {
          message = Reminder.lineNrString + nr + " : " + line;
        }
        throw new DictionaryCorruptedException(message);
      }
      String[] translations = rest.split(Reminder.translationSeparator);
      Set<String> trimmedSet = new TreeSet<String>();
      // Only with two or more translations are they trimmed, deduplicated and sorted by the
      // TreeSet, so parts " b ", " a ", " b" give [a, b]; a single one was already trimmed as
      // rest.
      if (translations.length > 1)
      {
        // no, a tutaj trim() stosujemy :P
        for (int i = 0; i < translations.length; i++)
        {
          trimmedSet.add(translations[i].trim());
        }
        translations = trimmedSet.toArray(new String[trimmedSet.size()]);
      }

      if (prefix == null)
        term = new CompositeTerm(word, translations);
      else
        term = new PrefixTerm(word, translations, prefix);
      return term;
    } catch (RuntimeException e)
    {
      String message;
      if (nr == -1)
      {
        message = line;
      } else
      {
        message = Reminder.lineNrString + nr + " : " + line;
      }

      throw new DictionaryCorruptedException(message);
    }
  }

  public static ITerm createTerm(String line, int nr)
      throws DictionaryCorruptedException
  {
    return createTerm(null, line, nr);
  }
}
