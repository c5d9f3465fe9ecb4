package unnamed;

/** Control 0x50 of the agent link: opens the sending, with the sender's clock in seconds. */
public final class HeaderFrame extends ControlFrame {

    public long timestamp;
}
