package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class BrowserScreen implements PageListener, DialogListener, CommandListener, ItemCommandListener,
		MenuListener, SmsResultListener, ScreenController {

	private MediaViewer mediaViewer;
	// 每个标签页首页的请求类型
	static byte[] tabActions = new byte[] { 7, 8, 6, 6 };

	static final int menuIdBack = DialogPanel.nextId();
	private static int confirmIdError = DialogPanel.nextId();
	private static int confirmIdLoading = DialogPanel.nextId();
	static final int confirmIdNoCamera = DialogPanel.nextId();
	static final int confirmIdSms = DialogPanel.nextId();
	static final int confirmIdSmsSent = DialogPanel.nextId();
	static final int confirmIdSmsFailed = DialogPanel.nextId();
	private static int confirmIdDelete = DialogPanel.nextId();
	private static int confirmIdSync = DialogPanel.nextId();
	static final int confirmIdExtra = DialogPanel.nextId();
	static final int confirmIdCall = DialogPanel.nextId();

	MainScreen mainScreen;
	Config config;
	AppCanvas display;
	QqSession session;
	UsageStats stats;
	Dispatcher dispatcher;
	private TabHost tabHost;
	ScreenHost[] pages;
	private PageStyle pageStyle;
	private FullScreenView fullScreenView;
	private TabView[] tabs;
	private Rect viewport;
	private int currentMode = 3;
	private int currentTab = -1;
	private Menu mainMenu;
	private Menu contextMenu;
	Bookmarks bookmarks;
	private BrowserHistoryScreen historyScreen;

	private static int settingsRecordId;

	private Command settingsSave = new Command(Strings.getString(467),
			Command.OK, 0);

	private Command settingsReset = new Command(Strings.getString(468),
			Command.OK, 1);

	private Command settingsCancel = new Command(Strings.getString(1),
			Command.BACK, 0);

	private Command closeCommand = new Command(Strings.getString(1),
			Command.BACK, 0);

	private Command dismissCommand = new Command(Strings.getString(1),
			Command.BACK, 0);

	private Command noopCommand = new Command(Strings.getString(39),
			Command.OK, 0);

	private Command cancelCommand = new Command(Strings.getString(2),
			Command.BACK, 0);

	private Command goCommand = new Command(Strings.getString(607),
			Command.SCREEN, 1);

	private Command copyCommand = new Command(Strings.getString(34),
			Command.SCREEN, 3);

	private Command clearCommand = new Command(Strings.getString(608),
			Command.SCREEN, 2);

	private Command historyCommand = new Command(Strings.getString(621),
			Command.SCREEN, 4);

	private TextBox urlInput;
	private Form infoForm = null;
	private TextField searchField = null;
	private TextField senderField = null;
	private Form settingsForm = null;
	private ChoiceGroup fontSizeChoice = null;
	private ChoiceGroup imagesChoice = null;

	private String[] fontSizeChoices = new String[] { Strings.getString(471),
			Strings.getString(469), Strings.getString(470) };

	private String[] imagesChoices = new String[] { Strings.getString(472),
			Strings.getString(473) };

	private boolean settingsLoaded = false;
	private boolean fullScreen = false;
	private boolean urlQueued = false;
	private boolean homeUrlQueued = false;
	private String pendingUrl;
	private String pendingHomeUrl;
	private int idleTicks = 0;
	private int fullScreenCountdown = 0;

	private int alertCode = 0;
	private Command installCommand = new Command(Strings.getString(0),
			Command.SCREEN, 1);

	private Command cancelCommandAlt = new Command(Strings.getString(2),
			Command.CANCEL, 1);

	private String installUrl = "";
	private Command okCommand = new Command(Strings.getString(1),
			Command.BACK, 2);

	private Command submitCommand = new Command(Strings.getString(0),
			Command.OK, 1);

	private Command pasteCommand = new Command(Strings.getString(35),
			Command.SCREEN, 3);

	private volatile boolean loading = false;

	private SpaceTabMenu spaceMenu;
	private MusicTabMenu musicMenu;
	DialogPanel dialogs;

	private long[] pageRevisions = null;

	private SmsSender smsTask = null;
	String smsAddress = null;
	String smsContent = null;
	String smsSentUrl = null;
	private int smsRequestId = DialogPanel.nextId();

	private PortalEvents portalEvents;
	private boolean extraTabEnabled = false;
	String telNumber = "";
	String telUrl = "";
	int wapRequestCount = 0;
	private String editedUrl;

	private static final int historyFlagRecord;
	private static final int historyCountRecord;
	private static final int historyDataRecord;
	private static final int historyIndexRecord;

	private String[] urlHistory = new String[10];
	private int historyHead;
	// 历史地址列表
	private List historyList;
	private Command historyCancel = new Command(Strings.getString(1),
		Command.BACK, 2);

	private Command historySelect = new Command(Strings.getString(0),
		Command.OK, 1);

	private int pendingCount;
	private int pendingIndex;
	private Vector pendingItems;
	private long pendingId;
	private boolean pendingDone;
	private int pendingBytes;

	static {
		Strings.getString(248);
		Strings.getString(249);
		settingsRecordId = Constants.browserSettings;
		historyFlagRecord = Constants.urlHistoryFlag;
		historyCountRecord = Constants.urlHistoryCount;
		historyDataRecord = Constants.urlHistoryData;
		historyIndexRecord = Constants.urlHistoryIndex;
	}

	public BrowserScreen() {
		historyList = new List(Strings.getString(621), List.EXCLUSIVE);
		historyList.addCommand(historySelect);
		historyList.addCommand(historyCancel);
		historyList.setCommandListener(this);
		loadUrlHistory();
	}

	private void loadUrlHistory() {
		boolean status = Prefs.getBoolean(historyFlagRecord);
		if (status) {
			int count = Prefs.readInt(historyCountRecord);
			if (count <= 0) {
				return;
			}

			byte[] urlData = Prefs.getBytes(historyDataRecord);
			if (urlData == null || urlData.length == 0) {
				return;
			}

			try {
				ByteArrayInputStream byteStream = new ByteArrayInputStream(
					urlData);
				DataInputStream dataStream = new DataInputStream(byteStream);

				for (int i = 0; i < count; i++) {
					urlHistory[i] = dataStream.readUTF();
				}

				dataStream.close();
				byteStream.close();
			} catch (Exception e) {
			}

			for (int i = count; i < urlHistory.length; i++) {
				urlHistory[i] = null;
			}

			historyHead = Prefs.readInt(historyIndexRecord);
		}
	}

	// 记录url地址，记录所在位置索引。
	private void saveUrlHistory() {
		int count = 0;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try {
			int idx = 0;
			while ((idx < urlHistory.length) && (urlHistory[idx] != null)) {
				dataStream.writeUTF(urlHistory[idx]);
				count++;
				idx++;
			}
			byteStream.flush();
			dataStream.close();
			byteStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (count > 0) {
			Prefs.putBoolean(historyFlagRecord, true);
			Prefs.writeInt(historyCountRecord, count);
			Prefs.putBytes(historyDataRecord, byteStream.toByteArray());
			Prefs.writeInt(historyIndexRecord, historyHead);
		}
	}

	public final void start(AppCanvas canvas, MainScreen main, QqSession session,
			UsageStats stats, TabHost tabHost, Dispatcher dispatcher,
			Config config) {
		this.display = canvas;
		this.mainScreen = main;
		this.config = config;
		this.session = session;
		this.stats = stats;
		this.tabHost = tabHost;
		this.dispatcher = dispatcher;

		viewport = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		pageStyle = new PageStyle();
		pageStyle.styleChanged = true;
		spaceMenu = new SpaceTabMenu(this);
		musicMenu = new MusicTabMenu(this);
		fullScreenView = new FullScreenView(this, canvas);

		String cfg;
		try {
			cfg = Config.getUrlTitle((byte) 8);
		} catch (Exception e) {
			cfg = null;
		}
		if (cfg == null || cfg.length() == 0) {
			cfg = Strings.getString(250);
		}
		String mostView;
		try {
			mostView = Config.getUrlTitle((byte) 7);
		} catch (Exception e) {
			mostView = null;
		}
		if (mostView == null || mostView.length() == 0) {
			mostView = Strings.getString(251);
		}

		//分别对应4个控制屏幕
		String[] labels = new String[] { mostView, cfg,
				Strings.getString(252), "迷你首页" };
		int[] icons = new int[] { 1, 6, 0, 7 };
		tabs = new TabView[labels.length];
		pages = new ScreenHost[labels.length];
		pageRevisions = new long[labels.length];

		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = new TabView(this, icons[i], labels[i], i);
			pages[i] = new ScreenHost((short) viewport.x, (short) viewport.y,
					(short) viewport.width, (short) viewport.height, this,
					canvas.getMidlet(), 10, 5, dispatcher);
			pages[i].setFocused(false);
			pages[i].setSupportedApps((short) 1);
		}

		// 第4个标签页不在此添加
		for (int i = tabs.length - 1; i >= 0; i--) {
			if (i != 3) {
				tabHost.attachTab(tabs[i], 0);
			}
		}

		mainMenu = new Menu(canvas);
		contextMenu = new Menu(canvas, 1);
		dialogs = main.dialogs;

		// 加载配置
		boolean loaded = loadSettings();
		if (!loaded) {
			resetSettings();
		}
		bookmarks = new Bookmarks(this);
		historyScreen = new BrowserHistoryScreen(this);
		int leftKey = PlatformConfig.getLeftSoftKey();
		int rightKey = PlatformConfig.getRightSoftKey();
		PlatformConfig.getClearKey();
		int menuKey = PlatformConfig.getMenuKey();
		BrowserEngine.setKeys(leftKey, rightKey, menuKey);
		portalEvents = new PortalEvents(this);
	}

	public final int getTabCount() {
		if (extraTabEnabled) {
			return tabs.length;
		} else {
			return tabs.length - 1;
		}
	}

	public final boolean hasTab(Object tab) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i].equals(tab)) {
				return true;
			}
		}
		return false;
	}

	public final boolean canShow(BaseView view) {
		boolean mediaShowing;

		try {
			mediaShowing = (mediaViewer != null && mediaViewer.isShowing()) ? true
					: false;
		} catch (Exception e) {
			mediaShowing = false;
		}

		if (!view.equals(fullScreenView) && !mediaShowing) {
			return false;
		}
		return true;
	}

	public final void release() {
		if (mediaViewer != null && mediaViewer.isShowing()) {
			mediaViewer.close();
		}
		for (int i = 0; i < pages.length; i++) {
			pages[i].release();
			pages[i].cancel();
		}
	}

	public final void handleCommand(int commandId) {
		switch (commandId) {
		case 38:
			dialogs.configure(Strings.getString(37), Strings.getString(0),
					Strings.getString(2), 2, false, confirmIdDelete, this, true);
			break;
		case 39:
			dialogs.configure(Strings.getString(140), Strings.getString(0),
					Strings.getString(2), 2, false, confirmIdSync, this, true);
			break;
		case 10001:
			fillContextMenu(commandId);
			mainMenu.show(contextMenu, commandId);
			break;
		case 10002:
			pages[currentTab].cancel();
			if (DialogPanel.isActive()) {
				dialogs.reset();
			}
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setOverlay(false);
			}
			mainScreen.goBack();
			((TabScreen) tabHost).setOverlay((Menu) null);
			break;
		case 10003:
		case 10004:
		case 10005:
		case 11002:
		case 11003:
		case 11049:
			fillContextMenu(commandId);
			mainMenu.show(contextMenu, commandId);
			break;
		case 10006:
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setOverlay(false);
			}
			pages[currentTab].cancel();
			mainScreen.showMainMenu();
			break;
		case 10007:
			bookmarks.show();
			break;
		case 10008:
			historyScreen.open();
			break;
		// 刷新
		case 10009: {
			String path = Config.buildRequest(tabActions[currentTab], 4, null);
			loadUrl(path, null, false);
			break;
		}
		// 停止
		case 10010:
			pages[currentTab].stop();
			break;
		case 10011:
			pausePage();
			break;
		case 10012:
			if (pages[currentTab].canGoBack()) {
				pages[currentTab].goBack();
			}
			break;
		// 书签
		case 10013:
			bookmarks.add(pages[currentTab].getPageInfo().title,
					pages[currentTab].getPageInfo().address);
			break;
		// 全屏浏览
		case 10014:
			if (fullScreen) {
				switchMode(2);
				fullScreen = false;
			} else {
				switchMode(1);
				fullScreen = true;
			}
			break;
		// 复制网页地址
		case 10015: {
			String title = pages[currentTab].getFocused().title;
			String url = pages[currentTab].getFocused().url;
			if (url != null || title != null) {
				if (url == null) {
					url = "";
				}
				if (title == null) {
					title = "";
				}
				String addr = mainScreen.filterUrl(url);
				Clipboard.copyToClipboard(title + "\n" + addr);
			}
			break;
		}
		case 10016:
			copyPageInfo();
			break;
		case 10017:
			showSettingsForm();
			break;
		case 10019:
			break;
		case 10020:
			break;
		case 10021:
			break;
		case 10022:
			pageStyle.imagesEnabled = !pageStyle.imagesEnabled;
			saveAndRefresh();
			break;
		// 系统设置
		case 10023:
			showSettingsForm();
			break;
		case 10024:
		case 11006:
		case 12004:
			mainScreen.buildMenu(contextMenu, 1036, this, true);
			contextMenu.setVisible(true);
			mainMenu.show(contextMenu, commandId);
			break;
		case 10025:
			mainScreen.showInvite();
			break;
		case 10027:
			pages[currentTab].processKey(Canvas.KEY_NUM4);
			break;
		case 10028:
			pages[currentTab].processKey(Canvas.KEY_NUM1);
			break;
		case 10029:
			if (!pages[currentTab].processKey(Canvas.KEY_NUM6)) {
				mainScreen.showMessage(null, 0L);
			}
			break;
		case 10030:
			if (!pages[currentTab].processKey(Canvas.KEY_NUM3)) {
				mainScreen.showMessage(null, 0L);
			}
			break;
		case 10031:
			fillContextMenu(commandId);
			mainMenu.show(contextMenu, commandId);
			break;
		case 10032:
			bookmarks.show();
			break;
		case 10033:
			bookmarks.add(pages[currentTab].getPageInfo().title,
					pages[currentTab].getPageInfo().address);
			break;
		case 10034: {
			String val = pages[currentTab].getFocused().url;
			String tip = mainScreen.filterUrl(val);
			Clipboard.copyToClipboard(tip);
			break;
		}
		case 10035: {
			String text = pages[currentTab].getInputText();
			if (text != null) {
				pages[currentTab].setInputText(text + Clipboard.getClipboardText());
			}
			break;
		}
		case 10036: {
			String text = pages[currentTab].getFocusedText();
			Clipboard.copyToClipboard(text);
			break;
		}
		case 10037: {
			String address = pages[currentTab].getPageInfo().address;
			String addressText = mainScreen.filterUrl(address);
			Clipboard.copyToClipboard(addressText);
			break;
		}
		// 检测标签
		case 10038: {
			String urlTag = pages[currentTab].getFocusedText();
			DetectedItemsView.open(mainScreen, urlTag);
			break;
		}
		case 10039:
			if (urlInput == null) {
				urlInput = new TextBox(Strings.getString(606),
						"http://", 255, TextField.URL);
			} else {
				if (editedUrl != null) {
					urlInput.setString(editedUrl);
				} else {
					urlInput.setString("http://");
				}
			}
			urlInput.addCommand(goCommand);
			if (Clipboard.hasText()) {
				urlInput.addCommand(pasteCommand);
			}
			urlInput.addCommand(copyCommand);
			urlInput.addCommand(historyCommand);
			urlInput.addCommand(clearCommand);
			urlInput.addCommand(closeCommand);
			urlInput.setCommandListener(this);
			mainScreen.show(urlInput, true);
			break;
		default:
			break;
		}
	}

	public final void showInstallPrompt(int hash, String url) {
		int tab = currentTab;
		if (pages[tab].hashCode() != hash) {
			return;
		}

		String title = Strings.getString(481);

		String message = Strings.getString(482);

		Form inputForm = new Form(title);
		inputForm.addCommand(installCommand);
		inputForm.addCommand(cancelCommandAlt);
		inputForm.append(message);
		inputForm.setCommandListener(this);
		alertCode = 2004;
		display.show(inputForm, true);
		installUrl = url;
	}

	public final void showNetworkError(int hash, int code) {
		if (pages[currentTab].hashCode() != hash) {
			return;
		}
		dialogs.configure(3, confirmIdError, this);
		dialogs.setText(Strings.getString(484));
		dialogs.setRightLabel(Strings.getString(1));
	}

	public final void handleWapReply(int hash, HttpRequest httpRequest) {
		wapRequestCount++;
		if (wapRequestCount > 10) {
			reportStats();
		}
		int tab = currentTab;
		if (pages[tab].hashCode() != hash) {
			return;
		}
		String rawUrl = httpRequest.getUrl();
		// 针对特殊的wap_url单独处理
		if (rawUrl != null && rawUrl.trim().length() > 0) {
			String query = HttpRequest.urlDecode(rawUrl);
			String action = GeneralUtils.getQueryParam("KqqWap_Act", query);
			if (action.equals("")) {
				if (currentTab == 3) {
					openUrl(rawUrl);
					return;
				}
				pages[currentTab].setScreen(httpRequest);
				return;
			}
			if (action.equals("1")) {
				stats.commitCount++;
				stats.commit();
				if (spaceMenu.isLoggedIn()) {
					spaceMenu.journalEditor.show();
				}
				return;
			}
			if (action.equals("2")) {
				stats.captureCount++;
				stats.commit();
				if (spaceMenu.isLoggedIn()) {
					if (PlatformConfig.supportsVideoCapture()) {
						PhotoUploadDialog.show(mainScreen, null, Strings.getString(39),
								Strings.getString(265), spaceMenu);
						return;
					}
					dialogs.configure(3, confirmIdNoCamera, this);
					dialogs.setText(Strings.getString(266));
					dialogs.setRightLabel(Strings.getString(0));
				}
				return;
			}
			if (action.equals("3")) {
				if (spaceMenu.isLoggedIn()) {
					String path = Config.buildRequest(tabActions[0], 6, null);
					loadUrl(path, null, false);
				}
				return;
			}
			if (action.equals("4")) {
				String file = GeneralUtils.getLastParam("img",
						HttpRequest.urlDecode(new String(httpRequest.getBody())));
				if (spaceMenu.journalEditor.isEditing()) {
					spaceMenu.journalEditor.insertText(file);
					spaceMenu.journalEditor.show();
					spaceMenu.journalEditor.focusItem(2);
				}
				return;
			}
			if (action.equals("5")) {
				mainScreen.stopTasks();
				display.show(tabHost, true);
				selectTab(0, 6);
				return;
			}
			if (action.equals("6")) {
				mainScreen.openSecondarySection();
				return;
			}
			if (!action.equals("101") && !action.equals("102")) {
				if (action.equals("103")) {
					smsAddress = null;
					smsContent = null;
					byte[] body = httpRequest.getBody();
					String tip = null;
					if (body != null) {
						String content = HttpRequest.urlDecode(HttpRequest.decodeUtf(
								body, 0, body.length).trim());
						tip = GeneralUtils.getQueryParam("KqqWap_smsTip", content);
						smsAddress = GeneralUtils.getQueryParam("KqqWap_smsAddr",
								content);
						smsContent = GeneralUtils.getQueryParam("KqqWap_smsTxt",
								content);
					}

					if (smsAddress != null && smsContent != null) {
						dialogs.configure(1, confirmIdSms, this);
						if (tip == null || tip.length() == 0) {
							dialogs.setText(Strings.getString(511) + smsAddress
									+ Strings.getString(512));
						} else {
							// the page's tip, then the number that the text (||KEY|| too) really goes to
							dialogs.setText(tip + "\n" + Strings.getString(511) + smsAddress + Strings.getString(512));
						}
						dialogs.setLeftLabel(Strings.getString(0));
						dialogs.setRightLabel(Strings.getString(1));
					}
					return;
				}
				if (action.equals("104")) {
					mainScreen.openUrlDirect(query);
					return;
				}
				if (action.equals("105")) {
					String addr = GeneralUtils.getQueryParam("KqqWap_ivrAddr", query);
					if (addr != null) {
						mainScreen.callNumber(addr);
					}
					return;
				}
				if (action.equals("7")) {
					if (!spaceMenu.isLoggedIn()) {
						mainScreen.openChat(2);
					} else {
						long id = qqIdOf(query);
						if (QqSession.isValidId(id) && mainScreen.friendSearch != null) {
							mainScreen.friendSearch.addFriend(id);
						}
					}
					return;
				}

				if (action.equals("8")) {
					if (spaceMenu.isLoggedIn()) {
						long qqId = qqIdOf(query);
						if (QqSession.isValidId(qqId)) {
							showHomeUrl(Config.buildRequest((byte) 1, 6,
									"&B_UID=" + qqId));
						}
						return;
					}
					mainScreen.openChat(2);
				} else if (action.equals("10")) {
					if (!spaceMenu.isLoggedIn()) {
						mainScreen.openChat(2);
					} else {
						long id = qqIdOf(query);
						if (!QqSession.isValidId(id)) {
							return;
						}
						if (!QqSession.hasSid()) {
							Config.openForUin((byte) 1, id);
							return;
						}
						String path = Config.buildRequest((byte) 40, 4, "uin=" + id);
						showHomeUrl(path);
					}
				} else if (action.equals("11")) {
					if (spaceMenu.isLoggedIn()) {
						long qqId = qqIdOf(query);
						if (QqSession.isValidId(qqId)) {
							mainScreen.showContact(qqId);
						}
						return;
					}
					mainScreen.openChat(2);
				} else if (action.equals("13")) {
					long qqId = qqIdOf(query);
					if (QqSession.isValidId(qqId) && mainScreen.friendSearch != null) {
						mainScreen.friendSearch.addFriend(qqId);
					}
				} else {
					loadUrl(httpRequest.getUrl(), httpRequest.getBody(), false);
				}
			}
		}
	}

	// the qqId of a KqqWap_Act URL; 0 (no valid id) when it is missing or not a number
	private static long qqIdOf(String query) {
		try {
			return Long.parseLong(GeneralUtils.getQueryParam("qqId", query));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public final void requestRepaint() {
		idleTicks = 10;
	}

	public final void showTextInput(int hash, String tip, String text, boolean password,
			String format, int maxLength) {
		int tab = currentTab;
		if (pages[tab].hashCode() != hash) {
			return;
		}
		int maxLen = 4000;
		if (maxLength > 0) {
			maxLen = maxLength;
		}
		int inputType;
		if (format != null && format.toLowerCase().indexOf('n') != -1) {
			inputType = TextField.NUMERIC;
		} else {
			inputType = TextField.ANY;
		}
		if (password) {
			inputType |= TextField.PASSWORD;
		}
		if (tip == null) {
			tip = "";
		}
		if (text == null) {
			text = "";
		}
		if (text.length() > maxLen) {
			text = text.substring(0, maxLen);
		}
		TextBox textInput = new TextBox(tip, text, maxLen, inputType);
		textInput.addCommand(submitCommand);
		textInput.addCommand(okCommand);
		if (Clipboard.hasText()) {
			textInput.addCommand(pasteCommand);
		}
		textInput.setCommandListener(this);
		display.show(textInput, true);
	}

	public final void showSystemPrompt(int hash, int id) {
		while (true) {
			int tab = currentTab;
			if (pages[tab].hashCode() != hash
					|| pages[tab].isPaused()) {
				return;
			}
			if (mediaViewer != null && mediaViewer.isShowing()) {
				return;
			}

			switch (id) {
			case 51:
				dialogs.configure(0, confirmIdLoading, this);
				dialogs.setText(Strings.getString(486));
				dialogs.setSingleLine(true);
				dialogs.setLeftLabel(Strings.getString(516));
				dialogs.setRightLabel(Strings.getString(2));
				return;
			case 53:
				dialogs.configure(0, confirmIdLoading, this);
				dialogs.setText(Strings.getString(488));
				dialogs.setSingleLine(true);
				dialogs.setLeftLabel(Strings.getString(516));
				dialogs.setRightLabel(Strings.getString(2));
				return;
			case 54:
				dialogs.configure(Strings.getString(487), Strings.getString(516),
						Strings.getString(2), 0, true, confirmIdLoading, this, true);
				return;
			case 55:
				if (dialogs.isSingleLine() && DialogPanel.isActive()) {
					dialogs.reset();
				}
				pages[tab].hashCode();
				idleTicks = 10;

				if (currentTab == 2) {
					String label = pages[tab].getPageInfo().title;
					String url = pages[tab].getPageInfo().address;

					historyScreen.addEntry(label, url);
					if (label != null && tab == 2) {
						if (label.length() > 4) {
							label = label.substring(0, 3) + "..";
						}
						tabs[2].setName(label);
						return;
					}
				}
				break;
			case 56:
				hash = pages[tab].hashCode();
				id = 55;
				continue;
			case 60:
				dialogs.configure(3, confirmIdError, this);
				dialogs.setText(Strings.getString(485));
				dialogs.setRightLabel(Strings.getString(1));
				return;
			default:
				break;
			}
			return;
		}
	}

	public final void showDownload(int hash, HttpRequest request, HttpRequest reply) {
		int tab = currentTab;
		if (pages[tab].hashCode() != hash) {
			return;
		}
		if (pages[tab].isPaused()) {
			return;
		}
		if (display.getCurrent() != fullScreenView
				&& display.getCurrent() != tabHost) {
			return;
		}
		if (PlatformConfig.fileApiEnabled) {
			if (mediaViewer == null) {
				try {
					mediaViewer = (MediaViewer) Class.forName("unnamed.MediaView")
							.newInstance();
					mediaViewer.attach(this);
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
			}
			if (mediaViewer != null && mediaViewer.isAttached()
					&& !mediaViewer.isShowing() && !DialogPanel.isActive()) {
				mediaViewer.show(request, reply);
				display.show((BaseView) mediaViewer, true);
			}
		} else {
			showInstallPrompt(hash, request.getCurrentUrl());
		}
	}

	public final void drawHeader(String title, Graphics graphics) {
		mainScreen.paintLabel(title, MainScreen.ALIGN_CENTER, graphics);
	}

	public final int getMode() {
		return currentMode;
	}

	// 处理显示模式切换，返回是否切换了当前画布
	private boolean switchMode(int mode) {
		boolean changed = false;
		switch (mode) {
		case 1:
			viewport.y = 8;
			viewport.height = display.getHeight() - 8;
			if (!pages[currentTab].setFocused(true)) {
				pages[currentTab].hashCode();
				idleTicks = 10;
			}
			if (!display.getCurrent().equals(fullScreenView)) {
				display.show(fullScreenView, false);
				changed = true;
			}
			break;
		case 2:
			viewport.y = 8;
			viewport.height = display.getHeight() - 24 - 8;
			if (!pages[currentTab].setFocused(true)) {
				pages[currentTab].hashCode();
				idleTicks = 10;
			}
			if (!display.getCurrent().equals(fullScreenView)) {
				display.show(fullScreenView, false);
				changed = true;
			}
			break;
		case 3:
			viewport.y = 0;
			viewport.height = tabHost.getHeight();
			if (pages[currentTab].setFocused(false)) {
				pages[currentTab].hashCode();
				idleTicks = 10;
			}
			if (!display.getCurrent().equals(tabHost)) {
				display.show(tabHost, false);
				changed = true;
			}
			break;
		default:
			break;
		}
		if (currentMode != mode) {
			pages[currentTab].setBounds((short) viewport.x,
					(short) viewport.y, (short) viewport.width,
					(short) viewport.height);
			pages[currentTab].hashCode();
			idleTicks = 10;
		}

		currentMode = mode;
		return changed;
	}

	private void loadUrl(String rawUrl, byte[] data, boolean encode) {
		wapRequestCount++;
		if (wapRequestCount > 10) {
			reportStats();
		}
		String url;
		if (!(rawUrl.toLowerCase().startsWith("http://"))) {
			url = "http://" + rawUrl;
		} else {
			url = rawUrl;
		}
		if (encode) {
			url = HttpRequest.urlEncode(url);
		}
		int tab = currentTab;
		pages[tab].loadResource(url.trim(), data);
	}

	final void loadUrlPlain(String url, boolean isCommand) {
		loadUrl(url, null, false);
	}

	public final void selectTab(int tab, int from) {
		if (tab < 0 || tab > getTabCount() - 1) {
			return;
		}
		this.mainScreen.showMessage("", 0L);
		urlQueued = false;
		homeUrlQueued = false;
		if (tabHost.getCurrentTab() != tabs[tab]) {
			tabHost.selectTab(tabs[tab]);
			return;
		}
		if (pages[tab].isPaused()) {
			pages[tab].resume();
		}
		showTab(tab, from);
	}

	public final void openUrl(String rawUrl) {
		if (rawUrl == null || rawUrl.length() <= 0) {
			return;
		}
		this.mainScreen.showMessage("", 0L);
		urlQueued = true;
		pendingUrl = rawUrl;
		if (tabHost.getCurrentTab() != tabs[2]) {
			tabHost.selectTab(tabs[2]);
			return;
		}
		if (pages[2].isPaused()) {
			pages[2].resume();
		}
		loadUrlTab();
	}

	private synchronized void showTab(int tab, int from) {
		if (mediaViewer != null && mediaViewer.isShowing()) {
			return;
		}
		currentTab = tab;
		if (pages[currentTab].getPageInfo().url == null) {
			switchMode(3);
			String address = Config.buildRequest(tabActions[currentTab], from, null);
			loadUrl(address, null, false);
		} else {
			switchMode(currentMode);
			// 时间戳变化时重新加载
			if (pageRevisions[currentTab] != currentRevision()) {
				switchMode(3);
				String address = Config.buildRequest(tabActions[currentTab], from, null);
				loadUrl(address, null, false);
			}
		}
		pageRevisions[currentTab] = currentRevision();
		saveAndRefresh();
	}

	private long currentRevision() {
		if (QqSession.isOffline() && !session.hasRememberedLogin()) {
			return 0L;
		}
		if (!QqSession.isOffline()) {
			return QqSession.getUin();
		}
		long rev = 0L;
		try {
			rev = Long.parseLong(session.getRememberedLogin(true)[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rev;
	}

	private void loadHomeTab() {
		currentTab = 0;
		if (pendingHomeUrl == null
				&& pages[0].getPageInfo().url != null
				&& !spaceMenu.loadedForLogin.equals(QqSession.getLoginTime())) {
			spaceMenu.loadedForLogin = QqSession.getLoginTime();
			String address = Config.buildRequest(tabActions[currentTab], 2, null);
			loadUrl(address, null, false);
			spaceMenu.journalEditor.setTitle(null);
		} else if (pendingHomeUrl != null) {
			if (pendingHomeUrl.equals(pages[0].getPageInfo().url)) {
				switchMode(currentMode);
			} else {
				switchMode(3);
				spaceMenu.loadedForLogin = QqSession.getLoginTime();
				loadUrl(pendingHomeUrl, null, false);
			}
		}
		pendingHomeUrl = null;
		saveAndRefresh();
	}

	private void loadUrlTab() {
		currentTab = 2;
		if (pendingUrl == null) {
			saveAndRefresh();
			return;
		}
		if (pendingUrl.equals(pages[2].getPageInfo().url)) {
			switchMode(currentMode);
		} else {
			switchMode(3);
			loadUrl(pendingUrl, null, false);
		}
		pendingUrl = null;
		saveAndRefresh();
	}

	private void buildMenu(int i, Menu menu) {
		if (menu == null) {
			return;
		}
		menu.clear();
		switch (i) {
		case 10001:
			menu.add(new MenuEntry(Strings.getString(490), 10009, this, 0));
			menu.add(new MenuEntry(Strings.getString(618), 10039, this, 0));
			menu.add(new MenuEntry(Strings.getString(255), 10007, this, 0));
			menu.add(new MenuEntry(Strings.getString(491), 10008, this, 0));
			return;
		case 10003: {
			menu.add(new MenuEntry(Strings.getString(492), 10010, this, 0));
			int a = 2;
			if (pages[currentTab].isBusy()) {
				a = 0;
			}
			menu.add(new MenuEntry(Strings.getString(493), 10011, this, a));

			int b = 2;
			if (pages[currentTab].canGoBack()) {
				b = 0;
			}
			menu.add(new MenuEntry(Strings.getString(494), 10012, this, b));
			menu.add(new MenuEntry(Strings.getString(496), 10028, this, b));
			menu.add(new MenuEntry(Strings.getString(495), 10027, this, b));
			menu.add(new MenuEntry(Strings.getString(498), 10030, this, b));
			menu.add(new MenuEntry(Strings.getString(497), 10029, this, b));
			menu.add(new MenuEntry(fullScreen ? Strings.getString(499) : Strings.getString(500), 10014, this, 0));
			return;
		}
		case 10004: {
			PageInfo page = pages[currentTab].getPageInfo();
			PageInfo focused = pages[currentTab].getFocused();
			String text = pages[currentTab].getFocusedText();
			if (text == null) {
				menu.add(new MenuEntry(Strings.getString(502), 10038, this, 2));
			} else {
				menu.add(new MenuEntry(Strings.getString(502), 10038, this, 0));
			}
			if (text == null) {
				menu.add(new MenuEntry(Strings.getString(503), 10036, this, 2));
			} else {
				menu.add(new MenuEntry(Strings.getString(503), 10036, this, 0));
			}
			if (page.address == null) {
				menu.add(new MenuEntry(Strings.getString(504), 10037, this, 2));
			} else {
				menu.add(new MenuEntry(Strings.getString(504), 10037, this, 0));
			}
			if (focused.url != null && pages[currentTab].isFocused()) {
				menu.add(new MenuEntry(Strings.getString(505), 10034, this, 0));
			} else {
				menu.add(new MenuEntry(Strings.getString(505), 10034, this, 2));
			}
			if (Clipboard.hasText()
					&& pages[currentTab].isInputFocused()) {
				menu.add(new MenuEntry(Strings.getString(35), 10035, this, 0));
				return;
			}
			menu.add(new MenuEntry(Strings.getString(35), 10035, this, 2));
			return;
		}
		case 10005:
			mainScreen.buildMenu(menu, i, this, true);
			break;
		case 10031:
			// 书签
			menu.add(new MenuEntry(Strings.getString(501), 10032, this, 0));
			if (pages[currentTab].getPageInfo() != null) {
				menu.add(new MenuEntry(Strings.getString(466), 10033, this, 0));
			}
			break;
		default:
			break;
		}
	}

	private void fillContextMenu(int i) {
		if (currentTab == 2) {
			contextMenu.clear();
			switch (i) {
			case 10001:
				contextMenu.add(new MenuEntry(Strings.getString(490), 10009, this, 0));
				contextMenu.add(new MenuEntry(Strings.getString(618), 10039, this, 0));
				contextMenu.add(new MenuEntry(Strings.getString(255), 10007, this, 0));
				contextMenu.add(new MenuEntry(Strings.getString(491), 10008, this, 0));
				return;
			case 10003: {
				contextMenu.add(new MenuEntry(Strings.getString(492), 10010, this, 0));
				int d = 2;
				if (pages[currentTab].isBusy()) {
					d = 0;
				}
				contextMenu.add(new MenuEntry(Strings.getString(493), 10011, this, d));

				int g = 2;
				if (pages[currentTab].canGoBack()) {
					g = 0;
				}
				contextMenu.add(new MenuEntry(Strings.getString(494), 10012, this, g));
				contextMenu.add(new MenuEntry(Strings.getString(496), 10028, this, g));
				contextMenu.add(new MenuEntry(Strings.getString(495), 10027, this, g));
				contextMenu.add(new MenuEntry(Strings.getString(498), 10030, this, g));
				contextMenu.add(new MenuEntry(Strings.getString(497), 10029, this, g));
				contextMenu.add(new MenuEntry(fullScreen ? Strings.getString(499)
						: Strings.getString(500), 10014, this, 0));
				return;
			}
			case 10004: {
				PageInfo page = pages[currentTab].getPageInfo();
				PageInfo focused = pages[currentTab].getFocused();
				String text = pages[currentTab].getFocusedText();
				if (text == null) {
					contextMenu.add(new MenuEntry(Strings.getString(502), 10038, this, 2));
				} else {
					contextMenu.add(new MenuEntry(Strings.getString(502), 10038, this, 0));
				}
				if (text == null) {
					contextMenu.add(new MenuEntry(Strings.getString(503), 10036, this, 2));
				} else {
					contextMenu.add(new MenuEntry(Strings.getString(503), 10036, this, 0));
				}
				if (page.address == null) {
					contextMenu.add(new MenuEntry(Strings.getString(504), 10037, this, 2));
				} else {
					contextMenu.add(new MenuEntry(Strings.getString(504), 10037, this, 0));
				}
				if (focused.url != null
						&& pages[currentTab].isFocused()) {
					contextMenu.add(new MenuEntry(Strings.getString(505), 10034, this, 0));
				} else {
					contextMenu.add(new MenuEntry(Strings.getString(505), 10034, this, 2));
				}
				if (Clipboard.hasText()
						&& pages[currentTab].isInputFocused()) {
					contextMenu.add(new MenuEntry(Strings.getString(35), 10035, this, 0));
					return;
				}
				contextMenu.add(new MenuEntry(Strings.getString(35), 10035, this, 2));
				return;
			}
			case 10005:
				buildMenu(i, contextMenu);
				return;
			case 10031:
				// Bookmarks
				contextMenu.add(new MenuEntry(Strings.getString(501), 10032, this, 0));
				if (pages[currentTab].getPageInfo() != null) {
					contextMenu.add(new MenuEntry(Strings.getString(466), 10033, this, 0));
				}
				break;
			default:
				return;
			}
		} else if (currentTab == 0) {
			switch (i) {
			case 10003:
			case 10004:
			case 10005:
				buildMenu(i, contextMenu);
				return;
			default: {
				SpaceTabMenu handler = this.spaceMenu;
				Menu menu = contextMenu;
				menu.clear();
				switch (i) {
				case 11002:
					menu.add(new MenuEntry(Strings.getString(270), 11047, handler, 0));
					menu.add(new MenuEntry(Strings.getString(271), 11007, handler, 0));
					menu.add(new MenuEntry(Strings.getString(272), 11008, handler, 0));
					return;
				case 11003:
					menu.add(new MenuEntry(Strings.getString(270), 11048, handler, 0));
					if (PlatformConfig.supportsVideoCapture()) {
						menu.add(new MenuEntry(Strings.getString(273), 11009, handler, 0));
					}
					break;
				default:
					break;
				}
				return;
			}
			}
		} else if (currentTab == 1) {
			switch (i) {
			case 10003:
			case 10004:
			case 10005:
				buildMenu(i, contextMenu);
				return;
			default:
				contextMenu.clear();
				break;
			}
		}
	}

	private void saveSettings() {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		try {
			dataOut.writeBoolean(true);
			dataOut.writeInt(pageStyle.fontSize);
			dataOut.writeBoolean(pageStyle.imagesEnabled);
			dataOut.writeBoolean(fullScreen);
			outStream.flush();
			Prefs.putBytes(settingsRecordId, outStream.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dataOut.close();
			} catch (Exception ex) {
			}
			try {
				outStream.close();
			} catch (Exception ex) {
			}
		}
	}

	private boolean loadSettings() {
		settingsLoaded = true;
		byte[] data = Prefs.getBytes(settingsRecordId);
		boolean loaded = false;
		if (data != null && data.length > 0) {
			ByteArrayInputStream inStream = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(inStream);
			try {
				loaded = dataIn.readBoolean();
				pageStyle.fontSize = dataIn.readInt();
				pageStyle.imagesEnabled = dataIn.readBoolean();
				fullScreen = dataIn.readBoolean();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				try {
					dataIn.close();
				} catch (Exception ex) {
				}
				try {
					inStream.close();
				} catch (Exception ex) {
				}
			}
		}
		return loaded;
	}

	private void resetSettings() {
		pageStyle.fontSize = TextRenderer.defaultFont.getSize();
		pageStyle.imagesEnabled = true;
		fullScreen = false;
		saveSettings();
	}

	private void showSettingsForm() {
		if (!settingsLoaded) {
			loadSettings();
		}
		if (settingsForm == null) {
			// 创建设置窗口
			settingsForm = new Form(Strings.getString(517));
			fontSizeChoice = new ChoiceGroup(
					Strings.getString(506), ChoiceGroup.EXCLUSIVE,
					fontSizeChoices, null);
			imagesChoice = new ChoiceGroup(Strings.getString(507), ChoiceGroup.EXCLUSIVE, imagesChoices, null);
			settingsForm.append(fontSizeChoice);
			settingsForm.append(imagesChoice);
			settingsForm.addCommand(settingsSave);
			settingsForm.addCommand(settingsCancel);
			settingsForm.setCommandListener(this);
		}
		if (pageStyle.fontSize == Font.SIZE_SMALL) {
			fontSizeChoice.setSelectedIndex(0, true);
		} else if (pageStyle.fontSize == Font.SIZE_MEDIUM) {
			fontSizeChoice.setSelectedIndex(1, true);
		} else if (pageStyle.fontSize == Font.SIZE_LARGE) {
			fontSizeChoice.setSelectedIndex(2, true);
		}
		if (pageStyle.imagesEnabled) {
			imagesChoice.setSelectedIndex(0, true);
		} else {
			imagesChoice.setSelectedIndex(1, true);
		}
		display.show(settingsForm, true);
	}

	public void commandAction(Command c, Item item) {
		if (c.equals(pasteCommand) && item instanceof TextField
				&& Clipboard.paste((TextField) item) == -1) {
			display.showAlert(new Alert(Strings.getString(16),
					Strings.getString(302), null, AlertType.ERROR));
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c.equals(settingsSave)) {
			int selected = fontSizeChoice.getSelectedIndex();
			if (selected == 0) {
				pageStyle.fontSize = Font.SIZE_SMALL;
			} else if (selected == 1) {
				pageStyle.fontSize = Font.SIZE_MEDIUM;
			} else if (selected == 2) {
				pageStyle.fontSize = Font.SIZE_LARGE;
			}
			selected = imagesChoice.getSelectedIndex();
			if (selected == 0) {
				pageStyle.imagesEnabled = true;
			} else {
				pageStyle.imagesEnabled = false;
			}
			saveAndRefresh();
			display.goBack();
		} else if (c.equals(settingsReset)) {
			resetSettings();
			display.goBack();
		} else if (c.equals(settingsCancel)) {
			display.goBack();
		} else if (c.equals(closeCommand)) {
			display.goBack();
		} else if (c.equals(dismissCommand)) {
			display.goBack();
		} else if (c.equals(okCommand)) {
			display.goBack();
		} else if (c.equals(cancelCommandAlt)) {
			display.goBack();
			dialogs.reset();
			pages[currentTab].hashCode();
			idleTicks = 10;
		} else if (c.equals(submitCommand)) {
			pages[currentTab].setInputText(((TextBox) d).getString());
			display.goBack();
		} else if (c.equals(pasteCommand)) {
			if (d instanceof TextBox
					&& Clipboard.paste((TextBox) d) == -1) {
				display.showAlert(new Alert(Strings.getString(16),
						Strings.getString(302), null, AlertType.ERROR));
			}
		} else if (c.equals(installCommand)) {
			switch (alertCode) {
			case 2004:
				try {
					if (display.getMidlet().platformRequest(installUrl)) {
						display.showAlert(new Alert(Strings.getString(14),
								Strings.getString(198), null, AlertType.INFO));
					}
				} catch (ConnectionNotFoundException e) {
				}
				break;
			default:
				break;
			}
		} else if (c.equals(noopCommand)) {

		} else if (c.equals(cancelCommand)) {
			display.goBack();
		} else if (c.equals(goCommand)) {
			if ("".equals(urlInput.getString().trim())
					|| "http://".equals(urlInput.getString().trim())) {
				Alert tipAlert = new Alert(Strings.getString(16),
						Strings.getString(614), null, AlertType.INFO);
				display.showAlert(tipAlert);
			} else {
				editedUrl = urlInput.getString().trim();
				// 如果历史地址已经在列表，删除历史地址
				for (int i = 0; i < 10; i++) {
					if (editedUrl.equals(urlHistory[i])) {
						int from = i;
						int to = (i + 1) % 10;
						while (to != historyHead) {
							urlHistory[from] = urlHistory[to];
							from = to;
							to = (to + 1) % 10;
						}
						historyHead = from;
						break;
					}
				}
				// 添加历史地址到列表
				urlHistory[historyHead] = editedUrl;
				historyHead = (historyHead + 1) % 10;
				saveUrlHistory();
				mainScreen.goBack();
				String address = GeneralUtils.urlEncode(editedUrl);
				loadUrl(address, null, false);
			}
		} else if (c.equals(copyCommand)) {
			Clipboard.copyToClipboard(urlInput.getString());
		} else if (c.equals(clearCommand)) {
			urlInput.setString("http://");
		} else if (c.equals(closeCommand)) {
			display.goBack();
		} else if (c.equals(historyCommand)) {
			historyList.deleteAll();
			// 历史地址最新在前
			int next = (historyHead + 10 - 1) % 10;
			for (int i = 0; i < urlHistory.length; i++) {
				if (urlHistory[next] != null) {
					historyList.append(urlHistory[next], null);
				}
				next = (next + 10 - 1) % 10;
			}
			if (historyList.size() < 10) {
				historyList.append("http://portal.example/", null);
			}
			mainScreen.show(historyList, true);
		} else if (c.equals(historySelect)) {
			// 得到当前历史表的索引，设置输入文本框的内容
			urlInput
					.setString(historyList.getString(historyList
							.getSelectedIndex()));
			display.goBack();
		} else if (c.equals(historyCancel)) {
			display.goBack();
		}
	}

	public final void copyPageInfo() {
		String title = pages[currentTab].getPageInfo().title;
		String url = pages[currentTab].getPageInfo().address;
		if (url == null && title == null) {
			return;
		}
		if (url == null) {
			url = "";
		}
		if (title == null) {
			title = "";
		}
		String addr = mainScreen.filterUrl(url);
		Clipboard.copyToClipboard(title + "\n" + addr);
	}

	private void pausePage() {
		if (pages[currentTab].isBusy()) {
			pages[currentTab].cancel();
		}
	}

	private void saveAndRefresh() {
		applySettings();
		saveSettings();
		idleTicks = 10;
	}

	public final void onFire(Object sender) {
		if (sender.equals(dialogs) && !dialogs.isSingleLine()) {
			onConfirm(sender);
		}
	}

	public final void onConfirm(Object sender) {
		if (sender.equals(dialogs)) {
			if (currentMode == 1) {
				switchMode(2);
				fullScreenCountdown = 50;
			} else if (dialogs.getDialogId() == confirmIdLoading) {
				dialogs.reset();
				handleCommand(10002);
			} else if (dialogs.getDialogId() == menuIdBack) {
				dialogs.reset();
				mainScreen.openChat(2);
			} else if (dialogs.getDialogId() == confirmIdSms) {
				dialogs.reset();
				smsTask = null;
				smsTask = new SmsSender(this);
				if (smsContent != null) {
					smsContent = GeneralUtils.replaceFrom(smsContent, 0, "||QQNO||",
							new StringBuffer().append(QqSession.getUin())
									.toString());
					byte[] key;
					if ((key = QqSession.getSidBytes()) != null && key.length > 0
							&& smsContent.indexOf("||KEY||") != -1) {
						String keyString = HttpRequest.decodeUtf(key, 0, key.length);
						smsContent = GeneralUtils.replaceAll(smsContent, "||KEY||",
								keyString);
						QqSession.renewSid();
					}
				}
				if (smsContent != null && smsAddress != null) {
					smsTask.send(smsAddress, smsContent, smsRequestId);
				}
			} else if (dialogs.getDialogId() == confirmIdSmsFailed) {
				dialogs.reset();
				smsTask = null;
				smsTask = new SmsSender(this);
				if (smsContent != null && smsAddress != null) {
					smsTask.send(smsAddress, smsContent, smsRequestId);
				}
			} else if (dialogs.getDialogId() == confirmIdDelete) {
				QqSession.clearHistory();
				dialogs.reset();
			} else if (dialogs.getDialogId() == confirmIdSync) {
				QqSession.refreshState();
				mainScreen.refreshList();
				dialogs.reset();
			} else if (dialogs.getDialogId() == confirmIdCall) {
				dialogs.reset();
				if (telUrl != null && telUrl.length() > 0) {
					loadUrl(telUrl, null, false);
					telUrl = "";
				}
				mainScreen.callNumber(telNumber);
			}
		}
	}

	public final void onDismiss(Object sender) {
		int tab = currentTab;
		if (sender.equals(dialogs)) {
			if (currentMode == 1) {
				switchMode(2);
				fullScreenCountdown = 50;
			} else if (dialogs.getDialogId() == confirmIdError) {
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == confirmIdLoading) {
				pages[tab].stop();
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == menuIdBack) {
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == confirmIdNoCamera) {
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == confirmIdSms) {
				dialogs.reset();
				if (tab > 0 && tab < pages.length) {
					pages[tab].hashCode();
					idleTicks = 10;
				}
			} else if (dialogs.getDialogId() == confirmIdSmsSent) {
				dialogs.reset();
				if (tab > 0 && tab < pages.length) {
					pages[tab].hashCode();
					idleTicks = 10;
				}
				if (smsSentUrl != null && smsSentUrl.length() > 0) {
					loadUrl(smsSentUrl, null, false);
					smsSentUrl = "";
				}
			} else if (dialogs.getDialogId() == confirmIdSmsFailed) {
				dialogs.reset();
				if (tab > 0 && tab < pages.length) {
					pages[tab].hashCode();
					idleTicks = 10;
				}
			} else if (dialogs.getDialogId() == confirmIdDelete) {
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == confirmIdSync) {
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == confirmIdExtra) {
				dialogs.reset();
				pages[tab].hashCode();
				idleTicks = 10;
			} else if (dialogs.getDialogId() == confirmIdCall) {
				dialogs.reset();
			}
		}
	}

	public final void showHomeUrl(String address) {
		mainScreen.stopTasks();
		display.show(tabHost, true);
		if (getTabCount() - 1 < 0) {
			return;
		}
		mainScreen.showMessage("", 0L);
		homeUrlQueued = true;
		pendingHomeUrl = address;
		if (tabHost.getCurrentTab() != tabs[0]) {
			tabHost.selectTab(tabs[0]);
			return;
		}
		if (pages[0].isPaused()) {
			pages[0].resume();
		}
		loadHomeTab();
	}

	public final void openHomeUrl(String address) {
		showHomeUrl(address);
	}

	public final void dispatch(int event, long id, String text) {
		switch (event) {
		case 0:
			portalEvents.showFileTransfer();
			return;
		case 1:
			portalEvents.showContact(id);
			return;
		case 2:
			portalEvents.showGroup(id);
			return;
		case 3:
			portalEvents.showProfile(id);
			return;
		case 4:
			portalEvents.sendToGroup(id, text);
			return;
		case 5:
			portalEvents.sendToContact(id, text);
			return;
		case 6:
			portalEvents.showTransfers();
			return;
		case 7:
			portalEvents.showNotice(id, text);
			return;
		case 8:
			portalEvents.showHomePage(id);
			return;
		case 9:
			portalEvents.showJournal(id);
			break;
		default:
			break;
		}
	}

	public final ScreenHost currentPage() {
		return pages[currentTab];
	}

	public final void report(int status, int id) {
		if (id == smsRequestId) {
			if (status == 2) {
				dialogs.configure(0, confirmIdSmsSent, this);
				dialogs.setText(Strings.getString(513));
				dialogs.setRightLabel(Strings.getString(1));
				return;
			}
			dialogs.configure(1, confirmIdSmsFailed, this);
			dialogs.setText(Strings.getString(514));
			dialogs.setLeftLabel(Strings.getString(279));
			dialogs.setRightLabel(Strings.getString(1));
		}
	}

	/*释放内存资源*/
	public final void refreshAllPages() {
		for (int i = 0; i < pages.length; i++) {
			pages[i].release();
		}
	}

	public final PageStyle getPageStyle() {
		return pageStyle;
	}

	public final void setImagesEnabled(boolean enable) {
		if (pageStyle != null) {
			pageStyle.imagesEnabled = enable;
			saveAndRefresh();
		}
	}

	public final void applySettings() {
		// Pick up style changes
		pageStyle.styleChanged = true;
		pageStyle.backgroundColor = MainScreen.theme.pageBackgroundColor;
		pageStyle.textColor = MainScreen.theme.pageTextColor;
		pageStyle.linkColor = MainScreen.theme.pageLinkColor;
		pageStyle.focusLinkColor = MainScreen.theme.pageFocusLinkColor;
		pageStyle.selectionColor = MainScreen.theme.pageSelectionColor;
		pageStyle.selectedTextColor = MainScreen.theme.pageSelectedTextColor;
		pageStyle.borderColor = MainScreen.theme.pageBorderColor;
		pageStyle.titleColor = MainScreen.theme.pageTitleColor;
		if (currentTab < 0) {
			pages[0].setStyle(pageStyle);
			return;
		}
		pages[currentTab].setStyle(pageStyle);
	}

	public final void loadPendingItems(long id) {
		Contact contact = QqSession.getContact(id);
		Vector items = contact.getEntries();
		pendingItems = new Vector();
		for (int i = items.size() - 1; i >= 0; i--) {
			QueuedMessage msg = (QueuedMessage) items.elementAt(i);
			if (msg.getStatus() == 1) {
				pendingItems.addElement(msg);
			}
		}

		pendingCount = pendingItems.size();
		pendingIndex = 0;
		pendingId = id;
		pendingDone = false;
		pendingBytes = 0;

		if (pendingItems.size() == 0) {
			portalEvents.finish();
			return;
		}

		sendPendingBatch();
		portalEvents.showProgress();
	}

	// 每批最多约1500字节
	private void sendPendingBatch() {
		int begin = pendingIndex;
		int end = begin;
		int size = 0;
		for (; end < pendingCount; end++) {
			QueuedMessage msg = (QueuedMessage) pendingItems.elementAt(end);
			String text = msg.getText();
			int len = HttpRequest.encodeUtf8(text).length;
			size += len + 7;
			// a text longer than a batch goes alone, so that the index moves on
			if (size > 1500 && end > begin) {
				break;
			}
			pendingBytes += len;
		}

		pendingBytes += 15;

		pendingIndex = end;
		int count = end - begin;

		pendingBytes += 1 + count * 7;
		byte[] modes = new byte[count];
		String[] values = new String[count];

		for (int i = 0; i < count; i++) {
			QueuedMessage msg = (QueuedMessage) pendingItems.elementAt(i + begin);
			if (msg.getFromId() == pendingId) {
				modes[i] = 1;
			} else if (msg.getToId() == pendingId) {
				modes[i] = 0;
			}
			values[i] = msg.getText();
		}

		QqSession.sendBatch(count, modes, pendingId, values);
	}

	public final void finishPending() {
		pendingDone = true;
		portalEvents.cancel();
	}

	public final int pendingSize() {
		return pendingCount;
	}

	public final int getPendingIndex() {
		return pendingIndex;
	}

	public final String pendingBytesText() {
		return GeneralUtils.formatSize(pendingBytes);
	}

	public final void onTimer(int id) {
		if (id == 100) {
			if (!pendingDone) {
				if (pendingIndex < pendingCount) {
					sendPendingBatch();
					return;
				}
				portalEvents.finish();
			}
			return;
		}
		if (id == 101) {
			reportStats();
		}
	}

	public final void showWapPage(String address, String content) {
		tabHost.attachTab(tabs[3], getTabCount());
		tabHost.selectTab(tabs[3]);
		currentTab = 3;
		extraTabEnabled = true;

		if (pages[3].isPaused()) {
			pages[3].resume();
		}
		saveAndRefresh();
		pages[3].showDeck(address, null, content);
	}

	private void closeExtraTab() {
		switchMode(3);
		int newIndex = tabHost.selectedIndex() + 1;
		tabHost.selectIndex(newIndex % tabHost.itemCount());
		tabHost.removeTab(tabs[3]);
		extraTabEnabled = false;
	}

	public final void onAddFriend(short cmd, String command, String params) {
		if (cmd == 1 && command.toLowerCase().equals("addfriend")) {
			long id = -1L;
			try {
				String uin = GeneralUtils.getQueryParam("uin", params);
				id = Long.parseLong(uin);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (id > 0L && QqSession.isReady()) {
				if (mainScreen.friendSearch != null) {
					mainScreen.friendSearch.addFriend(id);
				}
			} else if (!QqSession.isReady()) {
				mainScreen.showNotice(Strings.getString(615), 1);
			}
		}
	}

	public final void onWapCommand(int type, String titleOrUrl, String data) {
		switch (type) {
		case 303:
			bookmarks.add(titleOrUrl, data);
			return;
		case 304:
			Clipboard.copyToClipboard(data);
			mainScreen.showMessage(Strings.getString(616), 3000L);
			return;
		case 305: {
			String params = UrlDecoder.decode(data, true);
			smsAddress = GeneralUtils.getQueryParam("addr", params);
			smsContent = GeneralUtils.getQueryParam("content", params);
			smsSentUrl = titleOrUrl;
			String tips = GeneralUtils.getQueryParam("tips", params);
			if (smsAddress != null && smsContent != null && smsAddress.length() != 0
					&& smsContent.length() != 0) {
				String text;
				if (tips != null && tips.length() != 0) {
					text = tips + "\n" + Strings.getString(511) + smsAddress + Strings.getString(512);
				} else {
					text = Strings.getString(511) + smsAddress + Strings.getString(512);
				}
				mainScreen.showDialog(text, Strings.getString(0), Strings.getString(1), 1, confirmIdSms, this);
			}
			return;
		}
		case 307:
			if (currentTab == 3) {
				closeExtraTab();
			}
			return;
		case 309: {
			telUrl = titleOrUrl;
			String params = UrlDecoder.decode(data, true);
			telNumber = GeneralUtils.getQueryParam("no", params);
			String tips = GeneralUtils.getQueryParam("tips", params);
			if (tips == null || tips.length() == 0) {
				tips = Strings.getFormattedString(617, new String[] { telNumber });
			}
			mainScreen.showDialog(tips, Strings.getString(0), Strings.getString(1), 1, confirmIdCall, this);
			return;
		}
		default:
			break;
		}
	}

	// 汇总书签和最近访问记录并上报
	protected final void reportStats() {
		wapRequestCount = 0;
		StringBuffer sb = new StringBuffer();
		Vector entries = bookmarks.getEntries();
		Vector hosts = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			String[] item = (String[]) entries.elementAt(i);
			String host = CookieParser.extractHost(item[1]);
			if (hosts.indexOf(host) == -1) {
				hosts.addElement(host);
			}
		}
		for (int i = 0; i < hosts.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append((String) hosts.elementAt(i));
		}
		sb.append('|');
		Vector recent = BrowserEngine.getRecent(10);
		for (int i = 0; i < recent.size(); i++) {
			if (i > 0) {
				sb.append('$');
			}
			RecentPage entry = (RecentPage) recent.elementAt(i);
			sb.append(entry.title).append('&').append(entry.url)
					.append('&').append(0).append('&').append(0)
					.append('&').append(0);
		}
		stats.report(sb.toString());
	}

	static boolean isUrlQueued(BrowserScreen _this) {
		return _this.urlQueued;
	}

	static void loadQueuedUrl(BrowserScreen _this) {
		_this.loadUrlTab();
	}

	static boolean isHomeUrlQueued(BrowserScreen _this) {
		return _this.homeUrlQueued;
	}

	static void loadQueuedHomeUrl(BrowserScreen _this) {
		_this.loadHomeTab();
	}

	static void showTabWith(BrowserScreen _this, int tab, int from) {
		_this.showTab(tab, 2);
	}

	static int getCurrentTab(BrowserScreen _this) {
		return _this.currentTab;
	}

	static Rect getViewport(BrowserScreen _this) {
		return _this.viewport;
	}

	static void setLoading(BrowserScreen _this, boolean l) {
		_this.loading = l;
	}

	static Menu getMainMenu(BrowserScreen _this) {
		return _this.mainMenu;
	}

	static Menu getContextMenu(BrowserScreen _this) {
		return _this.contextMenu;
	}

	static boolean isLoading(BrowserScreen _this) {
		return _this.loading;
	}

	//处理按钮事件
	static void handleKey(BrowserScreen _this, int i, boolean longPress) {
		if (DialogPanel.isActive()) {
			if (i == Canvas.KEY_NUM0) {
				_this.mainScreen.applyTheme(_this.mainScreen.getTheme() + 1);
				return;
			}
			if (i == Canvas.KEY_NUM5 && _this.dialogs.getDialogId() == confirmIdLoading) {
				_this.pages[_this.currentTab].stop();
				_this.dialogs.reset();
				_this.mainScreen.openSelected();
				return;
			}
			// 注入键盘事件
			_this.dialogs.onKey(i);
			if (_this.dialogs.getDialogId() == confirmIdLoading && !longPress) {
				_this.pages[_this.currentTab].processKey(i);
			}
			return;
		}
		int action = _this.display.getGameAction(i);
		if (_this.contextMenu.isVisible()) {
			_this.contextMenu.keyPressed(i);
			return;
		}
		if (_this.mainMenu.isVisible()) {
			_this.mainMenu.keyPressed(i);
			return;
		}
		if (_this.pages[_this.currentTab].isOpen()) {
			_this.pages[_this.currentTab].processKey(i);
			return;
		}
		_this.mainScreen.handleKey(i, false);
		if (i == PlatformConfig.getLeftSoftKey()) {
			// 全局菜单
			if (_this.currentMode != 1) {
				Menu menu = _this.mainMenu;
				menu.clear();
				if (_this.currentTab == 2) {
					menu.add(new MenuEntry(Strings.getString(464), 10001, _this, 1));
					menu.add(new MenuEntry(Strings.getString(258), 10002, _this, 0));
					menu.add(new MenuEntry(Strings.getString(259), 10003, _this, 1));
					menu.add(new MenuEntry(Strings.getString(489), 10031, _this, 1));
					menu.add(new MenuEntry(Strings.getString(261), 10004, _this, 1));
					menu.add(new MenuEntry(Strings.getString(262), 10023, _this, 0));
					menu.add(new MenuEntry(Strings.getString(146), 10005, _this, 1));
					menu.add(new MenuEntry(Strings.getString(148), 10024, _this, 1));
					menu.add(new MenuEntry(Strings.getString(263), 10006, _this, 0));
				} else if (_this.currentTab == 0) {
					SpaceTabMenu handler = _this.spaceMenu;
					menu.add(new MenuEntry(Strings.getString(267), 11001, handler, 0));
					menu.add(new MenuEntry(Strings.getString(258), 10002, handler.owner, 0));
					menu.add(new MenuEntry(Strings.getString(268), 11002, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(269), 11003, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(261), 10004, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(262), 10023, handler.owner, 0));
					menu.add(new MenuEntry(Strings.getString(146), 10005, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(148), 11006, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(263), 10006, handler.owner, 0));
				} else if (_this.currentTab == 1) {
					MusicTabMenu handler = _this.musicMenu;
					menu.add(new MenuEntry(Strings.getString(256), 12001, handler, 0));
					menu.add(new MenuEntry(Strings.getString(258), 10002, handler.owner, 0));
					menu.add(new MenuEntry(Strings.getString(259), 10003, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(260), 10025, handler.owner, 0));
					menu.add(new MenuEntry(Strings.getString(261), 10004, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(262), 10023, handler.owner, 0));
					menu.add(new MenuEntry(Strings.getString(146), 10005, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(148), 12004, handler.owner, 1));
					menu.add(new MenuEntry(Strings.getString(263), 10006, handler.owner, 0));
				}
				_this.mainMenu.setVisible(true);
				return;
			}
			_this.switchMode(2);
			_this.fullScreenCountdown = 50;
		} else if (i == PlatformConfig.getRightSoftKey()) {
			if (_this.currentMode == 1) {
				_this.switchMode(2);
				_this.fullScreenCountdown = 50;
			} else {
				// 返回操作
				if (_this.currentTab == 0 && _this.spaceMenu.journalEditor.isEditing()) {
					_this.spaceMenu.journalEditor.show();
					return;
				}
				if (_this.currentTab == 3) {
					_this.closeExtraTab();
				} else {
					if (!_this.pages[_this.currentTab].canGoBack()) {
						if (_this.currentTab != 0 && _this.currentTab != 1 && _this.currentTab == 2) {
							_this.bookmarks.show();
						}
						return;
					}
					_this.handleCommand(10012);
				}
			}
		} else if (i == PlatformConfig.getClearKey()) {
			if (!_this.pages[_this.currentTab].canGoBack()) {
				if (_this.currentTab == 0) {
					_this.handleCommand(10006);
				}
				return;
			}
			_this.handleCommand(10012);
		} else {
			if (i == Canvas.KEY_NUM5) {
				_this.mainScreen.openSelected();
				return;
			}
			if (i == Canvas.KEY_NUM0) {
				_this.mainScreen.applyTheme(_this.mainScreen.getTheme() + 1);
				return;
			}
			if (i == Canvas.KEY_POUND) {
				_this.handleCommand(10002);
				return;
			}
			if (i == Canvas.KEY_STAR) {
				_this.handleCommand(10014);
				return;
			}
			if (i == Canvas.KEY_NUM8) {
				_this.handleCommand(10010);
				return;
			}
			if (i == Canvas.KEY_NUM7) {
				if (!longPress) {
					_this.switchMode(3);
					_this.fullScreen = false;
				}
				_this.tabHost.selectPrevious();
				return;
			}
			if (i == Canvas.KEY_NUM9) {
				if (!longPress) {
					_this.switchMode(3);
					_this.fullScreen = false;
				}
				_this.tabHost.selectNext();
				return;
			}
			if (i == Canvas.KEY_NUM2) {
				_this.pausePage();
			}
			// 长按
			if (longPress) {
				// DOWN 或 FIRE
				if (action == Canvas.DOWN || action == Canvas.FIRE) {
					_this.switchMode(2);
					_this.fullScreen = false;
				}
				if (i == Canvas.KEY_NUM4) {
					_this.switchMode(2);
					_this.fullScreen = false;
					return;
				}
				if (i == Canvas.KEY_NUM6) {
					_this.mainScreen.showMessage(null, 0L);
					_this.switchMode(2);
					_this.fullScreen = false;
					return;
				}
			} else if (!_this.pages[_this.currentTab].processKey(i)
					&& (action == Canvas.UP || i == Canvas.KEY_NUM1 || i == Canvas.KEY_NUM3)) {
				_this.switchMode(3);
				_this.fullScreen = false;
			}
		}
	}

	// 绘制当前状态
	static void paintScreen(BrowserScreen b, Graphics graphics, boolean inTabHost) {
		// 如果状态是加载数据
		if (b.loading) {
			graphics.setColor(b.pageStyle.backgroundColor);
			graphics.fillRect(b.viewport.x, b.viewport.y, b.viewport.width,
					b.viewport.height);
			graphics.setColor(b.pageStyle.textColor);
			TextRenderer.drawString(Strings.getString(253), b.viewport.x + b.viewport.width
					/ 2, b.viewport.y + b.viewport.height / 2,
					Graphics.HCENTER | Graphics.BASELINE,
					TextRenderer.font, graphics);
			return;
		}
		if (b.switchMode(b.currentMode)) {
			return;
		}
		//如果消息窗口中有提示才绘制提示对话框
		if (b.currentMode != 3 && DialogPanel.isActive()
				&& !b.dialogs.isSingleLine() && !DialogPanel.isShown()) {
			b.dialogs.paint(b.display.getHeight() - (b.currentMode == 1 ? 0 : 24), graphics);
			b.mainScreen.paintSoftKeys(false, b.dialogs.getLeftLabel(),
					b.dialogs.getRightLabel(), graphics);
			return;
		}
		if (DialogPanel.isShown()) {
			b.idleTicks = 10;
		}
		String leftLabel = Strings.getString(30);
		Strings.getString(254);
		String rightLabel;
		if (b.currentTab == 2) {
			rightLabel = b.pages[b.currentTab].canGoBack() ? Strings.getString(254) : Strings.getString(255);
		} else if (b.currentTab == 3) {
			leftLabel = "";
			rightLabel = Strings.getString(519);
		} else {
			rightLabel = b.pages[b.currentTab].canGoBack() ? Strings.getString(254) : "";
		}
		if (!b.mainMenu.isVisible() || Menu.isDirty()) {
			if (Menu.isDirty()) {
				b.idleTicks = 10;
			}
			b.idleTicks++;
			if (b.idleTicks >= 10 && !b.loading) {
				graphics.setColor(b.pageStyle.backgroundColor);
				graphics.fillRect(b.viewport.x, b.viewport.y,
						b.viewport.width, b.viewport.height);
				b.pages[b.currentTab].paint(graphics);
				b.idleTicks = 0;
			}
			int labelY;
			//绘制标题栏
			if (b.currentMode != 3) {
				graphics.setColor(MainScreen.theme.statusBarColor);
				graphics.fillRect(0, 0, b.display.getWidth(), 8);
				graphics.setColor(MainScreen.theme.statusArrowColor);
				int startX = b.display.getWidth() / 2;
				graphics.drawLine(startX, 2, startX, 2);
				graphics.drawLine(startX - 1, 3, startX + 1, 3);
				graphics.drawLine(startX - 2, 4, startX + 2, 4);
				graphics.drawLine(startX - 3, 5, startX + 3, 5);
				graphics.drawLine(startX - 4, 6, startX + 4, 6);
				if (b.currentMode != 1) {
					labelY = b.display.getHeight() - 24 - 24;
					if (!b.mainMenu.isVisible() && b.fullScreen
							&& b.fullScreenCountdown-- < 0) {
						b.switchMode(1);
					}
				} else {
					labelY = b.display.getHeight() - 24;
				}
			} else {
				Tab tab = b.tabHost.getCurrentTab();
				if (tab != null) {
					tab.setLeftLabel(leftLabel);
					tab.setRightLabel(rightLabel);
				}
				labelY = b.tabHost.getHeight() - 24;
			}
			graphics.setFont(TextRenderer.font);
			if (b.mainScreen.getMessage() != null && b.mainScreen.getMessage().length() > 0) {
				b.mainScreen.paintTitle(labelY, graphics);
			}
			if (DialogPanel.isActive() && b.dialogs.isSingleLine()) {
				leftLabel = b.dialogs.getLeftLabel();
				rightLabel = b.dialogs.getRightLabel();
				b.dialogs.paint(
						inTabHost ? b.tabHost.getHeight() : b.display.getHeight()
								- (b.currentMode == 1 ? 0 : 24),
						graphics);
			}
			Menu.clearDirty();
			if (b.mainMenu.isVisible()) {
				if (inTabHost) {
					b.tabHost.getCurrentTab().setOverlay(true);
				} else {
					Drawing.shade(graphics, 0, 0,
							b.display.getWidth(),
							b.display.getHeight() - 24);
				}
			} else if (inTabHost) {
				b.tabHost.getCurrentTab().setOverlay(false);
			}
		}
		DialogPanel.hide();
		// 菜单+退出命令
		if (b.mainMenu.isVisible()) {
			leftLabel = Strings.getString(218);
			rightLabel = Strings.getString(238);
		} else if (b.pages[b.currentTab].isOpen()) {
			leftLabel = Strings.getString(0);
			rightLabel = Strings.getString(257);
		} else if (b.loading) {
			leftLabel = "";
			rightLabel = "";
		}
		// Paint popup menu
		if (b.mainMenu.isVisible()) {
			if (inTabHost) {
				b.mainMenu.setPosition(0, b.viewport.height
						- b.mainMenu.getHeight());
				((TabScreen) b.tabHost).setOverlay(b.mainMenu);
			} else {
				int y = (b.currentMode == 3) ? b.viewport.height
						- b.mainMenu.getHeight()
						: b.display.getHeight() - 24
								- b.mainMenu.getHeight();
				b.mainMenu.paint(0, y, graphics);
			}
		}
		if (b.currentMode == 2) {
			b.mainScreen.paintSoftKeys(true, leftLabel, rightLabel, graphics);
			return;
		}
		if (inTabHost) {
			Tab tab = b.tabHost.getCurrentTab();
			if (tab != null) {
				tab.setLeftLabel(leftLabel);
				tab.setRightLabel(rightLabel);
			}
		}
	}

	static void setCurrentTab(BrowserScreen _this, int i) {
		_this.currentTab = i;
	}

	static void refreshState(BrowserScreen _this) {
		_this.saveAndRefresh();
	}

	static boolean switchModeFor(BrowserScreen _this, int i) {
		return _this.switchMode(i);
	}
}
