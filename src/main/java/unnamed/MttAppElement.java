package unnamed;

/** mttapp comment tag (308): label text, the application bit (app), its command (cmd) and parameters (value). */
public final class MttAppElement extends MttCommandElement {
    public short app = (short) 0;
    public String value;
    public String command;
}
