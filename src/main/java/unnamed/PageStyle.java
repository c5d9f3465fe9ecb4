package unnamed;

/** Page style the browser hands to each engine: font size, colours, images on; styleChanged asks for a new layout. */
public final class PageStyle {
   public boolean styleChanged;
   public int fontSize;
   public boolean imagesEnabled;
   public int backgroundColor;
   public int textColor;
   public int linkColor;
   public int focusLinkColor;
   public int selectionColor;
   public int selectedTextColor;
   public int borderColor;
   public int titleColor;
}
