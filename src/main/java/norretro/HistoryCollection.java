package norretro;

import java.util.LinkedList;

/**
 * The items added last, newest first; past the maximum size the oldest one falls off.
 */
public class HistoryCollection<T>
{

  private LinkedList<T> list = new LinkedList<T>();

  private int maxSize;

  public HistoryCollection(int maxSize)
  {
    this.maxSize = maxSize;
  }

  public void addToHistory(T item)
  {
    // Newest goes first, so get(0) is newest; a maxSize of 0 or less keeps nothing.
    list.addFirst(item);
    if (list.size() > maxSize)
      list.removeLast();
  }

  public int size()
  {
    return list.size();
  }

  public T get(int i)
  {
    return list.get(i);
  }

}
