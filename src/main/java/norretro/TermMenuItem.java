package norretro;

import javax.swing.JMenuItem;

/**
 * Is extension of JMenuItem allowing to click proper terms added in Options
 */
class TermMenuItem extends JMenuItem
{

  // reference to term object:
  private ITerm term;

  public TermMenuItem(String text)
  {
    super(text);
  }

  public ITerm getTerm()
  {
    return term;
  }

  public void setTerm(ITerm term)
  {
    this.term = term;
  }
}
