package unnamed;

/** IM 73: the sender withdrew the offered file. */
public final class FileWithdrawPacket extends FileImPacket {
}
