package unnamed;

public interface ViewListener {
    void onEvent(int event, String value);

    void onMessage(Message3 message);

    void onConnected();

    void onClose();
}
