package unnamed;

////////////////////////////////////////////////////////////////////////////
/// 空闲定时器
////////////////////////////////////////////////////////////////////////////

public final class IdleTimer {

	private MainScreen view;
	private long lastActionTime = -1L;
	private int idleThreshold = 180000;
	private static IdleTimer instance;
	private IdleAction idleAction;

	/** 检查空闲状态，超时后显示空闲页 */
	public final void poll() {
		boolean canIdle = QqSession.isSimpleMode() && QqSession.isReady() && !QqSession.isAwayOrInvisible()
				&& !QqSession.isIdle();
		canIdle = canIdle && view.canvas.isShown();
		canIdle = canIdle && (!ScrollPanel.isActive() || !view.timerPool.isSingleLine()) && !view.sessionState.busy;
		canIdle = canIdle && !QqSession.isLoggingOut();
		if (canIdle) {
			if (lastActionTime <= 0L) {
				lastActionTime = System.currentTimeMillis();
			}
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastActionTime) > idleThreshold) {
				QqSession.setIdle(true);
				if (idleAction == null) {
					this.idleAction = new IdleAction(view, this);
				}
				view.canvas.show(idleAction, true);
				this.idleAction.run();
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
			idleAction.cancel();
			QqSession.setIdle(false);
		}
	}

	public static synchronized IdleTimer getInstance(MainScreen view) {
		if (instance == null) {
			instance = new IdleTimer(view);
		}
		return instance;
	}

	private IdleTimer(MainScreen view) {
		this.view = view;
	}

}
