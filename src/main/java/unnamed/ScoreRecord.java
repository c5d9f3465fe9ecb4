package unnamed;

public class ScoreRecord extends Record2 {
    public short score;
}
