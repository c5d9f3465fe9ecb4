package unnamed;

/**
 * One file of a transfer. marker: its type marker (0..3; 3 picture, 1 file, 2 custom face); direction: 0 sent, 1 received;
 * channelId = remoteId: the friend's number; ownUin: the own number; stateCode: the last state code of the transfer.
 */
public final class Attachment {
   private static int count;
   public final int id = ++count;
   public int marker, direction, position, stateCode;
   public long channelId, ownUin, peerAddr, remoteId, size, checksum, chunkCount, bytesWritten;
   public String name;
   public ByteSink buffer;
}
