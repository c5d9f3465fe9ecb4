/*
 * Draws the main screen and reacts to the session's callbacks. paint() stacks the current tab's
 * view below a 51-pixel header (face, status icon, nickname, clock, tab strip), and keyPressed()
 * routes keys to dialogs, tab switching or the tab. The session callbacks swap the login page and
 * the three list tabs in and out of the host as login, logout and errors occur, resetting the
 * app's shared players, chat window and timers. scrollOffset is shared by paint() and the select
 * methods to keep the selected tab inside a five-slot strip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The main screen: a header with the user's face, nickname and clock above a strip of the tabs (login page, contact
// lists, browser pages), and the selected tab below it. It also hears the session's events.
public final class TabScreen extends TabHost implements ResponseHandler, SessionListener, DialogListener, MenuListener, 
																	 GroupListener {
	static {
		TextRenderer.font.stringWidth("00:00");
	}
	/**
	 * Width of four wide characters; it sizes the selected tab slot so about that much label fits
	 * beside the icon.
	 */
	private static final int charWidth = TextRenderer.font.stringWidth("啊啊啊啊");
	/**
	 * Rounded down to an even number: with charWidth 48, (27 + 48) / 2 = 37, shifted left gives
	 * 74; the even width keeps buildGradient's two halves equal.
	 */
	private static int slotWidth = (27 + charWidth) / 2 << 1;
	/**
	 * Label space left after the 18-pixel icon and 9 pixels of padding, e.g. 74 - 27 = 47.
	 */
	private static int labelWidth = slotWidth - 9 - 18;
	/**
	 * Each id comes from DialogPanel.nextId(), and onFire() compares the open dialog's id against
	 * them to pick an action.
	 */
	public static final int deleteFriendDialogId = DialogPanel.nextId();
	public static final int blockFriendDialogId = DialogPanel.nextId();
	public static final int reloadFriendsDialogId = DialogPanel.nextId();
	public static final int clearHistoryDialogId = DialogPanel.nextId();
	public static final int refreshStatusDialogId = DialogPanel.nextId();
	public static final int clearRecentDialogId = DialogPanel.nextId();
	private static final String title = Strings.getString(446);
	/**
	 * One pixel row drawn just above the selected slot; stays null until buildGradient() runs, and
	 * paint() then skips it.
	 */
	private static int[] gradientRow = null;
	/**
	 * Index of the tab shown in the first strip slot; indices wrap modulo the tab count.
	 */
	private int scrollOffset = 0;
	private MainScreen app;
	private int textHeight = TextRenderer.font.getHeight();
	private int viewWidth;
	private int viewHeight;
	private UserListScreen memberList;
	private Group memberGroup;
	private Menu memberMenu;
	/**
	 * While set, key events are ignored and onLogout() takes the return-to-login path.
	 */
	public boolean inputLocked = false;
	/**
	 * When set, onLogout() returns to the login page and prepares it to log in again with the same
	 * account.
	 */
	public boolean pendingClose = false;
	private byte faceType = 0;
	private Image faceImage = null;
	private Image greyFaceImage = null;
	private String nickname = null;
	private Menu overlay = null;
	
	public TabScreen(AppCanvas canvas, MainScreen main) {
		super(canvas);
		TextRenderer.font.getHeight();
		app = main;
		setVisible(true);
		resetLayout();
	}
	
	public final void resetLayout() {
		viewWidth = Layout.width;
		// 51 pixels of header and tab strip above and 24 for the bottom bar below are left out of
		// the tab's view.
		viewHeight = Layout.height - 51 - 24;
	}
	
	public final void setFace(byte type, byte[] data, String name) {
		// Data of four bytes or less counts as no face; either that or a failed decode leaves both
		// images null so paint() falls back to the unknown-face picture.
		if(data != null && data.length > 4) try {
			// The colour image is built from the copy before the copy is passed to the grey
			// conversion, so the caller's array is never handed to it.
			byte[] copy = new byte[data.length];
			System.arraycopy(data, 0, copy, 0, copy.length);
			faceImage = Image.createImage(copy, 0, copy.length);
			GeneralUtils.convertPngToGray(copy);
			greyFaceImage = Image.createImage(copy, 0, copy.length);
		} catch (Exception err) {
			err.printStackTrace();
			faceImage = null;
			greyFaceImage = null;
		} else {
			faceImage = null;
			greyFaceImage = null;
		}
		faceType = type;
		nickname = name;
	}
	
	public final void setActive(boolean follow) {
		super.setActive(follow);
	}
	
	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		getCurrentTab().refresh();
	}
	
	protected final void paint(Graphics gfx) {
		// A multi-line dialog takes the whole screen: only it and its soft keys are drawn, nothing
		// of the tab or header.
		if(app.dialogs != null && DialogPanel.isActive() && !app.dialogs.isSingleLine()) {
			app.dialogs.paint(Layout.y + Layout.height - 24, gfx);
			app.paintSoftKeys(false, app.dialogs.getLeftLabel(), app.dialogs.getRightLabel(), gfx);
		} else {
			Tab page = getCurrentTab();
			if(page != null) {
				// The tab paints in its own coordinates, with the origin moved below the header
				// and the clip cut to the view size; both are put back before the header is drawn.
				gfx.translate(Layout.x, 51);
				gfx.setClip(0, 0, viewWidth, viewHeight);
				page.paint(gfx);
				gfx.translate(-Layout.x, -51);
				gfx.setClip(Layout.x, Layout.y, Layout.width, Layout.height);
				// The header is redrawn whenever the tab has no overlay, but with an overlay only
				// while the tab is marked dirty.
				if(page.isDirty() && page.hasOverlay() || !page.hasOverlay()) {
					Graphics g = gfx;
					g.setColor(MainScreen.theme.headerColor);
					g.fillRect(0, 0, unnamed.Layout.width, 48);
					Drawing.fillGradient(0, 1, unnamed.Layout.width, 13, MainScreen.theme.headerGradientTop, 
										 MainScreen.theme.headerGradientBottom, 1, false, g);
					g.setColor(MainScreen.theme.bodyColor);
					g.fillRect(0, 13, unnamed.Layout.width, 35);
					g.setColor(MainScreen.theme.separatorColor);
					g.drawRect(3, 3, 41, 41);
					// A status of 20 draws the greyed face, while 30 and 40 add a 16x16 cell taken
					// from x 112 or 96 of the system icon sheet.
					short code = app.session.getStatus();
					if(faceImage == null) {
						g.drawImage(ImageCache.loadImage("/unknowface.png"), 4, 4, 20);
					} else if(code == 20) {
						g.drawImage(greyFaceImage, 4, 4, 20);
					} else {
						g.drawImage(faceImage, 4, 4, 20);
					}
					if(code == 30) {
						GeneralUtils.drawAligned(ImageCache.loadImage("/sysico.png"), 28, 28, 112, 0, 16, 16, 20, g);
					} else if(code == 40) {
						GeneralUtils.drawAligned(ImageCache.loadImage("/sysico.png"), 28, 28, 96, 0, 16, 16, 20, g);
					}
					// Two small triangles, at x 50 and at the right edge, frame the tab strip row.
					g.setColor(MainScreen.theme.lineColor);
					g.drawLine(50, 36, 50, 36);
					g.drawLine(51, 35, 51, 37);
					g.drawLine(52, 34, 52, 38);
					int xPos = unnamed.Layout.width - 2 - 1;
					g.drawLine(xPos, 36, xPos, 36);
					g.drawLine(xPos - 1, 35, xPos - 1, 37);
					g.drawLine(xPos - 2, 34, xPos - 2, 38);
					int batteryX = unnamed.Layout.width - 16 - 2;
					// On platform type 2 the sound icon and clock move 24 pixels further left.
					if(PlatformConfig.getPlatformType() == 2) {
						batteryX -= 24;
					}
					app.drawSoundStatus(batteryX, 4, 20, g);
					g.setColor(MainScreen.theme.textColor);
					g.setFont(TextRenderer.font);
					String name;
					TextRenderer.drawText(MainScreen.formatTime(System.currentTimeMillis()), 
										  batteryX - 6, (24 - textHeight) / 2, 24, g);
					// Once the session is ready its nickname is shown; before that, the one passed
					// to setFace().
					if(QqSession.isReady()) {
						name = QqSession.getNickname();
					} else {
						name = nickname;
					}
					if(name != null && name.length() > 0) {
						TextRenderer.drawText(name, 50, (24 - textHeight) / 2, 20, g);
					}
					g.setColor(MainScreen.theme.accentColor);
					g.fillRect(0, 48, unnamed.Layout.width, 3);
					// tab strip: at most five entries, the selected one is drawn wider with its label
					int slotX = 55;
					int areaW = unnamed.Layout.width - 55 - 4 - 3 - 1;
					int count = itemCount();
					int visCount = Math.min(count, 5);
					// Gap left when one wide slot and the narrow 18-pixel slots share the area,
					// e.g. width 240 gives areaW 177, and five tabs with slotWidth 74 give (177 -
					// 74 - 72) / 4 = 7.
					int spacing = visCount > 1 ? (areaW - slotWidth - (visCount - 1) * 18) / (visCount - 1) : 0;
					// Walks the visible slots from scrollOffset, wrapping past the last tab; with
					// no tabs visCount is 0, the loop never runs and the modulo is never reached.
					for(int slot = scrollOffset; slot < visCount + scrollOffset; slot++) {
						int idx = slot % count;
						Tab pg = itemAt(idx);
						if(pg != null) {
							if(idx == selectedIndex()) {
								Drawing.fillGradient(slotX, 25, slotWidth, 23, MainScreen.theme.selectedTop, 
													 MainScreen.theme.selectedBottom, 1, false, g);
								if(gradientRow != null) {
									g.drawRGB(gradientRow, 0, slotWidth - 2, slotX + 1, 24, slotWidth - 2, 1, false);
								}
								AvatarRenderer.drawTabIcon(pg.icon, false, slotX + 3, 27, 20, g);
								// The clip is narrowed to the label area so a long tab name is cut
								// off, then restored for the slots that follow.
								int cx = g.getClipX();
								int cy = g.getClipY();
								int cw = g.getClipWidth();
								int ch = g.getClipHeight();
								int nameX = slotX + 6 + 18;
								int nameW = labelWidth;
								g.setClip(nameX, 0, nameW, 48);
								g.setColor(MainScreen.theme.titleColor);
								TextRenderer.drawText(pg.getName(), nameW / 2 + nameX, 
													  (24 - textHeight) / 2 + 24, 17, g);
								g.setClip(cx, cy, cw, ch);
								slotX += spacing + slotWidth;
							} else {
								AvatarRenderer.drawTabIcon(pg.icon, MainScreen.theme.greyTabIcons, slotX, 27, 20, g);
								slotX += spacing + 18;
							}
						}
					}
				}
				// Dims everything outside the tab's focus rectangle in four bands (above, left,
				// right, below); without a rectangle the whole area above the bottom bar is
				// dimmed.
				if(page.hasOverlay() && page.isDirty()) {
					Rect boundsRect = null;
					if(page.getFocusRect() != null) {
						boundsRect = new Rect(page.getFocusRect());
					}
					if(boundsRect == null) {
						Drawing.shade(gfx, 0, 0, Layout.width, Layout.height - 24);
					} else {
						// The focus rectangle is in the tab's coordinates, so it is moved down
						// past the 51-pixel header.
						boundsRect.y += 51;
						Drawing.shade(gfx, 0, 0, Layout.width, boundsRect.y);
						Drawing.shade(gfx, 0, boundsRect.y, boundsRect.x, boundsRect.height);
						Drawing.shade(gfx, boundsRect.x + boundsRect.width, boundsRect.y, 
										 Layout.width - boundsRect.x - boundsRect.width, boundsRect.height);
						Drawing.shade(gfx, 0, boundsRect.y + boundsRect.height, Layout.width, 
										 Layout.height - 24 - boundsRect.y - boundsRect.height);
					}
					// Clearing the flag means later frames skip both the dimming and, while the
					// overlay stays, the header redraw until the tab is marked dirty again.
					page.setDirty(false);
				}
				if(overlay != null && overlay.isVisible()) {
					// Drawn after the translation is undone, so setOverlay() shifts the menu down
					// by the header height itself.
					overlay.paint(gfx);
				}
				app.drawBottomBar(page.getLeftLabel(), page.getRightLabel(), gfx);
			}
		}
	}
	
	/**
	 * Fills the row mirrored from both ends: the left half blends l toward r and the right half
	 * blends top toward r, meeting in the middle; with slotWidth 74 the row is 72 entries and each
	 * half 36.
	 */
	public static void buildGradient(int l, int r, int top) {
		int sz = slotWidth - 2;
		gradientRow = new int[sz];
		for(int i = 0; i < sz / 2; i++) {
			gradientRow[i] = Drawing.mix(l, r, i, sz / 2);
			gradientRow[sz - 1 - i] = Drawing.mix(top, r, i, sz / 2);
		}
	}
	
	/**
	 * Opens the member list in a waiting state first; the members arrive later through onItems(),
	 * and the two menu entries come back to handleCommand() as 301 and 53.
	 */
	public final void showMembers(Group group) {
		memberMenu = new Menu(app.canvas);
		memberMenu.add(new MenuEntry(Strings.getString(92), 301, this, 0));
		memberMenu.add(new MenuEntry(Strings.getString(46), 53, this, 0));
		memberGroup = group;
		memberList = new UserListScreen(app, Strings.getString(171), memberMenu, new Vector());
		memberList.showWaiting(true);
		app.canvas.show(memberList, true);
		QqSession.openMembers(group);
	}
	
	protected final void keyPressed(int key) {
		// Checks run in order: locked input, open dialog, key 0 (cycles the theme unless the tab
		// is editing), left/right (switch tabs unless editing), then the tab gets the key.
		int act = display.getGameAction(key);
		if(inputLocked) {
			return;
		}
		if(DialogPanel.isActive()) {
			app.dialogs.onKey(key);
			return;
		}
		Tab page = getCurrentTab();
		if(key == Canvas.KEY_NUM0 && (page == null || !page.isEditing())) {
			app.applyTheme(app.getTheme() + 1);
			app.handleKey(key, false);
			return;
		}
		if(act == Canvas.LEFT) {
			if(page != null && page.isEditing()) {
				page.keyPressed(key);
				return;
			}
			selectPrevious();
			return;
		}
		if(act == Canvas.RIGHT) {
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
	
	/**
	 * onBack, onRetry, onCancel and onTimeout each forward a fixed negative key code to the others
	 * tab.
	 */
	public final void onBack() {
		app.othersTab.keyPressed(-6);
	}
	
	public final void showMessage(Contact contact) {
		app.playMusic(2);
		app.vibrate(500);
		app.showMessage(contact.getName() + Strings.getFormattedString(176, new String[] {
			String.valueOf(contact.getUnreadCount())
		}), 3000L);
	}
	
	/**
	 * Unless noticeOnly is set, the session is over: the list tabs are removed and cleared, the
	 * login page is put back, shared players, timers and tasks are stopped, and the error text is
	 * shown on the login page.
	 */
	public final void reportError(StringBuffer text, boolean noticeOnly, int reason) {
		if(!noticeOnly) {
			removeTab(app.othersTab);
			removeTab(app.friendsTab);
			removeTab(app.groupsTab);
			app.othersTab.clear();
			app.friendsTab.clear();
			app.groupsTab.clear();
			inputLocked = false;
			pendingClose = false;
			app.loginPage.loggingIn = false;
			// The login page goes in at the position given by the handler's tab count.
			attachTab(app.loginPage, app.getHandler().getTabCount());
			selectTab(app.loginPage);
			MainScreen.flushCache();
			if(app.audioPlayer != null) {
				app.audioPlayer.reset();
			}
			app.chatWindow.reset();
			app.loggedIn = false;
			app.getIdleTimer().stop();
			if(overlay != null) {
				overlay.setVisible(false);
			}
			app.getHandler().release();
			app.stopTasks();
			app.loginPage.setText(text.toString(), reason);
			app.canvas.show(this, true);
		} else {
			app.showMessage(text.toString(), 3000L);
		}
	}
	
	public final void onRetry() {
		app.othersTab.keyPressed(-4);
	}
	
	public final void onCancel() {
		app.othersTab.keyPressed(-5);
	}
	
	public final void refreshLists() {
		app.friendsTab.invalidate();
		app.othersTab.invalidate();
	}
	
	public final void onLoggedIn() {
		// Acts only while the login page is logging in; the flag is cleared here, so a repeated
		// call does nothing.
		if(app.loginPage.loggingIn) {
			app.loggedIn = true;
			app.friendsTab.invalidate();
			app.othersTab.invalidate();
			app.groupsTab.invalidate();
			removeTab(app.loginPage);
			app.loginPage.loggingIn = false;
			// The transfer manager is created, started and set as the hub's handler before the
			// list tabs are shown.
			app.files = new TransferManager();
			app.files.start(QqSession.hub, app.chatStates);
			QqSession.hub.handler = app.files;
			app.files.startTicking();
			// The three list tabs go in at consecutive positions after the handler's tabs.
			attachTab(app.othersTab, app.getHandler().getTabCount());
			attachTab(app.friendsTab, app.getHandler().getTabCount() + 1);
			attachTab(app.groupsTab, app.getHandler().getTabCount() + 2);
			selectTab(app.friendsTab);
			app.canvas.repaint();
			// A selectedTab of 0 or 2 shows this screen, and 2 also runs the reconnect handling;
			// other values do not change the shown screen.
			switch(app.selectedTab) {
				case 0: {
					app.canvas.show(this, true);
					break;
				}
				case 2: {
					app.canvas.show(this, true);
					onReconnected();
					break;
				}
			}
			app.getIdleTimer().touch();
		}
	}
	
	public final boolean onMessageReceived(Contact contact, QueuedMessage msg) {
		app.playMusic(1);
		app.vibrate(500);
		// The sound and vibration play for every message, but type 5 is not passed to the chat
		// window and is reported as not handled.
		return msg.getType() == 5 ? false : app.chatWindow.receive(contact, msg);
	}
	
	public final void onGroupsChanged() {
		app.groupsTab.invalidate();
	}
	
	/**
	 * Expects showMembers() to have created the member list; items that arrive after the list is
	 * closed, or with no group set, are dropped.
	 */
	public final void onItems(int kind, Vector items) {
		if(!memberList.isOpen()) {
			return;
		}
		if(memberGroup != null) {
			memberList.setItems(items);
			memberList.showWaiting(false);
		}
	}
	
	public final void notifyEvent(short event, long id) {
		app.getHandler().dispatch(event, id, "");
	}
	
	public final void showList(Vector updates) {
		refreshLists();
	}
	
	public final boolean onGroupMessage(Group group, QueuedMessage msg) {
		app.playMusic(1);
		app.vibrate(500);
		return app.chatWindow.receive(group, msg);
	}
	
	public final void handleCommand(int command) {
		Contact listItem;
		if(command == 301) {
			listItem = memberList.getSelectedItem();
			if(listItem != null) {
				// Members in category 1 get a notice instead of a friend request.
				if(listItem.getCategory() == 1) {
					memberList.showNotice(Strings.getString(9));
					return;
				}
				app.friendSearch.addFriend(listItem.getId());
				return;
			}
		} else if(command == 300) {
			// Closing clears memberGroup, so onItems() no longer fills the list.
			QqSession.closeMembers();
			memberList.dispose();
			memberGroup = null;
		} else if(command == 53) {
			listItem = memberList.getSelectedItem();
			if(listItem != null) {
				app.openContactChat(listItem.getId(), listItem.getCategory());
			}
		}
	}
	
	public final void onLogout() {
		long savedTimestamp;
		// With neither inputLocked nor pendingClose set, a logout changes nothing here.
		if(inputLocked) {
			app.dialogs.reset();
			removeTab(app.othersTab);
			removeTab(app.friendsTab);
			removeTab(app.groupsTab);
			app.othersTab.clear();
			app.friendsTab.clear();
			app.groupsTab.clear();
			if(app.audioPlayer != null) {
				app.audioPlayer.reset();
			}
			app.chatWindow.reset();
			app.canvas.hide(app.portalScreen);
			app.loginPage.loggingIn = false;
			attachTab(app.loginPage, app.getHandler().getTabCount());
			selectTab(app.loginPage);
			app.canvas.show(this, true);
			app.loggedIn = false;
			inputLocked = false;
			return;
		}
		if(pendingClose) {
			// The session's getUin() value is saved before teardown and given to the login page,
			// whose loggingIn flag is then set so the next onLoggedIn() is accepted.
			savedTimestamp = QqSession.getUin();
			app.dialogs.reset();
			removeTab(app.othersTab);
			removeTab(app.friendsTab);
			removeTab(app.groupsTab);
			app.othersTab.clear();
			app.friendsTab.clear();
			app.groupsTab.clear();
			app.loggedIn = false;
			if(app.audioPlayer != null) {
				app.audioPlayer.reset();
			}
			app.chatWindow.reset();
			app.canvas.hide(app.portalScreen);
			attachTab(app.loginPage, app.getHandler().getTabCount());
			selectTab(app.loginPage);
			app.loginPage.restore(savedTimestamp);
			app.loginPage.loggingIn = true;
			app.canvas.show(this, true);
			pendingClose = false;
		}
	}
	
	public final boolean onSpecialKey(int keyCode) {
		app.playMusic(1);
		app.vibrate(500);
		// Always returns false, whatever the key code.
		return keyCode == 9 ? false : false;
	}
	
	public final void setStatus(short step) {
		String str = "";
		// Steps 0 to 7 each set a different login header text, and step 1 also unlocks the
		// keyboard; any other step gives an empty header.
		switch(step) {
			case 0: {
				str = Strings.getString(183);
				break;
			}
			case 1: {
				str = Strings.getString(178);
				app.keyboardLocked = false;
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
		app.loginPage.setHeader(str);
	}

	public final void onMenuClosed() {
		app.keyboardLocked = true;
		app.friendsTab.invalidate();
	}
	
	public final boolean selectNext() {
		int count = itemCount();
		boolean result = false;
		// Nothing happens without tabs or a valid selection.
		if(selectedIndex() >= 0 && selectedIndex() <= count - 1 && count != 0) {
			int visCount = Math.min(itemCount(), 5);
			// pos is the selection's place inside the visible window.
			int pos = (selectedIndex() - scrollOffset + count) % count;
			// Scrolls by one once the selection is already on the last visible slot: with 7 tabs,
			// offset 0 and tab 4 selected, pos 4 > 3, so the offset becomes 1 and tab 5 is
			// selected.
			if(pos > visCount - 2) {
				int savedOffset = (scrollOffset + 1) % count;
				result = selectIndex((selectedIndex() + 1) % count);
				// selectIndex() re-centres scrollOffset, so the offset worked out here is put back
				// afterwards to scroll one step at a time.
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
			// When the selection is the first visible slot, the window moves back one and the tab
			// in its new first slot (the previous tab) is selected.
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
	
	public final boolean selectIndex(int index) {
		Tab oldPage = getCurrentTab();
		boolean result = false;
		if(result = super.selectIndex(index)) {
			int idx = selectedIndex();
			int count = itemCount();
			int visCount = Math.min(count, 5);
			// Centres the selection: with 7 tabs and tab 0 selected, (0 + 7 - 2) % 7 = 5, so slots
			// show tabs 5, 6, 0, 1, 2.
			scrollOffset = (idx + count - visCount / 2) % count;
		}
		Tab newPage = getCurrentTab();
		if(oldPage != null && newPage != null && !oldPage.equals(newPage)) {
			// Moving from one of the handler's tabs to a tab it does not hold releases the
			// handler.
			if(app.getHandler().hasTab(oldPage) && !app.getHandler().hasTab(newPage)) {
				app.getHandler().release();
			} else if(app.getHandler().hasTab(newPage)) {
				app.getHandler().hasTab(oldPage);
			}
		}
		return result;
	}
	
	public final void onRefreshRequest() {
		refreshLists();
	}
	
	public final void showNotice(boolean urgent) {
		if(urgent) {
			app.showMessage(Strings.getString(237), 5000L);
		}
	}
	
	public final void onFocus() {
		app.friendsTab.invalidate();
	}
	
	public final void onTimeout() {
		app.othersTab.keyPressed(-8);
	}
	
	public final void onDetail(byte kind, long senderId, byte senderFlag, String senderName, byte state, byte mode, String content, 
							   long time, byte category, byte option) {
		app.friendSearch.handleNotify(senderId, content);
	}
	
	public final void onVerifyCode(byte type, byte status, String text, byte[] data) {
		VerifyCodeScreen.handleResult(app, type, status, text, data);
	}
	
	public final void onReconnected() {
		app.getIdleTimer().stop();
		// Returns before touching the audio player or cache when nothing is on the canvas.
		Object curPage = app.canvas.getCurrent();
		if(curPage == null) {
			return;
		}
		if(app.audioPlayer != null) {
			app.audioPlayer.reset();
		}
		MainScreen.flushCache();
		// A logged-in user on some other screen that is not one of the handler's tabs is brought
		// back to the friends tab, with running tasks stopped.
		if(app.loggedIn && !curPage.equals(app.tabScreen) && !app.getHandler().hasTab(curPage)) {
			app.stopTasks();
			app.canvas.show(app.tabScreen, true);
			app.tabScreen.selectTab(app.friendsTab);
		}
		app.showMessage(Strings.getString(520), 5000L);
	}
	
	public final void showLogin(String account, boolean keepText) {
		app.dialogs.reset();
		removeTab(app.othersTab);
		removeTab(app.friendsTab);
		removeTab(app.groupsTab);
		app.othersTab.clear();
		app.friendsTab.clear();
		app.groupsTab.clear();
		inputLocked = false;
		pendingClose = false;
		app.loginPage.loggingIn = false;
		attachTab(app.loginPage, app.getHandler().getTabCount());
		selectTab(app.loginPage);
		MainScreen.flushCache();
		app.loggedIn = false;
		// With keepText set the login page keeps whatever text it already has.
		if(!keepText) {
			app.loginPage.setText(account);
		}
		// The portal screen is shown first, then this screen over it.
		app.canvas.show(app.portalScreen);
		app.canvas.show(this, true);
	}
	
	public final void showOwnInfo() {
		setFace(QqSession.getFace(), QqSession.getPicture(), QqSession.getNickname());
	}
	
	public final void onDismiss(Object item) {
		onFire(item);
	}
	
	public final void onFire(Object item) {
		// The dialog id is taken before the dialogs are reset and decides which session action
		// runs; any other id only closes the dialog.
		int idx = app.dialogs.getDialogId();
		app.dialogs.reset();
		if(idx == clearHistoryDialogId) {
			QqSession.clearHistory();
		} else if(idx == refreshStatusDialogId) {
			QqSession.refreshState();
			app.loginPage.clear();
		} else if(idx == reloadFriendsDialogId) {
			app.refreshList();
		}
	}
	
	public final void onConfirm(Object item) {
		app.dialogs.reset();
	}
	
	public final void onBatchSaved() {
		app.getHandler().onTimer(100);
	}
	
	public final boolean onAnswer(Contact who, QueuedMessage msg) {
		app.playMusic(1);
		app.vibrate(500);
		return app.chatWindow.receive(who, msg);
	}
	
	public final void onSelect(int index) {
		app.chatWindow.select(index);
	}
	
	public final void setOverlay(Menu menu) {
		overlay = menu;
		if(overlay != null) {
			// Moves the menu down by the header height because paint() draws it in screen
			// coordinates, not the tab's.
			overlay.setPosition(overlay.getBounds().x, overlay.getBounds().y + 51);
		}
	}
	
	public final void onRefreshTick() {
		app.getIdleTimer().stop();
	}
}
