package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem2 extends BaseEntity {
    public String title;
    public String subtitle;
    public Image icon;
    public Image selectedIcon;
    public int width;
    public int height;
    public int position;
    public boolean enabled = false;
}
