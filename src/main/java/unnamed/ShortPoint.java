/*
 * Frame subtype holding an origin as two short coordinates.
 */
package unnamed;

public final class ShortPoint extends Frame {
    public short originX;
    public short originY;
}
