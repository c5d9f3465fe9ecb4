package unnamed;

/** What NetworkSession hears of the main link: its errors (codes as ConnectionHandler's), its replies and the login. */
public interface LinkListener {
    void onEvent(int code, String message);

    void onMessage(QqFrame message);

    void onConnected();

    void onClose();
}
