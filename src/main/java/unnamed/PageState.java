package unnamed;

import java.util.Vector;

public final class PageState
{

  public BaseEntity root = null;
  private BaseEntity pending = null;
  public int index = -1;
  
  public Vector items = new Vector();
  public Vector nodes = new Vector();
  
  private boolean active = true;
  public boolean dirty = false;
  
  public ElementList primaryList = null;
  public ElementList secondaryList = null;
  public ElementList tertiaryList = null;
  public ElementList quaternaryList = null;

  public int depth = 0;
  
  public String title = null;
  public String url = null;
  public String sourceName = null;
  
  public byte[] rawContent = null;

  
  public PageState()
  {

  }
  
  public final boolean isActive()
  {
    return active;
  }
  
  public final void setPending(BaseEntity root)
  {
    if (root == null)
    {
      throw new NullPointerException();
    }
    pending = root;
  }
  
  public final BaseEntity getPending()
  {
    return pending;
  }
  
  public final void setRoot(BaseEntity root)
  {
    if (root == null)
    {
      throw new NullPointerException();
    }
    this.root = root;
  }
  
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
      case 6: secondaryList = list; break;
      case 7: tertiaryList = list; break;
      case 8: quaternaryList = list; break;
      case 1: primaryList = list; break;
    }
  }
  
  public final void addElement(BaseEntity e)
  {
    items.addElement(e);
  }

  public final void clear()
  {
    try
    {
      if (pending != null)
        clearRecursive(pending);
      root = null;
      
      items.removeAllElements();
      nodes.removeAllElements();
      
      clearList(primaryList);
      clearList(secondaryList);
      clearList(tertiaryList);
      clearList(quaternaryList);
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
  
  private void clearRecursive(BaseEntity n)
  {
    for(int i = 0; i < n.children.size(); ++i)
    {
      clearRecursive(n.getChild(i));
    }
    n.children.removeAllElements();
  }
}
