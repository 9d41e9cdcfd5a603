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

  public DictionaryCorruptedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public DictionaryCorruptedException(String message)
  {
    super(message);
  }

  public DictionaryCorruptedException(Throwable cause)
  {
    super(cause);
  }

}
