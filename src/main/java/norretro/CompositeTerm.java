package norretro;

import java.util.HashSet;

/**
 * Term skladajacy sie ze slowa i tablicy jego tlumaczen.
 */
public class CompositeTerm implements ITerm, Comparable
{

  private String word;

  private String[] translations;

  /**
   * Add new term
   * 
   * @param word
   *            word to translate
   * @param translation
   *            array of translations
   */
  public CompositeTerm(String word, String[] translation)
  {
    this.word = word;
    this.translations = translation;
  }

  /**
   * Sprawdza, czy zaproponowane <b>answer</b> jest poprawnym tlumaczeniem dla
   * gleboko wewnetrznie przechowywanego slowa
   * 
   * @param answer
   * @return true if its correct, false otherwise
   */
  public boolean checkTranslation(String answer)
  {
    // Comparison ignores case but not surrounding spaces; translations from a single-translation
    // line are not trimmed.
    for (int i = 0; i < translations.length; i++)
      if (translations[i].equalsIgnoreCase(answer))
        return true;
    return false;
  }

  public int compareTo(Object obj)
  {
    // Orders by word only; throws ClassCastException for non-ITerm arguments.
    ITerm term = (ITerm) obj;
    return word.compareTo(term.getWord());
  }

  @Override
  public boolean equals(Object obj)
  {
    // Terms of the same word are equal, as compareTo orders them.
    return obj instanceof ITerm && word.equals(((ITerm) obj).getWord());
  }

  /**
   * Get translation as array of Strings
   * 
   * @return String array containing translations
   */
  public String[] getTranslation()
  {
    return translations;
  }

  /**
   * Gets translation as one string with {@link Reminder#translationSeparator}
   * between translations
   * 
   * @return <b>String</b> with all translation having {@link Reminder#translationSeparator}
   *         between translations
   */
  public String getTranslationAsOneString()
  {
    // Example: ["a","b"] gives "a<sep> b" with the separator and one space between items.
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < translations.length; i++)
    {
      builder.append(translations[i]);
      if (i != translations.length - 1)
      {
        builder.append(Reminder.translationSeparator);
        builder.append(" ");
      }
    }
    return builder.toString();
  }

  /**
   * Get word itself
   * 
   * @return String word
   */
  public String getWord()
  {
    return word;
  }

  @Override
  public int hashCode()
  {
    // Hash of the word, consistent with equals comparing the words.
    return word.hashCode();
  }

  /**
   * Joins provided <b>term</b> with itself into single <b>Term</b>. <br>
   * All unique translations from provided <b>Term</b> will be added to resulted
   * <b>Term</b> <br>
   * It's used for joining duplicate words present in global dictionary
   * 
   * @param term
   *            second Term to join with local one
   * @return resulted joined Term
   */
  public ITerm join(ITerm term)
  {

    // Duplicates are removed exactly (case-sensitive); HashSet leaves the resulting order
    // unspecified.
    HashSet<String> set = new HashSet<String>();
    for (int i = 0; i < term.getTranslation().length; i++)
    {
      set.add(term.getTranslation()[i]);
    }
    for (int i = 0; i < this.getTranslation().length; i++)
    {
      set.add(this.getTranslation()[i]);
    }
    String[] newTranslations = set.toArray(new String[set.size()]);

    return new CompositeTerm(word, newTranslations);
  }

  /**
   * toString
   * 
   * @return String representation of class with word and its translations ready
   *         to write to file
   */
  public String toString()
  {
    // Produces "word <termSeparator> translations", the same form the line parser reads back.
    StringBuilder builder = new StringBuilder(word);
    builder.append(" ");
    builder.append(Reminder.termSeparator);
    builder.append(" ");
    builder.append(getTranslationAsOneString());
    return builder.toString();
  }
}
