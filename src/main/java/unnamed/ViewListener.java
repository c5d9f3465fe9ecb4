package unnamed;

public interface ViewListener {
    void onEvent(int event, String value);

    void onPacket(Message3 message);

    void onClose();
}
