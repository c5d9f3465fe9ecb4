package unnamed;

/** IM 75: a file agent to use (IP stored byte-reversed, port, session, key). */
public final class FileAgentPacket extends FileImPacket {
   public long fileOffset, fileSize;
   public short flagByte;
   public byte[] checksum;
}
