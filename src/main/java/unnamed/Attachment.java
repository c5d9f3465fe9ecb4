package unnamed;

/**
 * One file of a transfer. state: its type marker (0..3; 3 picture, 1 file, 2 custom face); kind: 0 sent, 1 received;
 * channelId = remoteId: the friend's number; fileId: the own number; progress: the last state code of the transfer.
 */
public final class Attachment {
   private static int count;
   public final int id = ++count;
   public int state, kind, position, progress;
   public long channelId, fileId, peerAddr, remoteId, capacity, checksum, chunkCount, bytesWritten;
   public String name;
   public ByteSink buffer;
}
