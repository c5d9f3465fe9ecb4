package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls the owner's expiry handler after more than 30 ticks.
 */
final class RefreshTask extends TimerTask {

    private Refresher owner;

    private int tickCount;

    RefreshTask(Refresher refresher) {
        owner = refresher;
        tickCount = 0;
    }

    public final void run() {
        synchronized (Refresher.getLock(owner)) {
            tickCount = tickCount + 1;

            if (tickCount > 30) {
                owner.onExpired();
                cancel();
            }
        }
    }
}
