package unnamed;

import java.util.Vector;

/** Text run of a page (type 218) and base of the mtt text tags; PageView fills lines (char[] each) and textOrigin, where the first line starts. */
public class TextElement extends PageElement {
   public String text;
   public Vector lines;
   public Point textOrigin = new Point();
}
