/*
 * As a Runnable, builds the app's runtime parts in order: the session, dialogs, the tab screen
 * with the login page attached and selected, and forms. It then loads counters, bookmarks, the
 * theme and the config.
 */
package unnamed;

final class AppStartTask implements Runnable {
    private MainScreen app;

    AppStartTask(MainScreen app) {
        this.app = app;
    }

    public final void run() {
        app.session = new QqSession(PlatformConfig.platformId, true, app.config);

        QqSession.setSessionToken(app.storedToken);
        // The start-argument token is applied after the stored one.
        QqSession.setSessionToken(app.startArgs.token);

        app.dialogs = new DialogPanel(app);
        app.tabScreen = new TabScreen(app.canvas, app);
        app.loginPage = new LoginPage(2, Strings.getString(456), app);
        app.tabScreen.attachTab(app.loginPage, 0);
        app.tabScreen.selectTab(app.loginPage);
        app.forms = new FormLauncher(app);

        SocketClient.loadCounters();
        Bookmarks.load();
        app.applyTheme(MainScreen.getThemeIndex(app));
        app.config.load();

        // A pending start request logs its text only when that text is non-empty, then connects to
        // the pending address and is cleared.
        if (app.startArgs.hasPending()) {
            String raw = app.startArgs.takePending();
            if (raw.length() > 0) {
                MainScreen.sendLog(app, raw);
            }
            QqSession.connectTo(app.startArgs.pendingAddress());
            app.startArgs.clearPending();
        }

        // The ready flag is set only after every step above, just before loadHandler runs.
        app.ready = true;
        app.loadHandler();
    }
}
