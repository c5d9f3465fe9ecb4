/*
 * Frame subtype carrying a single short score.
 */
package unnamed;

public class ScoreRecord extends Frame {
    public short score;
}
