package unnamed;

public final class ShortPoint extends Record2 {
    public short originX;
    public short originY;
}
