package unnamed;

// Hears the verify code the server asks for (119), a notice's details, and a login request that got no reply.
public interface ResponseHandler {

    void onVerifyCode(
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

    /**
     * Takes no arguments, so the handler cannot tell which request went unanswered.
     */
    void onTimeout();
}
