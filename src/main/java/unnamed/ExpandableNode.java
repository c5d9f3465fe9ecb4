package unnamed;

import javax.microedition.lcdui.Image;

public final class ExpandableNode extends BaseEntity
{

  public boolean expanded = false;
  public boolean selected = false;

  public static Image plusIcon = null;
  public static Image minusIcon = null;
  
  public int level = 0;
  
  public Node leftChild = null;
  public Node rightChild = null;
  
  static
  {
    try
    {
      plusIcon = Image.createImage("/plus.png");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      plusIcon = null;
    }
    try
    {
      minusIcon = Image.createImage("/minus.png");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      minusIcon = null;
    }
  }
}
