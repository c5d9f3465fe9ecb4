package unnamed;

/** A position: a scroll offset, the origin of the page on screen, or where layout goes on after an element. */
public final class Point {
    public short x;
    public short y;

    public Point() {
    }

    public Point(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
