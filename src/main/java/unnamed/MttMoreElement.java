package unnamed;

import javax.microedition.lcdui.Image;

/** mttmore comment tag (301): a fold that shows or hides its children; bounds of its +/- row and of the whole when expanded. */
public final class MttMoreElement extends PageElement
{

  public boolean expanded = false;
  public boolean layoutExpanded = false;

  public static Image plusIcon = null;
  public static Image minusIcon = null;
  
  public int foldedHeight = 0;
  
  public LayoutBox expandedBounds = null;
  public LayoutBox headerBounds = null;
  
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
