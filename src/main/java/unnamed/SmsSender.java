package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    private String address = "1700";
    private String message = "";
    private String destination = "sms://1700";
    private SmsResultListener listener = null;
    private int requestId;

    public SmsSender(SmsResultListener listener) {
        this.listener = listener;
    }

    /**
     * Reports 2 to the listener once the send completes and 1 on any exception, passing the
     * request id either way. The connection is closed in every case, and errors from close are
     * ignored.
     */
    public final void run() {
        MessageConnection conn = null;
        try {
            destination = (new StringBuffer()).append("sms://").append(address).toString();
            conn = (MessageConnection) Connector.open(destination);
            TextMessage txtmsg = (TextMessage) conn.newMessage("text");

            txtmsg.setPayloadText(message);

            if (destination != null) {
                txtmsg.setAddress(destination);
            }
            conn.send(txtmsg);
            if (listener != null) {
                listener.report(2, requestId);
            }
        } catch (Exception exception) {
            if (listener != null) {
                listener.report(1, requestId);
            }
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception exception1) {
                }
            }
        }
    }

    /**
     * Accepts an address of at most 20 characters, each a digit by Character.isDigit; an empty
     * address also passes. Anything else returns false without starting a thread. A true result
     * means only that the worker started; the outcome arrives later through the listener.
     */
    public final boolean send(String address, String message, int requestId) {
        if (address.length() <= 20) {
            char[] digits = address.toCharArray();
            boolean isDigit = true;
            for (int i = 0; i < digits.length; i++) {
                if (!Character.isDigit(digits[i])) {
                    isDigit = false;
                    break;
                }
            }
            if (!isDigit) {
                return false;
            }
            // each send has its own worker, so a next send changes none of its fields
            SmsSender job = new SmsSender(listener);
            job.address = address;
            job.message = message;
            job.requestId = requestId;
            (new Thread(job)).start();
            return true;
        } else {
            return false;
        }
    }
}
