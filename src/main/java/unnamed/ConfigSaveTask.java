package unnamed;

import java.util.TimerTask;

/**
 * Timer task that calls the owner's expiry handler after more than 30 ticks.
 */
final class ConfigSaveTask extends TimerTask {

    private ConfigSaver owner;

    private int tickCount;

    ConfigSaveTask(ConfigSaver saver) {
        owner = saver;
        tickCount = 0;
    }

    public final void run() {
        synchronized (ConfigSaver.getLock(owner)) {
            tickCount = tickCount + 1;

            if (tickCount > 30) {
                owner.onExpired();
                cancel();
            }
        }
    }
}
