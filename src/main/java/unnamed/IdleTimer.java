/*
 * Singleton that switches the app to an idle page after 180000 ms without a recorded action, as
 * long as poll finds the session eligible; touch restarts the countdown and stop leaves idle mode.
 */
package unnamed;

////////////////////////////////////////////////////////////////////////////
/// 空闲定时器
////////////////////////////////////////////////////////////////////////////

public final class IdleTimer {

	private MainScreen app;
	/**
	 * -1 means no start time yet; the first eligible poll sets it.
	 */
	private long lastActionTime = -1L;
	private int idleThreshold = 180000;
	private static IdleTimer instance;
	private IdlePage idlePage;

	/** 检查空闲状态，超时后显示空闲页 */
	public final void poll() {
		boolean canIdle = QqSession.isSimpleMode() && QqSession.isReady() && !QqSession.isAwayOrInvisible()
				&& !QqSession.isIdle();
		canIdle = canIdle && app.canvas.isShown();
		canIdle = canIdle && (!DialogPanel.isActive() || !app.dialogs.isSingleLine()) && !app.loginPage.editing;
		canIdle = canIdle && !QqSession.isLoggingOut();
		if (canIdle) {
			if (lastActionTime <= 0L) {
				lastActionTime = System.currentTimeMillis();
			}
			long now = System.currentTimeMillis();
			// Math.abs lets a clock set backwards still count. Once fired, QqSession.isIdle() is
			// true, so polls skip until stop clears it.
			if (Math.abs(now - lastActionTime) > idleThreshold) {
				QqSession.setIdle(true);
				if (idlePage == null) {
					this.idlePage = new IdlePage(app, this);
				}
				app.canvas.show(idlePage, true);
				this.idlePage.start();
				QqSession.startAutoAway();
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
		if (QqSession.isIdle()) {
			QqSession.stopAutoAway();
			// Relies on idlePage having been created when poll set the idle flag.
			idlePage.close();
			QqSession.setIdle(false);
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
