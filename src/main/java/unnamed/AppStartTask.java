package unnamed;

final class AppStartTask implements Runnable {
    private MainScreen app;

    AppStartTask(MainScreen app) {
        this.app = app;
    }

    public final void run() {
        app.session = new SessionTask(PlatformConfig.platformId, true, app.storage);

        SessionTask.setSessionToken(app.storedToken);
        SessionTask.setSessionToken(app.startArgs.token);

        app.chatScreen = new ChatScreen(app.canvasHost, app);
        app.sessionState = new Network(2, Strings.getString(456), app);
        app.chatScreen.setNetwork(app.sessionState);
        app.chatScreen.onAdded(app.sessionState);
        app.timerPool = new ScrollPanel(app);
        app.router = new ProfileStore(app);

        SocketClient.loadCounters();
        Navigator.initialize();
        app.applyTheme(MainScreen.resolveTheme(app));
        app.storage.load();

        if (app.startArgs.hasPending()) {
            String raw = app.startArgs.takePending();
            if (raw.length() > 0) {
                MainScreen.handleLaunch(app, raw);
            }
            SessionTask.connectTo(app.startArgs.pendingAddress());
            app.startArgs.clearPending();
        }

        app.started = true;
        app.loadHandler();
    }
}
