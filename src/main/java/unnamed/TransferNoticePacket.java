package unnamed;

/** A 101 IM with no sender and receiver in its header: a server notice about a transfer. */
public final class TransferNoticePacket extends FileImPacket {
   public short requestId;
   public String content;
}
