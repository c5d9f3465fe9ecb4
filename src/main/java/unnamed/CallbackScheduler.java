package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class CallbackScheduler extends TimerTask {
    private int[] lock = new int[0];
    private Vector queue = new Vector();
    private Timer timer = null;

    public CallbackScheduler() {
        this.timer = new Timer();
        try {
            this.timer.schedule(this, 500, 500);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void enqueue(int width, int delay, char action, Glyph glyph) {
        synchronized (this.lock) {
            ApiClient entry = new ApiClient(delay, action, width, glyph);
            this.queue.addElement(entry);
            this.lock.notifyAll();
        }
    }

    public final void run() {
        synchronized (this.lock) {
            if (this.queue.size() <= 0) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    int i = 0;
                    while (i < this.queue.size()) {
                        ApiClient entry = (ApiClient) this.queue.elementAt(i);
                        ApiClient item = entry;
                        entry.delay--;
                        if (entry.delay == 0) {
                            try {
                                switch (item.ch) {
                                    case 1:
                                        item.glyph.handlePrimary(item.width);
                                        break;
                                    case 2:
                                        item.glyph.handleSecondary(item.width);
                                        break;
                                    case 3:
                                        item.glyph.handleTertiary(item.width);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            this.queue.removeElementAt(i);
                            i--;
                        }
                        i++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
