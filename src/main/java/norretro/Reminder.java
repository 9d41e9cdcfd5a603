/*
 * Runs a vocabulary quiz in a small undecorated, always-on-top window: a word or one of its
 * translations is shown, the user types the other side, and Enter checks it. A right or wrong
 * answer, or the help that HelpTask triggers after showHelpDelay seconds, calls refresh(). It sets
 * the refreshing state and schedules a TimerTask that asks the next question, or the same one
 * after a wrong answer, helpDuration seconds later. The refreshing flag and the synchronized
 * askQuestion, help, right, wrong and refresh keep answers from counting during that wait. Timed
 * tasks share one java.util.Timer and post their GUI work to the event dispatch thread. Settings
 * are read from config.properties by loadConfiguration and written back by saveConfiguration,
 * which also saves the main dictionary and the frequent.txt and already-learnt.txt side lists.
 * Extended questions (grammar tables or fill-in sentences from the extended directory) open in
 * their own windows, on demand or on a repeating schedule.
 */
package norretro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * The main class for the application. The class manages all GUI elements. The application can check
 * for new versions online.
 */
public class Reminder extends JFrame {

    /**
     * Current version of application.
     */
    static final String currentVersion = "1.5.0";
    /**
     * Text of the About dialog.
     */
    static final String ABOUT_MESSAGE = "Words Reminder (Odpytywacz S\u0142\u00f3wek), v " +currentVersion+" " 
        +"\nCopyright (C) 2007, John Example\n\n"
        +"The official site: http://updates.example/\nCheck it regularly for updates.\n\n"
        +"The exe file is generated with Launch4j.\n\n"
        +"This program is free software licensed under the GPL license. \n"
        +"But if you use it, please send me a card or an e-mail: author@mail.example\n"
        +"I will be very happy to hear that someone finds my program useful.\n\n"
        +"Ten program jest darmowy, na licencji GPL.\nJesli jednak go u\u017cywasz, przy\u015blij mi kartke lub e-mail: author@mail.example\n"
        +"B\u0119d\u0119 si\u0119 bardzo cieszy\u0142 s\u0142ysz\u0105c, \u017ce m\u00f3j program komu\u015b si\u0119 przydaje.";
    
    /**
     * Mode of adding to dictionary: keep asking for new words until the user cancels.
     */
    private static final int ADD_MANY_WORDS = 0;

    /**
     * The maximum number of vocabulary terms kept in short-term history.
     */
    private static final int MAX_HISTORY_SIZE = 20;

    /**
     * termSeparator is the char used to separate words from translations in dictionary.
     */
    public static String termSeparator = "=";

    /**
     * Public and static so other classes of the program can read them; loadConfiguration replaces
     * each with a non-empty value from config.properties, and saveConfiguration writes the current
     * values back.
     */
    public static String extendedSeparatorFirst = "==";
    public static String extendedSeparatorSecond = "::";

    /**
     * Same handling as the separators above: a non-empty translationSeparator property overrides
     * this default, and the value is stored again on every save.
     */
    public static String translationSeparator = ";";

    /**
     * Language specific strings, used for showing the interface in the right language.
     */
    static String lineNrString;
    /**
     * Every label string below is filled by getLanguageBundle, in English or Polish, and the
     * constructor calls it before building any component, because the menu items take their text
     * when created. refreshGui later copies the strings onto the existing components after a
     * language switch.
     */
    private String aboutMenuString;
    private String usageMenuString;
    private JMenuItem aboutMI;
    private JMenuItem usageMI;
    private JMenuItem checkUpdatesMI; 
    private JButton actionsButton;
    /**
     * Re-entry guard for addToDictionary: set before the input thread starts and cleared when its
     * dialog loop ends, so a second Ctrl+A during input opens no second dialog thread.
     */
    private boolean addingToDictionary;
    private JMenuItem addToDictionaryMI;
    /**
     * ADD_MANY_WORDS is the only mode defined here; with any other value the add thread asks for
     * one term and stops.
     */
    private int addToDictionaryMode = ADD_MANY_WORDS;
    private String addToDictionaryString;
    private JCheckBoxMenuItem alwaysOnTopMI;
    private JCheckBoxMenuItem centerMI;
    private String alwaysOnTopString;
    /**
     * Starts at 22 columns; its setText can widen it to at most 44 columns for long answers.
     */
    private TimerTextField answerTextField = new TimerTextField(22);
    private String askBothLanguagesString;
    /**
     * Seconds the shown answer stays before the next question. The slider listener turns 0 into 1,
     * and loadConfiguration turns a stored value of 0 or less into 3.
     */
    private int helpDuration = 3; //seconds
    private String askOnlyFirstLanguageString;
    private String askOnlySecondLanguageString;
    String badFormatString1, badFormatString2;
    private String badAnswerString;
    private String badAnswerString2;
    private String noExtendedFilesErrorString;
    private JRadioButtonMenuItem bothLanguagesMI;
    private String changeLanguageMenuString;
    private String codingUTF8String;
    private String codingWindows1250String;
    /**
     * Relative path, resolved against the working directory, like the dictionary side files below.
     */
    private String configFileName = "config.properties";
    private String configurationLoadingError;
    private String correctAnswersString;
    private JMenuItem cp1250MI;
    private String currentQuestion;//Stores the term or the translation to ask as a question
    /**
     * Null until the first getTermFromVocabulary call; checkAnswer, help and right read it, so
     * they depend on a question having been asked.
     */
    private ITerm currentTerm; //Stores all term (word, translation) that will be checked
    /**
     * The main word list; questions come from here except on every fifth question, when
     * frequentVocabularyDictionary is used if it is not empty.
     */
    private IDictionary dictionary;
    /**
     * Terms the user marked as learnt with a right click in the History menu;
     * getTermFromVocabulary redraws any term found here.
     */
    private IDictionary alreadyLearntDictionary;
    /**
     * Terms marked with a left click in the History menu; they are favoured by the
     * every-fifth-question rule in getTermFromVocabulary.
     */
    private IDictionary frequentVocabularyDictionary;
    String dictionaryFileErorString1;
    String dictionaryFileErorString2;
    private String dictionaryIsEmptyErrorString;
    /**
     * Default name relative to the working directory; replaced by the command-line argument, the
     * stored property, or an absolute path picked in the file chooser, and saved back to
     * config.properties.
     */
    private String dictionaryFileName = "dictionary.txt";
    private Font textFont; //The font for question's and answers
    /**
     * Either "UTF-8" or "Cp1250", set by the two radio items. It is used to read every dictionary
     * file, the readme and the extended files. It is not among the stored properties, so each
     * start begins with UTF-8.
     */
    private String encoding = "UTF-8"; //Dictionary file encoding
    private String enterTermExampleString;
    private String enterTermString;
    private JMenuItem exitMI;
    private String exitString;
    private JMenu fileMenu;
    private String fileMenuString;
    private JRadioButtonMenuItem firstLanguageMI;
    private String goodAnswerString;
    private String goodAnswerString2;
    private JButton helpButton;
    private JMenu helpMenu;
    private String helpMenuString;
    private HelpTask helpTask;//Stores help task
    /**
     * Holds up to MAX_HISTORY_SIZE (20) terms, the same count as the History menu items, so
     * updateVocabularyHistory can index both with one counter.
     */
    private HistoryCollection<ITerm> historyVocabulary = new HistoryCollection<>(MAX_HISTORY_SIZE);
    private JMenu historyVocabularyMenu;
    private String historyVocabularyMenuString;
    /**
     * Item i shows element i of historyVocabulary; items past the history's current size keep the
     * "-" placeholder.
     */
    private TermMenuItem[] historyVocabularyMI; //Stores vocabulary items in a short history
    /**
     * A 50x50 ARGB image created once by setIcon and redrawn in place on each call. It also serves
     * as the icon of the usage window and the extended question windows.
     */
    private Image image;
    private ImageIcon imageIcon;
    private String incorrectAnswersString;
    private boolean languageIsEnglish = true;
    /**
     * Mirrors centerMI; when true, the window is moved to the horizontal middle of the screen
     * after each question and each shown help.
     */
    private boolean center = true;
    private JCheckBoxMenuItem languageMI;
    /**
     * Start folder for the next JFileChooser, taken from the last chosen file.
     */
    private String lastPath = ".";//Stores the last path visited in JFileChooser
    private JMenuItem loadDictionaryMI;
    private String loadDictionaryString;
    private JMenuBar menuBar;
    /**
     * Starts false, so the menu bar is hidden while the window is undecorated; the Menu button
     * flips it together with the decoration.
     */
    private boolean menuBarVisible;
    private JMenu optionsMenu;
    private String optionsMenuString;
    
    private JLabel questionLabel = new JLabel("");
    private Random random = new Random();
    /**
     * True from refresh() until askQuestion finishes. right() and wrong() ignore answers while it
     * is true, and help() uses it to run the pending refreshTask at once instead of showing the
     * answer.
     */
    private boolean refreshing;//Synchronizes between popping the questions and popping the answer
    private TimerTask refreshTask;//Stores task for moving to next question
    /**
     * Incremented on every askQuestion, repeats after wrong answers included, so the modulo-5 rule
     * in getTermFromVocabulary counts repeats too.
     */
    private int questionsAsked;
    /**
     * rightAnswers and wrongAnswers are shown in the summary that the exit menu item displays
     * before closing.
     */
    private int rightAnswers;
    private String saveChangesString;
    private JMenuItem saveMI;
    private JRadioButtonMenuItem secondLanguageMI;
    private String showHelpAfterXSecondsString;
    private String helpDurationXString;
    /**
     * Range 0 to 60 from its slider. It is also the divisor that turns elapsed seconds into the
     * progress-bar width and the icon angle in TimerTextField.
     */
    private int showHelpDelay = 20; //Seconds before the help is shown,
    //if zero it does not show the help at all.
    private JMenuItem showHelpNowMI;
    private JMenuItem showExtendedQuestionNowMI;
    private String showExtendedQuestionNowString;
    private String showHelpNowString;
    private String showNoHelpString;
    /**
     * Lets anonymous listeners, where this refers to the listener, pass the main frame as a dialog
     * parent or call pack on it.
     */
    public JFrame thisFrame = this;
    private String centerString;
    /**
     * Help ticks, refresh delays and extended-question schedules all share this one timer thread,
     * so they run one after another; each task posts its GUI work with invokeLater.
     */
    private Timer timer = new Timer();//Just one
    private String titleString;
    private String totalAnsweredQuestionsString;
    private JMenuItem utf8MI;
    /**
     * The command-line argument, or null; loadConfiguration gives it priority over the stored
     * dictionaryFileName.
     */
    private String wantedDictionaryFileName;
    /**
     * 1 means the word is shown and a translation is expected; 2 means a translation is shown and
     * the word is expected. checkAnswer, help and right treat 3 the same as 1.
     */
    private int currentQuestionType = 1; //By default the asked question is word, not the translation.
    private int wrongAnswers;
    /**
     * Accepts names ending in ".txt"; used to list the files in the extended directories.
     */
    private FilenameFilter filenameFilter;
    /**
     * At most one extended window is open at a time: both ask methods return when either flag is
     * set. A flag is set before its window is built and cleared by Exit, Next, closing, or a fully
     * correct Check.
     */
    private boolean grammarQuestionOngoing;
    private boolean sentenceQuestionOngoing;
    private String checkExtendedString;
    private String helpExtendedString;
    private String nextExtendedString;
    private String exitExtendedString;
    private String extendedQuestionFrequencyString;
    private SliderMenuItem extendedQuestionFrequencySMI;
    private SliderMenuItem showHelpDelaySMI;
    private SliderMenuItem helpDurationSMI;
    /**
     * Slider range 0 to 60 minutes; above zero it drives scheduleExtendedQuestion and makes the
     * first quiz question also open an extended one.
     */
    private int showExtendedQuestionDelay = 0; //minutes, zero means never
    /**
     * The current repeating schedule; it is cancelled before any reschedule, so only one is
     * active.
     */
    private TimerTask showExtendedQuestionTimerTask;
    private String notShowExtendedQuestionsString;
    private String tooManyAlreadyLearntLongInfo;
    /**
     * These four refer to the buttons of the most recently opened extended window. They stay null
     * until one opens, and refreshGui checks extendedCheckBtn for that reason.
     */
    private JButton extendedExitBtn;
    private JButton extendedHelpBtn;
    private JButton extendedNextBtn;
    private JButton extendedCheckBtn;
    private String updateToNewVersionString;
    private String applicationIsUpToDateString;
    private String cannotPerforUpToDateCheckString; 
    private String checkForUpdatesMenuItemString;
    
