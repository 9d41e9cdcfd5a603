/*
 * Named list of terms belonging to a parent category, whose name may be null.
 */
package norretro;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Subcategory
{
  private String parentName;

  private String name;

  private List<ITerm> list = new ArrayList<ITerm>();

  public Subcategory(String parentName, String name)
  {
    this.parentName = parentName;
    this.name = name;
  }

  /**
   * Uniform pick; the list must be non-empty, as nextInt(0) throws IllegalArgumentException.
   */
  public ITerm getRandomTerm()
  {
    Random r = new Random();
    return list.get(r.nextInt(list.size()));
  }

  public void add(ITerm term)
  {
    list.add(term);
  }

  /**
   * The index must be within 0 to size()-1.
   */
  public ITerm getTerm(int i)
  {
    return list.get(i);
  }

  public int size()
  {
    return list.size();
  }

  public String getName()
  {
    return name;
  }
  
  public String getParentName()
  {
    return parentName;
  }
}
