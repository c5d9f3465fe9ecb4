package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends Navigation implements ResponseHandler, ChatCallbacks, ItemCallback, Callback, 
																	 EventListener {
	static {
		TextRenderer.font.stringWidth("00:00");
	}
	private static final int charWidth = TextRenderer.font.stringWidth("啊啊啊啊");
	private static int slotWidth = (27 + charWidth) / 2 << 1;
	private static int labelWidth = slotWidth - 9 - 18;
	public static final int typeOne = ScrollPanel.nextId();
	public static final int typeTwo = ScrollPanel.nextId();
	public static final int typeThree = ScrollPanel.nextId();
	public static final int typeFour = ScrollPanel.nextId();
	public static final int typeFive = ScrollPanel.nextId();
	public static final int typeSix = ScrollPanel.nextId();
	private static final String title = Strings.getString(446);
	private static int[] gradientRow = null;
	private int scrollOffset = 0;
	private MainScreen game;
	private int textHeight = TextRenderer.font.getHeight();
	private int viewWidth;
	private int viewHeight;
	private MessageListScreen listPanel;
	private Group menu;
	private Menu menuBar;
	public boolean inputLocked = false;
	public boolean pendingClose = false;
	private byte faceType = 0;
	private Image faceImage = null;
	private Image faceImageAlt = null;
	private String playerName = null;
	private Menu overlay = null;
	
	public ChatScreen(Canvas2 host, MainScreen main) {
		super(host);
		TextRenderer.font.getHeight();
		game = main;
		setVisible(true);
		resetLayout();
	}
	
	public final void resetLayout() {
		viewWidth = Layout.width;
		viewHeight = Layout.height - 51 - 24;
	}
	
	public final void setFace(byte type, byte[] data, String name) {
		if(data != null && data.length > 4) try {
			byte[] copy = new byte[data.length];
			System.arraycopy(data, 0, copy, 0, copy.length);
			faceImage = Image.createImage(copy, 0, copy.length);
			GeneralUtils.convertPngToGray(copy);
			faceImageAlt = Image.createImage(copy, 0, copy.length);
		} catch (Exception err) {
			err.printStackTrace();
			faceImage = null;
			faceImageAlt = null;
		} else {
			faceImage = null;
			faceImageAlt = null;
		}
		faceType = type;
		playerName = name;
	}
	
	public final void setActive(boolean follow) {
		super.setActive(follow);
	}
	
	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		getCurrentTab().refresh();
	}
	
	protected final void paint(Graphics gfx) {
		if(game.timerPool != null && ScrollPanel.isActive() && !game.timerPool.isSingleLine()) {
			game.timerPool.paint(Layout.y + Layout.height - 24, gfx);
			game.paintSoftKeys(false, game.timerPool.getHeader(), game.timerPool.getFooter(), gfx);
		} else {
			Tab page = getCurrentTab();
			if(page != null) {
				gfx.translate(Layout.x, 51);
				gfx.setClip(0, 0, viewWidth, viewHeight);
				page.paint(gfx);
				gfx.translate(-Layout.x, -51);
				gfx.setClip(Layout.x, Layout.y, Layout.width, Layout.height);
				if(page.isDirty() && page.isModal() || !page.isModal()) {
					Graphics g = gfx;
					ChatScreen host = this;
					g.setColor(MainScreen.theme.headerColor);
					g.fillRect(0, 0, unnamed.Layout.width, 48);
					Drawing.drawFrame(0, 1, unnamed.Layout.width, 13, MainScreen.theme.headerGradientTop, 
										 MainScreen.theme.headerGradientBottom, 1, false, g);
					g.setColor(MainScreen.theme.bodyColor);
					g.fillRect(0, 13, unnamed.Layout.width, 35);
					g.setColor(MainScreen.theme.separatorColor);
					g.drawRect(3, 3, 41, 41);
					short code = host.game.sessionTask.getStatus();
					if(host.faceImage == null) {
						Graphics gfx2 = g;
						int sz = 20;
						int faceX = 4;
						int faceY = 4;
						gfx2.drawImage(ImageCache.loadImage("/unknowface.png"), 4, 4, 20);
					} else if(code == 20) {
						g.drawImage(host.faceImageAlt, 4, 4, 20);
					} else {
						g.drawImage(host.faceImage, 4, 4, 20);
					}
					if(code == 30) {
						GeneralUtils.drawAligned(ImageCache.loadImage("/sysico.png"), 28, 28, 112, 0, 16, 16, 20, g);
					} else if(code == 40) {
						GeneralUtils.drawAligned(ImageCache.loadImage("/sysico.png"), 28, 28, 96, 0, 16, 16, 20, g);
					}
					g.setColor(MainScreen.theme.lineColor);
					g.drawLine(50, 36, 50, 36);
					g.drawLine(51, 35, 51, 37);
					g.drawLine(52, 34, 52, 38);
					int xPos = unnamed.Layout.width - 2 - 1;
					g.drawLine(xPos, 36, xPos, 36);
					g.drawLine(xPos - 1, 35, xPos - 1, 37);
					g.drawLine(xPos - 2, 34, xPos - 2, 38);
					int batteryX = unnamed.Layout.width - 16 - 2;
					if(PlatformConfig.getPlatformType() == 2) {
						batteryX -= 24;
					}
					host.game.drawSoundStatus(batteryX, 4, 20, g);
					g.setColor(MainScreen.theme.textColor);
					g.setFont(TextRenderer.font);
					String name;
					TextRenderer.drawText(name = MainScreen.formatTime(System.currentTimeMillis()), 
										  batteryX - 6, (24 - host.textHeight) / 2, 24, g);
					if(SessionTask.isReady()) {
						name = SessionTask.getDeviceId();
					} else {
						name = host.playerName;
					}
					if(name != null && name.length() > 0) {
						TextRenderer.drawText(name, 50, (24 - host.textHeight) / 2, 20, g);
					}
					g.setColor(MainScreen.theme.accentColor);
					g.fillRect(0, 48, unnamed.Layout.width, 3);
					// tab strip: at most five entries, the selected one is drawn wider with its label
					int slotX = 55;
					int areaW = unnamed.Layout.width - 55 - 4 - 3 - 1;
					int count = host.itemCount();
					int visCount = Math.min(count, 5);
					int spacing = visCount > 1 ? (areaW - slotWidth - (visCount - 1) * 18) / (visCount - 1) : 0;
					for(int slot = host.scrollOffset; slot < visCount + host.scrollOffset; slot++) {
						int idx = slot % count;
						Tab pg = host.itemAt(idx);
						if(pg != null) {
							if(idx == host.selectedIndex()) {
								Drawing.drawFrame(slotX, 25, slotWidth, 23, MainScreen.theme.selectedTop, 
													 MainScreen.theme.selectedBottom, 1, false, g);
								if(gradientRow != null) {
									g.drawRGB(gradientRow, 0, slotWidth - 2, slotX + 1, 24, slotWidth - 2, 1, false);
								}
								AvatarRenderer.draw(pg.avatar, false, slotX + 3, 27, 20, g);
								int cx = g.getClipX();
								int cy = g.getClipY();
								int cw = g.getClipWidth();
								int ch = g.getClipHeight();
								int nameX = slotX + 6 + 18;
								int nameW = labelWidth;
								g.setClip(nameX, 0, nameW, 48);
								g.setColor(MainScreen.theme.titleColor);
								TextRenderer.drawText(pg.getName(), nameW / 2 + nameX, 
													  (24 - host.textHeight) / 2 + 24, 17, g);
								g.setClip(cx, cy, cw, ch);
								slotX += spacing + slotWidth;
							} else {
								AvatarRenderer.draw(pg.avatar, MainScreen.theme.itemColor, slotX, 27, 20, g);
								slotX += spacing + 18;
							}
						}
					}
				}
				if(page.isModal() && page.isDirty()) {
					Rect boundsRect = null;
					if(page.getModalBounds() != null) {
						boundsRect = new Rect(page.getModalBounds());
					}
					if(boundsRect == null) {
						Drawing.fillArea(gfx, 0, 0, Layout.width, Layout.height - 24);
					} else {
						boundsRect.y += 51;
						Drawing.fillArea(gfx, 0, 0, Layout.width, boundsRect.y);
						Drawing.fillArea(gfx, 0, boundsRect.y, boundsRect.x, boundsRect.height);
						Drawing.fillArea(gfx, boundsRect.x + boundsRect.width, boundsRect.y, 
										 Layout.width - boundsRect.x - boundsRect.width, boundsRect.height);
						Drawing.fillArea(gfx, 0, boundsRect.y + boundsRect.height, Layout.width, 
										 Layout.height - 24 - boundsRect.y - boundsRect.height);
					}
					page.setDirty(false);
				}
				if(overlay != null && overlay.isVisible()) {
					overlay.paint(gfx);
				}
				game.drawBottomBar(page.getLeftLabel(), page.getRightLabel(), gfx);
			}
		}
	}
	
	public static void buildGradient(int l, int r, int top) {
		int sz = slotWidth - 2;
		gradientRow = new int[sz];
		for(int i = 0; i < sz / 2; i++) {
			gradientRow[i] = Drawing.mix(l, r, i, sz / 2);
			gradientRow[sz - 1 - i] = Drawing.mix(top, r, i, sz / 2);
		}
	}
	
	public final void openChat(Group arg3) {
		menuBar = new Menu(game.canvas);
		menuBar.add(new MenuItem4(Strings.getString(92), 301, this, 0));
		menuBar.add(new MenuItem4(Strings.getString(46), 53, this, 0));
		menu = arg3;
		listPanel = new MessageListScreen(game, Strings.getString(171), menuBar, new Vector());
		listPanel.confirmDelete(true);
		game.canvas.show(listPanel, true);
		SessionTask.removeEntry(arg3);
	}
	
	protected final void keyPressed(int key) {
		int act = display.getGameAction(key);
		if(inputLocked) {
			return;
		}
		if(ScrollPanel.isActive()) {
			game.timerPool.onKey(key);
			return;
		}
		Tab page = getCurrentTab();
		if(key == 48 && (page == null || !page.isEditing())) {
			game.applyTheme(game.getTheme() + 1);
			game.handleKey(key, false);
			return;
		}
		if(act == 2) {
			if(page != null && page.isEditing()) {
				page.keyPressed(key);
				return;
			}
			selectPrevious();
			return;
		}
		if(act == 5) {
			if(page != null && page.isEditing()) {
				page.keyPressed(key);
				return;
			}
			selectNext();
			return;
		}
		if(page != null) {
			page.keyPressed(key);
		}
	}
	
	protected final void keyReleased(int key) {
		if(inputLocked) {
			return;
		}
		Tab page = getCurrentTab();
		if(page != null) {
			page.keyReleased(key);
		}
	}
	
	public final int getHeight() {
		return viewHeight;
	}
	
	public final int getWidth() {
		return viewWidth;
	}
	
	public final void onBack() {
		game.navigator.keyPressed(-6);
	}
	
	public final void showMessage(Contact arg1) {
		game.playMusic(2);
		game.vibrate2(500);
		game.showMessage(arg1.getName() + Strings.getFormattedString(176, new String[] {
			String.valueOf(arg1.getCount())
		}), 3000L);
	}
	
	public final void restoreScene(StringBuffer arg1, boolean arg2, int arg3) {
		if(!arg2) {
			removeTab(game.navigator);
			removeTab(game.homeTab);
			removeTab(game.settingsTab);
			game.navigator.clear();
			game.homeTab.clear();
			game.settingsTab.clear();
			inputLocked = false;
			pendingClose = false;
			game.sessionState.dirty = false;
			attachTab(game.sessionState, game.getHandler().getTabIndex());
			selectTab(game.sessionState);
			MainScreen.flushCache();
			if(game.audioPlayer != null) {
				game.audioPlayer.reset();
			}
			game.sessions.reset();
			game.paused = false;
			game.getIdleTimer().stop();
			if(overlay != null) {
				overlay.setVisible(false);
			}
			game.getHandler().release();
			game.stopTasks();
			game.sessionState.setText(arg1.toString(), arg3);
			game.canvas.show(this, true);
		} else {
			game.showMessage(arg1.toString(), 3000L);
		}
	}
	
	public final void onRetry() {
		game.navigator.keyPressed(-4);
	}
	
	public final void onCancel() {
		game.navigator.keyPressed(-5);
	}
	
	public final void refreshLists() {
		game.homeTab.invalidate();
		game.navigator.invalidate();
	}
	
	public final void confirmSwitch() {
		if(game.sessionState.dirty) {
			game.paused = true;
			game.homeTab.invalidate();
			game.navigator.invalidate();
			game.settingsTab.invalidate();
			removeTab(game.sessionState);
			game.sessionState.dirty = false;
			game.files = new TransferManager();
			game.files.start(SessionTask.dispatcher, game.chatStates);
			SessionTask.dispatcher.handler = game.files;
			game.files.startTicking();
			attachTab(game.navigator, game.getHandler().getTabIndex());
			attachTab(game.homeTab, game.getHandler().getTabIndex() + 1);
			attachTab(game.settingsTab, game.getHandler().getTabIndex() + 2);
			selectTab(game.homeTab);
			game.canvas.repaint();
			switch(game.selectedTab) {
				case 0: {
					game.canvas.show(this, true);
					break;
				}
				case 2: {
					game.canvas.show(this, true);
					reloadPlayers();
					break;
				}
			}
			game.getIdleTimer().touch();
		}
	}
	
	public final boolean onSend(Contact arg1, Message2 arg2) {
		game.playMusic(1);
		game.vibrate2(500);
		return arg2.getType() == 5 ? false : game.sessions.send(arg1, arg2);
	}
	
	public final void refreshAll() {
		game.settingsTab.invalidate();
	}
	
	public final void onItems(int arg1, Vector arg2) {
		if(!listPanel.isOpen()) {
			return;
		}
		if(menu != null) {
			listPanel.setItems(arg2);
			listPanel.confirmDelete(false);
		}
	}
	
	public final void notifyEvent(short arg1, long arg2) {
		game.getHandler().dispatch(arg1, arg2, "");
	}
	
	public final void showList(Vector arg1) {
		refreshLists();
	}
	
	public final boolean startChat(Group arg1, Message2 arg2) {
		game.playMusic(1);
		game.vibrate2(500);
		return game.sessions.send(arg1, arg2);
	}
	
	public final void handleCommand(int arg1) {
		Contact listItem;
		if(arg1 == 301) {
			listItem = listPanel.getSelectedItem();
			if(listItem != null) {
				if(listItem.getCategory() == 1) {
					listPanel.showPicker(Strings.getString(9));
					return;
				}
				game.messageScreen.addFriend(listItem.getTimestamp());
				return;
			}
		} else if(arg1 == 300) {
			SessionTask.clearEntries();
			listPanel.dispose();
			menu = null;
		} else if(arg1 == 53) {
			listItem = listPanel.getSelectedItem();
			if(listItem != null) {
				game.openContactChat(listItem.getTimestamp(), listItem.getCategory());
			}
		}
	}
	
	public final void resumeScene() {
		long savedTimestamp;
		if(inputLocked) {
			game.timerPool.reset();
			removeTab(game.navigator);
			removeTab(game.homeTab);
			removeTab(game.settingsTab);
			game.navigator.clear();
			game.homeTab.clear();
			game.settingsTab.clear();
			if(game.audioPlayer != null) {
				game.audioPlayer.reset();
			}
			game.sessions.reset();
			game.canvas.hide(game.searchScreen);
			game.sessionState.dirty = false;
			attachTab(game.sessionState, game.getHandler().getTabIndex());
			selectTab(game.sessionState);
			game.canvas.show(this, true);
			game.paused = false;
			inputLocked = false;
			return;
		}
		if(pendingClose) {
			savedTimestamp = SessionTask.getTimestamp();
			game.timerPool.reset();
			removeTab(game.navigator);
			removeTab(game.homeTab);
			removeTab(game.settingsTab);
			game.navigator.clear();
			game.homeTab.clear();
			game.settingsTab.clear();
			game.paused = false;
			if(game.audioPlayer != null) {
				game.audioPlayer.reset();
			}
			game.sessions.reset();
			game.canvas.hide(game.searchScreen);
			attachTab(game.sessionState, game.getHandler().getTabIndex());
			selectTab(game.sessionState);
			game.sessionState.restore(savedTimestamp);
			game.sessionState.dirty = true;
			game.canvas.show(this, true);
			pendingClose = false;
		}
	}
	
	public final boolean onSpecialKey(int arg1) {
		game.playMusic(1);
		game.vibrate2(500);
		return arg1 == 9 ? false : false;
	}
	
	public final void setStatus(short arg1) {
		String str = "";
		switch(arg1) {
			case 0: {
				str = Strings.getString(183);
				break;
			}
			case 1: {
				str = Strings.getString(178);
				game.keyboardLocked = false;
				break;
			}
			case 2: {
				str = Strings.getString(182);
				break;
			}
			case 3: {
				str = Strings.getString(180);
				break;
			}
			case 4: {
				str = Strings.getString(181);
				break;
			}
			case 5: {
				str = Strings.getString(184);
				break;
			}
			case 6: {
				str = Strings.getString(179);
				break;
			}
			case 7: {
				str = title;
				break;
			}
		}
		game.sessionState.setHeader(str);
	}

	public final void onMenuClosed() {
		game.keyboardLocked = true;
		game.homeTab.invalidate();
	}
	
	public final boolean selectNext() {
		int count = itemCount();
		boolean result = false;
		if(selectedIndex() >= 0 && selectedIndex() <= count - 1 && count != 0) {
			int visCount = Math.min(itemCount(), 5);
			int pos = (selectedIndex() - scrollOffset + count) % count;
			if(pos > visCount - 2) {
				int savedOffset = (scrollOffset + 1) % count;
				result = selectIndex((selectedIndex() + 1) % count);
				scrollOffset = savedOffset;
			} else {
				int savedOffset = scrollOffset;
				result = selectIndex((selectedIndex() + 1) % count);
				scrollOffset = savedOffset;
			}
		}
		return result;
	}
	
	public final boolean selectPrevious() {
		int count = itemCount();
		boolean result = false;
		if(selectedIndex() >= 0 && selectedIndex() <= count - 1 && count != 0) {
			int pos = (selectedIndex() - scrollOffset + count) % count;
			if(pos < 1) {
				int savedOffset = (scrollOffset + count - 1) % count;
				result = selectIndex(savedOffset);
				scrollOffset = savedOffset;
			} else {
				int savedOffset = scrollOffset;
				result = selectIndex((selectedIndex() - 1 + count) % count);
				scrollOffset = savedOffset;
			}
		}
		return result;
	}
	
	public final boolean selectIndex(int arg1) {
		Tab oldPage = getCurrentTab();
		boolean result = false;
		if(result = super.selectIndex(arg1)) {
			int idx = selectedIndex();
			int count = itemCount();
			int visCount = Math.min(count, 5);
			scrollOffset = (idx + count - visCount / 2) % count;
		}
		Tab newPage = getCurrentTab();
		if(oldPage != null && newPage != null && !oldPage.equals(newPage)) {
			if(game.getHandler().track(oldPage) && !game.getHandler().track(newPage)) {
				game.getHandler().release();
			} else if(game.getHandler().track(newPage)) {
				game.getHandler().track(oldPage);
			}
		}
		return result;
	}
	
	public final void onRefreshRequest() {
		refreshLists();
	}
	
	public final void showNotice(boolean arg1) {
		if(arg1) {
			game.showMessage(Strings.getString(237), 5000L);
		}
	}
	
	public final void onFocus() {
		game.homeTab.invalidate();
	}
	
	public final void onTimeout() {
		game.navigator.keyPressed(-8);
	}
	
	public final void onDetail(byte arg1, long arg2, byte arg3, String arg4, byte arg5, byte arg6, String arg7, 
							   long arg8, byte arg9, byte arg10) {
		game.messageScreen.handleNotify(arg2, arg7);
	}
	
	public final void onResult(byte arg1, byte arg2, String arg3, byte[] arg4) {
		PhotoUploadScreen.handleResult(game, arg1, arg2, arg3, arg4);
	}
	
	public final void reloadPlayers() {
		game.getIdleTimer().stop();
		Object curPage = game.canvas.getCurrent();
		if(curPage == null) {
			return;
		}
		if(game.audioPlayer != null) {
			game.audioPlayer.reset();
		}
		MainScreen.flushCache();
		if(game.paused && !curPage.equals(game.chatScreen) && !game.getHandler().track(curPage)) {
			game.stopTasks();
			game.canvas.show(game.chatScreen, true);
			game.chatScreen.selectTab(game.homeTab);
		}
		game.showMessage(Strings.getString(520), 5000L);
	}
	
	public final void openScene(String arg1, boolean arg2) {
		game.timerPool.reset();
		removeTab(game.navigator);
		removeTab(game.homeTab);
		removeTab(game.settingsTab);
		game.navigator.clear();
		game.homeTab.clear();
		game.settingsTab.clear();
		inputLocked = false;
		pendingClose = false;
		game.sessionState.dirty = false;
		attachTab(game.sessionState, game.getHandler().getTabIndex());
		selectTab(game.sessionState);
		MainScreen.flushCache();
		game.paused = false;
		if(!arg2) {
			game.sessionState.setText(arg1);
		}
		game.canvas.show(game.searchScreen);
		game.canvas.show(this, true);
	}
	
	public final void showStatus() {
		setFace(SessionTask.getMode(), SessionTask.getKeyBytes(), SessionTask.getDeviceId());
	}
	
	public final void onAdded(Object arg3) {
		onUpdate(arg3);
	}
	
	public final void onUpdate(Object arg3) {
		int idx = game.timerPool.getDialogId();
		game.timerPool.reset();
		if(idx == typeFour) {
			SessionTask.resetCounters();
		} else if(idx == typeFive) {
			SessionTask.refreshState();
			game.sessionState.clear();
		} else if(idx == typeThree) {
			game.refreshList();
		}
	}
	
	public final void onRemoved(Object arg3) {
		game.timerPool.reset();
	}
	
	public final void onSuspend() {
		game.getHandler().onTimer(100);
	}
	
	public final boolean onAnswer(Contact who, Message2 msg) {
		game.playMusic(1);
		game.vibrate2(500);
		return game.sessions.send(who, msg);
	}
	
	public final void onSelect(int arg1) {
		game.sessions.select(arg1);
	}
	
	public final void setOverlay(Menu arg1) {
		overlay = arg1;
		if(overlay != null) {
			overlay.setPosition(overlay.getBounds().x, overlay.getBounds().y + 51);
		}
	}
	
	public final void onRefreshTick() {
		game.getIdleTimer().stop();
	}
}
