/*
 * Contract for a word with its translations: answer checking, display string and merging.
 */
package norretro;

public interface ITerm
{
  public boolean checkTranslation(String answer);

  
  public String[] getTranslation();
  
  
  public String getTranslationAsOneString();
  
  
  public String getWord();
  
  
  public ITerm join(ITerm term);

}
