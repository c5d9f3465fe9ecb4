package unnamed;

public interface ViewListener {
    void onEvent(int event, String value);

    void onMessage(QqFrame message);

    void onConnected();

    void onClose();
}
