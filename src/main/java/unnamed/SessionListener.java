package unnamed;

import java.util.Vector;

// What the session tells the screens: the login's steps and end, messages that came in, errors and the logout.
public interface SessionListener {
	void setStatus(short step);
	void notifyEvent(short id, long arg);
	boolean onMessageReceived(Contact peer, QueuedMessage msg);
	void onRefreshRequest();
	void showNotice(boolean urgent);
	void showMessage(Contact peer);
	void onRetry();
	void onBack();
	void onCancel();
	void onLoggedIn();
	void refreshLists();
	// noticeOnly: the text is only shown; else the session ended and the login page shows it
	void reportError(StringBuffer text, boolean noticeOnly, int reason);
	void showList(Vector updates);
	void onLogout();
	boolean onSpecialKey(int keyCode);
	void onMenuClosed();
	void onFocus();
	void onReconnected();
	void showLogin(String account, boolean keepText);
	void showOwnInfo();
	boolean onAnswer(Contact peer, QueuedMessage msg);
	void onSelect(int index);
	void onBatchSaved();
	void onRefreshTick();
}
