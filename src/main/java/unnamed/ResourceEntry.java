package unnamed;

import java.util.Vector;

public final class ResourceEntry {
    public String name = "";
    public byte[] data = null;
    public Point dimensions = new Point();
    public int index = -1;
    public Vector children = null;

    public ResourceEntry() {
        this.name = "";
        this.data = null;
    }

    public ResourceEntry(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
