package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem2 extends BaseEntity {
    public String src;
    public String altText;
    public Image image;
    public Image scaledImage;
    public int imageWidth;
    public int imageHeight;
    public int position;
    public boolean failed = false;
}
