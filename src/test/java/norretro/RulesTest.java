/*
 * Checks the rules under the jobs directly on the program's classes, without the window. The
 * checks cover parsing a term line, loading a long dictionary whose rest arrives later through a
 * pipe and merging its repeated words, and reading category files. Every test starts from a
 * cleaned scratch directory.
 */
package norretro;

import static norretro.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: the term format, merging, late loading and the category files. */
class RulesTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    clean();
  }

  @Test
  void termLinesAreSplitTrimmedAndSortedAndBadOnesRefused() throws Exception
  {
    // Spaces around the parts are trimmed, the repeated "biec" is dropped and the translations are
    // sorted.
    ITerm term = Utils.createTerm(" to run =  biegać ; biec; biec ", 3);
    assertEquals("to run", term.getWord());
    assertArrayEquals(new String[] { "biec", "biegać" }, term.getTranslation());
    assertEquals("to run = biec; biegać", term.toString());
    // Matching ignores case, but the answer's own spaces are not trimmed.
    assertTrue(term.checkTranslation("BIEC"));
    assertFalse(term.checkTranslation("biec "));
    // A missing separator, an empty word and an empty translation are each refused.
    for (String bad : new String[] { "no separator", " = kot", "cat = " })
      assertThrows(DictionaryCorruptedException.class, () -> Utils.createTerm(bad, 7));
  }

  @Test
  void aLongDictionaryFinishesLoadingBehindTheFirstLinesAndMergesRepeatedWords()
      throws Exception
  {
    StringBuilder text = new StringBuilder();
    for (int i = 10; i < 49; i++)
      text.append("w" + i + " = t" + i + "\n");
    // Lines w10 to w48, a blank line, a second w10 and w49: 40 distinct words.
    text.append("\nw10 = again\nw49 = t49\n");
    // Read from a pipe, the dictionary comes back after the 30th line, before the rest is sent.
    Path pipe = DIR.resolve("long.txt");
    new ProcessBuilder("mkfifo", pipe.toString()).start().waitFor();
    CountDownLatch returned = new CountDownLatch(1);
    // Cutting before "w40" sends exactly the first 30 lines, w10 to w39.
    int cut = text.indexOf("w40");
    new Thread(() -> {
      try (OutputStream out = Files.newOutputStream(pipe))
      {
        out.write(text.substring(0, cut).getBytes());
        // The writer holds back the rest until the dictionary has come back, or five seconds pass.
        returned.await(5, TimeUnit.SECONDS);
        out.write(text.substring(cut).getBytes());
      } catch (Exception e)
      {
        throw new AssertionError(e);
      }
    }).start();
    IDictionary d = DictionaryFactory.getDictionary(null, "long.txt", "UTF-8");
    assertTrue(d.contains(new CompositeTerm("w39", null)));
    assertFalse(d.contains(new CompositeTerm("w40", null)));
    returned.countDown();
    waitFor(() -> d.contains(new CompositeTerm("w49", null)));
    // Removing the pipe lets the save write a regular file.
    Files.delete(pipe);
    d.save();
    List<String> lines = Files.readAllLines(DIR.resolve("long.txt"));
    // The blank line is skipped and w10 is merged, leaving 40 lines.
    assertEquals(40, lines.size());
    assertTrue(Set.of("w10 = again; t10", "w10 = t10; again").contains(lines.get(0)));
    assertEquals("w49 = t49", lines.get(39));
  }

  @Test
  void aCategoryFileHoldsItsSubcategoriesWithPrefixedTerms() throws Exception
  {
    // The blank line is skipped; "present" has two terms and "past" one.
    write("to-be.txt", "== to be\n\n:: present\nI = am\nyou = are\n:: past\nI = was\n");
    write("plain.txt", ":: past\nI = was\n");
    Category category = new Category();
    category.readFromFile("to-be.txt", "UTF-8");
    Set<String> names = new HashSet<>();
    // A hundred random draws are used so both subcategories turn up.
    for (int i = 0; i < 100; i++)
    {
      Subcategory s = category.getRandomTense();
      assertEquals("to be", s.getParentName());
      names.add(s.getName() + " " + s.size());
      assertTrue(s.getTerm(0) instanceof PrefixTerm);
    }
    assertEquals(Set.of("present 2", "past 1"), names);
    Category plain = new Category();
    plain.readFromFile("plain.txt", "UTF-8");
    // A file with no "==" line gives a subcategory without a parent name.
    assertNull(plain.getRandomTense().getParentName());
    assertTrue(plain.getRandomTerm().checkTranslation("was"));
  }
}
