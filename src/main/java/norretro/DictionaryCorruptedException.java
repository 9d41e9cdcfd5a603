package norretro;

/**
 * To jest wyjatek zdefiniwoawny dla pracy ze slownikami. Rzucany w momencie
 * gdy metoda korzystajaca ze slownika napotka nieznany ciag znakow.
 */
public class DictionaryCorruptedException extends Exception
{
  /**
   * Thrown by the term parser; the message is the bad line, prefixed with its number when known.
   */
  public DictionaryCorruptedException()
  {
    super();
  }

  public DictionaryCorruptedException(String arg0, Throwable arg1)
  {
    super(arg0, arg1);
  }

  public DictionaryCorruptedException(String arg0)
  {
    super(arg0);
  }

  public DictionaryCorruptedException(Throwable arg0)
  {
    super(arg0);
  }

}
