package unnamed;

import javax.microedition.lcdui.Image;

/** WML img (206): source, alt text, the loaded image and its size as laid out. */
public final class ImageElement extends PageElement {
    public String src;
    public String altText;
    public Image image;
    public Image scaledImage;
    public int imageWidth;
    public int imageHeight;
    public int position;
    public boolean failed = false;
}
