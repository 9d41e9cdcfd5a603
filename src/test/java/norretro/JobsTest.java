/*
 * Drives the program end to end through its own window. Each test begins in a freshly cleaned
 * scratch directory holding the one-term dictionary "cat = kot" and starts the program with
 * Gui.start. It then waits for the frame and types, clicks and answers dialogs through the Gui
 * helpers, which queue their work on the event dispatch thread. Finally it checks what the window
 * shows and which files are left. setUp and tearDown keep the needed order: the directory is reset
 * before each test, and windows, timers and the exit trap are cleared after it. Named pipes
 * control when the program sees a file's contents, and a local HTTP server process plays the
 * update site.
 */
package norretro;

import static norretro.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test for each job of the program, run through its window as its user runs it. */
class JobsTest
{
  @BeforeEach
  void setUp() throws Exception
  {
    // clean refuses to run outside a directory named scratch and writes a config with a recent
    // update check, which the update test overwrites to get a check at start.
    clean();
    // answer() and most assertions rely on this being the only term.
    write("dictionary.txt", "cat = kot\n");
  }

  @AfterEach
  void tearDown() throws Exception
  {
    // Without closeAll, a frame left by one test would be found by frame() or shown() in the next,
    // and its timer would keep running.
    closeAll();
  }

  /** The other side of the one term "cat = kot". */
  static String answer(String question)
  {
    // Any question other than "cat" is taken to be "kot", so this holds only while the dictionary
    // has just this term.
    return question.equals("cat") ? "kot" : "cat";
  }

  /** Asks extended questions until one comes whose window passes the test. */
  static JFrame extendedFrame(Reminder f, Predicate<JFrame> test)
  {
    return waitFor(() -> {
      // The key event is queued, so it runs after this poll returns; a window found here comes
      // from an earlier press. Pressing again on each poll keeps asking random extended questions
      // until one fits, or waitFor fails after 15 seconds.
      key(field(f), KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK);
      return shown(test);
    });
  }

  @Test
  void startAsksAWordOfTheFileGivenOverTheOneStoredInTheConfiguration() throws Exception
  {
    write("stored.txt", "dog = pies\n");
    // Appending keeps the rest of the config; the command-line file must win over this stored
    // name.
    Files.writeString(DIR.resolve("config.properties"), "dictionaryFileName=stored.txt\n",
        StandardOpenOption.APPEND);
    start("dictionary.txt");
    Reminder f = frame();
    // The second argument shows the actual question if the check fails.
    assertTrue(Set.of("cat", "kot").contains(question(f)), question(f));
    assertTrue(f.getTitle().endsWith("dictionary.txt"));
  }

  @Test
  void startOnAMissingFileShowsTheErrorThenTheChooser()
  {
    start("missing.txt");
    // reply waits for the error dialog, presses OK and waits for it to close before the chooser is
    // answered.
    assertTrue(reply(OK).contains("'missing.txt'"));
    choose(DIR.resolve("dictionary.txt"));
    assertTrue(Set.of("cat", "kot").contains(question(frame())));
  }

  @Test
  void aRightAnswerTurnsGreenAndAWrongOneRedWithTheSameQuestionAgain()
  {
    start();
    Reminder f = frame();
    JTextField field = field(f);
    String q = question(f);
    // An empty answer is neither right nor wrong: the field stays editable and white.
    enter(f, "");
    assertTrue(edt(() -> field.isEditable() && field.getBackground().equals(Color.white)));
    enter(f, "dog");
    waitFor(() -> field.getBackground().equals(Color.red));
    assertEquals("Incorrect answer, try again!", edt(field::getText));
    // After the red message the field clears and the same question returns.
    nextQuestion(f);
    assertEquals(q, question(f));
    enter(f, answer(q));
    waitFor(() -> field.getBackground().equals(Color.green));
    assertTrue(edt(field::getText).startsWith("Correct: "));
  }

  @Test
  void aDictionaryStartingWithAByteOrderMarkHasItsFirstWordAnsweredRight() throws Exception
  {
    // The mark is written by hand; if it became part of the first word, typing "cat" would not
    // match it.
    Files.write(DIR.resolve("dictionary.txt"),
        "\ufeffcat = kot\n".getBytes(StandardCharsets.UTF_8));
    start();
    Reminder f = frame();
    enter(f, answer(question(f)));
    waitFor(() -> field(f).getBackground().equals(Color.green));
  }

