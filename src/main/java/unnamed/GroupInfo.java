package unnamed;

/** Group message (type 0x2b) of a Packet2. */
public final class GroupInfo {
   public long selfId, peerId, timeA;
   public short nameLen2;
   public String name2;
   public byte mode;
}
