/*
 * Runs one TCP connection to the address given by configure or setAddress, which has to be set
 * before open. open starts a reader thread; its run method connects, starts the writer thread on
 * the first success, then polls available() and passes each chunk it reads to the
 * ConnectionHandler. send only queues byte arrays on sendQueue and notifies it, and the static
 * accessors at the bottom give other classes in the package the queue, output stream, pending-send
 * counter and disconnect. Byte counts are static and shared by all clients: pending counts are
 * folded into totals and written to Prefs, received ones once more than 3000 are pending and on
 * getTotalRx, sent ones on getTotalTx or storeTxTotal.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/** A TCP link: reads in its own thread (run), writes through a WriteLoop, and keeps the traffic totals in Prefs. */
public final class SocketClient implements Runnable {

    /**
     * Prefs keys under which the received and sent totals are stored.
     */
    private static final int rxKey = Constants.RX_TOTAL_KEY;
    private static final int txKey = Constants.TX_TOTAL_KEY;
    // 0 the main link, 1 a file agent's
    public int linkType;
    private String address;//连接地址
    private SocketConnection socket = null;//socket变量
    private InputStream input = null;//输入流对象
    private OutputStream output = null;//输出流对象
    private ConnectionHandler handler;//连接句柄
    private Vector sendQueue;//发送消息库
    private Runnable writer;
    /**
     * Set by close and never cleared in this class; the reader loop stops once it is true.
     */
    private boolean closing;
    private boolean connected;//是否成功连接网络
    /**
     * Counts consecutive failures of available() and is reset by each success; availableBytes uses
     * it to decide when to give up.
     */
    private int errorCount = 0;
    private Thread thread = null;
    private Thread writerThread = null;
    private static long totalRx = 0;
    private static long totalTx = 0;
    /**
     * Bytes counted but not yet added to the totals or written to Prefs.
     */
    private static long pendingRx = 0;
    private static long pendingTx = 0;

    public SocketClient() {
        sendQueue = new Vector();
        thread = new Thread(this);
    }

    /**
     * Has to run before any total is saved; otherwise the totals start at 0 and the first save
     * overwrites the stored value with only the new count.
     */
    public static void loadCounters() {
        totalRx = Prefs.getLong(rxKey);
        totalTx = Prefs.getLong(txKey);
    }

