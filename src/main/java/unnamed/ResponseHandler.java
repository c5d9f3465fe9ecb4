package unnamed;

public interface ResponseHandler {

    void onResult(
        byte type,
        byte status,
        String text,
        byte[] data
        );

    void onDetail(
        byte kind,
        long senderId,
        byte senderFlag,
        String senderName,
        byte state,
        byte mode,
        String content,
        long time,
        byte category,
        byte option
        );

    void onTimeout();
}