    /**
     * Cache of the last loaded sentences file: askSentenceQuestion reloads sentencesDictionary
     * only when the randomly chosen file differs from this path.
     */
    private String currentSentecesFileName;
    private IDictionary sentencesDictionary;
    /**
     * Set after a completed update check or parsed from config.properties; saveConfiguration
     * writes it only when it is not null.
     */
    private Date lastUpdateCheck;

    //================================================
    //=                        MAIN 
    //================================================
    /**
     * The application can be started with optional parameter: the first parameter is
     * the words dictionary file.
     *  
     * @param args Optional parameter: the words dictionary filename.
     */
    public static void main(final String[] args) {
        // The window is built on the event dispatch thread, where the update check hands its
        // result, so that result cannot be saved while start-up is still loading the dictionaries.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                //Start the application:
                if(args.length==0) {
                    // No argument: null lets loadConfiguration fall back to the stored name or to
                    // dictionary.txt.
                    new Reminder(null);
                } else {
                    new Reminder(args[0]);
                }
            }
        });
    }
    
    //================================================
    //=      UP TO DATE CHECK                   
    //================================================
    /**
     * Connects to the application's website and checks if there are any updates.
     * @param silent If updates are checked at starting up, it will be silent, if user pressed
     * "Check for updates" menu item, it will not be silent.
     */
    private void checkForUpdatesOnline(final boolean silent) {
        // The network read runs on its own thread so the event dispatch thread, and the window,
        // keep working while the site answers.
        Thread t = new Thread() {
            public void run() {
                try {
                    URL url = new URL("http://updates.example/");
                    URLConnection connection = url.openConnection();
                    InputStream urlData = connection.getInputStream();
                    String version;
                    // findWithinHorizon with horizon 0 searches the whole page for the marker
                    // text; next() then takes the following whitespace-separated token as the
                    // version.
                    try (Scanner s = new Scanner(urlData)) {
                        s.findWithinHorizon("Words Reminder", 0);
                        version = s.next();
                    }
                    // Drops everything from the last dot on, e.g. a token "1.5.0." becomes
                    // "1.5.0", which equals currentVersion and counts as up to date, while
                    // "1.6.0." becomes "1.6.0" and triggers the update notice.
                    final String newVersion = version.substring(0, version.lastIndexOf("."));
                    // The result is handed to the event dispatch thread, so the save below cannot
                    // run while start-up or a menu action is loading the dictionaries.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Any difference counts as an update, not only a higher number; the
                            // silent start-up check shows nothing when the versions match.
                            if(!newVersion.equals(currentVersion)) {
                                showMessage(updateToNewVersionString.replaceAll("X", newVersion), false);
                            } else if(!silent){
                                showMessage(applicationIsUpToDateString, false);
                            }
                            // Saving here writes all three dictionary files and beeps, as well as
                            // storing the new lastUpdateCheck date.
                            lastUpdateCheck = new Date();
                            saveConfiguration();
                        }
                    });
                } catch(Exception e) {
                    // Any failure, in connecting, reading or cutting the token, ends here, and the
                    // message appears even for the silent start-up check.
                    e.printStackTrace();
                    showMessage(cannotPerforUpToDateCheckString, false);
                }
            }
        };
        t.start();
    }    
       
    
    //================================================
    //=        PUBLIC CONSTRUCTOR OF GUI               
    //================================================
    /**
     * Creates a new instance of Reminder.
     * 
     * @param dictionaryFileName When program is started with an argument (the words dictionary file)
     * dictionaryFileName will not be null, otherwise it will be null.
     */
    public Reminder(String dictionaryFileName) {
        // Must come first: the menu items below read these strings when they are created.
        getLanguageBundle(languageIsEnglish);
        this.wantedDictionaryFileName = dictionaryFileName;
        // Creates image and imageIcon before anything can call showMessage, which passes imageIcon
        // to the dialog.
        setIcon(0);       
        setResizable(false);
        // Closing the window ends the program without saving; only the exit menu item or Ctrl+X
        // saves first.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        // Label and answer field share this 18-point font, and the extended windows reuse it.
        textFont = questionLabel.getFont().deriveFont(18.0f);
        questionLabel.setFont(textFont);
        answerTextField.setFont(textFont);
        // Swing accepts setUndecorated only while the frame is not displayable, so it must precede
        // the first pack or setVisible.
        setUndecorated(true);
        
        //----------- MENU INITIALIZATION ----------------
        menuBar = new JMenuBar();
        // The bar is hidden at start, matching menuBarVisible, and the Menu button toggles it
        // later.
        menuBar.setVisible(menuBarVisible); // Important
        fileMenu = new JMenu(fileMenuString);
        optionsMenu = new JMenu(optionsMenuString);
        menuBar.add(fileMenu);
        menuBar.add(optionsMenu);

        //--- FILE MENU ---
        //loadDictionary:
        loadDictionaryMI = new JMenuItem(loadDictionaryString);
        loadDictionaryMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {                
                // false: cancelling the chooser here keeps the current dictionary instead of
                // ending the program.
                loadDictionary(false);
            }
        });
        fileMenu.add(loadDictionaryMI);
        //Add to dictionary menu item
        addToDictionaryMI = new JMenuItem(addToDictionaryString);
        addToDictionaryMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    addToDictionary();
            }
        });
        // Accelerators only work through the menu bar, so the key listener below repeats Ctrl+A,
        // Ctrl+S and Ctrl+X for when the bar is hidden.
        addToDictionaryMI.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        fileMenu.add(addToDictionaryMI);
        //Save changes
        saveMI = new JMenuItem(saveChangesString);
        saveMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    saveConfiguration();
            }
        });
        saveMI.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        fileMenu.add(saveMI);
        //Exit:
        exitMI = new JMenuItem(exitString);
        exitMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saves first, then shows the answer counts, e.g. 7 right and 3 wrong give a total
                // of 10; the true flag makes showMessage end the program once the dialog is
                // closed.
                saveConfiguration();                
                showMessage(totalAnsweredQuestionsString +
                        (rightAnswers + wrongAnswers) + "\n"
                        + correctAnswersString + " " + rightAnswers + "\n"
                        + incorrectAnswersString + " " + 
                        wrongAnswers, true);
            }
        });
        exitMI.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        fileMenu.add(exitMI);
        //Add the menu. Order is important
        setJMenuBar(menuBar);
        
        //--- OPTIONS MENU ---
        languageMI = new JCheckBoxMenuItem(changeLanguageMenuString);
        languageMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The check box acts as a plain button: its mark is removed at once, and each
                // click flips the language and relabels every component.
                languageMI.setSelected(false);
                getLanguageBundle(!languageIsEnglish);
                refreshGui();     
            }
        });
        optionsMenu.add(languageMI);     
        // Starts checked to match the setAlwaysOnTop(true) call at the end of the constructor; the
        // choice is not stored in config.properties.
        alwaysOnTopMI = new JCheckBoxMenuItem(alwaysOnTopString, true);
        alwaysOnTopMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAlwaysOnTop(alwaysOnTopMI.isSelected());
            }            
        });
        optionsMenu.add(alwaysOnTopMI);
        centerMI = new JCheckBoxMenuItem(centerString);
        centerMI.setSelected(true);
        centerMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                center = centerMI.isSelected();         
            }
        });
        optionsMenu.add(centerMI);
        optionsMenu.addSeparator();
        showHelpNowMI = new JMenuItem(showHelpNowString);
        // A KeyStroke built from a char is a key-typed stroke, so typing "/" shows the help.
        showHelpNowMI.setAccelerator(
                KeyStroke.getKeyStroke('/'));
        showHelpNowMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                help();                
            }
        });
        optionsMenu.add(showHelpNowMI);
        optionsMenu.addSeparator();
        showExtendedQuestionNowMI = new JMenuItem(showExtendedQuestionNowString);
        showExtendedQuestionNowMI.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        showExtendedQuestionNowMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                askExtendedQuestion();
            }
        });
        optionsMenu.add(showExtendedQuestionNowMI);
        optionsMenu.addSeparator();
        // Range 0 to 60 minutes. At this point showExtendedQuestionDelay still has its initial
        // value, because loadConfiguration runs later and then sets the slider from the stored
        // value.
        extendedQuestionFrequencySMI = new SliderMenuItem(0, 60, showExtendedQuestionDelay, 
                extendedQuestionFrequencyString);
        extendedQuestionFrequencySMI.setForeground(Color.red);
        extendedQuestionFrequencySMI.addChangeListener(new ChangeListener() { 
            public void stateChanged(ChangeEvent e) {
                // While the knob is being dragged, intermediate values are ignored; only the
                // released value reschedules.
                if(extendedQuestionFrequencySMI.getValueIsAdjusting())
                    return;
                showExtendedQuestionDelay = extendedQuestionFrequencySMI.getValue();                
                // The old schedule is cancelled for any new value, so choosing 0 leaves no
                // extended question scheduled.
                if(showExtendedQuestionTimerTask!=null)
                    showExtendedQuestionTimerTask.cancel();
                if(showExtendedQuestionDelay==0) {
                    extendedQuestionFrequencySMI.setForeground(Color.red);
                    extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
                } else {
                    extendedQuestionFrequencySMI.setForeground(Color.blue);
                    extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X", 
                            Integer.toString(showExtendedQuestionDelay)));
                    scheduleExtendedQuestion();
                }
            }
        });
        // With the field's initial 0 this takes the else branch; loadConfiguration updates the
        // title again once the stored delay is known.
        if(showExtendedQuestionDelay>0) {
            extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X",
                    Integer.toString(showExtendedQuestionDelay)));
        } else {
            extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
        }
        if(showExtendedQuestionDelay>0)
            scheduleExtendedQuestion();
        optionsMenu.add(extendedQuestionFrequencySMI);
        optionsMenu.addSeparator();
        // The group keeps exactly one of the three choices selected; "both" is the default.
        // getTermFromVocabulary and saveConfiguration read the selection.
        ButtonGroup group = new ButtonGroup();
        firstLanguageMI = new JRadioButtonMenuItem(askOnlyFirstLanguageString);
        group.add(firstLanguageMI);
        optionsMenu.add(firstLanguageMI);
        secondLanguageMI = new JRadioButtonMenuItem(askOnlySecondLanguageString);
        group.add(secondLanguageMI);
        optionsMenu.add(secondLanguageMI);
        bothLanguagesMI = new JRadioButtonMenuItem(askBothLanguagesString);
        bothLanguagesMI.setSelected(true);
        group.add(bothLanguagesMI);
        optionsMenu.add(bothLanguagesMI);
        optionsMenu.addSeparator();
        ShowHelpChangeListener shcl = new ShowHelpChangeListener();
        // The knob starts at the current showHelpDelay; ShowHelpChangeListener restarts the help
        // countdown whenever the released value changes.
        showHelpDelaySMI = new SliderMenuItem(0, 60, showHelpDelay, 
                showHelpAfterXSecondsString);
        showHelpDelaySMI.addChangeListener(shcl);
        showHelpDelaySMI.setForeground(Color.blue);
        if(showHelpDelay>0) {
            showHelpDelaySMI.setTitle(
                    showHelpAfterXSecondsString.replaceAll("X", 
                    Integer.toString(showHelpDelay)));
        } else {
            showHelpDelaySMI.setTitle(showNoHelpString);
        }
        optionsMenu.add(showHelpDelaySMI);
        optionsMenu.addSeparator();
        HelpDurationChangeListener hdcl = new HelpDurationChangeListener();
        // The slider allows 0, but HelpDurationChangeListener raises 0 to 1 second.
        helpDurationSMI = new SliderMenuItem(0, 60, helpDuration, 
                helpDurationXString);
        helpDurationSMI.addChangeListener(hdcl);
        helpDurationSMI.setForeground(Color.blue);        
        helpDurationSMI.setTitle(
            helpDurationXString.replaceAll("X", 
            Integer.toString(helpDuration)));
        optionsMenu.add(helpDurationSMI);
        optionsMenu.addSeparator();
        // Shared by both encoding items. It reloads only when the selected encoding really
        // changes, and getDictionary(false) then rereads the main and side files and asks a new
        // question.
        ActionListener encodingAL = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String enc = "";
                if(utf8MI.isSelected())
                    enc = "UTF-8";
                else
                    enc = "Cp1250";
                if(enc.equals(encoding))
                    return;
                else 
                    encoding = enc;                         
                getDictionary(false);
            }            
        };
        // A fresh group, so the encoding pair is exclusive independently of the language-direction
        // group above.
        group = new ButtonGroup();
        utf8MI = new JRadioButtonMenuItem(codingUTF8String);
        group.add(utf8MI);
        utf8MI.setSelected(true);       
        utf8MI.addActionListener(encodingAL);
        optionsMenu.add(utf8MI);
        cp1250MI = new JRadioButtonMenuItem(codingWindows1250String);
        group.add(cp1250MI);
        cp1250MI.addActionListener(encodingAL);
        optionsMenu.add(cp1250MI);
        
        helpButton = new JButton("?");
        helpButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {                    
                    help();
                }
            });
        //----------- HISTORY VOCABULARY --------------- 
        historyVocabularyMenu = new JMenu(historyVocabularyMenuString);
        menuBar.add(historyVocabularyMenu);
        historyVocabularyMI = new TermMenuItem[MAX_HISTORY_SIZE];
        // mousePressed is used instead of an action listener so the right button can be told
        // apart. Left click toggles the term in the frequent list, unless it is already learnt.
        // Right click moves it into the learnt list and out of the frequent one, e.g. a red
        // frequent term becomes green.
        MouseListener historyVocabularyListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                ITerm theTerm =
                    ((TermMenuItem)e.getSource()).getTerm();
                if(SwingUtilities.isLeftMouseButton(e)) { 
                    if(alreadyLearntDictionary.contains(theTerm))
                        return;
                    if(frequentVocabularyDictionary.contains(theTerm)) { 
                        frequentVocabularyDictionary.removeFromDictionary(theTerm);
                    } else {
                        frequentVocabularyDictionary.addToDictionary(theTerm);
                    }
                } else { //Right mouse button
                    if(frequentVocabularyDictionary.contains(theTerm))
                        frequentVocabularyDictionary.removeFromDictionary(theTerm);
                    if(!alreadyLearntDictionary.contains(theTerm))
                        alreadyLearntDictionary.addToDictionary(theTerm);
                }
                // Recolours the History items so the change shows at once.
                updateVocabularyHistory();
            }
        };
        // All 20 items are created up front with a "-" placeholder and share one listener;
        // updateVocabularyHistory later fills them in order.
        for(int i=0; i<historyVocabularyMI.length; i++) {
            historyVocabularyMI[i] = new TermMenuItem("-");
            historyVocabularyMenu.add(historyVocabularyMI[i]);
            historyVocabularyMI[i].addMouseListener(historyVocabularyListener);      
        }
        
        //----------- HELP MENU ----------------
        helpMenu = new JMenu(helpMenuString);
        aboutMI = new JMenuItem(aboutMenuString);
        aboutMI.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showMessage(ABOUT_MESSAGE, false);
            }
        });
        menuBar.add(helpMenu);
        helpMenu.add(aboutMI);
        usageMI = new JMenuItem(usageMenuString);
        usageMI.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
                // Read from the working directory with the current dictionary encoding.
                File readmeFile = new File("readme.txt");
                try (BufferedReader br = new BufferedReader( 
                            new InputStreamReader(
                            new FileInputStream(readmeFile),
                            encoding))) {                    
                    StringBuilder builder = new StringBuilder();      
                    String s = br.readLine();            
                    while(s!=null) {
                        builder.append(s);
                        builder.append("\n");
                        s = br.readLine();
                    }
                    // A new window on every click, sized 715x700, centred horizontally, with its
                    // top edge at a y equal to the main window's height.
                    JFrame w = new JFrame(usageMenuString);
                    JTextArea ta = new JTextArea(20, 20);
                    w.setIconImage(image);
                    w.getContentPane().add(new JScrollPane(ta));
                    ta.setFont(new Font("Courier New", Font.BOLD, 12));
                    ta.setText(builder.toString());
                    ta.setCaretPosition(0);
                    ta.setEditable(false);
                    w.setSize(715, 700);
                    w.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width
                        -w.getWidth())/2, thisFrame.getHeight());
                    w.setVisible(true);
                } catch (IOException ex) {
                    // A missing readme or a read error ends here and its message is shown.
                    showMessage(ex.getMessage(), false);
                }   
            }
        }
        );
        helpMenu.add(usageMI);
        
        //----------- SERVICE MENU -----------------
        checkUpdatesMI = new JMenuItem(checkForUpdatesMenuItemString);
        checkUpdatesMI.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // false: the user asked, so an up-to-date result is reported too.
               checkForUpdatesOnline(false);
           } 
        });        
        helpMenu.add(checkUpdatesMI);
        //----------- NAVIGATION BUTTONS -----------------
        actionsButton = new JButton("Menu");
        actionsButton.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent evt)
                {
                    // Deferred with invokeLater so the frame is rebuilt after the button's event
                    // is handled. dispose is needed because setUndecorated is only accepted on a
                    // non-displayable frame; pack and setVisible then show it again with the new
                    // decoration and menu bar.
                    SwingUtilities.invokeLater(new Runnable() {
                       public void run() {
                           menuBarVisible = !menuBarVisible;
                           menuBar.setVisible(menuBarVisible);
                           dispose();
                           setUndecorated(!isUndecorated());
                           pack();
                           setVisible(true);
                       }
                    });
                }
            });
            // Shared by the four focusable components, so the shortcuts work whichever has focus
            // and when the menu bar is hidden. getModifiers must equal CTRL_MASK exactly, so
            // Ctrl+Shift+A does not match.
            KeyAdapter keyAdapter = new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if(e.getKeyCode()==KeyEvent.VK_A 
                            && e.getModifiers()==KeyEvent.CTRL_MASK) 
                        addToDictionary();
                    else if(e.getKeyCode()==KeyEvent.VK_X 
                            && e.getModifiers()==KeyEvent.CTRL_MASK) 
                        exitMI.doClick();
                    else if(e.getKeyCode()==KeyEvent.VK_S 
                            && e.getModifiers()==KeyEvent.CTRL_MASK) 
                        saveMI.doClick();
                    else if(e.getKeyCode()==KeyEvent.VK_SLASH) {
                        // The field is emptied first; help() then shows the answer, or skips the
                        // wait if one is already shown.
                        answerTextField.setText("");
                        help();
                    } else if(e.getKeyCode()==KeyEvent.VK_ENTER) { 
                        // Enter on an empty field is ignored.
                        if(answerTextField.getText().length()>0) {
                            checkAnswer(answerTextField.getText());                        
                        }
                    } else if(e.getKeyCode()==KeyEvent.VK_E 
                            && e.getModifiers()==KeyEvent.CTRL_MASK) { 
                        askExtendedQuestion();
                    } else if(helpTask!=null) {
                        helpTask.pause();
                    }
                }            
            };
            answerTextField.addKeyListener(keyAdapter);
            questionLabel.addKeyListener(keyAdapter);
            helpButton.addKeyListener(keyAdapter);
            actionsButton.addKeyListener(keyAdapter);
            //These components share one listener:
            MyMouseListener mouseListener = new MyMouseListener(this) {
                public void mouseClicked(MouseEvent e) {
                    if(e.getSource().getClass()!=JButton.class)
                        if(e.getClickCount()==2)
                            help();
                }
            };
            questionLabel.addMouseListener(mouseListener);
            questionLabel.addMouseMotionListener(mouseListener);
            answerTextField.addMouseListener(mouseListener);
            answerTextField.addMouseMotionListener(mouseListener);
            helpButton.addMouseListener(mouseListener);
            helpButton.addMouseMotionListener(mouseListener);
            actionsButton.addMouseListener(mouseListener);
            actionsButton.addMouseMotionListener(mouseListener);
        //----------- EXTENDED QUESTIONS AUXILIARIES --------------
            filenameFilter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if(name.endsWith(".txt")) 
                        return true;
                    else
                        return false;
                }            
            };
            
        //----------- LAYOUT --------------
            JPanel standardPanel = new JPanel();  
            standardPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 0.5;
            c.gridx = 0;
            c.gridy =  0;
            standardPanel.add(questionLabel, c);            
            c.weightx = 0.5;
            c.gridx = 1;            
            standardPanel.add(answerTextField, c);
            c.weightx = 0; 
            c.gridx = 2;
            standardPanel.add(helpButton, c);
            c.gridx = 3;
            standardPanel.add(actionsButton, c);       
            standardPanel.setBorder(new BevelBorder(BevelBorder.RAISED));  
            getContentPane().add(standardPanel, BorderLayout.CENTER);
            
        //----------- MAIN INITIALIZATION ----------------

        setAlwaysOnTop(true);
        pack();
        loadConfiguration();
        getDictionary(true);
        this.setVisible(true);
    } 
    
    //================================================
    //================================================
    //=            PRIVATE AUXILIARY METHODS:        
    //================================================
    //================================================
    private void addToDictionary() {
        // Ignores the call while an input thread from an earlier call is still asking.
        if(addingToDictionary)
            return;
        addingToDictionary = true;
        // The dialogs are shown from a new thread, so this method returns at once to the caller.
        new Thread(new Runnable() {
           public void run() { 
               String w = JOptionPane.showInputDialog(thisFrame, enterTermString, enterTermExampleString);
               // The loop stops on Cancel (null), on empty input, or when the user leaves the
               // example text unchanged.
               while(w!=null && !w.equals("") && !w.equals(enterTermExampleString)) {
                   dictionary.addToDictionary(w);
                   w = null;
                   // In many-words mode the dialog is shown again after each term; otherwise w
                   // stays null and the loop ends.
                   if(addToDictionaryMode==ADD_MANY_WORDS) {
                       w = JOptionPane.showInputDialog(thisFrame, enterTermString, enterTermExampleString);
                   }
               }
               // Cleared only after the loop, so the guard covers the whole series of dialogs.
               addingToDictionary = false;
           }
        }).start();           
    }

    /**
     * Asks the question. Can return the same question after a wrong answer.
     * Updates the GUI. 
     * @param theSameQuestion If true, the same question will be asked.
     */
    private synchronized void askQuestion(boolean theSameQuestion) {
        //Select the next question or, if theSameQuestion is true, stay with the same one:
        if(!theSameQuestion) {
            // After this call, currentTerm and currentQuestion hold a fresh term; the repeat
            // branch keeps both unchanged.
            getTermFromVocabulary();
            //If no questions asked yet, ask extended question:
            if(questionsAsked==0) 
                if(showExtendedQuestionDelay>0)
                    askExtendedQuestion();            
        }
        //The GUI elements:
        questionLabel.setText((new StringBuilder("   "))
                    .append(currentQuestion).append("   ").toString());                
        // Clears the previous answer or feedback, unlocks the field and resets the colour that
        // right() or wrong() set.
        answerTextField.setText("");
        answerTextField.setEditable(true);
        answerTextField.setBackground(Color.white);
        //Miscellaneous actions:
        questionsAsked++;
        // From here right(), wrong() and help() treat input as an answer again.
        refreshing = false; //Okay, you can now proceed
        // pack resizes the window to the new question; centring then uses the new width, e.g.
        // (1920 - 600) / 2 = 660, and keeps the current y.
        pack();                
        if(center) {
            setLocation((Toolkit.getDefaultToolkit().getScreenSize().width
                -getWidth())/2, getLocation().y);
        }
        // Restarts the countdown: the old task is cancelled and a new HelpTask ticks every second
        // after a one-second delay. setShowTime(true) resets the bar and the icon angle to 0.
        if(showHelpDelay>0) { //If the help is to be shown
            if(helpTask!=null) {
                helpTask.cancel();
                helpTask = null;
            }
            answerTextField.setShowTime(true);
            timer.schedule(helpTask = new HelpTask(), 1000, 1000);       
        }
    }
    
    
    /**
     * Picks the next term and which side of it to show, then stores both in currentTerm,
     * currentQuestion and currentQuestionType.
     */
    private void getTermFromVocabulary() {
        ITerm term = null;
        //After every fifth question, ask a word from frequentVocabularyDictionary:
        IDictionary d;
        // True for questionsAsked 0, 5, 10 and so on; on those questions the frequent list is used
        // when it has terms, e.g. the very first question comes from it if it is not empty.
        if(questionsAsked%5 == 0 && frequentVocabularyDictionary!=null
                && !frequentVocabularyDictionary.isEmpty()) { 
            d = frequentVocabularyDictionary;
        } else {
            d = dictionary;
        }                
        term = d.getRandomTerm();
        // An empty dictionary shows a message and ends the program, so the lines below are not
        // reached with a null term from here.
        if(term==null) //Empty dictionary
            showMessage(dictionaryIsEmptyErrorString, true);               
        //If the term is already learnt, find another one:
        int counter = 0;
        // Redraws while the drawn term is in the learnt list. On the 101st check the user is asked
        // to clear that list; Yes empties it so the next check ends the loop, and No exits. The
        // counter keeps growing, so the question comes up once.
        while (alreadyLearntDictionary.contains(term)) {
            term = d.getRandomTerm();
            if (counter == 100)
                askIfResetAlreadyLearnt();
            counter++;
        }
        // we have a term, so declare it as the current:
        if (firstLanguageMI.isSelected()) {
            currentQuestion = term.getWord();
            currentQuestionType = 1;
        } else if (secondLanguageMI.isSelected()) {
            currentQuestion = getOneOfTranslationsToAsk(term);
            currentQuestionType = 2;
        } else {
            currentQuestionType = random.nextInt(2) + 1;
            if (currentQuestionType == 1)
                currentQuestion = term.getWord();
            else
                currentQuestion = getOneOfTranslationsToAsk(term);
        }
        // Saved after the side is chosen; checkAnswer and help read it with currentQuestionType.
        currentTerm = term;
    }

    /**
     * The user is asked if s\he wants to reset already-learnt words.
     * This is needed, when the already-learnt file has too many words
     * in relation to the whole dictionary file.
     */
    private void askIfResetAlreadyLearnt() {
        // Modal Yes/No dialog. Yes clears the learnt list in memory, deletes its file and
        // recolours the History menu; No ends the program without saving.
        int choice = JOptionPane.showConfirmDialog(thisFrame, 
                tooManyAlreadyLearntLongInfo, 
                "Problem", JOptionPane.YES_NO_OPTION);        
        if(choice==JOptionPane.YES_OPTION) {
            //Clear list of already learnt words:
            alreadyLearntDictionary.removeAll();
            //delete already-learnt.txt file:
            File alreadyLearntFile = new File("already-learnt.txt");
            if(alreadyLearntFile.exists())
                alreadyLearntFile.delete();
            updateVocabularyHistory();
        } else {//NO option: exit
            System.exit(0);
        }
    }

    /**
     * Checks if the given answer is the correct one: against the translations when the word
     * was asked, against the word otherwise.
     * Calls right() or wrong() depending on result.
     * @param text Current answer.
     */
    private void checkAnswer(String text) {
        // For type 1 or 3 the field's text goes to the term's checkTranslation; the caller passes
        // the same text as the parameter.
        if(currentQuestionType==1 || currentQuestionType==3) { 
            if(currentTerm.checkTranslation(answerTextField.getText())) {
                right();
            } else { 
                wrong();
            }
        } else {
            // When a translation was shown, only an exact String.equals with the word counts, so
            // case and extra spaces matter, e.g. "House " does not match "House".
            if(currentTerm.getWord().equals(text)) {
                right();
            } else { 
                wrong();
            }                    
        }
    }

    /**
     * The dictionary file name is specified in config.properties, and user can set it in a menu.
     * The dictionary (main, frequent vocabulary, and already learnt) is loaded into memory.
     * If anything goes wrong, the user has to select the dictionary.
     * After that, the first question is asked.
     * @param exitIfFails This flag determines if the application should terminate if the user 
     * does not select a dictionary file.
     */
    private void getDictionary(boolean exitIfFails) {
        // Null from the factory means the file could not be loaded.
        IDictionary d = DictionaryFactory.getDictionary(this, dictionaryFileName, encoding);
        if(d==null) {
            // Opens the chooser; after a choice, loadDictionary calls this method again for the
            // new file, and with exitIfFails a cancel ends the program.
            loadDictionary(exitIfFails);
            // The nested call has already loaded the lists and asked, or the chooser was cancelled.
            return;
        } else {
            dictionary = d;
            setTitle(titleString+dictionaryFileName);
        }
        //Frequent vocabulary:
        File frequentVocabularyFile = new File("frequent.txt");
        if(frequentVocabularyFile.exists()) {
            frequentVocabularyDictionary = 
                DictionaryFactory.getDictionary(this, "frequent.txt", encoding);
        } else {
            frequentVocabularyDictionary = 
                DictionaryFactory.createEmptyDictionary(this, "frequent.txt", encoding);
        }
        //Dictionary with already answered questions:
        File alreadyLearntFile = new File("already-learnt.txt");
        if(alreadyLearntFile.exists()) {
            alreadyLearntDictionary = 
                DictionaryFactory.getDictionary(this, "already-learnt.txt", encoding);
        } else {
            alreadyLearntDictionary = 
                DictionaryFactory.createEmptyDictionary(this, "already-learnt.txt", encoding);
        }
        // Asks the first question for the newly loaded dictionary.
        if(dictionary!=null)
            askQuestion(false);
    }

    /**
     * Loads language specific components into variables.
     * @param isEnglish
     */
    private void getLanguageBundle(boolean isEnglish) {
        // Placeholders written as X, e.g. in "Show help after X second(s)", are replaced with
        // numbers by callers using replaceAll.
        if(isEnglish) {
            loadDictionaryString = "Load dictionary";
            addToDictionaryString = "Add to dictionary";
            enterTermString = "Enter word with translation";
            enterTermExampleString = "word = translation";
            saveChangesString = "Save changes";
            exitString = "Save and exit";
            fileMenuString = "File";
            optionsMenuString = "Options";
            alwaysOnTopString = "Always on top";
            askOnlyFirstLanguageString = "Ask only of first language";
            askOnlySecondLanguageString = "Ask only of second language";
            askBothLanguagesString = "Ask of both languages";
            // This label is written in the other language, so a user can find the switch without
            // reading the current one.
            changeLanguageMenuString = "Menu po polsku";
            showNoHelpString = "Do not show help";
            historyVocabularyMenuString = "History";
            aboutMenuString = "About";
            usageMenuString = "Help";
            codingUTF8String = "Encoding UTF-8";
            codingWindows1250String = "Encoding Windows1250";
            helpMenuString = "Help";
            totalAnsweredQuestionsString = "Answered questions: ";
            correctAnswersString = "Correct answers: ";
            incorrectAnswersString = "Incorrect answers: ";
            dictionaryFileErorString1 = "Not a dictionary file '";
            dictionaryFileErorString2 = "' or file corrupted. \nCorrect it or load another dictionary file. \n";
            badFormatString1 = "Bad format, dictionary term should have the following format:\nword = translation, other translation\n'";
            badFormatString2 = "' is not a correct dictionary term.";
            lineNrString = "Line ";
            titleString = "Words Reminder - ";
            showHelpNowString = "Show help now";
            centerString = "Center the window                               ";
            goodAnswerString = "Correct: ";
            goodAnswerString2 = "Perfect :-))) ";
            badAnswerString = "Incorrect answer, try again!";
            badAnswerString2 = "Some of the answers are not correct, try again.";
            configurationLoadingError = "Error in configuration file. Delete the 'config.properties' file.";
            dictionaryIsEmptyErrorString = "Dictionary file is empty.";
            noExtendedFilesErrorString = "You chose option to ask only of extended, " +
                    "but there are no extended files in \"extended\" directory.\nTry setting the " +
                    "\"typeOfTest\" option in config.properties file to \"vocabularyOnly\", " +
                    "or delete the file, or create some extended files in \"extended\" directory.";
            checkExtendedString = "Check";
            helpExtendedString = "Help";
            exitExtendedString = "Exit";
            nextExtendedString = "Next";
            extendedQuestionFrequencyString = "Ask extended question every X minute(s)";
            notShowExtendedQuestionsString = "Do not ask extended questions";
            showHelpAfterXSecondsString = "Show help after X second(s)";
            showExtendedQuestionNowString = "Ask extended question now";
            updateToNewVersionString = "There is a new version, X. Please visit the official site\n" +
                    "http://updates.example/ and download the new version.";
            applicationIsUpToDateString = "Application is up to date.";
            cannotPerforUpToDateCheckString = "Cannot connect to the official site. Check your internet connection and try again.";
            checkForUpdatesMenuItemString = "Check for updates online";
            helpDurationXString = "Help display duration: X second(s)";
            tooManyAlreadyLearntLongInfo = "There are too many already-learnt words. The list of " +
                    "already-learnt words must be cleared. Do you agree? \n" +
                    "If you choose \"No\" the program will have to be closed.";
            languageIsEnglish = true;
        } else {
            // Same fields as the English branch with Polish text; the language property stores
            // "polish" for this branch.
            loadDictionaryString = "Za\u0142aduj s\u0142ownik";
            addToDictionaryString = "Dodaj do s\u0142ownika";
            enterTermString = "Wprowad\u017a s\u0142owo i t\u0142umaczenie";
            enterTermExampleString = "s\u0142owo = t\u0142umaczenie";
            saveChangesString = "Zachowaj zmiany";
            exitString = "Zapisz i zako\u0144cz";
            fileMenuString = "Plik";
            optionsMenuString = "Opcje";
            alwaysOnTopString = "Zawsze na wierzchu";
            askOnlyFirstLanguageString = "Odpytuj tylko z pierwszego j\u0119zyka";
            askOnlySecondLanguageString = "Odpytuj tylko z drugiego j\u0119zyka";
            askBothLanguagesString = "Odpytuj z obu j\u0119zyk\u00f3w";
            changeLanguageMenuString = "Menu in english";
            showNoHelpString = "Nie pokazuj pomocy";
            historyVocabularyMenuString = "Historia";
            aboutMenuString = "O programie";
            codingUTF8String = "Kodowanie UTF-8";
            codingWindows1250String = "Kodowanie Windows1250";
            helpMenuString = "Pomoc";
            usageMenuString = "Pomoc";
            totalAnsweredQuestionsString = "Odpowiedziano na pyta\u0144: ";
            correctAnswersString = "Odopowiedzi poprawnych: ";
            incorrectAnswersString = "Odpowiedzi b\u0142\u0119dnych: ";
            dictionaryFileErorString1 = "Brakuje pliku s\u0142ownika '";
            dictionaryFileErorString2 = "' lub plik ten jest uszkodzony. \nPopraw lub za\u0142aduj inny plik s\u0142ownika. \n";
            badFormatString1 = "Z\u0142y format, wpis w s\u0142owniku musi wygl\u0105da\u0107 nast\u0119puj\u0105co:\ns\u0142owo = t\u0142umaczenie, inne t\u0142umaczenie\n'";
            badFormatString2 = "' nie jest poprawnym wpisem do s\u0142ownika.";
            lineNrString = "Linia ";
            titleString = "Odpytywacz S\u0142\u00f3wek - ";
            showHelpNowString = "Poka\u017c pomoc teraz";
            centerString = "Ustawiaj okienko po\u015brodku ekranu";
            goodAnswerString = "Dobrze: ";
            goodAnswerString2 = "Doskonale :-)))";
            badAnswerString = "Z\u0142a odpowied\u017a, spr\u00f3buj jeszcze raz!";
            badAnswerString2 = "Niekt\u00f3re odpowiedzi s\u0105 b\u0142\u0119dne, spr\u00f3buj jeszcze raz.";
            configurationLoadingError = "B\u0142\u0105d w pliku konfiguracyjnym. Skasuj plik 'config.properties'.";
            dictionaryIsEmptyErrorString = "Plik s\u0142ownika jest pusty";
            noExtendedFilesErrorString = "Wybra\u0142e\u015b opcj\u0119 zadawania rozszerzonych pyta\u0144, ale nie ma \u017cadnych plik\u00f3w pyta\u0144 rozszerzonych w katalogu \"extended\".\n" +
                    "Spr\u00f3buj ustawi\u0107 opcj\u0119 \"typeOfTest\" w pliku config.properties na \"vocabularyOnly\", albo " +
                    "skasowa\u0107 ten plik, albo utworzy\u0107 pliki pyta\u0144 rozszerzonych w katalogu \"extended\".";
            checkExtendedString = "Sprawd\u017a";
            helpExtendedString = "Pomoc";
            exitExtendedString = "Wyjd\u017a";
            nextExtendedString = "Nast\u0119pne";
            extendedQuestionFrequencyString = "Zadawaj pytania rozszerzone co X minut(y)"; 
            notShowExtendedQuestionsString = "Nie zadawaj pyta\u0144 rozszerzonych";
            showHelpAfterXSecondsString = "Pokazuj pomoc po X sekundach";
            showExtendedQuestionNowString = "Zadaj rozszerzone pytanie";
            updateToNewVersionString = "Jest nowa wersja, X. Odwied\u017a oficjaln\u0105 stron\u0119\n" +
                    "http://updates.example/ i pobierz now\u0105 wersj\u0119.";
            applicationIsUpToDateString = "Wersja aplikacji jest aktualna.";
            cannotPerforUpToDateCheckString = "Nie mog\u0119 po\u0142\u0105czy\u0107 si\u0119 z oficjaln\u0105 stron\u0105 programu. Sprawd\u017a po\u0142\u0105czenie z internetem i spr\u00f3buj ponownie.";
            checkForUpdatesMenuItemString = "Sprawd\u017a aktualizacje online";
            helpDurationXString = "Czas pokazywania pomocy: X sekund(y)";
            tooManyAlreadyLearntLongInfo = "Zbyt wiele s\u0142\u00f3w znajduje si\u0119 na li\u015bcie \"dobrze znanych s\u0142\u00f3w\". " +
                    "Lista musi by\u0107 wyczyszczona. Zgadzasz si\u0119? \nJe\u015bli wybierzesz \"Nie\" program b\u0119dzie musia\u0142 by\u0107 zamkni\u0119ty.";
            languageIsEnglish = false;
        }
    }
    
    /**
     * Returns one of translations.
     * @param term A term which will be asked.
     * @return Randomly selected translation.
     */
    private String getOneOfTranslationsToAsk(ITerm term) {
        // getTranslation returns all translations of the term; one is picked uniformly, e.g. with
        // three translations r is 0, 1 or 2.
        String ask;
        String[] translations = term.getTranslation();
        if(translations.length==1) {
            ask = translations[0];
        } else {            
            int r = random.nextInt(translations.length);
            ask = translations[r];
        }
        return ask;    
    }

    /**
     * Shows the whole answer, or moves on at once if the answer is already shown.
     */
    private synchronized void help() {
        // During the wait after an answer, help runs the pending refreshTask now, which posts the
        // next question, and cancels its timed run. Pressing "/" after a correct answer therefore
        // skips the remaining helpDuration seconds.
        if(refreshing) { //REFRESHING state
            if(refreshTask!=null) {
                refreshTask.run();
                refreshTask.cancel();
            }
        } else { //ASKING state
            // Shows the full expected side: every translation joined for type 1 or 3, or the word
            // for type 2. Neither answer counter changes.
            String help = "";
            if(currentQuestionType==1 || currentQuestionType==3) {
                help = currentTerm.getTranslationAsOneString();
            } else {
                help = currentTerm.getWord();
            }
            answerTextField.setText(help);
            answerTextField.setEditable(false);
            // setText may have widened the field and repacked the window, so it is centred again.
            if(center) {
                setLocation((Toolkit.getDefaultToolkit().getScreenSize().width
                    -getWidth())/2, getLocation().y);
            }
            // false: after helpDuration seconds the next question comes, and this term enters the
            // History.
            refresh(false);
        }
    }

    /**
     * Reads config.properties, if present, into fields and menu controls, and starts a silent
     * update check when none was made in the last 21 days. Any exception while reading shows an
     * error and ends the program.
     */
    private void loadConfiguration() {
        File configFile = new File(configFileName);
        // A non-empty command-line name is used whether or not a config file exists.
        if(wantedDictionaryFileName!=null && !wantedDictionaryFileName.equals(""))
            dictionaryFileName = wantedDictionaryFileName;
        if(configFile.exists()) {
            try {
                Properties props = new Properties();
                try (FileInputStream in = new FileInputStream(configFile)) {
                    props.load(in);
                }
                String t;
                //--- dictionaryFileName
                t = (String)props.get("dictionaryFileName");
                // The file given on the command line wins over the stored name.
                if(t!=null && !t.equals("")
                        && (wantedDictionaryFileName==null || wantedDictionaryFileName.equals(""))) {
                    dictionaryFileName = t;
                }
                //--- termSeparator
                t = (String) props.get("termSeparator");
                if (t != null && !t.equals("")) 
                    termSeparator = t;
                //--- translationSeparator
                t = (String) props.get("translationSeparator");
                if (t != null && !t.equals("")) 
                    translationSeparator = t;
                //--- extendedSeparatorFirst
                t = (String) props.get("extendedSeparatorFirst");
                if (t != null && !t.equals(""))
                    extendedSeparatorFirst = t;
                //--- extendedSeparatorSecond
                t = (String) props.get("extendedSeparatorSecond");
                if (t != null && !t.equals(""))
                    extendedSeparatorSecond = t;
                //--- centerWindow
                t = (String)props.get("centerWindow");
                if(t!=null && !t.equals("")) {
                    // Only the exact text "true" turns centring on; any other non-empty value
                    // turns it off.
                    if(t.equals("true"))
                        center = true;
                    else 
                        center = false;
                    centerMI.setSelected(center);
                }
                //--- showExtendedQuestionDelay
                t = (String)props.get("showExtendedQuestionDelay");
                if(t!=null && !t.equals("")) { 
                    // parseInt throws on a non-number such as "abc", which ends in the catch below
                    // with the configuration error.
                    showExtendedQuestionDelay = Integer.parseInt(t);
                    extendedQuestionFrequencySMI.setValue(showExtendedQuestionDelay);
                    if(showExtendedQuestionDelay>0) {
                        extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X", 
                            Integer.toString(showExtendedQuestionDelay)));
                    } else {
                        extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
                        extendedQuestionFrequencySMI.setForeground(Color.red);
                    }
                }
                //--- language
                t = (String) props.get("language");
                // "english" selects English, and any other non-empty value selects Polish;
                // refreshGui then relabels the components built in English.
                if (t != null && !t.equals("")) {
                    if (t.equals("english"))
                        languageIsEnglish = true;
                    else
                        languageIsEnglish = false;
                    getLanguageBundle(languageIsEnglish);                    
                    refreshGui();
                }                
                //--- whichLanguageToAsk
                t = (String) props.get("whichLanguageToAsk");                
                // An unknown value leaves the default "both" selection in place.
                if (t != null && !t.equals("")) {
                    if (t.equals("first")) {
                        firstLanguageMI.setSelected(true);
                    } else if (t.equals("second")) {
                        secondLanguageMI.setSelected(true);
                    } else if (t.equals("both")) {
                        bothLanguagesMI.setSelected(true);
                    }
                }                
                //--- showHelpDelay
                t = (String) props.get("showHelpDelay");                
                if (t != null && !t.equals("")) {
                    showHelpDelay = Integer.parseInt(t);
                    showHelpDelaySMI.setValue(showHelpDelay);
                    if(showHelpDelay>0) {
                        showHelpDelaySMI.setTitle(
                                showHelpAfterXSecondsString.replaceAll("X", 
                                Integer.toString(showHelpDelay)));                
                    } else {
                        showHelpDelaySMI.setTitle(showNoHelpString);
                    }
                }             
                //--- helpDuration
                t = (String) props.get("helpDuration");                
                if (t != null && !t.equals("")) {
                    helpDuration = Integer.parseInt(t);
                    // The slider gets the stored value before the check, so a stored 0 leaves the
                    // slider at 0 while helpDuration becomes 3 and the title says 3.
                    helpDurationSMI.setValue(helpDuration);
                    if(helpDuration<=0)
                        helpDuration = 3;
                    helpDurationSMI.setTitle(helpDurationXString.replaceAll("X", Integer.toString(helpDuration)));  
                }
                //--- lastUpdateCheck, check for updates if it's been more than 21 days
                t = (String) props.get("lastUpdateCheck");
                if (t != null && !t.equals("")) { 
                    // Parsed with the default locale's SHORT date format, the format
                    // saveConfiguration writes. Text the current format cannot parse throws and
                    // ends in the catch below.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                    lastUpdateCheck = df.parse(t);
                    Calendar todayCalendar = GregorianCalendar.getInstance();
                    Calendar lastUpdateCheckCalendar = GregorianCalendar.getInstance();
                    lastUpdateCheckCalendar.setTime(lastUpdateCheck);
                    long diffMillis = todayCalendar.getTimeInMillis()
                        -lastUpdateCheckCalendar.getTimeInMillis();
                    // Whole days, rounded down: 22 days 1 hour gives 22 and starts a check, 21
                    // days 23 hours gives 21 and does not.
                    long diffDays = diffMillis / (24 * 60 * 60 * 1000);
                    if(diffDays>21) 
                        checkForUpdatesOnline(true);
                } else { //no update check recorded yet:
                    // No date stored yet, so a check is started.
                    checkForUpdatesOnline(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // true: the program ends after this message.
                showMessage(configurationLoadingError, true);
            }
        } else { 
            //Even if config file has not been created yet,
            //check for updates:
            checkForUpdatesOnline(true); //silent checking            
        }
    }
    
    /**
     * Calls a JFileChooser so the user can select a dictionary file.
     * If the user does not select anything and exitIfFails is set, application closes.
     */
    public void loadDictionary(boolean exitIfFails) {
        // File chooser for loading dictionary:
        JFileChooser chooser = new JFileChooser(lastPath);
        //The filter for *.txt files:
        chooser.setFileFilter(new FileFilter() {
            // Shows directories, for navigation, and any file whose name contains ".txt" anywhere,
            // e.g. "words.txt.bak" too.
            public boolean accept(File file) {
                if (file.getName().contains(".txt")
                        || file.isDirectory()) 
                    return true;
                else
                    return false;
            }
            public String getDescription() {
                return "*.txt";
            }
        });
        //The call:
        int returnVal = chooser.showOpenDialog(thisFrame);
        //Process the result and update lastPath:
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            // Stored as an absolute path, and saved that way to config.properties.
            dictionaryFileName = chooser.getSelectedFile().getAbsolutePath();
            lastPath = chooser.getSelectedFile().getPath();
            //Delete frequent.txt and already-learnt.txt that are related to last dictionary file:
            File frequentVocabularyFile = new File("frequent.txt");
            if(frequentVocabularyFile.exists())
                frequentVocabularyFile.delete();
            File alreadyLearntFile = new File("already-learnt.txt");
            if(alreadyLearntFile.exists())
                alreadyLearntFile.delete();
            // If the chosen file cannot be loaded, getDictionary opens the chooser again,
            // repeating until a file loads or the user cancels.
            getDictionary(exitIfFails);
        } else {
            if(exitIfFails)
                System.exit(0);
        }
            
    }

    /**
     * Moves to the next question, or asks the same one again, after helpDuration seconds.
     * @param theSame If true, the same question will be asked again.
     */
    private synchronized void refresh(boolean theSame) {
        // Enters the waiting state and stops the help countdown, so HelpTask cannot call help()
        // during the wait.
        refreshing = true;
        if(helpTask!=null) {
            helpTask.cancel();
            helpTask = null;
        }
        //The refreshTask asks the question after helpDuration seconds:
        refreshTask = new TimerTask() {
            public void run() { 
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if(!theSame) // word goes to the vocabulary history
                            addToVocabularyHistory(currentTerm);
                        setIcon(0);
                        askQuestion(theSame);
                    }
                });                
            }
        };
        // helpDuration is in seconds, e.g. 3 gives a 3000 ms delay.
        timer.schedule(refreshTask, helpDuration*1000);
    }

    /**
     * Updates the GUI so it reflects new configuration choosen by user.
     */
    private void refreshGui() {
        // Copies the current language strings onto every existing component; titles with an X
        // placeholder are rebuilt with the current numbers.
        fileMenu.setText(fileMenuString);
        optionsMenu.setText(optionsMenuString);
        historyVocabularyMenu.setText(historyVocabularyMenuString);
        helpMenu.setText(helpMenuString);
        loadDictionaryMI.setText(loadDictionaryString);
        addToDictionaryMI.setText(addToDictionaryString);
        saveMI.setText(saveChangesString);
        exitMI.setText(exitString);
        //--- OPTION MENU ---
        alwaysOnTopMI.setText(alwaysOnTopString);
        languageMI.setText(changeLanguageMenuString);
        firstLanguageMI.setText(askOnlyFirstLanguageString);
        secondLanguageMI.setText(askOnlySecondLanguageString);
        bothLanguagesMI.setText(askBothLanguagesString);
        //encoding Menu:
        utf8MI.setText(codingUTF8String);
        cp1250MI.setText(codingWindows1250String);
        
        aboutMI.setText(aboutMenuString);
        showHelpNowMI.setText(showHelpNowString);
        centerMI.setText(centerString);
        showExtendedQuestionNowMI.setText(showExtendedQuestionNowString);
        checkUpdatesMI.setText(checkForUpdatesMenuItemString);
        usageMI.setText(usageMenuString);
        helpDurationSMI.setTitle(helpDurationXString.replaceAll("X", 
                Integer.toString(helpDuration)));
        // Present only once an extended window has been opened; the labels change on the last
        // window's buttons.
        if(extendedCheckBtn!=null) {
            extendedCheckBtn.setText(checkExtendedString);
            extendedHelpBtn.setText(helpExtendedString);
            extendedExitBtn.setText(exitExtendedString);
            extendedNextBtn.setText(nextExtendedString);
        }
        //Update levels of delays:
        if(showExtendedQuestionDelay>0) {
            extendedQuestionFrequencySMI.setTitle(extendedQuestionFrequencyString.replaceAll("X",
                    Integer.toString(showExtendedQuestionDelay)));
        } else {
            extendedQuestionFrequencySMI.setTitle(notShowExtendedQuestionsString);
        }
        if(showHelpDelay>0) {
            showHelpDelaySMI.setTitle(
                    showHelpAfterXSecondsString.replaceAll("X", 
                    Integer.toString(showHelpDelay)));                
        } else {
            showHelpDelaySMI.setTitle(showNoHelpString);
        }
        // The title also reflects the current dictionary file name.
        setTitle(titleString+dictionaryFileName);
    }
    
    /**
     * Called by checkAnswer() if answer is correct.
     */
    private synchronized void right() {
        // Ignored during the wait, so a second Enter is not counted twice.
        if(!refreshing) { //continue only in ASKING state
            String reason = ""; 
            // Shows the full expected side after "Correct: ", e.g. every translation when the word
            // was asked.
            if(currentQuestionType==1 || currentQuestionType==3) { 
                reason = currentTerm.getTranslationAsOneString();
            } else {
                reason = currentTerm.getWord();
            }
            answerTextField.setText(goodAnswerString+reason);
            answerTextField.setEditable(false);
            answerTextField.setBackground(Color.green);
            rightAnswers++;
            // false: after helpDuration seconds a new question comes, and this term goes into the
            // History.
            refresh(false);
        }
    }

    /**
     * Saves the dictionaries and the configuration.
     */
    private void saveConfiguration() {
        //Always save dictionary:
        if(dictionary!=null)
            dictionary.save();
        //Frequent vocabulary must not be empty:
        if(frequentVocabularyDictionary!=null && !frequentVocabularyDictionary.isEmpty()) {
            frequentVocabularyDictionary.save();
        } else {
            File frequentVocabularyFile = new File("frequent.txt");
            if(frequentVocabularyFile.exists())
                frequentVocabularyFile.delete();
        }
        //Already answered dictionary must not be empty:
        if(alreadyLearntDictionary!=null && !alreadyLearntDictionary.isEmpty()) { 
            alreadyLearntDictionary.save();    
        } else {
            File alreadyLearntFile = new File("already-learnt.txt");
            if(alreadyLearntFile.exists())
                alreadyLearntFile.delete();
        }                    
        Toolkit.getDefaultToolkit().beep();
        try {
            File configFile = new File(configFileName);
            Properties props = new Properties();
            // Every value is written each time, including the separators, so the file always holds
            // a full set.
            props.put("dictionaryFileName", dictionaryFileName);
            
            
            props.put("termSeparator", termSeparator);
            props.put("translationSeparator", translationSeparator);
            props.put("extendedSeparatorFirst", extendedSeparatorFirst);
            props.put("extendedSeparatorSecond", extendedSeparatorSecond);
            
            if(center) {
                props.put("centerWindow", "true");
            } else {
                props.put("centerWindow", "false");
            }
            //--- language
            if (languageIsEnglish) {
                props.put("language", "english");
            } else {
                props.put("language", "polish");
            }
            //--- showExtendedQuestionDelay
            props.put("showExtendedQuestionDelay", Integer.toString(showExtendedQuestionDelay));
            //--- whichLanguageToAsk
            if (firstLanguageMI.isSelected()) {
                props.put("whichLanguageToAsk", "first");
            } else if (secondLanguageMI.isSelected()) {
                props.put("whichLanguageToAsk", "second");
            } else {
                props.put("whichLanguageToAsk", "both");
            }
            //--- showHelpDelay
            props.put("showHelpDelay", Integer.toString(showHelpDelay));
            //--- helpDuration
            props.put("helpDuration", Integer.toString(helpDuration));
            //--- lastUpdateCheck, only known after a successful check
            if(lastUpdateCheck!=null) {
                // Default-locale SHORT date, the format loadConfiguration parses.
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                String dateString = df.format(lastUpdateCheck);
                props.put("lastUpdateCheck", dateString);
            }
            //Store:
            try (FileOutputStream out = new FileOutputStream(configFile)) {
                // Stored with no header comment; the previous file is overwritten.
                props.store(out, null);
            }
        } catch (FileNotFoundException e) {
            // Write errors are reported but, unlike load errors, do not end the program.
            showMessage(e.getMessage(), false);
        } catch (IOException e) {
            // error saving property file
            showMessage(e.getMessage(), false);
        }
    }
    
    /**
     * Redraws the 50x50 window icon turned by the given angle, from 0 up to 360 as passed by
     * setPart.
     */
    private void setIcon(int degrees) {
        // Draws a red square with white "WR" text and then rotates it by the given angle; at 0
        // degrees the rotation changes nothing.
        Graphics2D g2d = null;
        if(imageIcon==null) {
            image = new BufferedImage(
                50, 50, BufferedImage.TYPE_INT_ARGB);
            imageIcon = new ImageIcon(image);    
        }
        // A new Graphics is taken each time and draws over the same image, so earlier frames are
        // painted over by the red fill.
        g2d = (Graphics2D)image.getGraphics();        
        g2d.setRenderingHint(
               RenderingHints.KEY_ANTIALIASING,
               RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(
               RenderingHints.KEY_TEXT_ANTIALIASING,
               RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.RED);
        g2d.fillRect(0, 0, 50, 50);
        g2d.setColor(Color.WHITE);
        g2d.setFont(new Font("Courier New", Font.BOLD, 32));
        g2d.drawString("WR", 5, 35);
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // Rotation about the image centre (25, 25); the image is then drawn onto itself through
        // that transform, e.g. setPart(5) with showHelpDelay 20 gives 90 degrees.
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.rotate(Math.toRadians(degrees), w/2, h/2);
        g2d.transform(affineTransform);
        g2d.drawImage(image, 0, 0, Color.black, this);
        // Sets the rotated image as the window icon; the same image object is also the dialogs'
        // icon.
        setIconImage(image);
    }
    
    /**
     * This method is a central unit of displaying messages.
     * @param message Message.
     * @param exit If true, application will exit.
     */
    void showMessage(String message, boolean exit) {
        // Modal: returns after the user closes the dialog, and only then ends the program when
        // exit is true.
        JOptionPane.showMessageDialog(thisFrame, message, "Words Reminder",
                JOptionPane.INFORMATION_MESSAGE, imageIcon);
        if (exit) {
            System.exit(0);
        }
    }
    
    /**
     * Stores the given vocabulary item (word and/or translation) in the
     * short history list.
     * @param term The vocabulary item.
     */
    private void addToVocabularyHistory(ITerm term) {
        // HistoryCollection holds at most MAX_HISTORY_SIZE terms; the menu is then refreshed.
        historyVocabulary.addToHistory(term);
        updateVocabularyHistory();        
    }

    private void updateVocabularyHistory() {
        // Runs on the event dispatch thread. The loop stops at the history size, at most 20, which
        // fits the item array; the frequent-list check runs before the learnt-list check, so a
        // term in both shows red.
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               for(int i=0; i<historyVocabulary.size(); i++) {
                   historyVocabularyMI[i].setTerm(historyVocabulary.get(i));
                   historyVocabularyMI[i].setText(historyVocabulary.get(i).toString());
                   if(frequentVocabularyDictionary.contains(historyVocabulary.get(i))) {
                       historyVocabularyMI[i].setForeground(Color.red);
                   } else if(alreadyLearntDictionary.contains(historyVocabulary.get(i))) {
                       historyVocabularyMI[i].setForeground(Color.green);
                   } else {
                       historyVocabularyMI[i].setForeground(Color.blue);
                   }
               }
           }
        });
    }

    /**
     * Called by checkAnswer() if answer is wrong.
     */
    private synchronized void wrong() {
        // Ignored during the wait, so repeated Enter does not count more than one wrong answer.
        if(!refreshing) {//continue only in ASKING state
            answerTextField.setText(badAnswerString);
            answerTextField.setEditable(false);
            answerTextField.setBackground(Color.red);
            wrongAnswers++;
            // true: the same question comes back after helpDuration seconds, and the term is not
            // added to the History.
            refresh(true);
        }
    }

    /**
     * Replaces any previous schedule with one that opens an extended question every
     * showExtendedQuestionDelay minutes; a cancelled TimerTask cannot be scheduled again, so a new
     * one is built.
     */
    private void scheduleExtendedQuestion() {
        if(showExtendedQuestionTimerTask!=null)
            showExtendedQuestionTimerTask.cancel();
        showExtendedQuestionTimerTask = new TimerTask() {
            public void run() {
                // The windows are built, and the ongoing flags set, on the event dispatch thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        askExtendedQuestion();    
                    }
                });
            }
        };
        // The first run and the period are both minutes times 60000 ms, e.g. 5 minutes gives
        // 300000 ms.
        timer.schedule(showExtendedQuestionTimerTask, 
                showExtendedQuestionDelay*60000, showExtendedQuestionDelay*60000);
    }

    private void askExtendedQuestion() {
        // Equal chance of a sentence or a grammar question; each returns at once if an extended
        // window is already open.
        Random r = new Random();
        if(r.nextInt(2)%2==0) {
            askSentenceQuestion();
        } else {
            askGrammarQuestion();
        }
    }

    /**
     * Opens a grammar table from a random .txt file in the extended directory, or does nothing if
     * there is none.
     */
    private void askGrammarQuestion() {
        //If no sentence or grammar question ongoing:
        if(sentenceQuestionOngoing || grammarQuestionOngoing)
            return;
        //Note that now grammarQuestionOngoing:
        grammarQuestionOngoing = true;
        // The .txt filter skips a subdirectory such as "sentences" unless its name ends in ".txt",
        // so only files placed directly here are grammar sources.
        File dir = new File("extended");
        Category conj = null;
        if(dir.exists()) {
            File[] children = dir.listFiles(filenameFilter);
            if(children!=null && children.length!=0) { //Choose one randomly:
                Random r = new Random();
                File file = children[r.nextInt(children.length)];
                conj = new Category();
                // The file is read with the current dictionary encoding.
                conj.readFromFile(file.getAbsolutePath(), encoding);
            }  
        } 
        // No directory or no .txt file: the flag is cleared again and nothing is shown.
        if(conj==null) { 
            //Nothing to show, so no question is ongoing:
            grammarQuestionOngoing = false;
        } else {
            //Get this category's random subcategory:
            Subcategory subcategory = conj.getRandomTense();
            // A category with no subcategory ends the program with the message plus "2" appended.
            if(subcategory==null) {
                showMessage(noExtendedFilesErrorString+"2", true);
            } else {
                showGrammarQuestion(subcategory);
            }
        }
    }

    /**
     * Asks a question from a randomly chosen file of sentences
     * in the "extended/sentences" directory.
     */
    private void askSentenceQuestion() {
        //If no sentence or grammar question ongoing:
        if(sentenceQuestionOngoing || grammarQuestionOngoing)
            return;
        //Note that now sentenceQuestionOngoing:
        sentenceQuestionOngoing = true;
        // Sentence files are .txt files in this subdirectory; each entry's word is the prompt and
        // its translations the expected sentence.
        File dir = new File("extended/sentences");
        File randomSentencesFile = null;
        if(dir.exists()) {
            File[] children = dir.listFiles(filenameFilter);
            
            if(children!=null && children.length!=0) { //Choose one randomly:
                Random r = new Random();
                File file = children[r.nextInt(children.length)];
                if(file!=null) 
                    randomSentencesFile = file;
            }             
        }
        // The dictionary is reloaded only when the random pick is a different file from the cached
        // one.
        if(randomSentencesFile!=null) {
            if(currentSentecesFileName==null || !currentSentecesFileName.equals(
                    randomSentencesFile.getAbsolutePath())) {
                currentSentecesFileName = randomSentencesFile.getAbsolutePath();
                sentencesDictionary = DictionaryFactory.getDictionary(this, 
                        currentSentecesFileName, encoding); 
            }
        }
        // If no file was found this time but one was loaded earlier, the cached sentences are
        // still used.
        if(sentencesDictionary!=null) { 
            ITerm term = sentencesDictionary.getRandomTerm();
            String question = term.getWord();
            // All translations joined into one string become the sentence the user must fill in.
            String answer = term.getTranslationAsOneString();
            showSentenceQuestion(question, answer);            
        } else {
            //Nothing to show, so no question is ongoing:
            sentenceQuestionOngoing = false;
        }
    }
    
   /**
    * Creates window and asks question where the words of the answer should be filled in.
    * One randomly chosen word is given as a hint.
    * @param question
    * @param answer
    */
    private void showSentenceQuestion(String question, String answer) {
        // The window title is the prompt, and the label below repeats it as the draggable header.
        final JFrame frame  = new JFrame(question);
        frame.setIconImage(image);
        JPanel panel = new JPanel();  
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1; 
        c.gridx = 0; //first column, for label
        c.gridy = 0;    //first row
        c.weightx = 1.0;
        //Instead of title label we have the question:
        JLabel label = new JLabel("  "+question+"  ");
        MyMouseListener mml = new MyMouseListener(frame);
        label.addMouseListener(mml);
        label.addMouseMotionListener(mml);
        label.setFont(textFont);
        label.setForeground(Color.blue);
        // The answer is split on whitespace, and each token gets one text field.
        StringTokenizer tokenizer = new StringTokenizer(answer);
        //Add the label:
        gridbag.setConstraints(label, c);
        panel.add(label);
        // Pairs each text field with the word expected in it, after punctuation is stripped.
        class Pair2 {
            JTextField tf;
            String word;
            public Pair2(JTextField tf, String word) {
                this.tf = tf;
                this.word = word;
            }
        }
        List<Pair2> words = new ArrayList<>();
        //Add text fields in the first row
        int i=1;
        JPanel answerPanel = new JPanel();
        GridBagLayout gridbag2 = new GridBagLayout();
        answerPanel.setLayout(gridbag2);
        while(true) { //for each field, horizontal direction
            if(!tokenizer.hasMoreTokens())
                break;
            String s = tokenizer.nextToken();
            // The shared counter i places fields and punctuation labels in consecutive columns of
            // the answer panel.
            c.gridx = i++;
            int len = s.length();           
            //Make it shorter, 3/4
            if(len>4) {
                len = len - len/4;
            }
            JTextField tf = new JTextField(len);
            tf.setFont(textFont);
            tf.setHorizontalAlignment(JTextField.CENTER);     
            // White side borders with a black underline make each field look like a blank to fill.
            tf.setBorder(new CompoundBorder(
                    BorderFactory.createMatteBorder(0, 3, 0, 3, Color.white),
                    BorderFactory.createMatteBorder(0, 0, 3, 0, Color.black)));
            //Add it to panel:
            gridbag2.setConstraints(tf, c);
            answerPanel.add(tf);
            //The word is a String without separators:
            if(s.contains(",")) {
                s = s.substring(0, s.indexOf(","));
                JLabel l = new JLabel(" , ");
                l.setFont(textFont);
                l.setBackground(Color.white);
                l.setOpaque(true);
                c.gridx = i++;
                gridbag2.setConstraints(l, c);
                answerPanel.add(l);
            } 
            if(s.contains(".")) {
                s = s.substring(0, s.indexOf("."));
                JLabel l = new JLabel(" . ");
                l.setFont(textFont);
                l.setBackground(Color.white);
                l.setOpaque(true);
                c.gridx = i++;
                gridbag2.setConstraints(l, c);
                answerPanel.add(l);
            } 
            if(s.contains("?")) {
                s = s.substring(0, s.indexOf("?"));
                JLabel l = new JLabel(" ? ");
                l.setFont(textFont);
                l.setBackground(Color.white);
                l.setOpaque(true);
                c.gridx = i++;
                gridbag2.setConstraints(l, c);
                answerPanel.add(l);
            } 
            words.add(new Pair2(tf, s));
        }        
        answerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        answerPanel.setBackground(Color.white);
        // The answer panel takes column 1 of the outer panel, next to the prompt, and spans the
        // rest of the row.
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        gridbag.setConstraints(answerPanel, c);
        panel.add(answerPanel);
        // One random word is filled in, locked and left white as a hint; it still counts as
        // correct on Check.
        Random r = new Random();
        int k = r.nextInt(words.size());
        final Pair2 p2 = words.get(k);
        p2.tf.setText(p2.word);
        p2.tf.setEditable(false);
        p2.tf.setFocusable(false);
        p2.tf.setBackground(Color.white);
        // The fields now refer to this window's buttons, which refreshGui relabels.
        extendedCheckBtn = new JButton(checkExtendedString);
        extendedCheckBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean res = true;
                for(int i=0; i<words.size(); i++) {
                    Pair2 p = words.get(i);
                    // Compared ignoring case and surrounding spaces; correct fields turn green and
                    // lock, so only the wrong ones can be edited again.
                    if(!p.word.equalsIgnoreCase(p.tf.getText().trim())) {
                        label.setForeground(Color.red);
                        res = false;
                    } else {
                        p.tf.setBackground(Color.green);
                        p.tf.setEditable(false);
                        label.setForeground(Color.black);
                    }                    
                }
                // Only when every word matches does the window close and clear the flag; otherwise
                // it stays open for another try.
                if(res) {
                    showMessage(goodAnswerString2, false);
                    frame.dispose();
                    sentenceQuestionOngoing = false;
                } else {
                    showMessage(badAnswerString2, false);
                }
            }
        });
        extendedExitBtn = new JButton(exitExtendedString);
        extendedExitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the flag so the next extended question can open.
                sentenceQuestionOngoing = false;
                frame.dispose();
            }
        });
        extendedHelpBtn = new JButton(helpExtendedString);
        extendedHelpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Fills in every expected word and disables Check and Help, leaving Next and Exit.
                for(int i=0; i<words.size(); i++) {
                    Pair2 p = words.get(i);
                    p.tf.setText(p.word);
                    p.tf.setEditable(false);
                    p.tf.setBackground(Color.white);
                    label.setForeground(Color.black);
                }
                extendedCheckBtn.setEnabled(false);
                extendedHelpBtn.setEnabled(false);
            }
        });
        extendedNextBtn = new JButton(nextExtendedString);
        extendedNextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The flag is cleared before askExtendedQuestion, whose guard would otherwise
                // refuse; the new question may be a grammar one.
                sentenceQuestionOngoing = false;
                frame.dispose();
                askExtendedQuestion();
            }
        });
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(extendedCheckBtn, c2);
        c2.gridx = 1;
        c2.gridy = 0;
        c2.weightx = 0.0;
        buttonsPanel.add(extendedHelpBtn, c2);   
        c2.gridx = 2;
        c2.gridy = 0;
        buttonsPanel.add(extendedNextBtn, c2);
        c2.gridx = 3;
        c2.gridy = 0;
        buttonsPanel.add(extendedExitBtn, c2);
        // The button row sits in row 2 of the outer panel, below the prompt and answer row.
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        gridbag.setConstraints(buttonsPanel, c);
        panel.add(buttonsPanel);
        panel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.black),
            BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        frame.getContentPane().add(panel);
        frame.setResizable(false);
        frame.setAlwaysOnTop(true);
        // Undecorated must be set before pack makes the frame displayable.
        frame.setUndecorated(true);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                sentenceQuestionOngoing = false;
                frame.dispose();
            }
        });
        // Placed after it is shown: centred horizontally, with its top at a y equal to the main
        // window's height.
        frame.setVisible(true);
        frame.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width
                -frame.getWidth())/2, thisFrame.getHeight());
    }

    /**
     * Creates window with questions on the left and TextFields for answers on the right.
     * @param subcategory The subcategory whose terms are asked.
     */
    private void showGrammarQuestion(Subcategory subcategory) {
        // The title joins the parent name and the subcategory name with a comma when a parent name
        // exists.
        String title;
        if(subcategory.getParentName()!=null) {
            title = subcategory.getParentName()+", "+subcategory.getName();
        } else {
            title = subcategory.getName();
        }
        final JFrame frame  = new JFrame(title);
        frame.setIconImage(image);
        JPanel panel = new JPanel();  
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        // Pairs each answer field with its prompt label, so Check can colour the label of a wrong
        // row.
        class Pair {
            JTextField tf;
            JLabel label;
            public Pair(JTextField tf, JLabel label) {
                this.tf = tf;
                this.label = label;
            }
        }
        List<Pair> rows = new ArrayList<>();
        //Instead of title label we have the question:
        JLabel label = new JLabel(" "+title+" ", SwingConstants.CENTER);
        MyMouseListener mml = new MyMouseListener(frame);
        label.addMouseListener(mml);
        label.addMouseMotionListener(mml);
        label.setFont(textFont);
        label.setForeground(Color.blue);
        // The title label spans both columns of row 0.
        c.gridwidth = 2;
        gridbag.setConstraints(label, c);
        panel.add(label);
        c.gridwidth = 1;
        //Add labels in the first column:
        for(int i=0; i<subcategory.size(); i++) { //for each label, vertical direction
            ITerm term = subcategory.getTerm(i);
            c.gridx = 0;
            c.gridy = i+1;
            label = new JLabel("  "+term.getWord()+"  ", SwingConstants.RIGHT);
            label.setFont(textFont);
            gridbag.setConstraints(label, c);
            panel.add(label);
            c.gridx = 1;
            JTextField tf = new JTextField(20);
            tf.setFont(textFont);
            rows.add(new Pair(tf, label));
            gridbag.setConstraints(tf, c);
            panel.add(tf);
        }          
        extendedCheckBtn = new JButton(checkExtendedString);
        extendedCheckBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean res = true;
                for(int i=0; i<subcategory.size(); i++) {
                    ITerm term = subcategory.getTerm(i);
                    Pair p = rows.get(i);
                    // Each field is checked with that term's checkTranslation; a wrong row's label
                    // turns red, and a right row turns green and locks.
                    if(!term.checkTranslation(p.tf.getText())) {
                        p.label.setForeground(Color.red);
                        res = false;
                    } else {
                        p.tf.setBackground(Color.green);
                        p.tf.setEditable(false);
                        p.label.setForeground(Color.black);
                    }
                }
                // Only when every row is right does the window close and clear the flag.
                if(res) {
                    showMessage(goodAnswerString2, false);
                    frame.dispose();
                    grammarQuestionOngoing = false;
                } else {
                    showMessage(badAnswerString2, false);
                }
            }
        });
        extendedExitBtn = new JButton(exitExtendedString);
        extendedExitBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                grammarQuestionOngoing = false;
                frame.dispose();
            }
        });
        extendedHelpBtn = new JButton(helpExtendedString);
        extendedHelpBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for(int i=0; i<subcategory.size(); i++) {
                    ITerm term = subcategory.getTerm(i);                    
                    Pair p = rows.get(i);
                    // Help shows each term's translations joined into one string and disables
                    // Check and Help.
                    p.tf.setText(term.getTranslationAsOneString());
                    p.tf.setEditable(false);
                    p.label.setForeground(Color.black);
                }
                extendedCheckBtn.setEnabled(false);
                extendedHelpBtn.setEnabled(false);
            }
        });
        extendedNextBtn = new JButton(nextExtendedString);
        extendedNextBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the flag before asking again, so the guard lets a new extended question
                // open.
                grammarQuestionOngoing = false;
                frame.dispose();
                askExtendedQuestion();
            }
        });
        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 0;
        c2.weightx = 1.0;
        c2.fill = GridBagConstraints.HORIZONTAL;
        buttonsPanel.add(extendedCheckBtn, c2);
        c2.gridx = 1;
        c2.gridy = 0;
        c2.weightx = 0.0;
        buttonsPanel.add(extendedHelpBtn, c2);   
        c2.gridx = 2;
        c2.gridy = 0;
        buttonsPanel.add(extendedNextBtn, c2);
        c2.gridx = 3;
        c2.gridy = 0;
        buttonsPanel.add(extendedExitBtn, c2);
        // The buttons go in the row after the last term, spanning both columns.
        c.gridx = 0;
        c.gridy = subcategory.size()+1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(buttonsPanel, c);
        panel.add(buttonsPanel);
        
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.black),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        frame.getContentPane().add(panel);
        frame.setResizable(false);
        frame.setAlwaysOnTop(true);
        // Set before pack for the same reason as in the main window.
        frame.setUndecorated(true);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                grammarQuestionOngoing = false;
                frame.dispose();
            }
        });
        // Shown first, then centred horizontally below the main window's height.
        frame.setVisible(true);
        frame.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width
                -frame.getWidth())/2, thisFrame.getHeight());
    }

    /**
     * Counts the seconds of the current question and shows the help
     * when showHelpDelay is reached. Key presses pause it.
     */
    class HelpTask extends TimerTask {
        /**
         * count is the number of counted ticks since the task started; pause is the number of
         * ticks still to skip.
         */
        private int count;
        private int pause;
        
        public HelpTask() {
            
        }
        
        /**
         * Called on key presses; each call resets the skip to 3 ticks rather than adding to it.
         */
        public void pause() { //remember: count increases each second
            pause = 3; //seconds
        }
        
        /**
         * Runs once a second on the timer thread. A paused tick neither counts nor repaints, e.g.
         * with showHelpDelay 20 and one key press at count 10, help comes on the 23rd tick.
         */
        public void run() {
            if(pause>0) {
                pause--;
                return;
            }
            count++;
            // The GUI update is posted to the event dispatch thread; count is read there when the
            // runnable runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    answerTextField.setPart(count);     
                    // Equality fires once; help() then calls refresh, which cancels this task.
                    if(count==showHelpDelay) {
                        help(); 
                    }
                }
            });
        }
    }
    
    /**
     * Listens to the help duration slider and updates the help duration
     * and the title of the menu item. Zero is changed to one second.
     */
    class HelpDurationChangeListener implements ChangeListener { 
        /**
         * Ignores intermediate drag values; a released 0 becomes 1, and the knob is moved back to
         * 1 to match.
         */
        public void stateChanged(ChangeEvent e) {
            if(helpDurationSMI.getValueIsAdjusting())
                return;
            helpDuration = helpDurationSMI.getValue();
            if(helpDuration==0) {
                helpDuration = 1;
                helpDurationSMI.setValue(helpDuration); //to prevent from zero
            }
            helpDurationSMI.setForeground(Color.blue);
            helpDurationSMI.setTitle(
                    helpDurationXString.replaceAll("X", 
                    Integer.toString(helpDuration)));                
        }
    }
    
    /**
     * Listens to the show help delay slider, updates the delay and the title
     * of the menu item and restarts the help task.
     */
    class ShowHelpChangeListener implements ChangeListener {        
        /**
         * Applies the released value at once, also in the middle of a question.
         */
        public void stateChanged(ChangeEvent e) {
            if(showHelpDelaySMI.getValueIsAdjusting())
                return;
            showHelpDelay = showHelpDelaySMI.getValue();
            if(showHelpDelay==0) {
                showHelpDelaySMI.setForeground(Color.red);
                showHelpDelaySMI.setTitle(showNoHelpString);
            } else {
                showHelpDelaySMI.setForeground(Color.blue);    
                showHelpDelaySMI.setTitle(
                        showHelpAfterXSecondsString.replaceAll("X", 
                        Integer.toString(showHelpDelay)));                
            }
            // The bar is drawn only when automatic help is on; setShowTime also resets the bar and
            // icon to 0.
            answerTextField.setShowTime(showHelpDelay>0);
            // The countdown restarts from zero with the new delay, or stops when the delay is 0.
            if(helpTask!=null) {
                helpTask.cancel();
                helpTask = null;
            }
            if(showHelpDelay>0) {
                timer.schedule(helpTask = new HelpTask(), 1000, 1000);  
            }            
        }
    }
    
    /**
     * Lets the user drag the given frame by dragging its components.
     */
    public class MyMouseListener implements MouseListener, MouseMotionListener {        
        /**
         * location is a Point reused on every drag; pressed is the press event whose coordinates
         * anchor the drag.
         */
        private Point location;
        private MouseEvent pressed;
        private JFrame frame;
        
        public MyMouseListener(JFrame frame) {
            this.frame = frame;
        }
        
        public void mouseClicked(MouseEvent e) {
            
        }

        public void mouseDragged(MouseEvent me) {
            // getLocation(Point) fills the given point and returns it, and creates one when it is
            // null on the first drag.
            location = frame.getLocation(location);
            // Moves the frame by the mouse's offset from the press point in component coordinates,
            // e.g. pressed at x 10 and dragged to x 14 moves the frame 4 pixels right. The
            // component moves with the frame, so later events measure from the new position.
            int x = location.x - pressed.getX() + me.getX();
            int y = location.y - pressed.getY() + me.getY();
            frame.setLocation(x, y);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseMoved(MouseEvent e) { 
        }

        public void mousePressed(MouseEvent me) {
            // Stores the press as the anchor for the following drag events.
            pressed = me;
        }

        public void mouseReleased(MouseEvent e) {
        }
        
    }

    /**
     * A text field that draws a red bar along its top edge showing
     * how much time is left until the help is shown.
     */
    class TimerTextField extends JTextField {
        /**
         * part is the number of elapsed seconds, set by setPart; showTime switches the bar on or
         * off.
         */
        private int part = 0;
        private Color partColor = Color.red;
        private boolean showTime = true;
        //If the text does not fit into TimerTextField, number of columns 
        //is increased, at most to double the starting number.
        private int startNumberOfColumns;
        
        public TimerTextField(int columns) {
            super(columns);
            startNumberOfColumns = columns;
        }

        /**
         * Paints the field, then a 2-pixel red bar at the top whose width is part/showHelpDelay of
         * the field width, e.g. width 300, delay 20 and part 5 give 75 pixels. A RuntimeException
         * during painting is swallowed.
         */
        public synchronized void paint(Graphics g) {
            try {                
                if(g==null)
                    return;
                super.paint(g);    
                if(showTime) {
                    int width = getBounds().width;
                    double onePartWidth = (double)width/showHelpDelay;
                    g.setColor(partColor);
                    g.fillRect(1, 1, (int)(part * onePartWidth), 2);
                }
            } catch(RuntimeException e) {
            }            
        }
        
        /**
         * Also turns the window icon by part/showHelpDelay of 360 degrees, e.g. 5 of 20 gives 90,
         * and reaches a full turn when the help fires.
         */
        public synchronized void setPart(int part) {
            this.part = part;
            double degrees = (double)part/showHelpDelay;
            degrees = degrees*360;
            setIcon((int)degrees);         
            repaint();
        }
        
        /**
         * Resets the progress to 0 whenever the bar is switched on or off.
         */
        public synchronized void setShowTime(boolean show) {
            this.showTime = show;
            setPart(0);
        }
    
        /**
         * Widens the text field so that the text fits, up to double the
         * starting number of columns. If the text still does not fit, it is cut.
         */
        public synchronized void setText(String text) { 
            // Measures the text in pixels with the field's font, using the component's current
            // Graphics.
            FontMetrics metrics = getGraphics().getFontMetrics(
                    this.getFont());
            double width = metrics.stringWidth(text); //in pixels
            // When the text plus a 5-pixel margin is wider than the field, the column count
            // becomes ceil((width + 5) / columnWidth), capped at twice the starting 22 columns.
            // The whole frame is then repacked so the window grows.
            if((width+5)>getWidth()) { //5: a small margin
                double n = (width+5)/getColumnWidth();
                int columns = (int)Math.min(Math.ceil(n), 2*startNumberOfColumns); 
                setColumns(columns);                    
                thisFrame.pack(); 
                // If the text still takes more than 98% of the new width, it is cut to length/rel
                // - 3 characters plus "...", e.g. 100 characters at rel 1.25 keep 77.
                double rel = width / getWidth();
                if(rel>0.98) {
                    int len = (int)((text.length()/rel)-3);
                    text = text.substring(0, len)+"...";                               
                }
            } else {                
                // Text that fits returns the field to its starting width, so the window shrinks
                // again after a long answer.
                setColumns(startNumberOfColumns);
                thisFrame.pack();
            }
            super.setText(text);
            // The caret goes back to the start, so a long text shows its beginning.
            setCaretPosition(0);
        }        
   }
}
