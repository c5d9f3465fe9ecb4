package unnamed;

/** IM 3: the receiver accepted the offered file. */
public final class FileAcceptPacket extends FileImPacket {
}
