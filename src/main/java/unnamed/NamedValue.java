/*
 * Holds a name, value and kind set only by the constructor, together with static Vector helpers.
 * The helpers keep a most-recent-first list with a size cap, and do binary search and sorted
 * insertion with either a Comparator or the elements' own Orderable order.
 */
package unnamed;

import java.util.Vector;

public class NamedValue
{

  private String name = null;
  private String value = null;
  private String kind = null;
  
  public NamedValue(String key, String val, String type)
  {
    name = key;
    value = val;
    kind = type;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final String getValue()
  {
    return value;
  }

  public final String getKind()
  {
    return kind;
  }
  
  public NamedValue()
  {
    
  }
  
  /**
   * Matches by equals and moves or inserts obj at index 0. It returns false only for null
   * arguments or when obj is already first. A new element that pushes the size past a positive
   * limit drops the last one, so limit 3 with [a,b,c] plus d gives [d,a,b]. Moving an existing
   * element keeps the size unchanged, so nothing is dropped.
   */
  public static boolean addToFront(Vector items, Object obj, int limit)
  {
    if (items == null || obj == null)
    {
      return false;
    }
    int index = indexOfElement(items, obj);
    if (index == 0)
    {
      return false;
    } else if (index > 0)
    {
      items.removeElementAt(index);
    }
    items.insertElementAt(obj, 0);
    if (limit > 0 && items.size() > limit)
    {
      items.removeElementAt(items.size()-1);
    }
    return true;
  }

  public static int indexOfElement(Vector items, Object o)
  {
    if (items == null || o == null) return -1;
    for (int i = 0; i < items.size(); ++i)
    {
      if (o.equals(items.elementAt(i)))
      {
        return i;
      }
    }
      
    return -1;
  }

  /**
   * A non-negative search result means an equal element already exists, so nothing is inserted and
   * false is returned.
   */
  public static boolean insertSorted(Vector items, Object obj, Comparator cmp)
  {
    int index = 0;
    if ((index = binarySearchWith(items, obj, cmp)) < 0)
    {
      items.insertElementAt(obj, -index - 1);
      return true;
    }
    return false;
  }

  /**
   * Requires items sorted ascending and every element to be Orderable. A miss returns -(insertion
   * point + 1): searching 5 in [2,4,8] ends with start 2 and returns -3.
   */
  public static int binarySearch(Vector items, Object obj)
  {
    int start = 0;
    int end = items.size()-1;
    while (start <= end)
    {
      int i = 0;
      i = (start + end) >> 1;
      Object item = items.elementAt(i);
      int result = ((Orderable) item).compareTo(obj);
      if (result < 0)
        start = i + 1;
      else if (result > 0)
        end = i - 1;
      else
        return i;
    }

    return -(start + 1);
  }

  public static int binarySearchWith(Vector items, Object obj, Comparator cmp)
  {
    if (cmp == null)
    {
      return binarySearch(items, obj);
    }

    int start = 0;
    int end = items.size()-1;
    while (start <= end)
    {
      int i = 0;
      i = (start + end) >> 1;
      Object item = items.elementAt(i);
      int result = cmp.compare(item, obj);
      if (result < 0)
        start = i + 1;
      else if (result > 0)
        end = i - 1;
      else
        return i;
    }

    return -(start + 1);
  }
}
