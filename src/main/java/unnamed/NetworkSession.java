/*
 * Keeps the server link going for a session: onMessage reacts to reply frames, tick advances
 * counters that drive heartbeats, ping follow-ups and relink retries, and reset tears session
 * state down through QqSession. A relink reconnects while keeping the session; reset either
 * returns to login when forced or shows a DisconnectNotice. connected is false only while a relink
 * is running, and tick does nothing until connect clears paused.
 */
package unnamed;

////////////////////////////////////////////////////////////////////////////
/// 网络连接端点
////////////////////////////////////////////////////////////////////////////

final class NetworkSession implements LinkListener, ReplyCallback {
	private String url = "";
	private boolean paused = true;
	private boolean waiting = true;
	private boolean idle = true;
	private int keepAliveCount = 0;
	private int timeoutCount = 0;
	private int idleCount = 0;
	private boolean suspended = false;
	private boolean pendingPing = false;
	private int pingCount = 0;
	/**
	 * Reason of the running relink; passed to reset if the relink gives up, and a value of 50
	 * triggers a command 5 request after login succeeds.
	 */
	private int pendingAction;
	private boolean connected = true;
	private boolean reconnecting = false;
	private int tickCount = 0;

	/** 处理收到的协议消息 */
	public final void onMessage(QqFrame msg) {
		// Any incoming frame clears the no-reply counter used by tick.
		timeoutCount = 0;
		switch (msg.command) {
			case 139:
				PingMessage ping = (PingMessage) msg;
				if (ping.count >= 5) {
					pingCount = 0;
					pendingPing = true;
				}
				break;
			case 80:
				LoginReply login = (LoginReply) msg;
				switch (msg.status) {
					case 0:
					case 12:
					case 14:
						// Statuses 0, 12 and 14 count as success; storing credentials and setting
						// connected ends a relink before lists are reloaded.
						QqSession.state.setCredentials(login.userId, login.sessionKey, login.token);
						connected = true;
						QqSession.roster.clear();
						QqSession.roster.requestLists();
						QqSession.roster.sendOutbox();
						QqSession.roster.setOwner(QqSession.state.getUin());
						if (pendingAction == 50) {
							QqSession.hub.schedule((byte) 5, this);
						}
						break;
				}
				break;
			case 73:
				if (!connected) {
					if (msg.status == 0) {
						QqSession.state.relogin(this);
					}
				}
				break;
			case 117:
				RedirectReply reply = (RedirectReply) msg;
				String host = ByteUtil.asString(reply.host);
				String port = ByteUtil.asString(reply.port);
				String address = "socket://" + host + ":" + port;
				// The redirect target becomes the new url and a relink with reason 3 moves the
				// session there.
				url = address;
				requestRelink(3);
				break;
			case 102:
				reset(2, false);
				break;
			case 81:
				reset(0, true);
				break;
		}
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getUrl() {
		return url;
	}

	/**
	 * Setting idle false makes tick force a reset to login six ticks later, and with suspended set
	 * that reset restores state instead of pausing the session.
	 */
	public final void setSuspended(boolean suspended) {
		this.suspended = suspended;
		QqSession.hub.attach(this);
		idle = false;
	}

	public final void tick() {
		if (!this.paused) {
			QqSession.hub.expireRequests();
			// While relinking, ticks 20 and 40 retry the connection, and tick 59 gives up, marking
			// connected and resetting with pendingAction.
			if (!connected) {
				tickCount++;
				if (tickCount % 20 == 0) {
					QqSession.hub.clear();
					QqSession.hub.setAddress(url);
					QqSession.hub.open();
					QqSession.hub.connect(QqSession.getUin(), QqSession.accountName,
							QqSession.sessionToken, this);
				} else if (tickCount >= 59) {
					connected = true;
					tickCount = 0;
					reset(pendingAction, false);
				}
			} else {
				// Until onConnected clears waiting nothing is counted; after 271 ticks without a
				// frame a relink with reason 1 starts, and with keep-alive on a heartbeat goes out
				// every 150 ticks.
				if (!waiting) {
					synchronized (this) {
						timeoutCount++;
						if (timeoutCount > 270) {
							timeoutCount = 0;
							requestRelink(1);
							return;
						}
					}
					if (QqSession.state.isKeepAlive()) {
						keepAliveCount++;
						if (keepAliveCount >= 150) {
							keepAliveCount = 0;
							QqSession.heartbeat.send();
						}
					}
				}
				if (!idle) {
					idleCount++;
					if (idleCount > 5) {
						reset(0, true);
					}
				}
				// A ping with count 5 or more makes a command 5 request go out 16 ticks later.
				if (pendingPing) {
					pingCount++;
					if (pingCount > 15) {
						QqSession.hub.schedule((byte) 5, this);
						pendingPing = false;
					}
				}
			}
		}
	}

	/**
	 * Does nothing during a relink unless forced. Otherwise clears link, state and roster data,
	 * pauses ticking and resets counters; forced resets save traffic and go back to login, others
	 * show a notice for reason.
	 */
	private void reset(int reason, boolean force) {
		if (connected || force) {
			QqSession.hub.clear();
			QqSession.state.reset();
			QqSession.state.clear();
			QqSession.state.reset();
			QqSession.state.setKeepAlive(true);
			QqSession.roster.clearGroups();
			QqSession.roster.clear();
			QqSession.hub.next();
			QqSession.heartbeat.stop();
			QqSession.roster.clearOwner();
			QqSession.state.clear();
			QqSession.roster.recountUnread();
			QqSession.hub.reset();
			QqSession.roster.clearOutbox();
			QqSession.hub.start();
			QqSession.roster.pruneRecent();
			this.pause();
			waiting = true;
			timeoutCount = 0;
			idleCount = 0;
			idle = true;
			connected = true;
			if (suspended) {
				QqSession.state.restore();
				suspended = false;
			} else {
				QqSession.pause();
			}
			if (force) {
				QqSession.state.saveTraffic();
				QqSession.state.backToLogin();
			} else {
				DisconnectNotice.show(reason);
			}
		}
	}

	public final void connect() {
		if (QqSession.hasLoggedIn()) {
			this.url = Config.currentUrl();
		} else if (url == null || url.length() == 0) {
			url = Config.defaultUrl();
		}
		reconnecting = false;
		QqSession.hub.setAddress(this.url);
		QqSession.hub.open();
		paused = false;
	}

	protected final void pause() {
		paused = true;
		QqSession.hub.clear();
	}

	@Override
	public final void onConnected() {
		waiting = false;
	}

	@Override
	public final void onEvent(int code, String msg) {
		if (QqSession.heartbeat.isActive()) {
			QqSession.heartbeat.onLinkError(code);
			return;
		}
		if (QqSession.hasLoggedIn()) {
			if (!QqSession.state.isOpen()) {
				// After login, with state not open, codes 40..42 are handled as 60.
				if (code >= 40 && code <= 42) code = 60;
			}
		}
		if (!QqSession.state.ignoresError(code)) {
			if (QqSession.state.isOpen()) {
				this.requestRelink(code);
			} else {
				reset(code, false);
			}
		}
	}

	@Override
	public final void onNoReply(short command) {
	}

	@Override
	public final void onClose() {
		timeoutCount = 0;
	}

	/** 向当前地址发送账号报告 (82) */
	public final void sendReport(String content) {
		if (QqSession.hasLoggedIn()) {
			this.url = Config.currentUrl();
		} else if (url == null || url.length() == 0) {
			url = Config.defaultUrl();
		}
		new ReportSender().send(url, content, QqSession.accountName, QqSession.hub);
	}

	/** 请求重连，或按当前状态重置连接 */
	public final void requestRelink(int reason) {
		// After setSuspended a forced reset goes to login, after markDisconnected a plain reset
		// follows, a running relink is left alone, and otherwise contacts go offline and a new
		// connection is opened to url with reason kept in pendingAction.
		if (!idle) {
			reset(reason, true);
		} else if (reconnecting) {
			reset(reason, false);
		} else if (!connected) {
		} else {
			QqSession.roster.setAllOffline();
			QqSession.roster.refreshScreens();
			pendingAction = reason;
			connected = false;
			QqSession.state.dropRequests();
			tickCount = 0;
			QqSession.hub.clear();
			QqSession.hub.setAddress(url);
			QqSession.hub.open();
			QqSession.hub.connect(QqSession.getUin(), QqSession.accountName,
					QqSession.sessionToken, this);
		}
	}

	final boolean isRelinking() {
		if (connected) return false;
		return true;
	}

	final void markDisconnected() {
		// connected lets the next reset act, and reconnecting makes requestRelink reset rather
		// than relink until connect clears it.
		connected = true;
		reconnecting = true;
	}

	final void forceDisconnect() {
		this.markDisconnected();
		this.reset(0, true);
	}
}
