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
		boolean canIdle = SessionTask.isRegistered() && SessionTask.isReady() && !SessionTask.isTimed()
				&& !SessionTask.isBusy();
		canIdle = canIdle && view.canvas.isShown();
		canIdle = canIdle && (!DialogPanel.isActive() || !view.dialogs.isSingleLine()) && !view.loginPage.editing;
		canIdle = canIdle && !SessionTask.isConnected();
		if (canIdle) {
			if (lastActionTime <= 0L) {
				lastActionTime = System.currentTimeMillis();
			}
			long now = System.currentTimeMillis();
			if (Math.abs(now - lastActionTime) > idleThreshold) {
				SessionTask.setCounting(true);
				if (idleAction == null) {
					this.idleAction = new IdleAction(view, this);
				}
				view.canvas.show(idleAction, true);
				this.idleAction.run();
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
			idleAction.cancel();
			SessionTask.setCounting(false);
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
