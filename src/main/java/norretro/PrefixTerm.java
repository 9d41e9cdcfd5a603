package norretro;

/**
 * Term of an extended grammar file, which also keeps the prefix ("category, subcategory") it
 * came from.
 */
public class PrefixTerm extends CompositeTerm
{

  private String prefix;

  /**
   * The prefix is stored as given; no check is made on it.
   */
  public PrefixTerm(String word, String[] translation, String prefix)
  {
    super(word, translation);
    this.prefix = prefix;
  }

}
