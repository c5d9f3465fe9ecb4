package unnamed;

public final class RecordHeader extends BaseRecordType {

    public long timestamp;
}
