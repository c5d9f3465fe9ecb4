package unnamed;

public final class RecordHeader extends ControlFrame {

    public long timestamp;
}
