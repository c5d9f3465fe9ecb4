package unnamed;

/** IM 5: the receiver refused the offered file, or ended the transfer. */
public final class FileRefusePacket extends FileImPacket {
}