  @Test
  void helpShowsTheWholeAnswerFromTheButtonAndAfterTheDelay() throws Exception
  {
    // The two translations are shown joined by "; ".
    write("dictionary.txt", "to run = biec; biegać\n");
    start();
    Reminder f = frame();
    JTextField field = field(f);
    // Help shows the whole other side of the question.
    Callable<Boolean> helpShown = () -> !field.isEditable() && field.getText()
        .equals(question(f).equals("to run") ? "biec; biegać" : "to run");
    click(f.getContentPane(), "?");
    waitFor(helpShown);
    // With helpDuration=1, help ends after about a second and the field is cleared for the next
    // question.
    nextQuestion(f);
    // The help delay slider, set to one second, starts the automatic help.
    JSlider delay = all(f.getJMenuBar(), JSlider.class).get(1);
    // The slider is set on the event dispatch thread, as Swing requires.
    edt(() -> {
      delay.setValue(1);
      return null;
    });
    waitFor(helpShown);
  }

  @Test
  void loadDictionaryAsksTheChosenFileAndDropsTheListsWhileCancelKeepsTheOld()
      throws Exception
  {
    write("other.txt", "dog = pies\n");
    // frequent.txt exists only so the test can see it dropped when another dictionary is loaded.
    write("frequent.txt", "cat = kot\n");
    start();
    Reminder f = frame();
    click(item(f, "Load dictionary"));
    // Cancelling the chooser keeps the old dictionary and title.
    choose(null);
    assertTrue(f.getTitle().endsWith(" - dictionary.txt"));
    click(item(f, "Load dictionary"));
    choose(DIR.resolve("other.txt"));
    waitFor(() -> f.getTitle().endsWith("other.txt"));
    assertTrue(Set.of("dog", "pies").contains(question(f)));
    assertFalse(Files.exists(DIR.resolve("frequent.txt")));
  }

