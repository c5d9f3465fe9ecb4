package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Runs every 500 ms on its own Timer thread. Each entry's delay counts these ticks, so a delay of
 * 4 fires after about 2 seconds.
 */
public final class CallbackScheduler extends TimerTask {
    private int[] lock = new int[0];
    private Vector queue = new Vector();
    private Timer timer = null;

    public CallbackScheduler() {
        this.timer = new Timer();
        try {
            // First run after 500 ms, then every 500 ms. IllegalStateException comes if this task
            // or timer was already scheduled or cancelled.
            this.timer.schedule(this, 500, 500);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void enqueue(int delayMillis, int arg, char action, ScheduledCallback target) {
        synchronized (this.lock) {
            ApiClient entry = new ApiClient(arg, action, delayMillis, target);
            this.queue.addElement(entry);
            this.lock.notifyAll();
        }
    }

    public final void run() {
        synchronized (this.lock) {
            // With nothing queued, the timer thread blocks here until enqueue notifies, so no
            // ticks pass while idle.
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
                        entry.delay--;
                        if (entry.delay == 0) {
                            // A failing callback is only logged, so its entry is still removed and
                            // the rest of the queue is still served.
                            try {
                                switch (entry.action) {
                                    case 1:
                                        entry.target.handlePrimary(entry.arg);
                                        break;
                                    case 2:
                                        entry.target.handleSecondary(entry.arg);
                                        break;
                                    case 3:
                                        entry.target.handleTertiary(entry.arg);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            this.queue.removeElementAt(i);
                            // Step back so the element shifted into slot i is not skipped.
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
