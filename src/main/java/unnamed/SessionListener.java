package unnamed;

import java.util.Vector;

public interface SessionListener {
	void setStatus(short flags);
	void notifyEvent(short id, long arg);
	boolean onSend(Contact peer, QueuedMessage msg);
	void onRefreshRequest();
	void showNotice(boolean urgent);
	void showMessage(Contact peer);
	void onRetry();
	void onBack();
	void onCancel();
	void confirmSwitch();
	void refreshLists();
	void restoreScene(StringBuffer venueName, boolean checkinEnabled, int venueType);
	void showList(Vector updates);
	void resumeScene();
	boolean onSpecialKey(int keyCode);
	void onMenuClosed();
	void onFocus();
	void reloadPlayers();
	void openScene(String sessionToken, boolean restore);
	void showStatus();
	boolean onAnswer(Contact peer, QueuedMessage msg);
	void onSelect(int index);
	void onSuspend();
	void onRefreshTick();
}
