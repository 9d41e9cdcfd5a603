package norretro;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Test helper: the scratch working directory, the program started as its user starts it, and its
 * components and dialogs found and driven on the event dispatch thread.
 */
final class Gui
{
  static final Path DIR = Path.of("").toAbsolutePath();

  /**
   * Button texts come from UIManager, so they follow the look and feel and the default locale.
   */
  static final String OK = UIManager.getString("OptionPane.okButtonText");

  static final String CANCEL = UIManager.getString("OptionPane.cancelButtonText");

  static final String YES = UIManager.getString("OptionPane.yesButtonText");

  /**
   * Platform line end, expected at the end of each line in files the program saves.
   */
  static final String EOL = System.getProperty("line.separator");

  /** The status System.exit was called with while the exit trap was set, or null. */
  static volatile Integer exitStatus;

  /**
   * Empties the scratch directory and writes a config.properties with a recent update check, no
   * automatic help and a help duration of one second.
   */
  static void clean() throws IOException
  {
    // Guards the delete below: clean only ever empties a directory named scratch.
    if (!DIR.getFileName().toString().equals("scratch"))
      throw new IllegalStateException("not in the scratch directory: " + DIR);
    try (Stream<Path> files = Files.walk(DIR))
    {
      // Reverse order puts each file before its directory, so directories are empty when deleted;
      // DIR itself stays.
      files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(DIR))
          .forEach(p -> p.toFile().delete());
    }
    // Today's date in the default locale's short format.
    write("config.properties", "lastUpdateCheck="
        + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date())
        + "\nshowHelpDelay=0\nhelpDuration=1\n");
  }

  static void write(String name, String text) throws IOException
  {
    Path p = DIR.resolve(name);
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
  }

  static String read(String name) throws IOException
  {
    Path p = DIR.resolve(name);
    // A missing file reads as the empty string, so tests can compare without checking existence.
    return Files.exists(p) ? Files.readString(p, StandardCharsets.UTF_8) : "";
  }

  /** Calls the program's main on a thread of its own, as its user starts it. */
  static void start(String... args)
  {
    Thread t = new Thread(() -> Reminder.main(args));
    // Daemon, so a main or window that never ends does not keep the test JVM alive.
    t.setDaemon(true);
    t.start();
  }

  static Reminder frame()
  {
    return waitFor(() -> {
      for (Frame f : Frame.getFrames())
        if (f instanceof Reminder && f.isShowing())
          return (Reminder) f;
      return null;
    });
  }

  /** A shown frame other than the main window that passes the test, or null. */
  static JFrame shown(Predicate<JFrame> test)
  {
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && !(f instanceof Reminder) && test.test((JFrame) f))
        return (JFrame) f;
    return null;
  }

  /** Polls the condition on the event dispatch thread until it gives non-null and not false. */
  static <T> T waitFor(Callable<T> condition)
  {
    // Fifteen seconds in all, polling every 50 ms; then the test fails.
    long end = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < end)
    {
      T t = edt(condition);
      // A Boolean condition counts as met only when true; any other non-null value is returned.
      if (t != null && !Boolean.FALSE.equals(t))
        return t;
      sleep(50);
    }
    // fail always throws; its generic return type only lets it stand as the result.
    return fail("timed out waiting");
  }

  static <T> T edt(Callable<T> call)
  {
    // Runs directly when already on the EDT, since waiting there for a queued task would deadlock.
    if (SwingUtilities.isEventDispatchThread())
    {
      try
      {
        return call.call();
      } catch (Exception e)
      {
        throw new AssertionError(e);
      }
    }
    FutureTask<T> task = new FutureTask<>(call);
    SwingUtilities.invokeLater(task);
    try
    {
      // Exceptions, timeouts and interruption all become an AssertionError that fails the test.
      return task.get(15, TimeUnit.SECONDS);
    } catch (Exception e)
    {
      throw new AssertionError(e);
    }
  }

  static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    } catch (InterruptedException e)
    {
      throw new AssertionError(e);
    }
  }

  /** The components of the given type under root, menus and their items included, in order. */
  static <T extends Component> List<T> all(Container root, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    // A JMenu keeps its items in its popup, not among its own components, so they are fetched from
    // it.
    Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
        : root.getComponents();
    for (Component c : children)
    {
      if (type.isInstance(c))
        found.add(type.cast(c));
      // Depth first: a container's descendants come right after it.
      if (c instanceof Container)
        found.addAll(all((Container) c, type));
    }
    return found;
  }

  static <T extends AbstractButton> T button(Container root, Class<T> type, String text)
  {
    return all(root, type).stream().filter(b -> text.equals(b.getText())
        && !(b instanceof JMenu)).findFirst().orElseThrow(() -> new AssertionError(text));
  }

  static JMenuItem item(Reminder f, String text)
  {
    return button(f.getJMenuBar(), JMenuItem.class, text);
  }

  /** Clicks later, so a modal dialog the click opens does not hold up the test. */
  static void click(AbstractButton b)
  {
    SwingUtilities.invokeLater(b::doClick);
  }

  static void click(Container root, String text)
  {
    click(button(root, AbstractButton.class, text));
  }

  static void key(Component c, int keyCode, int modifiers)
  {
    // Only a key press is sent, with no typed character and no release.
    SwingUtilities.invokeLater(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,
        System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
  }

  static void mouse(Component c, int id, int button, int x, int y)
  {
    // The modifiers hold the mask of the pressed button, with a click count of one.
    SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id,
        System.currentTimeMillis(), InputEvent.getMaskForButton(button), x, y, 1, false,
        button)));
  }

  static JTextField field(Reminder f)
  {
    // The first text field of the content pane is taken as the answer field.
    return all(f.getContentPane(), JTextField.class).get(0);
  }

  static String question(Reminder f)
  {
    // The first label holds the question.
    return edt(() -> all(f.getContentPane(), JLabel.class).get(0).getText().trim());
  }

  /** Types the text into the answer field and presses Enter. */
  static void enter(Reminder f, String text)
  {
    JTextField field = field(f);
    // Text and Enter are both queued, so the text is in place before the key is handled.
    SwingUtilities.invokeLater(() -> field.setText(text));
    key(field, KeyEvent.VK_ENTER, 0);
  }

  /** Waits for the answer field to be open for a new answer. */
  static void nextQuestion(Reminder f)
  {
    // An editable, empty field means any answer feedback or help text has been cleared.
    waitFor(() -> field(f).isEditable() && field(f).getText().isEmpty());
  }

  static <T extends Component> T dialogWith(Class<T> type)
  {
    return waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && !all(w, type).isEmpty())
          return all(w, type).get(0);
      return null;
    });
  }

  /** Types the text, when given, into the shown option pane, presses the button and returns the message. */
  static String reply(String input, String buttonText)
  {
    JOptionPane pane = dialogWith(JOptionPane.class);
    // Taken before the click, so the dialog's closing can be awaited.
    Window w = SwingUtilities.getWindowAncestor(pane);
    String message = String.valueOf(pane.getMessage());
    edt(() -> {
      if (input != null)
        all(pane, JTextField.class).get(0).setText(input);
      return null;
    });
    click(pane, buttonText);
    waitFor(() -> !w.isShowing());
    return message;
  }

  static String reply(String buttonText)
  {
    return reply(null, buttonText);
  }

  /** Answers the shown file chooser with the file, or cancels it when the file is null. */
  static void choose(Path file)
  {
    JFileChooser chooser = dialogWith(JFileChooser.class);
    edt(() -> {
      if (file == null)
        chooser.cancelSelection();
      else
      {
        // approveSelection closes the chooser with this file as the answer.
        chooser.setSelectedFile(file.toFile());
        chooser.approveSelection();
      }
      return null;
    });
  }

  /** Makes System.exit record its status and throw, until closeAll. */
  @SuppressWarnings("removal")
  static void trapExit()
  {
    exitStatus = null;
    // Every other permission check passes, so only System.exit is changed.
    System.setSecurityManager(new SecurityManager()
    {
      public void checkPermission(Permission perm)
      {
      }

      public void checkExit(int status)
      {
        exitStatus = status;
        // Throwing stops the exit, so the test JVM keeps running.
        throw new SecurityException("exit trapped");
      }
    });
  }

  /** Disposes every window, stops the program's timers and lifts the exit trap. */
  @SuppressWarnings("removal")
  static void closeAll() throws Exception
  {
    // Reminder's Timer is read from a private field named timer; renaming that field breaks this
    // lookup.
    Field timer = Reminder.class.getDeclaredField("timer");
    timer.setAccessible(true);
    edt(() -> {
      for (Window w : Window.getWindows())
      {
        if (w instanceof Reminder)
          ((Timer) timer.get(w)).cancel();
        w.dispose();
      }
      return null;
    });
    System.setSecurityManager(null);
  }
}
