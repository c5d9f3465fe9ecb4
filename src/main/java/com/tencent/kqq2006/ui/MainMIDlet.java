/*
 * Drives the application's MIDlet lifecycle. The first startApp arms a two-minute StartupWatchdog,
 * runs AppUtils.init, cancels the timer, then builds and starts the MainScreen and flushes its
 * cache. pauseApp saves Config, and destroyApp asks the screen to exit.
 */
package com.tencent.kqq2006.ui;

import java.util.Timer;

import javax.microedition.midlet.MIDlet;

import unnamed.MainScreen;
import unnamed.AppUtils;
import unnamed.Config;

public class MainMIDlet extends MIDlet {

    private Timer timer = new Timer();

    private boolean started = true;

    private MainScreen app;

    public MainMIDlet() {
    }

    protected void startApp() {
        if (started) {

            // Watchdog that fires if initialisation takes longer than two minutes
            timer.schedule(new StartupWatchdog(this), 120000L);

            AppUtils.init();
            timer.cancel();

            app = new MainScreen(this);
            app.startup();

            MainScreen.flushCache();

            // Later startApp calls, such as the one after a pause, skip all of the setup above.
            started = false;
        }

    }

    protected void pauseApp() {
        Config.save();
    }

    protected void destroyApp(boolean unconditional) {
        if (app != null)
            app.exitApp();
    }

}
