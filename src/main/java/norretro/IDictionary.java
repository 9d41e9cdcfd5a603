package norretro;

/**
 * Terms are keyed by their word; implementations may keep them in memory or only in the file.
 */
public interface IDictionary
{
  public ITerm addToDictionary(ITerm term);

  public ITerm addToDictionary(String wordWithTranslation);

  /**
   * Use very carefully. Remove word from dictionary of word
   */
  public ITerm removeFromDictionary(ITerm term);

  /**
   * Remove all words from this Dictionary and leave it with zero size.
   */
  public void removeAll();

  /**
   * Get random term from Dictionary
   * @return
   */
  public ITerm getRandomTerm();

  public void save();
  
  /**
   * sprawdza, czy slownik zawiera term
   * @param term
   * @return
   */
  public boolean contains(ITerm term);
  
  /**
   * Sprawdza, czy slownik jest pusty
   * @return
   */
  public boolean isEmpty();

}