  @Test
  void addWordsJoinsGoodEntriesAndShowsTheBadFormatMessage() throws Exception
  {
    start();
    Reminder f = frame();
    // Ctrl+A opens an input dialog that returns after each OK until Cancel. The bad line brings up
    // an error message first, answered by the reply at 607.
    key(field(f), KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
    reply("dog = pies", OK);
    reply("cat = kocur", OK);
    reply("no separator", OK);
    assertTrue(reply(OK).contains("'no separator' is not a correct dictionary term"));
    reply(CANCEL);
    key(field(f), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
    // The FutureTask sits behind the queued Ctrl+S in the event queue, so this returns only after
    // the key was handled.
    edt(() -> null);
    List<String> lines = Files.readAllLines(DIR.resolve("dictionary.txt"));
    assertEquals("dog = pies", lines.get(1));
    // The save sorts the lines and merges the second translation into the existing word, in either
    // order.
    assertTrue(Set.of("cat = kot; kocur", "cat = kocur; kot").contains(lines.get(0)));
  }

  @Test
  void saveWritesTheFilesAndTheNextStartReadsThemBack() throws Exception
  {
    // Written unsorted, so the expected sorted file shows that the save rewrote it.
    write("dictionary.txt", "dog = pies\ncat = kot\n");
    start();
    Reminder f = frame();
    click(f.getContentPane(), "?");
    TermMenuItem newest = all(f.getJMenuBar(), TermMenuItem.class).get(0);
    // The newest history entry fills in once help has been shown for the current question.
    String term = waitFor(() -> newest.getTerm() == null ? null : newest.getText());
    // One left press marks the entry red, which puts its term into frequent.txt on save.
    mouse(newest, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 5, 5);
    click(item(f, "Ask only of first language"));
    key(field(f), KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK);
    edt(() -> null);
    assertTrue(read("config.properties").contains("whichLanguageToAsk=first"));
    assertEquals("cat = kot" + EOL + "dog = pies" + EOL, read("dictionary.txt"));
    assertEquals(term + EOL, read("frequent.txt"));
    // No term was marked learnt, so no learnt file is written.
    assertFalse(Files.exists(DIR.resolve("already-learnt.txt")));
    // The restart runs in the same directory and reads back what the save wrote.
    closeAll();
    start();
    // The first question comes from the frequent list, asked in the first language.
    assertEquals(term.split(" = ")[0], question(frame()));
  }

  @Test
  void saveAndExitSavesShowsTheCountsAndExits() throws Exception
  {
    start();
    Reminder f = frame();
    // One wrong and one right answer give the counts 2, 1 and 1 checked below.
    enter(f, "dog");
    nextQuestion(f);
    enter(f, answer(question(f)));
    waitFor(() -> field(f).getBackground().equals(Color.green));
    // Deleting the config makes its reappearance prove that Ctrl+X saved.
    Files.delete(DIR.resolve("config.properties"));
    trapExit();
    key(field(f), KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
    // The expected text, double spaces included, must match the dialog message exactly.
    assertEquals("Answered questions: 2\nCorrect answers:  1\nIncorrect answers:  1",
        reply(OK));
    // waitFor returns once the trapped exit has recorded a status.
    waitFor(() -> exitStatus);
    assertEquals(0, exitStatus);
    assertTrue(read("config.properties").contains("dictionaryFileName=dictionary.txt"));
  }

  @Test
  void historyListsTheTermsAskedNewestFirstAndItsClicksMarkThem() throws Exception
  {
    write("dictionary.txt", "cat = kot\ndog = pies\n");
    start();
    Reminder f = frame();
    List<String> asked = new ArrayList<>();
    for (int i = 0; i < 3; i++)
    {
      String q = question(f);
      // Prepending builds the expected list newest first, matching the menu order.
      asked.add(0, Set.of("cat", "kot").contains(q) ? "cat = kot" : "dog = pies");
      click(f.getContentPane(), "?");
      nextQuestion(f);
    }
    List<TermMenuItem> items = all(f.getJMenuBar(), TermMenuItem.class);
    // The oldest entry is filled in last, so waiting for it covers all three.
    waitFor(() -> items.get(2).getText().equals(asked.get(2)));
    assertEquals(asked, List.of(items.get(0).getText(), items.get(1).getText(),
        items.get(2).getText()));
    TermMenuItem newest = items.get(0);
    // Left presses cycle the mark from red to blue; the right press at 681 gives green.
    mouse(newest, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 5, 5);
    waitFor(() -> newest.getForeground().equals(Color.red));
    mouse(newest, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 5, 5);
    waitFor(() -> newest.getForeground().equals(Color.blue));
    mouse(newest, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 5, 5);
    waitFor(() -> newest.getForeground().equals(Color.green));
  }

  @Test
  void whenEveryTermIsLearntTheResetQuestionClearsTheList() throws Exception
  {
    // The only term is already learnt, so the start asks whether to reset, and YES empties the
    // list and removes its file.
    write("already-learnt.txt", "cat = kot\n");
    start();
    reply(YES);
    assertTrue(Set.of("cat", "kot").contains(question(frame())));
    assertFalse(Files.exists(DIR.resolve("already-learnt.txt")));
  }

  @Test
  void optionsChooseTheSideAskedReloadInWindows1250AndSwitchTheLanguage() throws Exception
  {
    // The bytes are in Windows-1250, so "żółw" shows only after the reload in that encoding.
    Files.write(DIR.resolve("dictionary.txt"), "turtle = żółw\n".getBytes("Cp1250"));
    start();
    Reminder f = frame();
    click(item(f, "Ask only of second language"));
    click(item(f, "Encoding Windows1250"));
    waitFor(() -> question(f).equals("żółw"));
    click(item(f, "Ask only of first language"));
    // Help moves on to the next question, now asked in the first language.
    click(f.getContentPane(), "?");
    waitFor(() -> question(f).equals("turtle"));
    click(item(f, "Menu po polsku"));
    waitFor(() -> f.getJMenuBar().getMenu(0).getText().equals("Plik"));
    assertEquals("Opcje", f.getJMenuBar().getMenu(1).getText());
    // The item at index 3 of the first menu is checked by its Polish text.
    assertEquals("Zapisz i zakończ", f.getJMenuBar().getMenu(0).getItem(3).getText());
  }

  @Test
  void extendedQuestionsAskAGrammarTableAndASentence() throws Exception
  {
    // Lines starting "== " name the category and ":: " a subcategory; the window title joins both.
    write("extended/to-be.txt", "== to be\n:: present\nI = am\nyou = are\n");
    start();
    Reminder f = frame();
    JFrame grammar = extendedFrame(f, w -> w.getTitle().equals("to be, present"));
    List<JTextField> fields = all(grammar.getContentPane(), JTextField.class);
    List<JLabel> labels = all(grammar.getContentPane(), JLabel.class);
    edt(() -> {
      // The first answer is right and the second wrong, so one field goes green and a label goes
      // red.
      fields.get(0).setText("am");
      fields.get(1).setText("is");
      return null;
    });
    click(grammar.getContentPane(), "Check");
    assertEquals("Some of the answers are not correct, try again.", reply(OK));
    assertEquals(Color.green, fields.get(0).getBackground());
    assertEquals(Color.red, labels.get(2).getForeground());
    click(grammar.getContentPane(), "Help");
    // Help puts the right answer into the field that was wrong.
    waitFor(() -> fields.get(1).getText().equals("are"));
    click(grammar.getContentPane(), "Exit");
    waitFor(() -> !grammar.isShowing());

    // With the grammar file gone, the next extended question can only be the sentence.
    Files.delete(DIR.resolve("extended/to-be.txt"));
    write("extended/sentences/s.txt", "Mam kota. = I have a cat.\n");
    JFrame sentence = extendedFrame(f, w -> w.getTitle().equals("Mam kota."));
    List<JTextField> words = all(sentence.getContentPane(), JTextField.class);
    edt(() -> {
      String[] answer = { "I", "have", "a", "cat" };
      for (int i = 0; i < answer.length; i++)
        if (words.get(i).isEditable())
          words.get(i).setText(answer[i]);
      return null;
    });
    click(sentence.getContentPane(), "Check");
    // The message keeps its trailing space.
    assertEquals("Perfect :-))) ", reply(OK));
    waitFor(() -> !sentence.isShowing());

    // With both kinds at hand, Next always asks another.
    write("extended/to-be.txt", "== to be\n:: present\nI = am\n");
    JFrame first = extendedFrame(f, w -> true);
    click(first.getContentPane(), "Next");
    // Next must close nothing first; any other shown window proves a new question came.
    waitFor(() -> shown(w -> w != first));
  }

  @Test
  void aVeryBigDictionaryIsReadInPlaceAndWordsAddedGoOnLinesOfTheirOwn() throws Exception
  {
    // Nearly every random place falls in the long first line, so the last line is asked.
    String text = "long = " + "x".repeat(DictionaryFactory.LIMIT_BYTES) + "\ncat = kot";
    write("dictionary.txt", text);
    start();
    Reminder f = frame();
    assertTrue(Set.of("cat", "kot").contains(question(f)), question(f));
    key(field(f), KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
    reply("żółw = turtle", OK);
    reply("dog = pies", OK);
    reply(CANCEL);
    assertEquals(text + EOL + "żółw = turtle" + EOL + "dog = pies" + EOL, read("dictionary.txt"));
  }

  @Test
  void helpShowsTheReadmeAndAboutTheAboutText() throws Exception
  {
    // basedir must be set by the build; the readme is copied so the program finds it in its
    // working directory.
    Path readme = Path.of(System.getProperty("basedir"), "readme.txt");
    Files.copy(readme, DIR.resolve("readme.txt"));
    start();
    Reminder f = frame();
    click(item(f, "Help"));
    JFrame help = waitFor(() -> shown(w -> w.getTitle().equals("Help")));
    JTextArea text = all(help, JTextArea.class).get(0);
    assertEquals(Files.readString(readme), edt(text::getText));
    click(item(f, "About"));
    assertEquals(Reminder.ABOUT_MESSAGE, reply(OK));
  }

  @Test
  void checkForUpdatesTellsOfANewVersionUpToDateAndCannotConnect() throws Exception
  {
    Path basedir = Path.of(System.getProperty("basedir"));
    Path page = DIR.resolve("page.html");
    String version = "Words Reminder " + Reminder.currentVersion + ".1 is out";
    // The stub answers every request with this file's bytes at that moment, so rewriting it
    // changes the next answer.
    write("page.html", version);
    // No check recorded yet: the start makes a silent one, which records it.
    write("config.properties", "showHelpDelay=0\n");
    // Binding port 0 gets a free port; the socket is closed so the stub can take it.
    int port;
    try (ServerSocket s = new ServerSocket(0))
    {
      port = s.getLocalPort();
    }
    // The stub runs as a source file under the JDK running the tests, from basedir so its relative
    // path resolves.
    Process site = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java")
        .toString(), "stubs/UpdateSite.java", "" + port, page.toString()).directory(
            basedir.toFile()).redirectErrorStream(true).start();
    // These properties send the program's HTTP requests to the stub, whatever host they name.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + port);
    try
    {
      // Waits up to about 30 seconds for the stub to accept connections.
      for (int i = 0; i < 300 && !listening(port); i++)
        sleep(100);
      // The check ends while the start is still reading the dictionary from a pipe: its save must
      // wait until frequent.txt is loaded, not delete it.
      write("frequent.txt", "cat = kot\n");
      Path dictionary = DIR.resolve("dictionary.txt");
      Files.delete(dictionary);
      // Startup blocks on reading this pipe until the test writes to it.
      new ProcessBuilder("mkfifo", dictionary.toString()).start().waitFor();
      start();
      // Gives the update check at start time to finish while the dictionary is still unread.
      sleep(2000);
      try (OutputStream pipe = Files.newOutputStream(dictionary))
      {
        // The pipe's name is replaced by a regular file while the pipe stays open, so later saves
        // write an ordinary file.
        Files.delete(dictionary);
        write("dictionary.txt", "cat = kot\n");
        // Closing the stream ends the program's read of the dictionary.
        pipe.write("cat = kot\n".getBytes(StandardCharsets.UTF_8));
      }
      Reminder f = frame();
      waitFor(() -> read("config.properties").contains("lastUpdateCheck="));
      assertEquals("cat = kot" + EOL, read("frequent.txt"));
      Files.copy(basedir.resolve("stubs/update-page.html"), page,
          StandardCopyOption.REPLACE_EXISTING);
      click(item(f, "Check for updates online"));
      assertTrue(reply(OK).startsWith("There is a new version, 1.6.0."));
      write("page.html", version);
      click(item(f, "Check for updates online"));
      assertEquals("Application is up to date.", reply(OK));
      // With the stub stopped, the next check cannot connect.
      site.destroy();
      site.waitFor();
      click(item(f, "Check for updates online"));
      assertTrue(reply(OK).startsWith("Cannot connect to the official site."));
    } finally
    {
      // Runs even on failure, so no stub process or proxy setting reaches later tests.
      site.destroyForcibly();
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
  }

  private static boolean listening(int port)
  {
    // A connect succeeds only once the stub is accepting.
    try (Socket s = new Socket("127.0.0.1", port))
    {
      return true;
    } catch (IOException e)
    {
      return false;
    }
  }

  @Test
  void theMenuButtonShowsTheMenuAndTitleBarAndDraggingMovesTheWindow()
  {
    start();
    Reminder f = frame();
    JButton menu = button(f.getContentPane(), JButton.class, "Menu");
    click(menu);
    // The menu bar and the title bar appear and vanish together.
    waitFor(() -> f.isShowing() && f.getJMenuBar().isVisible() && !f.isUndecorated());
    click(menu);
    waitFor(() -> f.isShowing() && !f.getJMenuBar().isVisible() && f.isUndecorated());
    JLabel label = all(f.getContentPane(), JLabel.class).get(0);
    Point at = edt(f::getLocation);
    // Pressing at (10, 10) and dragging to (15, 12) must move the frame by 5 and 2.
    mouse(label, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 10, 10);
    mouse(label, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 15, 12);
    waitFor(() -> f.getLocation().equals(new Point(at.x + 5, at.y + 2)));
  }
}
