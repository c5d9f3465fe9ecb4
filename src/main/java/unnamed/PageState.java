/*
 * Holds the state of one loaded page. setDeck, setFocus and setElementList reject null, and
 * addElement appends to the selectable list. clear detaches every child link in the deck tree and
 * empties the selectable, fold and element lists in place. The ElementList objects and the deck
 * reference therefore survive as empty containers rather than nulls. focusIndex, focusSet, depth,
 * title, url and the request fields are left as they were.
 */
package unnamed;

import java.util.Vector;

/**
 * A parsed page: the deck tree, the selectable elements in layout order and the focused one, the folds, the image,
 * input, event and timer lists, the title, the address (url) and the request it came from.
 */
public final class PageState
{

  public PageElement focus = null;
  private PageElement deck = null;
  public int focusIndex = -1;
  
  public Vector selectables = new Vector();
  public Vector folds = new Vector();
  
  private boolean active = true;
  public boolean focusSet = false;
  
  public ElementList imageList = null;
  public ElementList inputList = null;
  public ElementList eventList = null;
  public ElementList timerList = null;

  public int depth = 0;
  
  public String title = null;
  public String url = null;
  public String requestUrl = null;
  
  public byte[] requestBody = null;

  
  public PageState()
  {

  }
  
  public final boolean isActive()
  {
    return active;
  }
  
  public final void setDeck(PageElement deck)
  {
    if (deck == null)
    {
      throw new NullPointerException();
    }
    this.deck = deck;
  }
  
  public final PageElement getDeck()
  {
    return deck;
  }
  
  public final void setFocus(PageElement focus)
  {
    if (focus == null)
    {
      throw new NullPointerException();
    }
    this.focus = focus;
  }
  
  /**
   * Type code 1 stores images, 6 inputs, 7 events and 8 timers. Other positive codes are ignored,
   * and zero or negative codes throw.
   */
  public final void setElementList(ElementList list, short type)
  {
    if (list == null)
    {
      throw new NullPointerException();
    }
    if (type <= 0)
    {
      throw new IllegalArgumentException();
    }
    switch(type)
    {
      case 6: inputList = list; break;
      case 7: eventList = list; break;
      case 8: timerList = list; break;
      case 1: imageList = list; break;
    }
  }
  
  public final void addElement(PageElement e)
  {
    selectables.addElement(e);
  }

  /**
   * Any exception is printed and swallowed, so a failure part-way leaves the later containers
   * uncleared.
   */
  public final void clear()
  {
    try
    {
      if (deck != null)
        clearRecursive(deck);
      focus = null;
      
      selectables.removeAllElements();
      folds.removeAllElements();
      
      clearList(imageList);
      clearList(inputList);
      clearList(eventList);
      clearList(timerList);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private static void clearList(ElementList l)
  {
    if (l != null)
    {
      l.items.removeAllElements();
    }
  }
  
  /**
   * Works depth-first, clearing children before their parent, so every node loses its child links
   * and not just the root; recursion depth equals tree depth.
   */
  private void clearRecursive(PageElement n)
  {
    for(int i = 0; i < n.children.size(); ++i)
    {
      clearRecursive(n.getChild(i));
    }
    n.children.removeAllElements();
  }
}