    /**
     * If the reader thread is alive but the link is down, for example after an error, the connect
     * runs on the caller's thread; if it is alive and linked, nothing happens.
     */
    public final void open() {
        //检查是否已经链接
        if (thread.isAlive()) {
            if (!isLinked(this)) {
                connect();
            }
        } else {
            // a thread runs once: after a failed connect the next open needs a new one
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void run() {
        // connect has already reported the failure to the handler, so the thread just ends.
        if (!connect()) {

            return;
        }

        // The writer thread is created once per client, and later runs reuse it.
        if (writer == null) {
            writer = new WriteLoop(this);
            writerThread = new Thread(writer);
            writerThread.start();
        }

        String error_msg = "123";
        for (boolean error = false; !isClosing(this); ) {
            try {
                // While unlinked, the thread waits up to 10 seconds; the notifyAll in connect
                // wakes it early.
                if (!isLinked(this)) {
                    synchronized (this) {
                        wait(10000);
                    }
                }
                int available = 0;
                // Polls every 100 ms until bytes arrive or the link drops.
                while (isLinked(this)) {
                    available = availableBytes();
                    if (available == 0) {
                        Thread.sleep(100);
                    } else {
                        break;
                    }
                }

                // The link dropped while polling, so the loop goes back to check closing instead
                // of reading.
                if (!isLinked(this)) {
                    continue;
                }
                // The buffer is sized to what is available, but read may fill less of it, so the
                // handler is given count along with data.
                byte[] data = new byte[available];
                int count = input.read(data);
                pendingRx += count;
                // Prefs is written only once more than 3000 received bytes are pending. For
                // example, reads of 2000 and then 1500 bytes trigger one save of 3500.
                if (pendingRx > 3000) {
                    saveRxTotal();
                }

                if (isClosing(this)) {
                    return;
                }

                if (handler != null) {
                    handler.onData(data, count, this);
                }
            } catch (InterruptedException ignore) {
            } catch (ConnectionNotFoundException e) {
                error_msg = e.toString();
                error = true;
                e.printStackTrace();
            } catch (EOFException e) {
                error_msg = e.toString();
                error = true;
                e.printStackTrace();
            } catch (IOException e) {
                error_msg = e.toString();
                error = true;
                e.printStackTrace();
            } catch (Exception e) {
                error_msg = e.toString();
                error = true;
                e.printStackTrace();
            }
            // Any failure closes the streams and reports code 41 with the exception text. The loop
            // then idles in 10-second waits until open reconnects or close ends it.
            if (error) {
                disconnect();
                if (handler != null) {
                    handler.onError(41, error_msg, this);
                }
                error = false;
            }
        }
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Establishes a connection to the server.
     */
    private boolean connect() {
        // On success, this marks the link up and wakes both the reader waiting on this monitor and
        // any thread waiting on sendQueue. A SecurityException is reported as code 16; any other
        // failure is reported as code 40 with its message, and success stays false.
        boolean success = false;

        String exception_message = null;
        boolean exception_sec = false;
        try {
            socket = (SocketConnection) Connector.open(address);
            output = socket.openOutputStream();
            input = socket.openInputStream();
            connected = true;
            synchronized (this) {
                notifyAll();
            }
            synchronized (sendQueue) {
                sendQueue.notify();
            }
            success = true;
        } catch (SecurityException ex) {
            success = false;
            // Kept false so the code-40 report below does not also fire for this case.
            exception_sec = false;
            if (handler != null) {
                handler.onError(16, null, this);
            }
        } catch (IllegalArgumentException e) {
            exception_sec = true;
            exception_message = e.getMessage();
        } catch (IOException e) {
            exception_sec = true;
            exception_message = e.getMessage();
        } catch (Exception e) {
            exception_sec = true;
            exception_message = e.getMessage();
        }
        if (exception_sec) {
            if (handler != null) {
                handler.onError(40, exception_message, this);
            }
            success = false;
        }
        return success;
    }


    /**
     * A stream field is nulled only if its close succeeded, and the socket field is kept. The
     * queue is cleared only when closing, so messages queued before an error disconnect stay for
     * the next connection.
     */
    private void disconnect() {
        connected = false;

        if (output != null) {
            boolean error = false;
            try {
                output.close();
            } catch (Exception e) {
                error = true;
            }
            if (!error) {
                synchronized (this) {
                    output = null;
                }
            }
        }
        if (input != null) {
            boolean error = false;
            try {
                input.close();
            } catch (Exception e) {
                error = true;
            }
            if (!error) {
                synchronized (this) {
                    input = null;
                }
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }

        if (isClosing(this)) {
            synchronized (sendQueue) {
                sendQueue.removeAllElements();
                // Wakes a thread waiting on the queue so it can see it is now empty.
                sendQueue.notify();
            }
        }
    }

    public final void close() {
        closing = true;
        disconnect();
    }

    /**
     * Returns the number of bytes remaining to be read from the stream.
     */
    private int availableBytes() throws IOException {
        // Returns 0 while there is no input stream. On the 21st consecutive failure of available()
        // it throws IOException, which run treats as a link error.
        int count = 0;
        try {
            if (input != null) {
                count = input.available();
                errorCount = 0;
            }
        } catch (Throwable e) {
            ++errorCount;
            e.printStackTrace();
        } finally {
            if (errorCount > 20) {
                errorCount = 0;
                throw new IOException();
            }
        }
        return count;
    }

    public final void send(byte[] bytes) {
        // Null arrays and arrays longer than 65533 bytes are dropped without any report. Others
        // are queued even while disconnected.
        if (bytes == null) {
            return;
        }
        if (bytes.length > 65533) {
            return;
        }
        synchronized (sendQueue) {
            sendQueue.addElement(bytes);
            sendQueue.notify();
        }
    }

    public final void configure(String addressIn, int linkTypeIn, int timeout,
                                ConnectionHandler out) {
        // Only stores the address, link type and handler; nothing connects until open is called.
        try {
            address = addressIn;
            linkType = linkTypeIn;
            handler = out;
        } catch (IllegalArgumentException ex) {
        }
    }

    public final void setAddress(String addressIn) {
        address = addressIn;
    }

    public final void reset() {
        // The handler is cleared first, so a reader still running makes no further onData or
        // onError calls; queued messages are dropped before closing.
        handler = null;
        sendQueue.removeAllElements();
        close();
    }

    private static void saveRxTotal() {
        totalRx += pendingRx;
        pendingRx = 0;
        Prefs.setLong(rxKey, totalRx);
    }

    private static void saveTxTotal() {
        totalTx += pendingTx;
        pendingTx = 0;
        Prefs.setLong(txKey, totalTx);
    }

    /**
     * Pending bytes are folded in first, so the result includes counts not yet saved, and Prefs is
     * written on every call.
     */
    public static long getTotalRx() {
        saveRxTotal();
        return totalRx;
    }

    public static long getTotalTx() {
        saveTxTotal();
        return totalTx;
    }

    /**
     * These static accessors give other classes in the package the client's private state and its
     * disconnect.
     */
    static boolean isClosing(SocketClient client) {
        return client.closing;
    }

    static boolean isLinked(SocketClient client) {
        return client.connected;
    }

    static Vector getSendQueue(SocketClient client) {
        return client.sendQueue;
    }

    static OutputStream getOutput(SocketClient client) {
        return client.output;
    }

    static long getPendingTx() {
        return pendingTx;
    }

    static void setPendingTx(long value) {
        pendingTx = value;
    }

    static void storeTxTotal() {
        saveTxTotal();
    }

    static void closeConnection(SocketClient client) {
        client.disconnect();
    }

    static ConnectionHandler getHandler(SocketClient client) {
        return client.handler;
    }
}
