package unnamed;

/** A 101 IM with no sender and receiver in its header: a server notice about a transfer. */
public final class RequestPacket extends BasePacket {
   public short requestId;
   public String content;
}
