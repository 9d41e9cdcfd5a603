/*
 * Reads one category file into subcategories of terms and picks random ones. readFromFile reads
 * the header lines, then readTense takes the rest of the reader, recursing on it at each
 * subcategory header; lineNr counts lines across these calls for error messages.
 */
package norretro;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Category
{

  private List<Subcategory> list = new ArrayList<Subcategory>();

  private int lineNr;

  public Category()
  {
    super();
  }

  /**
   * Picks a subcategory uniformly, then a term in it; the list and the chosen subcategory must be
   * non-empty, as nextInt(0) throws.
   */
  public ITerm getRandomTerm()
  {
    Random r = new Random();
    return list.get(r.nextInt(list.size())).getRandomTerm();
  }

  public Subcategory getRandomTense()
  {
    Random r = new Random();
    return list.get(r.nextInt(list.size()));

  }

  public void readFromFile(String filename, String encoding)
  {

    BufferedReader in = null;
    lineNr = 0;
    try
    {
      in = new BufferedReader(new InputStreamReader(new FileInputStream(
          filename), encoding));

      String line = in.readLine();
      lineNr++;

      String categoryName = null;
      // split takes the separator as a regular expression and [1] is the piece after its first
      // match; a header with nothing after it throws, and the catch below ends reading.
      if (line != null && !line.equals("")
          && line.contains(Reminder.extendedSeparatorFirst))
      {
        categoryName = line.split(Reminder.extendedSeparatorFirst)[1].trim();
      } else if (line != null && !line.equals("")
          && line.contains(Reminder.extendedSeparatorSecond))
      {
        // plik bez kategorii - od razu podtyp
        String subcategoryName = line
            .split(Reminder.extendedSeparatorSecond)[1].trim();
        readTense(subcategoryName, in);
        return;
      }

      // w kolejnej niepustej linii powinien byc podtyp
      line = in.readLine();
      lineNr++;
      // A first line with neither header leaves categoryName null and is not read as a term.
      while (line != null && line.trim().equals(""))
      {
        line = in.readLine();
        lineNr++;
      }

      if (line != null && !line.equals("")
          && line.contains(Reminder.extendedSeparatorSecond))
      {
        String subcategoryName = line
            .split(Reminder.extendedSeparatorSecond)[1].trim();

        readTense(categoryName, subcategoryName, in);
      }
      return;
    } catch (Exception e)
    {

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

  private void readTense(String tenseName, BufferedReader in)
  {
    this.readTense(null, tenseName, in);
  }

  private void readTense(String categoryName, String subcategoryName,
      BufferedReader in)
  {
    Subcategory subcategory = new Subcategory(categoryName, subcategoryName);
    try
    {
      String line = in.readLine();
      lineNr++;
      String prefix;
      if (categoryName != null)
        prefix = categoryName + ", " + subcategoryName;
      else
        prefix = subcategoryName;
      // A subcategory header hands the rest of the stream to a recursive call, so when that call
      // returns the reader is exhausted and this loop ends.
      while (line != null)
      {
        if (line.contains(Reminder.extendedSeparatorSecond))
        {
          // sprawdzamy, czy to nowy czas - jesli tak, kleimy
          // sie bezposrednio na niego:
          subcategoryName = line.split(Reminder.extendedSeparatorSecond)[1]
              .trim();
          this.readTense(categoryName, subcategoryName, in);
        } else if (!line.trim().equals(""))
        {
          // odczytujemy normalnie term:
          ITerm term = Utils.createTerm(prefix, line, lineNr);
          subcategory.add(term);
        }
        line = in.readLine();
        lineNr++;
      }
    } catch (Exception e)
    {
    }
    // Subcategories are added innermost first: headers A then B in the file give the list order
    // [B, A]. A failing line ends the current subcategory, which is still added.
    list.add(subcategory);
  }
}
