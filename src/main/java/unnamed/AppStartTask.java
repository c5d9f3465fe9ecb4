package unnamed;

final class AppStartTask implements Runnable {
    private MainScreen app;

    AppStartTask(MainScreen app) {
        this.app = app;
    }

    public final void run() {
        app.sessionTask = new QqSession(PlatformConfig.platformId, true, app.config);

        QqSession.setSessionToken(app.storedToken);
        QqSession.setSessionToken(app.startArgs.token);

        app.timerPool = new ScrollPanel(app);
        app.chatScreen = new TabScreen(app.canvas, app);
        app.sessionState = new Network(2, Strings.getString(456), app);
        app.chatScreen.attachTab(app.sessionState, 0);
        app.chatScreen.selectTab(app.sessionState);
        app.profileStore = new ProfileStore(app);

        SocketClient.loadCounters();
        Navigator.initialize();
        app.applyTheme(MainScreen.getSelectedIndex(app));
        app.config.load();

        if (app.startArgs.hasPending()) {
            String raw = app.startArgs.takePending();
            if (raw.length() > 0) {
                MainScreen.sendLog(app, raw);
            }
            QqSession.connectTo(app.startArgs.pendingAddress());
            app.startArgs.clearPending();
        }

        app.ready = true;
        app.loadHandler();
    }
}
