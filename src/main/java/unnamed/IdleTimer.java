package unnamed;

////////////////////////////////////////////////////////////////////////////
/// 空闲定时器
////////////////////////////////////////////////////////////////////////////

public final class IdleTimer {

	private MainScreen app;
	private long lastActionTime = -1L;
	private int idleThreshold = 180000;
	private static IdleTimer instance;
	private IdlePage idlePage;

	/** 检查空闲状态，超时后显示空闲页 */
	public final void poll() {
		boolean canIdle = SessionTask.isRegistered() && SessionTask.isReady() && !SessionTask.isTimed()
				&& !SessionTask.isBusy();
		canIdle = canIdle && app.canvas.isShown();
		canIdle = canIdle && (!DialogPanel.isActive() || !app.dialogs.isSingleLine()) && !app.loginPage.editing;
		canIdle = canIdle && !SessionTask.isConnected();
		if (canIdle) {
			if (lastActionTime <= 0L) {
				lastActionTime = System.currentTimeMillis();
			}
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastActionTime) > idleThreshold) {
				SessionTask.setCounting(true);
				if (idlePage == null) {
					this.idlePage = new IdlePage(app, this);
				}
				app.canvas.show(idlePage, true);
				this.idlePage.start();
				SessionTask.startHeartbeat();
				lastActionTime = now;
			}
		}
	}

	/** 记录用户操作时间 */
	public final void touch() {
		lastActionTime = System.currentTimeMillis();
	}

	/** 停止心跳并取消空闲页 */
	public final void stop() {
		lastActionTime = System.currentTimeMillis();
		if (SessionTask.isBusy()) {
			SessionTask.stopHeartbeat();
			idlePage.close();
			SessionTask.setCounting(false);
		}
	}

	public static synchronized IdleTimer getInstance(MainScreen app) {
		if (instance == null) {
			instance = new IdleTimer(app);
		}
		return instance;
	}

	private IdleTimer(MainScreen app) {
		this.app = app;
	}

}
