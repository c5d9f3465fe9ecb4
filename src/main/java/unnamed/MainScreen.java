/*
 * Runs the MIDlet's main screen logic and holds the state the other screens share. startup builds
 * the dispatcher, config, theme and portal screen, starts the idle timer and launches AppStartTask
 * on a new thread. loadHandler and initScreens each build their objects once: the
 * ScreenController, found by reflection with a fallback, and the contact, chat, history and search
 * screens. Menu entries from buildMenu come back to handleCommand as numeric codes, which become
 * session settings, forms or controller dispatches. The static drawing helpers read the static
 * theme Palette and the backgroundPixels strip that applyTheme rebuilds. A top ticker holds one
 * message plus one saved fallback, and handleKey shows usage hints capped by counters kept in
 * Prefs.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class MainScreen implements DialogListener, MenuListener, HttpListener, CommandListener, PlayerListener, ScreenLifecycle {
  /**
   * Dialog id taken from DialogPanel.nextId when the class loads; onConfirm and onDismiss compare
   * dialogs.getDialogId() against this and the other static ids to decide which follow-up to run.
   */
  private static int cmdRoute = DialogPanel.nextId();
  /**
   * paintLabel compares its align argument with these two values; any other value right-aligns the
   * label.
   */
  public static int ALIGN_LEFT = 0;
  public static int ALIGN_CENTER = 1;

  private static final String disconnectingText;
  private static final String friendsTitle;
  private static final String offlineTitle;
  private static final String exactSearchTitle;

  /**
   * Resolves the shared titles once, at class initialisation, so Strings must be able to answer
   * lookups before any MainScreen exists.
   */
  static
  {
    Strings.getString(196);
    Strings.getString(197);
    disconnectingText = Strings.getString(449);
    friendsTitle = Strings.getString(450);
    offlineTitle = Strings.getString(451);
    exactSearchTitle = Strings.getString(453);
  }

  /**
   * Every screen, form, alert and timer task goes through this canvas; the constructor creates it,
   * and its rect width sets the size of the theme buffers.
   */
  AppCanvas canvas;
  PortalScreen portalScreen;
  TabScreen tabScreen;
  ContactListScreen friendsTab;
  ContactListScreen othersTab;
  ContactListScreen groupsTab;
  LoginPage loginPage;
  HistoryScreen historyScreen;
  public FriendSearch friendSearch;
  FormLauncher forms;
  AudioPlayer audioPlayer;
  /**
   * Field initializers run in declaration order, so fileCache exists when chatStates is built on
   * the next line; that call to getPhotoFolder also creates photoFolder before the constructor
   * body runs.
   */
  final FileCache fileCache = new FileCache();
  final TransferMonitor chatStates = new TransferMonitor(getPhotoFolder(), fileCache);
  TransferManager files;
  UsageStats stats;
  public DialogPanel dialogs;
  /**
   * Null until loadHandler runs; getHandler triggers loading on first use, so code that needs the
   * controller should go through getHandler.
   */
  private ScreenController handler;
  Dispatcher dispatcher;
  /**
   * Read by loadHandler, initScreens, shutdown, paintSoftKeys and setSimpleMode, so it must be set
   * before any of them run.
   */
  public QqSession session;
  public Config config;

  /**
   * Static state shared by formatTime and padNumber; timeBuffer stays null until formatTime first
   * runs, and padNumber writes into that same buffer.
   */
  private static Calendar calendar = Calendar.getInstance();
  private static Date timeDate;
  private static StringBuffer timeBuffer;
  private static int currentHour;
  private static int currentMinute;
  private static int newMinute;
  private static String timeText;

  private static int noticeId = DialogPanel.nextId();
  private static int disconnectingId = DialogPanel.nextId();

  /**
   * Set in startup and read by every static draw helper below, so none of them may run before
   * startup has assigned it.
   */
  public static Palette theme = null;

  private int themeIndex = 0;
  ChatWindow chatWindow = null;
  private PhotoFolder photoFolder;
  /**
   * Height of the text font, used by paintTitle to centre the ticker text vertically in its
   * 24-pixel strip.
   */
  private int topBarHeight = TextRenderer.font.getHeight();
  /**
   * Ticker state: messageText is the text on screen, messageDuration its lifetime in ms (-1 means
   * it never expires), messageStartTime when it appeared, messageWidth its pixel width and
   * messageScrollX a scroll offset that is zero or negative.
   */
  private String messageText;
  private boolean messageActive = false;
  private boolean messageQueued = false;
  /**
   * The single saved message that paintTitle restores when the current one expires, together with
   * messageQueued and messageRemaining, the time it still had left.
   */
  private String pendingMessage = null;
  private boolean messageTimed = false;
  private long messageRemaining = 0L;
  private int messageWidth;
  private int messageScrollX;
  private long messageStartTime;
  private long messageDuration;
  Random random = new Random();
  private Player player;
  public boolean loggedIn = false;
  public boolean ready = false;
  // what the phone handed the MIDlet; the remembered password, the engine's session token
  StartArgs startArgs;
  /**
   * Prefs.getBytes is called twice, once to test for null and once to decode, so storedToken is
   * null when nothing is stored under LOGIN_PASSWORD.
   */
  String storedToken = Prefs.getBytes(Constants.LOGIN_PASSWORD) == null ? null : ByteUtil.decodeString(Prefs.getBytes(Constants.LOGIN_PASSWORD));

  private static final int simpleModeAskId = DialogPanel.nextId();
  private static final int menuTagB = DialogPanel.nextId();
  private static final int logoutAskId = DialogPanel.nextId();

  /**
   * Set by openChat to the tab number it was asked for.
   */
  public int selectedTab;

  private Form themeForm = null;
  private ChoiceGroup themeChoice = null;
  /**
   * Labels for the theme choice in handleCommand code 34; the chosen index goes to applyTheme,
   * which reduces it modulo Palette.themeCount.
   */
  private String[] themeNames = { Strings.getString(454), Strings.getString(605), Strings.getString(455), Strings.getString(688), Strings.getString(687) };

  /**
   * okCommand and backCommand belong to the theme form; replyCommand and cancelCommand belong to
   * the detail form; commandAction tells them apart with equals.
   */
  private Command okCommand = new Command(Strings.getString(107), Command.OK, 0);
  private Command backCommand = new Command(Strings.getString(1), Command.BACK, 0);
  private ServiceEntry selectedService = null;
  Formatter formatter = null;
  private Command replyCommand = new Command(Strings.getString(384), Command.SCREEN, 1);
  private Command cancelCommand = new Command(Strings.getString(1), Command.BACK, 1);
  /**
   * Reused by drawInputField to save the caller's clip and restore it without allocating on every
   * paint.
   */
  private Rect clipRect = new Rect();
  private IdleTimer idleTimer;
  public boolean keyboardLocked = false;
  public boolean screensReady = false;
  private boolean handlerReady = false;

  /**
   * A pixel strip of canvas width by 24 rows, rebuilt by applyTheme; drawSoftKeyLabels copies it
   * behind the soft keys only once it is non-null.
   */
  private static int[] backgroundPixels = null;

  /**
   * handleKey counts how many times in a row the same key code arrives.
   */
  private int lastKey = 0;
  private int repeatCount = 0;

  /**
   * Hint counters loaded from Prefs in startup; handleKey raises them as hints are shown, and the
   * capped ones stop showing their hint at 3.
   */
  private int hintsUp = 0;
  private int hintsDown = 0;
  private int hintsKey1 = 0;
  private int hintsKey4 = 0;
  private int hintsKey7 = 0;
  private int hintsKey9 = 0;
  private int hintsKey0 = 0;
  private int hintsStar = 0;
  private int hintsHash = 0;

  /**
   * Field initializers (file cache, transfer monitor, commands, theme names, stored token) have
   * already run when this body starts; it adds the canvas and the StartArgs taken from the MIDlet.
   */
  public MainScreen(MIDlet dlet)
  {
    DialogPanel.nextId();
    canvas = new AppCanvas(dlet);
    startArgs = new StartArgs(dlet);
  }

  /**
   * Order matters: the dispatcher is built and initialised before Config takes it, theme must
   * exist before applyTheme fills it, and applyTheme needs the canvas rect for its buffer widths.
   * The remaining startup work runs on AppStartTask's own thread, so this method returns without
   * waiting for it.
   */
  public final void startup()
  {
    dispatcher = new Dispatcher(4, 20);
    dispatcher.init();

    // Platform type 1 shifts text by -1, 2 by +1 and 3 by 0; any other type leaves TextRenderer's
    // offset as it was.
    switch (PlatformConfig.getPlatformType())
    {
    case 1:
      TextRenderer.setOffset(-1);
      break;
    case 2:
      TextRenderer.setOffset(1);
      break;
    case 3:
      TextRenderer.setOffset(0);
      break;
    default:
      break;
    }

    dispatcher.setPlatform(PlatformConfig.getPlatformString());
    config = new Config(dispatcher, this);
    stats = new UsageStats(config);

    theme = new Palette();

    canvas.clear();
    // The stored theme is applied as is; applyTheme writes Prefs back only if reducing the index
    // modulo themeCount changed it.
    themeIndex = Prefs.readInt(Constants.THEME);
    applyTheme(themeIndex);
    hintsDown = Prefs.readInt(Constants.HINT_DOWN);
    hintsUp = Prefs.readInt(Constants.HINT_UP);
    hintsKey0 = Prefs.readInt(Constants.HINT_KEY0);
    hintsKey1 = Prefs.readInt(Constants.HINT_KEY1);
    hintsKey4 = Prefs.readInt(Constants.HINT_KEY4);
    hintsKey7 = Prefs.readInt(Constants.HINT_KEY7);
    hintsKey9 = Prefs.readInt(Constants.HINT_KEY9);
    hintsStar = Prefs.readInt(Constants.HINT_STAR);
    hintsHash = Prefs.readInt(Constants.HINT_HASH);

    portalScreen = new PortalScreen(canvas, this);
    canvas.show(portalScreen, true);

    idleTimer = IdleTimer.getInstance(this);
    canvas.show(idleTimer);

    new Thread(new AppStartTask(this)).start();
  }

  /**
   * Synchronized and guarded by handlerReady, so repeat calls return at once. The controller is
   * created by class name and started with canvas, session, stats, tabScreen, dispatcher and
   * config, which must all be set by then. The three reflective exceptions are printed and
   * swallowed, and a null handler is replaced by FallbackController. Runtime exceptions, including
   * any thrown by start, propagate and leave handlerReady false.
   */
  public final synchronized void loadHandler()
  {
    if (handlerReady) {
      return;
    }
    try
    {
      // the controller class is looked up by name at runtime
      handler = ((ScreenController)Class.forName("unnamed.BrowserScreen").newInstance());
      handler.start(canvas, this, session, stats, tabScreen, dispatcher, config);
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    if (handler == null) {
      handler = new FallbackController(this);
    }
    handlerReady = true;
  }

  /**
   * Synchronized and guarded by screensReady so the screens are built once. The three contact
   * lists get ids 3, 4 and 5 and indexes 0, 1 and 2. formatter is built after chatWindow because
   * it takes chatWindow, and it also takes session, which must already be set.
   */
  public final synchronized void initScreens()
  {
    if (screensReady) {
      return;
    }
    friendsTab = new ContactListScreen(3, friendsTitle, this, 0);
    othersTab = new ContactListScreen(4, Strings.getString(185), this, 1);
    groupsTab = new ContactListScreen(5, Strings.getString(409), this, 2);
    chatWindow = new ChatWindow(this);
    historyScreen = new HistoryScreen(this);
    friendSearch = new FriendSearch(this);
    audioPlayer = new AudioPlayer();
    formatter = new Formatter(session, chatWindow);
    screensReady = true;
  }

  /**
   * Loads the controller on first use; notifyHandler and the dispatch helpers below dereference
   * the result directly.
   */
  public final ScreenController getHandler() {
    if (handler == null) {
      loadHandler();
    }
    if (handler != null) {
      return handler;
    }
    return null;
  }

  public final void notifyHandler()
  {
    getHandler().refreshAllPages();
  }

  public static void flushCache()
  {
    Menu.closeAll();
  }

  public static void exitApp()
  {
    Menu.closeAll();
  }

  /**
   * Steps run in order: the controller gets onTimer(101), the session is released, config is
   * flushed and the transmit total stored. The thread then sleeps 3 s (an interrupt just ends the
   * wait early) before the dispatcher and the session are stopped.
   */
  public final void shutdown()
  {
    getHandler().onTimer(101);
    QqSession.release();
    ConfigSaver.flush();
    SocketClient.storeTxTotal();
    try
    {
      Thread.sleep(3000L);
    }
    catch (InterruptedException e)
    {
    }
    dispatcher.shutdown();
    session.stop();
  }

  /**
   * Passing visible = -1 makes the count > visible test pass for any count of zero or more.
   */
  public final void drawScrollBar(int position, int count, int x, int y, int height, Graphics g)
  {
    paintScrollBar(position, count, -1, x, y, height, g);
  }

  /**
   * Draws only when position is in [0, count-1], count is not 1 and count exceeds visible, so
   * count must be at least 2. Thumb height is (height-2)/count with a minimum of 8 px. Example:
   * height 100, count 20, position 10 gives 98/20 = 4, raised to 8, and thumbY = y + 90*10/19 = y
   * + 47. A 1-px track line is drawn at x+1 and a 3-px-wide thumb at x.
   */
  public static void paintScrollBar(int position, int count, int visible, int x, int y, int height, Graphics g)
  {
    if (position >= 0 && position <= count - 1 && count != 1 && count > visible) {
      g.setColor(theme.scrollLineColor);
      int thumbHeight;
      if ((thumbHeight = (height - 2) / count) < 8) {
        thumbHeight = 8;
      }
      int thumbY = y + (height - 2 - thumbHeight) * position / (count - 1);
      g.drawLine(x + 1, y, x + 1, y + height - 1);
      g.setColor(theme.scrollThumbColor);
      g.fillRect(x, thumbY, 3, thumbHeight);
    }
  }

  public final void drawWideScrollBar(int position, int count, int x, int y, int height, Graphics g)
  {
    paintWideScrollBar(position, count, -1, x, y, height, g);
  }

  /**
   * Same visibility test as paintScrollBar, on a 5-px background with a left edge line. Thumb
   * height is height/count clamped to 14..42. Example: height 120, count 4, position 3 gives a
   * 30-px thumb at y + 90*3/3 = y + 90, ending at the bottom. Four single grip pixels two rows
   * apart start (30-8)/2 = 11 px into the thumb.
   */
  public static void paintWideScrollBar(int position, int count, int visible, int x, int y, int height, Graphics g)
  {
    if (position >= 0 && position <= count - 1 && count != 1 && count > visible) {
      g.setColor(theme.scrollBarBgColor);
      g.fillRect(x, y, 5, height);
      g.setColor(theme.scrollBarEdgeColor);
      g.drawLine(x, y, x, y + height - 1);
      int thumbHeight;
      if ((thumbHeight = height / count) < 14) {
        thumbHeight = 14;
      } else if (thumbHeight > 42) {
        thumbHeight = 42;
      }
      int thumbY = y + (height - thumbHeight) * position / (count - 1);
      g.setColor(theme.scrollBarThumbColor);
      g.fillRect(x + 1, thumbY, 3, thumbHeight);
      g.setColor(theme.scrollBarGripColor);
      int gripY = thumbY + (thumbHeight - 8) / 2;
      int gripX = x + 2;
      g.drawLine(gripX, gripY, gripX, gripY);
      g.drawLine(gripX, gripY + 2, gripX, gripY + 2);
      g.drawLine(gripX, gripY + 4, gripX, gripY + 4);
      g.drawLine(gripX, gripY + 6, gripX, gripY + 6);
    }
  }

  /**
   * The bar is the bottom 24 px of the canvas rect; drawSoftKeyLabels paints its background and
   * labels first. The offline text is drawn on top of whatever follows. The centre then shows one
   * of three things: the reconnect animation while relinking and logged in, otherwise the newest
   * unread entry blinking with the key hint, otherwise the user's own status sprite.
   */
  public final void paintSoftKeys(boolean showHint, String left, String right, Graphics g)
  {
    Rect r;
    drawSoftKeyLabels(r = canvas.getRect(), left, right, g);
    int barY = r.y + r.height - 24;
    int textOffset = (24 - TextRenderer.font.getHeight()) / 2;
    if (QqSession.isOffline()) {
      g.setColor(8421504);
      TextRenderer.drawText(Strings.getString(666), r.width / 2, barY + textOffset, 17, g);
    }
    // alternates between the entry icon and the key hint
    int blink = canvas.getFrameCount() % 8 / 4;
    ListEntry entry = QqSession.getNewestUnread();
    if (QqSession.isRelinking() && loggedIn) {
      int centerX = r.width / 2;
      // frame runs 0..5 over 12 canvas frames. Frames 0-2 draw sprite columns 0-2 unmirrored;
      // frames 3-5 draw columns 2, 1, 0 with transform 2 (Sprite.TRANS_MIRROR). Anchor 3 is
      // HCENTER|VCENTER.
      int frame = canvas.getFrameCount() % 12 / 2;
      int centerY = barY + 12;
      if (frame >= 0 && frame <= 5) {
        if (frame >= 3) {
          g.drawRegion(ImageCache.loadImage("/reconnect.png"), 5 - frame << 4, 0, 16, 16, 2, centerX, centerY, 3);
          return;
        }
        g.drawRegion(ImageCache.loadImage("/reconnect.png"), frame << 4, 0, 16, 16, 0, centerX, centerY, 3);
      }
    } else if (entry != null && loggedIn) {
      if (entry instanceof Contact) {
        Contact contact = (Contact)entry;
        if (blink == 0) {
          // Type-9 contacts show a fixed 12x12 region of uinlevel.png, taken 24 px into the image,
          // instead of an avatar.
          if (contact.getType() == 9) {
            GeneralUtils.drawAligned(ImageCache.loadImage("/uinlevel.png"), r.width / 2, barY + 12, 24, 0, 12, 12, 3, g);
            return;
          }
          AvatarRenderer.draw(contact.getIconId(), contact.getStatus(), contact.getCategory(), r.width / 2, barY + 12, 3, g);
          return;
        }
        // During hint frames with showHint false, nothing is drawn in the centre for the entry.
        if (showHint) {
          drawPressHint(r.width / 2, barY + 12, g);
          return;
        }
      } else if (entry instanceof Group) {
        if (blink == 0) {
          AvatarRenderer.drawGroupIcon(entry.getFace(), r.width / 2, barY + 12, 3, g);
          return;
        }
        if (showHint) {
          drawPressHint(r.width / 2, barY + 12, g);
          return;
        }
      } else if (entry instanceof ServiceEntry) {
        if (blink == 0) {
          drawContactIcon(entry, false, r.width / 2, barY + 12, 3, g);
          return;
        }
        if (showHint) {
          drawPressHint(r.width / 2, barY + 12, g);
          return;
        }
      }
    } else {
      // Status 10 maps to sprite 0, 20 to 3, 30 to 1, 40 to 2 and any other value to 4; each
      // sprite is a 16-px column of sysico.png.
      short status = session.getStatus();
      int sprite = 4;
      switch (status) {
      case 10:
        sprite = 0;
        break;
      case 20:
        sprite = 3;
        break;
      case 30:
        sprite = 1;
        break;
      case 40:
        sprite = 2;
        break;
      default:
        break;
      }
      GeneralUtils.drawAligned(ImageCache.loadImage("/sysico.png"), r.width / 2, barY + 12, sprite << 4, 0, 16, 16, 3, g);
    }
  }

  /**
   * Anchor 17 is TOP|HCENTER, so moving up by half the font height centres the fixed hint string
   * on (x, y).
   */
  private static void drawPressHint(int x, int y, Graphics g)
  {
    g.setColor(theme.bottomTextColor);
    TextRenderer.drawText("\u6309\u201c5\u201d", x, y - TextRenderer.font.getHeight() / 2, 17, g);
  }

  public final void drawBottomBar(String left, String right, Graphics g)
  {
    paintSoftKeys(true, left, right, g);
  }

  /**
   * Copies the theme strip when it exists, using backgroundPixels.length / r.width rows, which is
   * 24 when the width matches the one applyTheme used. The left label is anchored TOP|LEFT (20) 2
   * px from the left edge and the right label TOP|RIGHT (24) 2 px from the right edge.
   */
  public static void drawSoftKeyLabels(Rect r, String left, String right, Graphics g)
  {
    g.setFont(TextRenderer.font);
    int barY = r.y + r.height - 24;
    int textOffset = (24 - TextRenderer.font.getHeight()) / 2;
    if (backgroundPixels != null) {
      g.drawRGB(backgroundPixels, 0, r.width, 0, barY, r.width, backgroundPixels.length / r.width, false);
    }
    g.setColor(theme.bottomTextColor);
    TextRenderer.drawText(left, 2, barY + textOffset, 20, g);
    TextRenderer.drawText(right, r.width - 2, barY + textOffset, 24, g);
  }

  /**
   * Input on the tab screen is locked and the disconnectingText dialog is shown with empty button
   * labels under disconnectingId before the session starts disconnecting.
   */
  public final void onExitRequest()
  {
    tabScreen.inputLocked = true;
    dialogs.configure(disconnectingText, "", "", 4, false, disconnectingId, this, true);
    session.disconnect();
  }

  /**
   * Marks the tab screen to close and releases the session, without the dialog that onExitRequest
   * shows.
   */
  public final void onHomeRequest()
  {
    tabScreen.pendingClose = true;
    QqSession.release();
  }

  public final void showInvite()
  {
    forms.openSms(this, 0, null, 102, Strings.getString(480), false);
  }

  /**
   * Receives the codes that buildMenu puts into MenuEntry items, plus others sent from elsewhere.
   * Codes 601 and 1007 do nothing, and unknown codes fall through the switch untouched.
   */
  public final void handleCommand(int code)
  {
    switch (code) {
    case -51:
      showInvite();
      break;
    case 2:
      Feedback.show(canvas);
      return;
    case 15:
    case 44:
      // Codes 15 and 44 both ask for confirmation under logoutAskId; the logout itself happens in
      // onConfirm.
      showConfirmDialog(Strings.getString(689), Strings.getString(0), Strings.getString(2), 1, logoutAskId, this, true);
      return;
    case 17:
      showMainMenu();
      return;
    case 20:
      QqSession.setOwnStatus((short)10);
      return;
    case 21:
      QqSession.setOwnStatus((short)40);
      return;
    case 22:
      QqSession.setOwnStatus((short)30);
      forms.editAwayReplies(QqSession.getAutoReplies(6), false);
      return;
    case 28:
      friendSearch.showSearchForm();
      return;
    case 29:
      Launcher.launch(this, 0);
      return;
    case 30:
    {
      // Toggles alert setting 0 between 0 and 1 and mirrors it into loginPage.flags[2], true when
      // the setting is non-zero, then stores the packed flags.
      if (QqSession.getAlertSetting(0) == 0) {
        QqSession.setAlertSetting(0, (short)1);
      } else {
        QqSession.setAlertSetting(0, (short)0);
      }
      boolean[] flags;
      (flags = loginPage.flags)[2] = QqSession.getAlertSetting(0) != 0;
      QqSession.setLoginFlags(SettingsScreen.pack(flags));
      return;
    }
    case 31:
      // Leaving simple mode is immediate. Because the calls also sit in finally,
      // setSimpleMode(false) runs twice on success and once more after a swallowed exception.
      // Entering simple mode first asks through a MessageDialog tagged simpleModeAskId, and
      // onConfirm applies it.
      if (QqSession.isSimpleMode()) {
        try {
          setSimpleMode(false);
          QqSession.setSimpleMode(false);
        } catch (Exception e) {
        } finally {
          setSimpleMode(false);
          QqSession.setSimpleMode(false);
        }
        return;
      }
      canvas.show(MessageDialog.show(this, Strings.getString(622), Strings.getString(626), Strings.getString(624), Strings.getString(2), simpleModeAskId, this, false, QqSession.isSimpleMode()), false);
      return;
    case 32:
    {
      // Same toggle for alert setting 1, but flags[4] is set true when the setting is zero, the
      // opposite sense from code 30.
      if (QqSession.getAlertSetting(1) == 0) {
        QqSession.setAlertSetting(1, (short)1);
      } else {
        QqSession.setAlertSetting(1, (short)0);
      }
      boolean[] flags;
      (flags = loginPage.flags)[4] = QqSession.getAlertSetting(1) == 0;
      QqSession.setLoginFlags(SettingsScreen.pack(flags));
      return;
    }
    case 34:
      // A new form and choice group are built on each request, with the current theme
      // pre-selected; commandAction applies the choice when OK is pressed.
      themeChoice = new ChoiceGroup("", Choice.EXCLUSIVE, themeNames, null);
      themeForm = new Form(Strings.getString(225));
      themeForm.append(themeChoice);
      themeChoice.setSelectedIndex(themeIndex, true);
      themeForm.addCommand(okCommand);
      themeForm.addCommand(backCommand);
      themeForm.setCommandListener(this);
      canvas.show(themeForm, true);
      return;
    case 35:
      // When the session has a sid, the controller gets dispatch code 9 with the user's own uin;
      // otherwise Config opens the page for that uin directly. Code 600 below follows the same
      // pattern with dispatch code 8.
      if (QqSession.hasSid()) {
        getHandler().dispatch(9, QqSession.getUin(), "");
        return;
      }
      Config.openForUin((byte)0, QqSession.getUin());
      return;
    case 37:
      forms.editAwayReplies(QqSession.getAutoReplies(6), true);
      return;
    case 54:
      // The embedded settings screen is created on first use and kept on loginPage, then refreshed
      // each time before it is shown.
      if (loginPage.settingsScreen == null) {
        loginPage.settingsScreen = new SettingsScreen(canvas, this, loginPage, true);
      }
      loginPage.settingsScreen.setEmbedded(true);
      loginPage.settingsScreen.refresh();
      canvas.show(loginPage.settingsScreen, true);
      return;
    case 82:
    {
      String[] ss;
      // Routes with the login page's credentials when getCredentials returns an array, using
      // element 0 and element 1; otherwise it routes with nulls.
      if ((ss = loginPage.getCredentials()) != null) {
        Router.route(this, ss[0], ss[1]);
        return;
      }
      Router.route(this, null, null);
      return;
    }
    case 600:
      if (QqSession.hasSid()) {
        getHandler().dispatch(8, QqSession.getUin(), "");
        return;
      }
      Config.openForUin((byte)0, QqSession.getUin());
      return;
    case 601:
      return;
    case 1006:
      Config.open(10, 0);
      return;
    case 1007:
      return;
    case 1008:
      Launcher.launch(this, 1);
      return;
    case 1019:
      forms.reset();
      return;
    case 1020:
      getHandler().dispatch(0, 0L, "");
      return;
    case 1021:
      getHandler().dispatch(6, 0L, "");
      return;
    case 1035:
      // Code 1035 applies mode 1 to all entries when isNoGroupBlocked is true and mode 0
      // otherwise.
      if (QqSession.isNoGroupBlocked()) {
        QqSession.applyModeAll((byte)1);
        return;
      }
      QqSession.applyModeAll((byte)0);
      return;
    case 1037:
      Feedback.showInput(canvas, this);
      return;
    case 1038:
      Feedback.submit(this);
      return;
    default:
      break;
    }
  }

  /**
   * Clears the menu, then fills it for the given id. Each entry carries a code that comes back to
   * handleCommand through this object, except code 38, which goes to the caller's listener.
   * Unknown ids leave the menu empty.
   */
  public final void buildMenu(Menu menu, int id, MenuListener listener, boolean flag)
  {
    menu.clear();
    switch (id)
    {
    case 11:
    {
      menu.add(new MenuEntry(Strings.getString(187), 20, this, 0));
      menu.add(new MenuEntry(Strings.getString(189), 21, this, 0));
      menu.add(new MenuEntry(Strings.getString(188), 22, this, 0));
      menu.add(new MenuEntry(offlineTitle, 44, this, 0));
      String s;
      // The URL entry is added only when Config has a non-empty title for slot 0.
      if ((s = Config.getUrlTitle((byte)0)) != null && s.length() > 0) {
        menu.add(new MenuEntry(Config.getUrlTitle((byte)0), 600, this, 0));
        return;
      }
      break;
    }
    case 13:
      menu.add(new MenuEntry(exactSearchTitle, 28, this, 0));
      menu.add(new MenuEntry(Strings.getString(224), 1008, this, 0));
      menu.add(new MenuEntry(Strings.getString(98), 29, this, 0));
      return;
    case 14:
    case 10005:
      // Labels reflect the current state, so the menu has to be rebuilt after a toggle before it
      // shows the new wording.
      menu.add(new MenuEntry(QqSession.getAlertSetting(0) == 0 ? Strings.getString(190) : Strings.getString(191), 30, this, 0));
      menu.add(new MenuEntry(QqSession.getAlertSetting(1) == 0 ? Strings.getString(192) : Strings.getString(193), 32, this, 0));
      menu.add(new MenuEntry(QqSession.isNoGroupBlocked() ? Strings.getString(152) : Strings.getString(153), 1035, this, 0));
      if (QqSession.isSimpleMode()) {
        menu.add(new MenuEntry(Strings.getString(623), 31, this, 0));
      } else {
        menu.add(new MenuEntry(Strings.getString(675), 31, this, 0));
      }
      menu.add(new MenuEntry(Strings.getString(638), 54, this, 0));
      menu.add(new MenuEntry(Strings.getString(676), 34, this, 0));
      // The code-38 entry appears only when flag is false and the session reports ready.
      if (!flag && QqSession.isReady()) {
        menu.add(new MenuEntry(Strings.getString(233), 38, listener, 0));
        return;
      }
      break;
    case 1036:
      menu.add(new MenuEntry(Strings.getString(669), 1037, this, 0));
      menu.add(new MenuEntry(Strings.getString(160), 2, this, 0));
      break;
    case 1039:
      menu.add(new MenuEntry(Strings.getString(234), 1019, this, 0));
      menu.add(new MenuEntry(Strings.getString(659), 1021, this, 0));
      menu.add(new MenuEntry(Strings.getString(222), 1020, this, 0));
      menu.add(new MenuEntry(Strings.getString(665), 35, this, 0));
      menu.add(new MenuEntry(Strings.getString(561), 82, this, 0));
      return;
    default:
      break;
    }
  }

  /**
   * Returns false when not logged in, when there is no unread entry, or on any Throwable;
   * otherwise it acts on the entry and returns true. A contact with a queued last message opens
   * the SMS form with that text. A non-type-9 contact without one opens the chat window, while a
   * type-9 contact without one does nothing. A ServiceEntry is stored as selectedService before
   * runServiceAction(false) reads it.
   */
  public final boolean openSelected() {
    try {
      ListEntry entry;
      if (!loggedIn || (entry = QqSession.getNewestUnread()) == null) {
        return false;
      }
      if (entry instanceof Contact) {
        Contact contact;
        if ((contact = (Contact)entry).getType() == 9) {
          QueuedMessage last;
          if ((last = contact.getLast()) != null) {
            forms.openSms(1, contact, contact.getState(), last.getText());
          }
        } else {
          QueuedMessage last;
          if ((last = contact.getLast()) != null) {
            forms.openSms(1, contact, contact.getState(), last.getText());
          } else {
            chatWindow.open(contact);
          }
        }
      } else if (entry instanceof Group) {
        Group group = (Group)entry;
        chatWindow.open(group);
      } else if (entry instanceof ServiceEntry) {
        selectedService = (ServiceEntry)entry;
        runServiceAction(false);
      }
      return true;
    } catch (Throwable t) {
      return false;
    }
  }

  /**
   * Replaces the ticker text straight away; a null msg clears it and leaves the other fields as
   * they were. Scroll position and start time restart, and a duration of -1 keeps the message
   * until it is replaced.
   */
  public final void showMessage(String msg, long duration)
  {
    if (messageText == null) {
      messageActive = false;
    }
    messageText = msg;
    if (msg == null) {
      return;
    }
    messageWidth = TextRenderer.font.stringWidth(msg);
    messageScrollX = 0;
    messageStartTime = System.currentTimeMillis();
    messageDuration = duration;
  }

  /**
   * Saves the current message as the fallback with its remaining time, then shows msg. Example: a
   * message with duration 5000 shown 2000 ms ago is saved with 3000 ms left, and paintTitle shows
   * it for 3000 ms once msg expires; a saved duration of -1 stays -1. Only one level is kept, so a
   * second call saves the message currently on screen. With nothing on screen the fallback is null
   * and the ticker just clears on expiry.
   */
  public final void showTimedMessage(String msg, long duration, boolean flag)
  {
    if (messageText == null) {
      messageActive = false;
    }
    if (messageDuration == -1L) {
      messageRemaining = -1L;
    } else {
      messageRemaining = messageDuration - (System.currentTimeMillis() - messageStartTime);
    }
    pendingMessage = messageText;
    messageTimed = true;
    showMessage(msg, duration);
    messageQueued = true;
  }

  /**
   * Drops the saved fallback only; the message on screen keeps running until it expires.
   */
  public final void clearMessage()
  {
    messageQueued = false;
    pendingMessage = null;
    messageRemaining = 0L;
  }

  public final String getMessage() {
    return messageText;
  }

  /**
   * Paints the 24-px ticker strip at y inside its own clip and restores the caller's clip
   * afterwards. Expiry is checked before drawing, so on the frame where a message expires only the
   * background is painted. Text narrower than the screen is centred; wider text scrolls.
   */
  public final void paintTitle(int y, Graphics graphics)
  {
    int origClipX = graphics.getClipX();
    int origClipY = graphics.getClipY();
    int origClipH = graphics.getClipHeight();
    int origClipW = graphics.getClipWidth();
    int screenW = canvas.getWidth();
    graphics.setFont(TextRenderer.font);
    graphics.setColor(theme.tickerBgColor);
    graphics.fillRect(0, y, canvas.getWidth(), 24);
    graphics.setClip(0, y, screenW, 24);
    int titleY = y + (24 - topBarHeight) / 2;
    long now = System.currentTimeMillis();
    graphics.setColor(theme.tickerTextColor);

    if (messageText != null)
    {
      if (messageDuration != -1L && now - messageStartTime > messageDuration)
      {
        // the shown message expired: fall back to the queued one, if any
        if (messageQueued && pendingMessage != null)
        {
          messageText = pendingMessage;
          if (messageText != null) {
            messageWidth = TextRenderer.font.stringWidth(messageText);
            messageScrollX = 0;
            if (messageRemaining == -1L) {
              messageDuration = -1L;
            } else {
              messageDuration = messageRemaining;
            }
            messageStartTime = now;
          }
          messageQueued = false;
        }
        else
        {
          messageText = null;
        }
      }
      else if (messageWidth < screenW) {
        TextRenderer.drawText(messageText, screenW / 2, titleY, 17, graphics);
      }
      else
      {
        // messageScrollX is zero or negative, so this gives an offset in (-(w+50), 0]. Example:
        // width 200 and messageScrollX -255 give 255 % 250 = 5, so scrollX is -5. Two copies are
        // drawn 250 px apart, which keeps the strip filled as the text wraps.
        int scrollX = -(-messageScrollX % (messageWidth + 50));
        TextRenderer.drawText(messageText, scrollX, titleY, 20, graphics);
        TextRenderer.drawText(messageText, scrollX + messageWidth + 50, titleY, 20, graphics);
        // -2147483548 is Integer.MIN_VALUE + 100, so the offset resets before the 3-px step can
        // overflow.
        if (messageScrollX < -2147483548) {
          messageScrollX = 0;
        }
        messageScrollX -= 3;
      }
    }
    graphics.setClip(origClipX, origClipY, origClipW, origClipH);
  }

  /**
   * Draws a 24-px header from row 0 of the graphics: a line on row 0, a gradient on rows 1-12 and
   * a solid fill on rows 13-23.
   */
  public final void paintTopBar(int x, int y, Graphics g) {
    g.setColor(theme.headerLineColor);
    g.drawLine(0, 0, canvas.getRect().width, 0);
    Drawing.fillGradient(0, 1, canvas.getWidth(), 12, theme.headerGradientTop, theme.headerGradientBottom, 1, false, g);
    g.setColor(theme.headerFillColor);
    g.fillRect(0, 13, canvas.getRect().width, 11);
  }

  public static void drawImageFrame(int x, int y, int w, int h, Graphics g)
  {
    g.setColor(theme.frameOuterColor);
    g.drawLine(x - 1, y - 2, x + w, y - 2);
    g.drawLine(x - 1, y + h + 1, x + w, y + h + 1);
    g.drawLine(x - 2, y - 1, x - 2, y + h);
    g.drawLine(x + w + 1, y - 1, x + w + 1, y + h);
    g.setColor(theme.frameInnerColor);
    g.drawRect(x - 1, y - 1, w + 1, h + 1);
  }

  public static void drawBox(int x, int y, int w, int h, Graphics g)
  {
    Drawing.drawBox(x, y, w, h, theme.boxGradientTop, theme.boxGradientBottom, theme.boxShadowColor, g);
    Drawing.drawOutline(x, y, w, h, theme.boxBorderColor, g);
  }

  /**
   * Draws the header bar, then centres the text vertically in its 24 px. ALIGN_LEFT anchors the
   * text 3 px from the left edge, ALIGN_CENTER at the middle, and any other value 3 px from the
   * right edge.
   */
  public final void paintLabel(String text, int align, Graphics g)
  {
    Rect r = canvas.getRect();
    paintTopBar(0, 0, g);
    g.setColor(theme.headerTextColor);
    g.setFont(TextRenderer.font);
    int height = TextRenderer.font.getHeight();

    if (align == ALIGN_LEFT) {
      TextRenderer.drawText(text, r.x + 3, r.y + (24 - height) / 2, 20, g);
      return;
    }
    if (align == ALIGN_CENTER) {
      TextRenderer.drawText(text, r.x + r.width / 2, r.y + (24 - height) / 2, 17, g);
      return;
    }
    TextRenderer.drawText(text, r.x + r.width - 3, r.y + (24 - height) / 2, 24, g);
  }

  /**
   * Returns 24-hour "HH:mm", for example "09:05". The first call allocates the shared buffer and
   * Date; later calls reuse them and rebuild the text only when the minute differs from the cached
   * one, otherwise returning the cached string.
   */
  public static String formatTime(long millis)
  {
    if (timeBuffer == null) {
      timeBuffer = new StringBuffer(13);
      timeDate = new Date(millis);
      calendar.setTime(timeDate);
      currentHour = calendar.get(Calendar.HOUR_OF_DAY);
      currentMinute = calendar.get(Calendar.MINUTE);
      if (currentHour < 10) {
        timeBuffer.append("0").append(currentHour).append(":");
      } else {
        timeBuffer.append(currentHour).append(":");
      }
      if (currentMinute < 10) {
        timeBuffer.append("0").append(currentMinute);
      } else {
        timeBuffer.append(currentMinute);
      }
      timeText = timeBuffer.toString();
    }
    else {
      timeDate.setTime(millis);
      calendar.setTime(timeDate);
      newMinute = calendar.get(Calendar.MINUTE);
      // the text is rebuilt only when the minute changes
      if (currentMinute != newMinute) {
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = newMinute;
        timeBuffer.setLength(0);
        if (currentHour < 10) {
          timeBuffer.append("0").append(currentHour).append(":");
        } else {
          timeBuffer.append(currentHour).append(":");
        }
        if (currentMinute < 10) {
          timeBuffer.append("0").append(currentMinute);
        } else {
          timeBuffer.append(currentMinute);
        }
        timeText = timeBuffer.toString();
      }
    }
    return timeText;
  }

  /**
   * Produces "MM-dd HH:mm", for example March 7 at 14:09 gives "03-07 14:09". Each padNumber
   * result is a separate String, so the shared buffer is reset between parts without overwriting
   * earlier ones, but formatTime must have run once so that buffer exists.
   */
  public static String formatDateTime(long timestamp)
  {
    Date date = new Date(timestamp);
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    StringBuffer sb = new StringBuffer();
    sb.append(padNumber(cal.get(Calendar.MONTH) + 1, 2)).append("-").append(padNumber(cal.get(Calendar.DAY_OF_MONTH), 2))
      .append(' ').append(padNumber(cal.get(Calendar.HOUR_OF_DAY), 2)).append(':').append(padNumber(cal.get(Calendar.MINUTE), 2));
    return sb.toString();
  }

  /**
   * Pads with leading '0' characters to two; insert(0, 0) inserts the int 0, which appears as the
   * character '0'. Example: 7 gives "07", 12 gives "12" and 123 stays "123".
   */
  public static String padNumber(int number, int minLength)
  {
    timeBuffer.setLength(0);
    timeBuffer.append(number);
    int padding = 2 - timeBuffer.length();
    for (int i = 0; i < padding; i++) {
      timeBuffer.insert(0, 0);
    }
    return timeBuffer.toString();
  }

  /**
   * Shows a notice with a single OK label under noticeId; onConfirm just resets the panel.
   */
  public final void showNotice(String message, int type) {
    dialogs.configure(message, Strings.getString(0), "", type, false, noticeId, this, true);
  }

  public final void showDialog(String message, String okLabel, String cancelLabel, int type, int id, DialogListener cb)
  {
    dialogs.configure(message, okLabel, cancelLabel, type, false, id, cb, true);
  }

  /**
   * Opens the dialog with type 1 and no input field.
   */
  public final void showConfirmDialog(String message, String okLabel, String cancelLabel, int type, int id, DialogListener cb, boolean flag)
  {
    dialogs.configure(message, okLabel, cancelLabel, 1, false, id, cb, true);
  }

  /**
   * Same as showDialog but with type 0 and the input flag set.
   */
  public final void showPromptDialog(String message, String okLabel, String cancelLabel, int id, DialogListener cb) {
    dialogs.configure(message, okLabel, cancelLabel, 0, true, id, cb, true);
  }

  public final void onFire(Object item) {
    onConfirm(item);
  }

  /**
   * Requires loginPage and the controller to exist. true turns off tickers, prompts, images,
   * signature fetching and auto-reply and hides most login-page display options. false turns those
   * back on, but leaves avatars hidden and alert setting 1 at 1. The two quiet-switch arrays
   * differ only at the odd positions: 0,1,1,1,1 for true and all zeros for false.
   */
  private void setSimpleMode(boolean flag)
  {
    if (flag)
    {
      QqSession.setAlertSetting(0, (short)1);
      QqSession.setAlertSetting(1, (short)1);
      getHandler().setImagesEnabled(false);
      QqSession.setNoticeTickerOff(true);
      QqSession.setStrangersBlocked(false);
      session.setFetchSignatures(false);
      QqSession.setMessageTickerOff(true);
      QqSession.setGroupPromptOff(true);
      QqSession.setStatusRepaintOff(true);
      QqSession.setFetchAllMembers(false);
      QqSession.applyModeAll((byte)0);
      loginPage.setShowTicker(false);
      loginPage.setShowAvatars(false);
      loginPage.setShowHints(false);
      loginPage.setShowPreview(false);
      loginPage.setShowStatus(false);
      loginPage.setShowIcons(false);
      loginPage.setShowTime(false);
      if (loginPage.settingsScreen != null) {
        loginPage.settingsScreen.refresh();
      }
      QqSession.setAutoReplyOff(true);
      QqSession.setQuietSwitches(new byte[] { 1, 0, 2, 1, 3, 1, 4, 1, 5, 1 });
      return;
    }
    QqSession.setAlertSetting(0, (short)0);
    QqSession.setAlertSetting(1, (short)1);
    getHandler().setImagesEnabled(true);
    QqSession.setNoticeTickerOff(false);
    QqSession.setStrangersBlocked(false);
    session.setFetchSignatures(true);
    QqSession.setMessageTickerOff(false);
    QqSession.setGroupPromptOff(false);
    QqSession.setStatusRepaintOff(false);
    loginPage.setShowTicker(true);
    loginPage.setShowAvatars(false);
    loginPage.setShowPreview(true);
    loginPage.setShowStatus(true);
    loginPage.setShowIcons(true);
    loginPage.setShowTime(true);
    if (loginPage.settingsScreen != null) {
      loginPage.settingsScreen.refresh();
    }
    QqSession.setAutoReplyOff(false);
    QqSession.setQuietSwitches(new byte[] { 1, 0, 2, 0, 3, 0, 4, 0, 5, 0 });
  }

  /**
   * The dialog-id chain and the MessageDialog check are independent, so both can act on one call.
   * logoutAskId marks the tab screen to close, swaps in the disconnecting dialog and releases the
   * session. The simple-mode question goes back a screen, then applies simple mode, twice when no
   * exception occurs because of the finally block.
   */
  public final void onConfirm(Object item) {
    int id;
    if ((id = dialogs.getDialogId()) == noticeId) {
      dialogs.reset();
    } else if (id == cmdRoute) {
      dialogs.reset();
      Router.route(this, null, null);
    } else if (id == menuTagB) {
      dialogs.reset();
      QqSession.setSimpleMode(true);
    } else if (id == logoutAskId) {
      dialogs.reset();
      tabScreen.pendingClose = true;
      dialogs.configure(disconnectingText, "", "", 4, false, disconnectingId, this, true);
      QqSession.release();
    }
    if (item instanceof MessageDialog && MessageDialog.getDialogId() == simpleModeAskId) {
      canvas.goBack();
      try {
        setSimpleMode(true);
        QqSession.setSimpleMode(true);
      } catch (Exception e) {
      } finally {
        setSimpleMode(true);
        QqSession.setSimpleMode(true);
      }
    }
  }

  /**
   * Dismissing the route dialog brings the login page back as a tab placed after the controller's
   * tabs and shows the tab screen; the other ids only reset the panel.
   */
  public final void onDismiss(Object item)
  {
    int id;
    if ((id = dialogs.getDialogId()) == cmdRoute) {
      dialogs.reset();
      tabScreen.attachTab(loginPage, getHandler().getTabCount());
      tabScreen.selectTab(loginPage);
      canvas.show(tabScreen, true);
    } else if (id == menuTagB) {
      dialogs.reset();
    } else if (id == logoutAskId) {
      dialogs.reset();
    }
    if (item instanceof MessageDialog && MessageDialog.getDialogId() == simpleModeAskId) {
      canvas.goBack();
    }
  }

  /**
   * Skipped when alert setting 0 is non-zero or a player already exists, so only one sound plays
   * at a time. Code 1 plays msg.mid, code 2 plays Global.mid and any other code does nothing. On
   * an exception the player is closed and cleared so the next call can create a new one.
   */
  public final void playMusic(int sound)
  {
    try {
      if (QqSession.getAlertSetting(0) != 0) {
        return;
      }
      if (player != null) {
        return;
      }
      switch (sound) {
      case 1:
        if (player == null) {
          player = Manager.createPlayer(getClass().getResourceAsStream("/msg.mid"), "audio/midi");
          player.addPlayerListener(this);
        }
        player.prefetch();
        player.start();
        return;
      case 2:
        if (player == null) {
          player = Manager.createPlayer(getClass().getResourceAsStream("/Global.mid"), "audio/midi");
          player.addPlayerListener(this);
        }
        player.prefetch();
        player.start();
        return;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (player != null) {
        player.close();
        player = null;
      }
      if (player != null) {
        player.close();
        player = null;
      }
    }
  }

  /**
   * Any of the four end-like events closes the player and clears the field, which lets playMusic
   * start the next sound.
   */
  public final void playerUpdate(Player source, String event, Object eventData)
  {
    boolean finished = false;
    if (event.equals(PlayerListener.END_OF_MEDIA)) {
      finished = true;
    } else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
      finished = true;
    } else if (event.equals(PlayerListener.ERROR)) {
      finished = true;
    } else if (event.equals(PlayerListener.STOPPED)) {
      finished = true;
    }
    if (finished) {
      try {
        source.close();
        player = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * When alert setting 1 is zero, vibrate(0) stops any running vibration and the next call
   * vibrates for 500 ms.
   */
  public final void vibrate(int duration) {
    if (QqSession.getAlertSetting(1) == 0) {
      canvas.getDisplay().vibrate(0);
      canvas.getDisplay().vibrate(500);
    }
  }

  public final void showMainMenu()
  {
    if (friendSearch != null) {
      friendSearch.active = false;
    }
    canvas.show(portalScreen);
  }

  /**
   * Requires initScreens to have created chatWindow.
   */
  public final boolean isTaskRunning() {
    return chatWindow.isBusy();
  }

  /**
   * Each step checks for null, so this can run before initScreens; the portal screen is hidden
   * last.
   */
  public final void stopTasks() {
    if (dialogs != null && DialogPanel.isActive()) {
      dialogs.reset();
    }
    if (friendSearch != null) {
      friendSearch.setActive(false);
    }
    if (chatWindow != null && chatWindow.isBusy()) {
      chatWindow.cancel();
    }
    canvas.hide(portalScreen);
  }

  /**
   * Loads the controller if needed. Logged out, it attaches and selects the login page as a tab
   * after the controller's tabs; logged in, it selects the friends tab. Both paths show the portal
   * first and then the tab screen.
   */
  public final void openChat(int tab) {
    this.selectedTab = tab;
    if (handler == null) {
      loadHandler();
    }
    if (!loggedIn) {
      canvas.show(portalScreen);
      tabScreen.attachTab(loginPage, getHandler().getTabCount());
      tabScreen.selectTab(loginPage);
      canvas.show(tabScreen, true);
      return;
    }
    canvas.show(portalScreen);
    tabScreen.selectTab(friendsTab);
    canvas.show(tabScreen, true);
  }

  public final void openPage(String url, String title, int screenId) {
    stopTasks();
    canvas.show(tabScreen, true);
    getHandler().showWapPage(url, title);
  }

  public final void openUrl(String url) {
    if (url != null) {
      stopTasks();
      canvas.show(tabScreen, true);
      getHandler().openUrl(url);
    }
  }

  /**
   * Ids that fail isValidId are ignored. The request uses code 20 and count, with a query of
   * "&sb=1&to=" followed by the contact id and a fixed mail-domain suffix.
   */
  public final void openMail(long contactId, int count) {
    if (!QqSession.isValidId(contactId)) {
      return;
    }
    stopTasks();
    canvas.show(tabScreen, true);
    String url = Config.buildRequest((byte)20, count,
        new StringBuffer("&sb=1&to=").append(contactId).append("@qq.com").toString());
    getHandler().openUrl(url);
  }

  public final void openSecondarySection() {
    stopTasks();
    canvas.show(tabScreen, true);
    getHandler().selectTab(1, 1);
  }

  public final void openPrimarySection() {
    stopTasks();
    canvas.show(tabScreen, true);
    getHandler().selectTab(0, 1);
  }

  public final void openWrappedLink(String cmd) {
    stopTasks();
    canvas.show(tabScreen, true);
    getHandler().openHomeUrl(Config.wrap(cmd, 7, ""));
  }

  public final void showStartPage() {
    openChat(0);
  }

  /**
   * MIDlet.platformRequest returns true when the suite must exit before the request can be served,
   * and only then is the info alert shown; a ConnectionNotFoundException is printed and ignored.
   */
  public final void callNumber(String number) {
    try {
      if (!canvas.getMidlet().platformRequest(new StringBuffer("tel:").append(number).toString())) {
        return;
      }
      canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(198), null, AlertType.INFO));
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
  }

  public final void showText(String address, String text) {
    forms.openSmsTo(address, text);
  }

  public final void openUrlDirect(String url) {
    stopTasks();
    canvas.show(tabScreen, true);
    getHandler().openUrl(url);
  }

  /**
   * Mode 1 opens the target inside the controller. Any other mode hands it to the platform, with
   * the same exit-alert rule as callNumber. wrap passes the url through Config.wrap(url, -1, "")
   * first.
   */
  public final void openLink(String url, int mode, boolean wrap) {
    String target = wrap ? Config.wrap(url, -1, "") : url;
    if (mode == 1) {
      stopTasks();
      canvas.show(tabScreen, true);
      getHandler().openUrl(target);
      return;
    }
    try
    {
      if (!canvas.getMidlet().platformRequest(target)) {
        return;
      }
      canvas.showAlert(new Alert(Strings.getString(164), Strings.getString(198), null, AlertType.INFO));
    } catch (ConnectionNotFoundException e) {
      e.printStackTrace();
    }
  }

  public final void runSelectedAction() {
    runServiceAction(true);
  }

  public final void exit() {
    canvas.getMidlet().notifyDestroyed();
  }

  public final void goBack()
  {
    canvas.goBack();
  }

  public final void show(Displayable displayable, boolean flag) {
    canvas.show(displayable, flag);
  }

  public final void schedule(TimerTask task, long delay, boolean flag) {
    canvas.schedule(task, delay, false);
  }

  /**
   * Builds a new form on each call; its reply and cancel commands are handled in commandAction.
   */
  public final void showDetail(String text)
  {
    Form detailForm = new Form("");
    detailForm.append(text);
    detailForm.addCommand(cancelCommand);
    detailForm.addCommand(replyCommand);
    detailForm.setCommandListener(this);
    canvas.show(detailForm, true);
  }

  /**
   * OK applies the selected theme and goes back. Reply zeroes the unread count and opens base 34
   * followed by "&B_UID=" and the user's uin, for example base "X?a=1" with uin 10001 gives
   * "X?a=1&B_UID=10001".
   */
  public final void commandAction(Command cmd, Displayable d) {
    if (cmd.equals(okCommand)) {
      applyTheme(themeChoice.getSelectedIndex());
      canvas.goBack();
      return;
    }
    if (cmd.equals(backCommand)) {
      canvas.goBack();
      return;
    }
    if (cmd.equals(replyCommand)) {
      QqSession.setUnreadCount(0L);
      openWrappedLink(new StringBuffer(String.valueOf(Config.getBase((byte)34))).append("&B_UID=").append(QqSession.getUin()).toString());
      return;
    }
    if (cmd.equals(cancelCommand)) {
      canvas.goBack();
    }
  }

  /**
   * Draws a 14x14 box with a 1-px highlight inside its top and left edges. When checked, a
   * three-pixel-thick V runs from (3,6) down to (5,8) and up to (9,4), repeated one and two rows
   * lower. The label starts 22 px right of x and is centred against the 14-px box using the given
   * height.
   */
  public static void drawCheckbox(boolean checked, int x, int y, String label, int height, Graphics g)
  {
    if (checked) {
      g.setColor(theme.checkboxCheckedFill);
    } else {
      g.setColor(theme.checkboxFill);
    }
    g.fillRect(x, y, 14, 14);
    g.setColor(theme.checkboxBorder);
    g.drawRect(x, y, 13, 13);
    g.setColor(theme.checkboxHighlight);
    g.drawLine(x + 1, y + 1, x + 1, y + 14 - 2);
    g.drawLine(x + 1, y + 1, x + 14 - 2, y + 1);
    if (checked) {
      g.setColor(theme.checkboxMark);
      g.drawLine(x + 3, y + 6, x + 5, y + 8);
      g.drawLine(x + 9, y + 4, x + 5, y + 8);
      g.drawLine(x + 3, y + 7, x + 5, y + 9);
      g.drawLine(x + 9, y + 5, x + 5, y + 9);
      g.drawLine(x + 3, y + 8, x + 5, y + 10);
      g.drawLine(x + 9, y + 6, x + 5, y + 10);
      g.setColor(theme.checkboxCheckedText);
    } else {
      g.setColor(theme.checkboxText);
    }
    TextRenderer.drawText(label, x + 14 + 8, y + (14 - height) / 2, 20, g);
  }

  /**
   * The gradient and the two borders are drawn only when checked. The downward arrow is always
   * drawn as rows 9, 7, 5, 3 and 1 px wide, centred at width/2, from height/2-2 to height/2+2.
   */
  public static void drawArrowButton(boolean checked, int x, int y, int width, int height, Graphics g)
  {
    if (checked)
    {
      Drawing.fillGradient(x + 2, y + 2, width - 3, height - 3, theme.arrowGradientTop, theme.arrowGradientBottom, 1, false, g);
      g.setColor(theme.arrowInnerBorder);
      g.drawRect(x + 1, y + 1, width - 3, height - 3);
      g.setColor(theme.arrowOuterBorder);
      g.drawRect(x, y, width - 1, height - 1);
    }
    g.setColor(theme.arrowColor);
    g.drawLine(x + width / 2 - 4, y + height / 2 - 2, x + width / 2 + 4, y + height / 2 - 2);
    g.drawLine(x + width / 2 - 3, y + height / 2 - 1, x + width / 2 + 3, y + height / 2 - 1);
    g.drawLine(x + width / 2 - 2, y + height / 2, x + width / 2 + 2, y + height / 2);
    g.drawLine(x + width / 2 - 1, y + height / 2 + 1, x + width / 2 + 1, y + height / 2 + 1);
    g.drawLine(x + width / 2, y + height / 2 + 2, x + width / 2, y + height / 2 + 2);
  }

  /**
   * The cursor shows on two of every three canvas frames when focused and showCursor is set.
   * Left-aligned text puts it 2 px after the text, and right-aligned text puts it 2 px inside the
   * right edge. The text is clipped to the box inset 4 px on each side, and the caller's clip is
   * restored from clipRect.
   */
  public final void drawInputField(String text, Font font, int x, int y, int w, int h, boolean focused, boolean showCursor, boolean alignLeft, Graphics g)
  {
    int fontHeight = font.getHeight();
    if (focused) {
      g.setColor(theme.fieldFocusFill);
      g.fillRect(x, y, w, h);
      g.setColor(theme.fieldFocusBorder);
      g.drawRect(x, y, w - 1, h - 1);
      g.setColor(theme.fieldFocusHighlight);
      g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
      g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
    } else {
      g.setColor(theme.fieldFill);
      g.fillRect(x, y, w, h);
      g.setColor(theme.fieldBorder);
      g.drawRect(x, y, w - 1, h - 1);
      g.setColor(theme.fieldHighlight);
      g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
      g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
    }

    // blinking cursor
    if (showCursor && canvas.getFrameCount() % 3 != 0 && focused)
    {
      g.setColor(theme.fieldFocusText);
      if (alignLeft) {
        int textWidth = font.stringWidth(text);
        g.drawLine(x + 4 + textWidth + 2, y + (h - fontHeight) / 2 + 1, x + 4 + textWidth + 2, y + (h + fontHeight) / 2 - 1);
      } else {
        g.drawLine(x + w - 2, y + (h - fontHeight) / 2 + 1, x + w - 2, y + (h + fontHeight) / 2 - 1);
      }
    }

    if (focused) {
      g.setColor(theme.fieldFocusText);
    } else {
      g.setColor(theme.fieldText);
    }
    clipRect.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    g.setClip(x + 4, y, w - 8, h);
    TextRenderer.drawText(text, alignLeft ? x + 4 : x + w - 4, y + (h - fontHeight) / 2, alignLeft ? 20 : 24, g);
    GeneralUtils.restoreClip(clipRect, g);
  }

  public final void paintInputField(String text, Font font, int x, int y, int w, int h, boolean focused, Graphics g)
  {
    drawInputField(text, font, x, y, w, h, focused, true, true, g);
  }

  /**
   * Null or empty arrays draw nothing. Rows are the font height plus 4. Example: a 16-px font and
   * 3 items give 20-px rows and a box height of 61, filled to 62; the selected row's highlight
   * starts at y + 2 + 20*i and is 18 px tall.
   */
  public static void drawMenuList(String[] items, Font font, int selectedIndex, int x, int y, int w, Graphics g)
  {
    if (items == null || items.length == 0) {
      return;
    }
    int itemHeight = font.getHeight() + 4;
    int boxHeight = items.length * itemHeight + 1;
    g.setColor(theme.listBgColor);
    g.fillRect(x, y, w, boxHeight + 1);
    g.setColor(theme.listBorderColor);
    g.drawRect(x, y, w - 1, boxHeight);
    for (int i = 0; i < items.length; i++) {
      g.setColor(theme.listTextColor);
      if (selectedIndex == i) {
        g.setColor(theme.listSelectedBg);
        g.fillRect(x + 2, y + itemHeight * i + 2, w - 4, itemHeight - 2);
        g.setColor(theme.listSelectedText);
      }
      TextRenderer.drawText(items[i], x + 4, y + 2 + itemHeight * i, 20, g);
    }
  }

  public static void drawTopBarFrame(int x, int y, int w, Graphics g) {
    Drawing.fillGradient(0, 0, w, 6, theme.stripGradientTop, theme.stripGradientBottom, 1, false, g);
  }

  public final TabScreen getTabScreen() {
    return tabScreen;
  }

  public final void sendToContact(long contactId, String text) {
    getHandler().dispatch(5, contactId, text);
  }

  /**
   * Marks the contact read, then dispatches code 1; mode 10 adds the "ForceStranger" tag as the
   * text argument.
   */
  public final void openContactChat(long contactId, int mode) {
    session.markContactRead(QqSession.getContact(contactId));
    if (mode == 10) {
      getHandler().dispatch(1, contactId, "ForceStranger");
      return;
    }
    getHandler().dispatch(1, contactId, "");
  }

  public final void openGroup(Group group) {
    QqSession.markGroupRead(group);
    getHandler().dispatch(2, group.getId(), "");
  }

  public final void viewContact(long contactId) {
    getHandler().dispatch(3, contactId, "");
  }

  public final void sendToGroup(long entryId, String title) {
    getHandler().dispatch(4, entryId, title);
  }

  /**
   * Slot ids with no matching group are ignored.
   */
  public final void showGroup(long slotId) {
    Group group;
    if ((group = QqSession.findGroup(slotId)) != null) {
      tabScreen.showMembers(group);
    }
  }

  public final void showContact(long accountId)
  {
    Contact contact = QqSession.getContact(accountId);
    forms.showContact(contact);
  }

  public final void showHistory(long uin)
  {
    historyScreen.openThread(QqSession.getContact(uin));
  }

  public final String filterUrl(String text) {
    return DetectedItemsView.filterUrl(this, text);
  }

  /**
   * Nothing is drawn for a null image. The frame width is capped at the canvas width. A label is
   * drawn only when the frame is on and the text is non-empty, as black text in a white box
   * centred on the image's bottom edge. Example: an image 100 wide and a 30-px label give a 40-px
   * box starting at x + 30.
   */
  public final void drawImageBox(int x, int y, boolean borderFrame, String label, Font labelFont, int labelAnchor, Image sourceImage, Graphics g)
  {
    if (sourceImage == null) {
      return;
    }
    Font renderFont = TextRenderer.font;
    g.drawImage(sourceImage, x, y, 20);
    int boxWidth = Math.min(sourceImage.getWidth(), canvas.getWidth());
    int boxHeight = sourceImage.getHeight();
    if (borderFrame) {
      drawImageFrame(x, y, boxWidth, boxHeight, g);
    }
    if (borderFrame && label != null && label.length() > 0)
    {
      int imgWidth = sourceImage.getWidth();
      int imgHeight = sourceImage.getHeight();
      int labelWidth = renderFont.stringWidth(label) + 10;
      int labelHeight = renderFont.getHeight() + 6;
      int labelX = x + (imgWidth - labelWidth) / 2;
      int labelY = y + imgHeight - labelHeight;
      g.setColor(16777215);
      g.fillRect(labelX + 1, labelY + 1, labelWidth - 1, labelHeight - 1);
      g.setColor(0);
      g.setFont(renderFont);
      g.drawString(label, labelX + 5, labelY + 3, 20);
    }
  }

  public final void reloadSettings()
  {
    loginPage.reload();
  }

  /**
   * Synchronized because it rebuilds shared static buffers. The index is reduced modulo
   * Palette.themeCount, so if themeCount were 5, index 7 would select colour set 2. Colours are
   * then pushed to the field, bar, menu, emoticon, chat-item and tab renderers before the soft-key
   * strip is rebuilt.
   */
  public final synchronized void applyTheme(int index)
  {
    int colorIndex = index % Palette.themeCount;
    theme.select(colorIndex);
    Palettes.applyFieldColors(theme.fieldFocusBorder, theme.fieldFocusFill, theme.fieldFocusText, theme.fieldFocusHighlight, theme.fieldBorder, theme.fieldFill, theme.fieldText, theme.fieldHighlight);

    int[] gradientPixels;
    int totalLength = (gradientPixels = new int[canvas.getRect().width]).length;
    // The left half fades from gradientLeft toward gradientMid and the right half mirrors it from
    // gradientRight. Example: width 240 gives i = 0..119, with pixel 0 = mix(left, mid, 0, 120)
    // and pixel 239 = mix(right, mid, 0, 120).
    for (int i = 0; i < totalLength / 2; i++)
    {
      gradientPixels[i] = Drawing.mix(theme.gradientLeft, theme.gradientMid, i, totalLength / 2);
      gradientPixels[totalLength - 1 - i] = Drawing.mix(theme.gradientRight, theme.gradientMid, i, totalLength / 2);
    }

    LoginPage.applyPalette(gradientPixels);
    TabScreen.buildGradient(theme.chatGradientTop, theme.chatGradientMid, theme.chatGradientBottom);
    Palettes.applyBarColors(theme.barLineColor, theme.gradientLeft, theme.barGradientTop, theme.barGradientBottom, theme.barFillColor, theme.accentColor, theme.menuBgColor, theme.menuTextColor, theme.menuSelectedBg, theme.menuSelectedText, theme.menuSelectedBorder);
    Menu.configure(theme.menuTextColor, theme.menuSelectedText, theme.menuBgColor, theme.menuBorderColor, theme.menuSelectedBg, theme.menuSelectedBorder, theme.menuShadowColor);
    EmoticonRenderer.load(theme.iconFgColor, theme.iconBgColor);
    ChatItem.configure(theme.bubbleBorderColor, theme.bubbleFillColor, theme.bubbleTextColor, theme.itemTextColor, theme.itemTextColor, theme.itemSubTextColor);

    // The controller is told to reapply settings only once it has been loaded.
    if (handler != null && handlerReady) {
      handler.applySettings();
    }

    int bgWidth;
    // The header is drawn into a mutable image: a line on row 0, a gradient on rows 2-12 and a
    // fill on rows 13-23, leaving row 1 for the gradient copied in below. The pixels are read into
    // backgroundPixels through an immutable copy of the image.
    backgroundPixels = new int[(bgWidth = canvas.getRect().width) * 24];
    Image headerImg = Image.createImage(bgWidth, 24);
    Graphics headerG = headerImg.getGraphics();
    headerG.setColor(theme.barLineColor);
    headerG.drawLine(0, 0, bgWidth, 0);
    Drawing.fillGradient(0, 2, bgWidth, 11, theme.barGradientTop, theme.barGradientBottom, 1, false, headerG);
    headerG.setColor(theme.barFillColor);
    headerG.fillRect(0, 13, bgWidth, 11);
    Image tempImg = Image.createImage(headerImg);
    tempImg.getRGB(backgroundPixels, 0, bgWidth, 0, 0, bgWidth, 24);

    int[] ribbonPixels;
    try
    {
      Image ribbonImg;
      int ribbonWidth = (ribbonImg = Image.createImage("/ribon.png")).getWidth();
      int ribbonHeight = ribbonImg.getHeight();
      ribbonPixels = new int[ribbonWidth * ribbonHeight];
      ribbonImg.getRGB(ribbonPixels, 0, ribbonWidth, 0, 0, ribbonWidth, ribbonHeight);
    } catch (Exception e) {
      // If the ribbon image cannot be loaded, an empty array makes the length test below fail, so
      // the blend is skipped.
      ribbonPixels = new int[0];
    }

    // blend the ribbon image into the bar, skipping the first two rows
    if (backgroundPixels.length == ribbonPixels.length)
    {
      // Runs only when the ribbon has exactly width x 24 pixels. The weights 195/255 and 60/255
      // sum to one, about 76% bar and 24% ribbon; for example a bar red of 200 and a ribbon red of
      // 100 give 45000/255 = 176. Alpha is dropped, which drawRGB ignores since it is called with
      // processAlpha false.
      for (int i = bgWidth << 1; i < backgroundPixels.length; i++)
      {
        int bgR = backgroundPixels[i] >>> 16 & 0xFF;
        int bgG = backgroundPixels[i] >>> 8 & 0xFF;
        int bgB = backgroundPixels[i] & 0xFF;
        int ribbonR = ribbonPixels[i] >>> 16 & 0xFF;
        int ribbonG = ribbonPixels[i] >>> 8 & 0xFF;
        int ribbonB = ribbonPixels[i] & 0xFF;
        int blendedR = (bgR * 195 + ribbonR * 60) / 255;
        int blendedG = (bgG * 195 + ribbonG * 60) / 255;
        int blendedB = (bgB * 195 + ribbonB * 60) / 255;
        backgroundPixels[i] = blendedR << 16 & 0xFF0000 | blendedG << 8 & 0xFF00 | blendedB & 0xFF;
      }
    }

    // the gradient goes into the second row
    int gradientLen = gradientPixels.length;
    // Fills indices width to 2*width-1, the row the header drawing left empty.
    for (int i = 0; i < gradientLen; i++) {
      backgroundPixels[gradientLen + i] = gradientPixels[i];
    }

    // Prefs is written only when the reduced index changes, so reapplying the stored theme at
    // startup costs no write.
    if (themeIndex != colorIndex) {
      Prefs.writeInt(Constants.THEME, colorIndex);
      themeIndex = colorIndex;
    }
  }

  public final int getTheme() {
    return themeIndex;
  }

  public final void onData(byte eventType, byte[] data, String label) {
    tabScreen.setFace(eventType, data, label);
  }

  /**
   * Setting 0 and setting 1 both zero give sprite 5, only setting 0 zero gives 3, only setting 1
   * zero gives 6, and neither gives 4; each sprite is a 16-px column of soundstatus.png.
   */
  public final void drawSoundStatus(int x, int y, int barWidth, Graphics g) {
    int spriteIndex;
    if (QqSession.getAlertSetting(0) == 0)
    {
      spriteIndex = 3;
      if (QqSession.getAlertSetting(1) == 0) {
        spriteIndex = 5;
      }
    } else if (QqSession.getAlertSetting(1) == 0) {
      spriteIndex = 6;
    } else {
      spriteIndex = 4;
    }
    GeneralUtils.drawAligned(ImageCache.loadImage("/soundstatus.png"), x, y, spriteIndex << 4, 0, 16, 16, 20, g);
  }

  /**
   * useState picks the contact's real status; otherwise status 10 is used. A ServiceEntry with
   * icon id -1 is looked up in ImageCache by the decimal text of its hashCode. On a miss it is
   * built with getImage, stored under the same hash, and drawn if it is non-null.
   */
  public static void drawContactIcon(ListEntry entry, boolean useState, int x, int y, int anchor, Graphics g)
  {
    if (entry instanceof Contact) {
      Contact contact;
      if ((contact = (Contact)entry).getType() == 9) {
        GeneralUtils.drawAligned(ImageCache.loadImage("/uinlevel.png"), x, y, 24, 0, 12, 12, 3, g);
        return;
      }
      if (useState) {
        AvatarRenderer.draw(entry.getFace(), contact.getStatus(), contact.getCategory(), x, y, anchor, g);
        return;
      }
      AvatarRenderer.draw(entry.getFace(), 10, contact.getCategory(), x, y, anchor, g);
      return;
    }
    if (entry instanceof Group) {
      AvatarRenderer.drawGroupIcon(entry.getFace(), x, y, anchor, g);
      return;
    }
    if (entry instanceof ServiceEntry) {
      ServiceEntry service;
      if ((service = (ServiceEntry)entry).getIconId() == -1) {
        int cacheKey = service.hashCode();
        Image img;
        if ((img = ImageCache.loadImage(new StringBuffer(String.valueOf(cacheKey)).toString())) != null) {
          g.drawImage(img, x, y, anchor);
          return;
        }
        Image created;
        if ((created = service.getImage()) != null) {
          ImageCache.cacheImage(cacheKey, created);
          g.drawImage(created, x, y, anchor);
        }
      } else {
        AvatarRenderer.draw(entry.getFace(), 10, false, x, y, anchor, g);
      }
    }
  }

  /**
   * selectedService must already be set. Type 12 opens a profile view, 14 a detail form, 11 an
   * external open and 15 a page, while 9 creates a new MessageAction. Type 10 looks up an action
   * by text: MANUAL runs manually, AUTO and SEMIAUTO both run automatically, and any other
   * condition does nothing. Every other type goes to friendSearch.openItem.
   */
  private void runServiceAction(boolean flag) {
    QueuedMessage item;
    if ((item = selectedService.nextMessage(flag)) == null) {
      return;
    }
    if (item.getType() == 12) {
      ProfileView view = new ProfileView(this);
      view.open(item.getText());
      return;
    }
    if (item.getType() == 14) {
      showDetail(item.getText());
      return;
    }
    if (item.getType() == 11) {
      Formatter.openExternal(item.getText());
      return;
    }
    if (item.getType() == 9) {
      String name = Strings.getString(14);
      String message = item.getText();
      boolean confirmed = selectedService.isConfirmed();
      MessageAction action = null;
      try
      {
        action = new MessageAction();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (action != null) {
        action.create(name, message, confirmed);
      }
      return;
    }
    if (item.getType() == 10) {
      String text = item.getText();
      boolean confirmed = selectedService.isConfirmed();
      MessageAction action;
      if ((action = Formatter.findAction(text)) != null) {
        if (action.condition.equals("MANUAL")) {
          action.runManual(confirmed);
          return;
        }
        if (action.condition.equals("AUTO")) {
          action.runAuto();
          return;
        }
        if (action.condition.equals("SEMIAUTO")) {
          action.runAuto();
        }
      }
      return;
    }
    if (item.getType() == 15) {
      openPage(null, item.getText(), 7);
      return;
    }
    friendSearch.openItem(item);
  }

  public final void refreshList() {
    if (!QqSession.isReady()) {
      loginPage.refresh();
    }
  }

  public final void openContact(Contact contact) {
    forms.openSms(0, contact, 100, "");
  }

  /**
   * Replies to requests that name this object as listener, such as sendLog's, are ignored whether
   * they succeed or fail, and acceptDownload accepts every download.
   */
  public final void onDownloaded(HttpRequest request, HttpRequest response)
  {
  }

  public final void onFailed(HttpRequest request, HttpRequest response) {
  }

  public final boolean acceptDownload(HttpRequest request, HttpRequest response, int phase) {
    return true;
  }

  public final PhotoFolder getPhotoFolder() {
    if (photoFolder == null) {
      photoFolder = new PhotoFolder(this);
    }
    return photoFolder;
  }

  public final IdleTimer getIdleTimer() {
    return idleTimer;
  }

  /**
   * Example: after a KEY_NUM1 hint, repeatCount resets to 0, so the next hint needs three more
   * presses in a row. Star and pound set a hint only while the friends or others tab is current. A
   * hint is skipped when the ticker already shows text, though its counter has already been raised
   * by then. Any hint shown stays up for 2 s.
   */
  public final void handleKey(int keyCode, boolean flag)
  {
    if (lastKey == keyCode) {
      repeatCount++;
    } else {
      lastKey = keyCode;
      repeatCount = 1;
    }

    int hintType = 0;
    String message = "";
    int action = canvas.getGameAction(keyCode);

    if (keyCode == Canvas.KEY_NUM0) {
      message = Strings.getString(696);
      hintType = 1;
      hintsKey0++;
    }
    else if (keyCode == Canvas.KEY_NUM1 && hintsKey1 < 3) {
      // Keys 1 and 4 hint on the third press in a row (repeatCount > 2), up to three times each,
      // and each count is saved to Prefs.
      if (repeatCount > 2) {
        repeatCount = 0;
        message = Strings.getString(692);
        hintType = 1;
        hintsKey1++;
        Prefs.writeInt(Constants.HINT_KEY1, hintsKey1);
      }
    }
    else if (keyCode == Canvas.KEY_NUM4 && hintsKey4 < 3) {
      if (repeatCount > 2) {
        repeatCount = 0;
        message = Strings.getString(693);
        hintType = 1;
        hintsKey4++;
        Prefs.writeInt(Constants.HINT_KEY4, hintsKey4);
      }
    }
    else if (keyCode == Canvas.KEY_NUM7 && hintsKey7 < 3) {
      // Keys 7 and 9 hint on any press until each has been shown three times.
      message = Strings.getString(694);
      hintType = 1;
      hintsKey7++;
      Prefs.writeInt(Constants.HINT_KEY7, hintsKey7);
    }
    else if (keyCode == Canvas.KEY_NUM9 && hintsKey9 < 3) {
      message = Strings.getString(695);
      hintType = 1;
      hintsKey9++;
      Prefs.writeInt(Constants.HINT_KEY9, hintsKey9);
    }
    else if (keyCode == Canvas.KEY_STAR)
    {
      if (flag) {
        message = Strings.getString(697);
      } else {
        message = Strings.getString(698);
      }
      if (tabScreen.getCurrentTab().equals(friendsTab) || tabScreen.getCurrentTab().equals(othersTab))
      {
        hintType = 1;
        hintsStar++;
      }
    }
    else if (keyCode == Canvas.KEY_POUND && hintsHash < 3) {
      if (flag) {
        message = Strings.getString(700);
      } else {
        message = Strings.getString(699);
      }
      if (tabScreen.getCurrentTab().equals(friendsTab) || tabScreen.getCurrentTab().equals(othersTab))
      {
        hintType = 1;
        hintsHash++;
        Prefs.writeInt(Constants.HINT_HASH, hintsHash);
      }
    }
    else if (action == Canvas.UP && hintsUp < 3) {
      // Up and down need eight presses in a row (repeatCount > 7) before their hint, again capped
      // at three.
      if (repeatCount > 7) {
        repeatCount = 0;
        message = Strings.getString(690);
        hintType = 1;
        hintsUp++;
        Prefs.writeInt(Constants.HINT_UP, hintsUp);
      }
    }
    else if (action == Canvas.DOWN && hintsDown < 3 && repeatCount > 7) {
      repeatCount = 0;
      message = Strings.getString(691);
      hintType = 1;
      hintsDown++;
      Prefs.writeInt(Constants.HINT_DOWN, hintsDown);
    }

    if (hintType != 0)
    {
      if (messageText != null && messageText.length() != 0) {
        return;
      }
      showMessage(message, 2000L);
    }
  }

  static int getThemeIndex(MainScreen main)
  {
    return main.themeIndex;
  }

  /**
   * The text is UTF-8 encoded and encrypted with UsageStats.logKey; a null or empty result sends
   * nothing. Otherwise the Encoding result is posted as "LOG=<encoded>" form data to base 37 at
   * priority 5, and main's dispatcher queues it with main as the listener.
   */
  static void sendLog(MainScreen main, String text)
  {
    byte[] textBytes;
    if ((textBytes = new Cipher().encrypt(HttpRequest.encodeUtf8(text), UsageStats.logKey)) != null && textBytes.length > 0)
    {
      String encoded = Encoding.encode(textBytes);
      HttpRequest request;
      (request = new HttpRequest(Config.getBase((byte)37), new StringBuffer("LOG=").append(encoded).toString().getBytes(), main, true))
        .setMethod("POST");
      request.setPriority(5);
      request.putHeader("Content-Type", "application/x-www-form-urlencoded");
      main.dispatcher.enqueue(request);
    }
  }
}
