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
	private int pendingAction;
	private boolean connected = true;
	private boolean reconnecting = false;
	private int tickCount = 0;

	/** 处理收到的协议消息 */
	public final void onMessage(QqFrame msg) {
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
						SessionTask.flags.setCredentials(login.userId, login.sessionKey, login.token);
						connected = true;
						SessionTask.records.clear();
						SessionTask.records.reload();
						SessionTask.entries.flush();
						SessionTask.journal.load(SessionTask.settings.getUin());
						if (pendingAction == 50) {
							SessionTask.dispatcher.schedule((byte) 5, this);
						}
						break;
				}
				break;
			case 73:
				if (!connected) {
					if (msg.status == 0) {
						SessionTask.flags.relogin(this);
					}
				}
				break;
			case 117:
				RedirectReply reply = (RedirectReply) msg;
				String host = ByteUtil.asString(reply.host);
				String port = ByteUtil.asString(reply.port);
				String address = "socket://" + host + ":" + port;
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

	public final void setSuspended(boolean suspended) {
		this.suspended = suspended;
		SessionTask.dispatcher.attach(this);
		idle = false;
	}

	public final void tick() {
		if (!this.paused) {
			SessionTask.dispatcher.expireRequests();
			if (!connected) {
				tickCount++;
				if (tickCount % 20 == 0) {
					SessionTask.dispatcher.clear();
					SessionTask.dispatcher.setAddress(url);
					SessionTask.dispatcher.open();
					SessionTask.dispatcher.connect(SessionTask.getTimestamp(), SessionTask.accountName,
							SessionTask.sessionToken, this);
				} else if (tickCount >= 59) {
					connected = true;
					tickCount = 0;
					reset(pendingAction, false);
				}
			} else {
				if (!waiting) {
					synchronized (this) {
						timeoutCount++;
						if (timeoutCount > 270) {
							timeoutCount = 0;
							requestRelink(1);
							return;
						}
					}
					if (SessionTask.counters.isKeepAlive()) {
						keepAliveCount++;
						if (keepAliveCount >= 150) {
							keepAliveCount = 0;
							SessionTask.heartbeat.reset();
						}
					}
				}
				if (!idle) {
					idleCount++;
					if (idleCount > 5) {
						reset(0, true);
					}
				}
				if (pendingPing) {
					pingCount++;
					if (pingCount > 15) {
						SessionTask.dispatcher.schedule((byte) 5, this);
						pendingPing = false;
					}
				}
			}
		}
	}

	private void reset(int reason, boolean force) {
		if (connected || force) {
			SessionTask.dispatcher.clear();
			SessionTask.settings.reset();
			SessionTask.settings.clear();
			SessionTask.flags.reset();
			SessionTask.settings.setKeepAlive(true);
			SessionTask.records.release();
			SessionTask.registry.clear();
			SessionTask.sequencer.next();
			SessionTask.heartbeat.stop();
			SessionTask.journal.close();
			SessionTask.flags.clear();
			SessionTask.records.rebuild();
			SessionTask.sequencer.reset();
			SessionTask.entries.discardAll();
			SessionTask.transfers.start();
			SessionTask.journal.sync();
			this.pause();
			waiting = true;
			timeoutCount = 0;
			idleCount = 0;
			idle = true;
			connected = true;
			if (suspended) {
				SessionTask.flags.restore();
				suspended = false;
			} else {
				SessionTask.pause();
			}
			if (force) {
				SessionTask.ledger.saveTraffic();
				SessionTask.settings.backToLogin();
			} else {
				DisconnectNotice.show(reason);
			}
		}
	}

	public final void connect() {
		if (SessionTask.isFinished()) {
			this.url = Config.currentUrl();
		} else if (url == null || url.length() == 0) {
			url = Config.defaultUrl();
		}
		reconnecting = false;
		SessionTask.dispatcher.setAddress(this.url);
		SessionTask.dispatcher.open();
		paused = false;
	}

	protected final void pause() {
		paused = true;
		SessionTask.dispatcher.clear();
	}

	@Override
	public final void onConnected() {
		waiting = false;
	}

	@Override
	public final void onEvent(int code, String msg) {
		if (SessionTask.heartbeat.isActive()) {
			SessionTask.heartbeat.handle(code);
			return;
		}
		if (SessionTask.isFinished()) {
			if (!SessionTask.flags.isOpen()) {
				if (code >= 40 && code <= 42) code = 60;
			}
		}
		if (!SessionTask.flags.ignoresError(code)) {
			if (SessionTask.flags.isOpen()) {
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
		if (SessionTask.isFinished()) {
			this.url = Config.currentUrl();
		} else if (url == null || url.length() == 0) {
			url = Config.defaultUrl();
		}
		new ReportSender().send(url, content, SessionTask.accountName, SessionTask.dispatcher);
	}

	/** 请求重连，或按当前状态重置连接 */
	public final void requestRelink(int reason) {
		if (!idle) {
			reset(reason, true);
		} else if (reconnecting) {
			reset(reason, false);
		} else if (!connected) {
		} else {
			SessionTask.records.lock();
			SessionTask.records.unlock();
			pendingAction = reason;
			connected = false;
			SessionTask.ledger.dropRequests();
			tickCount = 0;
			SessionTask.dispatcher.clear();
			SessionTask.dispatcher.setAddress(url);
			SessionTask.dispatcher.open();
			SessionTask.dispatcher.connect(SessionTask.getTimestamp(), SessionTask.accountName,
					SessionTask.sessionToken, this);
		}
	}

	final boolean isRelinking() {
		if (connected) return false;
		return true;
	}

	final void markDisconnected() {
		connected = true;
		reconnecting = true;
	}

	final void forceDisconnect() {
		this.markDisconnected();
		this.reset(0, true);
	}
}
