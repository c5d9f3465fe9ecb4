package unnamed;

public final class Dimensions {
    public short width;
    public short height;

    public Dimensions() {
    }

    public Dimensions(short width, short height) {
        this.width = width;
        this.height = height;
    }
}
