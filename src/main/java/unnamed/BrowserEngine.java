package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The WAP browser engine of one tab (ScreenHost): fetches decks and images through the Dispatcher, parses them with
 * WmlParser, lays them out in a PageView, keeps the history, WML variables, cookies, timers and events, and maps keys.
 */
public class BrowserEngine implements HttpListener {
   private static int leftKey;
   private static int rightKey;
   private static int selectKey;
   private static final Vector recent = new Vector();
   private static final Hashtable jar = new Hashtable();
   private static DualCache cache;

   int supportedApps;
   private final PageListener listener;
   private final Dispatcher dispatcher;
   private final int hash;
   private final PageView view;
   private final NavigationHistory history = new NavigationHistory();
   private final Hashtable vars = new Hashtable();
   private final Hashtable images = new Hashtable();
   private final PageInfo pageInfo = new PageInfo();
   private PageState page;
   private PageState parsed;
   private PageStyle style;
   private HttpRequest loading;
   private boolean back;
   private boolean paused;
   private boolean selectOpen;
   private boolean relayout;
   private int openIndex;
   private Timer timer;

   public BrowserEngine(short x, short y, short width, short height, PageListener listener, int pages, int images,
         Dispatcher dispatcher, int hash) {
      this.listener = listener;
      this.dispatcher = dispatcher;
      this.hash = hash;
      view = new PageView(x, y, width, height);
      if (cache == null) {
         cache = new DualCache(pages, images);
      }
   }

   public static void setKeys(int left, int right, int select) {
      leftKey = left;
      rightKey = right;
      selectKey = select;
   }

   /** The last n pages shown in any tab, newest first. */
   public static Vector getRecent(int n) {
      Vector v = new Vector();
      for (int i = 0; i < n && i < recent.size(); i++) {
         v.addElement(recent.elementAt(i));
      }
      return v;
   }

   /** Frees the page and image cache of all tabs. */
   public static void clearCache() {
      cache.clear();
   }

   public void onPageParsed(PageState p) {
      parsed = p;
   }

   public final boolean isDisposed() {
      return dispatcher == null;
   }

   public final synchronized void setBounds(short x, short y, short width, short height) {
      view.setBounds(x, y, width, height);
      relayout = true;
   }

   public final synchronized void paint(Graphics g) {
      if (page != null) {
         view.render(g, page, relayout);
         relayout = false;
         if (selectOpen) {
            view.renderDropDown(g, page, 0);
         }
      }
   }

   public final void loadUrl(String url, byte[] data, boolean back) {
      load(new HttpRequest(url, data, this), back);
   }

   /** Fetches a page; back: a history entry (not pushed again, its scroll and focus come back). */
   public final synchronized void load(HttpRequest req, boolean back) {
      stop();
      if (!back) {
         saveState();
      }
      this.back = back;
      if (req.getBody() != null) {
         req.setMethod("POST");
         req.putHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
      }
      loading = req;
      listener.showSystemPrompt(hash, req.getBody() == null ? 51 : 54);
      fetch(req);
   }

   /** Shows a deck given as text (no network); false if it does not parse. */
   public final synchronized boolean showDeck(String url, byte[] data, String content) {
      stop();
      saveState();
      back = false;
      return show(url, url, data, content, null);
   }

   public final synchronized void goBack() {
      HistoryEntry e = history.peekBack();
      if (e == null) {
         return;
      }
      saveState();
      history.stepBack();
      NamedValue hit = cache.getPage(new ResourceKey(e.url, e.body));
      if (hit == null) {
         load(new HttpRequest(e.url, e.body, this), true);
      } else {
         stop();
         back = true;
         show(hit.getName(), e.url, e.body, hit.getValue(), null);
      }
   }

   public final synchronized void stop() {
      boolean busy = isBusy();
      loading = null;
      for (Enumeration e = images.elements(); e.hasMoreElements();) {
         ((ImageElement) e.nextElement()).failed = true;
      }
      images.clear();
      if (timer != null) {
         timer.cancel();
         timer = null;
      }
      if (busy) {
         relayout = true;
         listener.showSystemPrompt(hash, 55);
      }
   }

   /** Leaves the tab: stops loading and timers until start(). */
   public final synchronized void pause() {
      stop();
      paused = true;
   }

   public final synchronized void start() {
      paused = false;
      if (page != null) {
         startTimer();
      }
   }

   public final boolean isPaused() {
      return paused;
   }

   public final boolean isBusy() {
      return loading != null || !images.isEmpty();
   }

   public final boolean isActive() {
      return page != null;
   }

   public final boolean isReady() {
      return page != null && !isBusy();
   }

   public final boolean isFocused() {
      return view.getFocused();
   }

   public final boolean setFocused(boolean focus) {
      return view.setFocused(focus);
   }

   public final boolean canGoBack() {
      return history.hasBack();
   }

   public final boolean canGoForward() {
      return history.hasForward();
   }

   public final boolean isSelectOpen() {
      return selectOpen;
   }

   public final void setSupportedApps(short apps) {
      supportedApps = apps;
   }

   public final PageInfo getPageInfo() {
      return pageInfo;
   }

   /** The focused item: its text and, for a link, the URL it leads to. */
   public final synchronized PageInfo getFocusedItem() {
      PageInfo h = new PageInfo();
      h.title = getFocusedText();
      PageElement e = focus();
      if (e != null) {
         switch (e.getType()) {
         case 202:
            h.url = url(((AnchorElement) e).href);
            break;
         case 203:
            PageElement t = task(e);
            h.url = t instanceof GoElement ? url(((GoElement) t).href) : null;
            break;
         case 303:
            h.url = url(((MttMarkElement) e).href);
            break;
         }
      }
      return h;
   }

   public final synchronized void setStyle(PageStyle style) {
      boolean enable = style.imagesEnabled && !view.getImagesEnabled();
      this.style = style;
      view.setBackgroundColor(style.backgroundColor);
      view.setFontSizeAndColor(style.fontSize, style.textColor);
      view.setLinkColor(style.linkColor, style.focusLinkColor);
      view.setSelectionColors(style.selectionColor, style.selectedTextColor);
      view.setScrollThumbColor(style.borderColor);
      view.setScrollTrackColor(style.titleColor);
      view.setImagesEnabled(style.imagesEnabled);
      if (style.styleChanged) {
         relayout = true;
      }
      if (enable && page != null) {
         loadImages();
      }
   }

   public final PageStyle getStyle() {
      return style;
   }

   /** The text of the focused item: link text, input value or chosen option. */
   public final synchronized String getFocusedText() {
      PageElement e = focus();
      if (e == null) {
         return null;
      }
      switch (e.getType()) {
      case 207:
         return text((InputElement) e);
      case 216:
         return selected((SelectElement) e) == null ? "" : label(selected((SelectElement) e));
      case 202:
      case 203:
         return label(e);
      }
      return e instanceof TextElement ? ((TextElement) e).text : null;
   }

   /** True when the focused item is a text input. */
   public final boolean isInputFocused() {
      PageElement e = focus();
      return e != null && e.getType() == 207;
   }

   public final String getInputText() {
      return isInputFocused() ? text((InputElement) focus()) : null;
   }

   /** Sets the value of the focused input (the text box of showTextInput). */
   public final synchronized void setInputText(String text) {
      if (isInputFocused()) {
         ((InputElement) focus()).value = text;
         relayout = true;
         listener.requestRepaint();
      }
   }

   /** Follows a link given relative to the page. */
   public final synchronized void followLink(String href) {
      if (href != null && href.length() > 0) {
         listener.handleWapReply(hash, new HttpRequest(url(href), null, this));
      }
   }

   public final synchronized boolean processKey(int key) {
      if (page == null) {
         return false;
      }
      boolean done = true;
      if (selectOpen) {
         SelectElement list = (SelectElement) page.focus;
         if (key == -1) {
            view.selectPreviousOption();
         } else if (key == -2) {
            view.selectNextOption();
         } else if (key == selectKey || key == leftKey || key == rightKey) {
            selectOpen = false;
            if (key == rightKey) {
               list.selectedIndex = openIndex;
            }
         }
      } else if (key == -1) {
         done = view.focusUp();
      } else if (key == -2) {
         done = view.focusDown();
      } else if (key == -3) {
         done = view.focusPrevious();
      } else if (key == -4) {
         done = view.focusNext();
      } else if (key == '1') {
         done = view.pageUp();
      } else if (key == '4') {
         done = view.pageDown();
      } else if (key == '3') {
         done = view.scrollToTop();
      } else if (key == '6') {
         done = view.scrollToBottom();
      } else {
         done = key == selectKey && activate(focus());
      }
      if (done) {
         listener.requestRepaint();
      }
      return done;
   }

   public final synchronized boolean acceptDownload(HttpRequest req, HttpRequest resp, int phase) {
      if (images.containsKey(req)) {
         return mediaType(resp).startsWith("image/");
      }
      if (req != loading) {
         return false;
      }
      listener.showSystemPrompt(hash, 53);
      return true;
   }

   /** A deck, a redirect or an error page; other content (a picture, a sound) goes to the browser's media view. */
   private static boolean isPage(HttpRequest resp) {
      int code = resp.getResponseCode();
      return mediaType(resp).startsWith("text/") || code / 100 == 3 || code >= 400;
   }

   /** The response's content type, lowercased and without its parameters; "" when it has none. */
   static String mediaType(HttpRequest resp) {
      String type = resp.getContentType() == null ? "" : resp.getContentType().toLowerCase();
      return type.indexOf(';') < 0 ? type : type.substring(0, type.indexOf(';')).trim();
   }

   public final synchronized void onDownloaded(HttpRequest req, HttpRequest resp) {
      storeCookies(resp.getHeader("Set-Cookie"), req.getCurrentUrl());
      byte[] body = resp.getBody();
      ImageElement img = (ImageElement) images.remove(req);
      if (img != null) {
         cache.putImage(req.getUrl(), new HtmlUtil(body));
         setImage(img, body);
      } else if (req == loading) {
         String location = resp.getHeader("Location");
         if (resp.getResponseCode() / 100 == 3 && location != null) {
            fetch(loading = new HttpRequest(Dispatcher.resolve(req.getCurrentUrl(), location), null, this));
         } else if (!isPage(resp)) {
            stop();
            listener.showDownload(hash, req, resp);
         } else {
            loading = null;
            show(req.getCurrentUrl(), req.getUrl(), req.getBody(), HttpRequest.decodeUtf(body, 0, body.length),
                  resp.getContentType());
         }
      }
   }

   public final synchronized void onFailed(HttpRequest req, HttpRequest resp) {
      ImageElement img = (ImageElement) images.remove(req);
      if (img != null) {
         img.failed = true;
         relayout = true;
         listener.requestRepaint();
      } else if (req == loading) {
         loading = null;
         if (resp != null && resp.getResponseCode() > 0) {
            listener.showSystemPrompt(hash, 60);
         } else {
            listener.showNetworkError(hash, 0);
         }
      }
   }

   private void fetch(HttpRequest req) {
      String c = cookies(req.getUrl());
      if (c != null) {
         req.putHeader("Cookie", c);
      }
      dispatcher.enqueue(req);
   }

   /** Parses and shows a deck; the browser's error (prompt 60) when it does not parse. */
   private boolean show(String address, String url, byte[] data, String content, String type) {
      WmlParser parser = new WmlParser(this);
      parser.baseUrl = address;
      parser.requestUrl = url;
      parser.requestBody = data;
      parsed = null;
      try {
         parser.parse(content);
      } catch (RuntimeException e) {
         parsed = null;
      }
      PageState p = parsed;
      parsed = null;
      if (p == null) {
         listener.showSystemPrompt(hash, 60);
         return false;
      }
      if (url != null && url.length() > 0) {
         cache.putPage(new ResourceKey(url, data), new NamedValue(address, content, type));
      }
      install(p);
      return true;
   }

   private void install(PageState p) {
      keepVars();
      page = p;
      selectOpen = false;
      relayout = true;
      pageInfo.title = p.title;
      pageInfo.url = p.requestUrl;
      pageInfo.address = p.url;
      HistoryEntry entry = history.current();
      if (!back) {
         history.push(new HistoryEntry(p.requestUrl, p.requestBody));
         view.setScrollPosition((short) 0, (short) 0);
         view.pendingScroll = null;
      } else if (entry != null) {
         view.pendingScroll = new Point(entry.scroll.x, entry.scroll.y);
         view.pendingFocusIndex = entry.focusIndex;
         view.pendingFolds = entry.folds == null ? new Vector() : entry.folds;
      }
      PageElement e;
      for (int i = 0; (e = p.inputList.getItem(i)) != null; i++) {
         if (e instanceof InputElement && vars.get(((InputElement) e).name) != null) {
            ((InputElement) e).value = (String) vars.get(((InputElement) e).name);
         } else if (e instanceof SelectElement && vars.get(((SelectElement) e).name) != null) {
            ((SelectElement) e).value = (String) vars.get(((SelectElement) e).name);
         }
      }
      if (p.title != null && p.url != null) {
         RecentPage r = new RecentPage();
         r.title = p.title;
         r.url = p.url;
         for (int i = recent.size() - 1; i >= 0; i--) {
            if (r.url.equals(((RecentPage) recent.elementAt(i)).url)) {
               recent.removeElementAt(i);
            }
         }
         recent.insertElementAt(r, 0);
         if (recent.size() > 10) {
            recent.removeElementAt(10);
         }
      }
      loadImages();
      listener.showSystemPrompt(hash, 55);
      listener.requestRepaint();
      event(back ? "onenterbackward" : "onenterforward");
      startTimer();
   }

   /** Keeps the values of the page's inputs and selects as variables for the next decks. */
   private void keepVars() {
      PageElement e;
      for (int i = 0; page != null && (e = page.inputList.getItem(i)) != null; i++) {
         String name = e instanceof InputElement ? ((InputElement) e).name : ((SelectElement) e).name;
         if (name != null) {
            vars.put(name, var(name));
         }
      }
   }

   /** Remembers scroll, focus and folds of the page in its history entry. */
   private void saveState() {
      if (page == null) {
         return;
      }
      Vector folds = new Vector();
      for (int i = 0; i < page.folds.size(); i++) {
         folds.addElement(new Integer(((MttMoreElement) page.folds.elementAt(i)).expanded ? 1 : 0));
      }
      history.updateScroll(page.requestUrl, page.requestBody, view.getScrollPosition());
      history.updateItems(page.requestUrl, page.requestBody, page.focusIndex, folds);
   }

   private void loadImages() {
      PageElement e;
      for (int i = 0; view.getImagesEnabled() && (e = page.imageList.getItem(i)) != null; i++) {
         ImageElement img = (ImageElement) e;
         if (img.image == null && img.src != null && img.src.length() > 0) {
            String u = url(img.src);
            HtmlUtil hit = cache.getImage(u);
            if (hit != null) {
               setImage(img, hit.data);
            } else {
               HttpRequest r = new HttpRequest(u, null, this);
               r.setPriority(2);
               images.put(r, img);
               img.failed = false;
               fetch(r);
            }
         }
      }
   }

   private void setImage(ImageElement img, byte[] data) {
      try {
         img.image = Image.createImage(data, 0, data.length);
      } catch (RuntimeException e) {
         img.failed = true;
      }
      relayout = true;
      listener.requestRepaint();
   }

   private void startTimer() {
      PageElement t = page.timerList.getItem(0);
      if (t == null || paused || timer != null) {
         return;
      }
      try {
         long delay = Long.parseLong(substitute(((TimerElement) t).value, false).trim()) * 100;
         timer = new Timer();
         timer.schedule(new TimerTask() {
            public void run() {
               synchronized (BrowserEngine.this) {
                  if (timer != null) {
                     timer.cancel();
                     timer = null;
                     event("ontimer");
                  }
               }
            }
         }, delay);
      } catch (RuntimeException e) {
         timer = null;
      }
   }

   /** Runs the card's onenterforward/ontimer URL or the task of an onevent of that type. */
   private void event(String type) {
      PageElement deck = page.getDeck();
      for (int i = 0; i < deck.children.size(); i++) {
         if (deck.getChild(i) instanceof CardElement) {
            CardElement card = (CardElement) deck.getChild(i);
            String href = "ontimer".equals(type) ? card.onTimer : "onenterforward".equals(type) ? card.onEnterForward : null;
            if (href != null && href.length() > 0) {
               followLink(substitute(href, true));
               return;
            }
            break;
         }
      }
      PageElement e;
      for (int i = 0; (e = page.eventList.getItem(i)) != null; i++) {
         if (e instanceof OnEventElement && type.equals(((OnEventElement) e).type) && e.children.size() > 0) {
            run(e.getChild(0));
            return;
         }
      }
   }

   private PageElement focus() {
      return page == null || page.focus == null || !page.focus.focused ? null : page.focus;
   }

   private boolean activate(PageElement e) {
      if (e == null) {
         return false;
      }
      switch (e.getType()) {
      case 202:
         followLink(substitute(((AnchorElement) e).href, true));
         return true;
      case 203:
         return run(task(e));
      case 207:
         InputElement in = (InputElement) e;
         listener.showTextInput(hash, in.name, text(in), "password".equals(in.type), in.format, (int) in.maxLength);
         return true;
      case 216:
         selectOpen = true;
         openIndex = ((SelectElement) e).selectedIndex;
         return true;
      case 301:
         ((MttMoreElement) e).expanded = !((MttMoreElement) e).expanded;
         relayout = true;
         return true;
      case 303:
         listener.onWapCommand(303, ((MttMarkElement) e).title, url(((MttMarkElement) e).href));
         return true;
      case 304:
      case 307:
         listener.onWapCommand(e.getType(), null, ((TextElement) e).text);
         return true;
      case 305:
         listener.onWapCommand(305, url(((MttSmsElement) e).href), ((MttSmsElement) e).value);
         return true;
      case 306:
         listener.onWapCommand(306, url(((MttMmsElement) e).href), ((MttMmsElement) e).value);
         return true;
      case 308:
         listener.onAddFriend(((MttAppElement) e).app, ((MttAppElement) e).command, ((MttAppElement) e).value);
         return true;
      case 309:
         listener.onWapCommand(309, url(((MttTelElement) e).href), ((MttTelElement) e).value);
         return true;
      }
      return false;
   }

   private static PageElement task(PageElement anchor) {
      for (int i = 0; i < anchor.children.size(); i++) {
         int type = anchor.getChild(i).getType();
         if (type == 205 || type == 214 || type == 215) {
            return anchor.getChild(i);
         }
      }
      return null;
   }

   /** Runs a go, prev or refresh task. */
   private boolean run(PageElement task) {
      if (task == null) {
         return false;
      }
      if (task.getType() == 214) {
         goBack();
      } else if (task.getType() == 215) {
         HistoryEntry e = history.current();
         if (e != null) {
            saveState();
            load(new HttpRequest(e.url, e.body, this), true);
         }
      } else {
         go((GoElement) task);
      }
      return true;
   }

   /** A go task: its postfields become the POST body or the query, variables substituted. */
   private void go(GoElement go) {
      StringBuffer q = new StringBuffer();
      for (int i = 0; i < go.children.size(); i++) {
         if (go.getChild(i) instanceof PostfieldElement) {
            PostfieldElement f = (PostfieldElement) go.getChild(i);
            q.append(q.length() > 0 ? "&" : "").append(HttpRequest.urlEncode(substitute(f.name, false)));
            q.append('=').append(HttpRequest.urlEncode(substitute(f.value == null ? "" : f.value, false)));
         }
      }
      String u = url(substitute(go.href, true));
      byte[] body = null;
      if (HttpRequest.equalsIgnoreCase(go.method, "post")) {
         body = HttpRequest.encodeUtf8(q.toString());
      } else if (q.length() > 0) {
         u = u + (u.indexOf('?') < 0 ? '?' : '&') + q;
      }
      HttpRequest req = new HttpRequest(u, body, this);
      if (go.sendReferer && page.url != null) {
         req.putHeader("Referer", page.url);
      }
      listener.handleWapReply(hash, req);
   }

   /** Replaces $(name), $(name:e|u|n) and $name; escape: URL-encode where no conversion is given. */
   private String substitute(String s, boolean escape) {
      if (s == null || s.indexOf('$') < 0) {
         return s;
      }
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         int end;
         if (c != '$' || i + 1 >= s.length()) {
            b.append(c);
         } else if (s.charAt(i + 1) == '$') {
            b.append('$');
            i++;
         } else if (s.charAt(i + 1) == '(' && (end = s.indexOf(')', i)) > 0) {
            String name = s.substring(i + 2, end);
            String conv = "";
            int colon = name.indexOf(':');
            if (colon >= 0) {
               conv = name.substring(colon + 1).toLowerCase();
               name = name.substring(0, colon);
            }
            String v = conv.startsWith("u") ? HttpRequest.urlDecode(var(name)) : var(name);
            b.append(conv.startsWith("e") || escape && conv.length() == 0 ? HttpRequest.urlEncode(v) : v);
            i = end;
         } else {
            for (end = i + 1; end < s.length() && isNameChar(s.charAt(end)); end++) {
            }
            String v = var(s.substring(i + 1, end));
            b.append(escape ? HttpRequest.urlEncode(v) : v);
            i = end - 1;
         }
      }
      return b.toString();
   }

   private static boolean isNameChar(char c) {
      return c == '_' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9';
   }

   /** A variable: the value of the page's input or select of that name, else one kept from earlier decks. */
   private String var(String name) {
      PageElement e;
      for (int i = 0; page != null && (e = page.inputList.getItem(i)) != null; i++) {
         if (e instanceof InputElement && name.equals(((InputElement) e).name)) {
            return text((InputElement) e);
         }
         if (e instanceof SelectElement && name.equals(((SelectElement) e).name)) {
            PageElement o = selected((SelectElement) e);
            return o instanceof OptionElement && ((OptionElement) o).value != null ? ((OptionElement) o).value : "";
         }
      }
      String v = (String) vars.get(name);
      return v == null ? "" : v;
   }

   /** The chosen option of a select (the first while none is chosen). */
   private static PageElement selected(SelectElement l) {
      int i = Math.max(l.selectedIndex, 0);
      return i < l.children.size() ? l.getChild(i) : null;
   }

   private static String text(InputElement in) {
      return in.value != null && in.value.length() > 0 ? in.value : in.defaultValue;
   }

   /** The text under an element (link label, option text). */
   private static String label(PageElement e) {
      if (e instanceof TextElement) {
         return ((TextElement) e).text;
      }
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < e.children.size(); i++) {
         String t = label(e.getChild(i));
         if (t != null) {
            b.append(t);
         }
      }
      return b.toString();
   }

   private String url(String href) {
      return href == null ? null : Dispatcher.resolve(page == null ? null : page.url, href);
   }

   /** The host of a URL without its port. */
   private static String host(String url) {
      String h = CookieParser.extractHost(url);
      return h.indexOf(':') < 0 ? h : h.substring(0, h.indexOf(':'));
   }

   /** The Cookie header for a URL: every kept cookie of its host and the domains above it. */
   private static String cookies(String url) {
      String host = host(url);
      StringBuffer b = new StringBuffer();
      synchronized (jar) {
         for (Enumeration d = jar.keys(); d.hasMoreElements();) {
            String domain = (String) d.nextElement();
            if (host.equals(domain) || host.endsWith("." + domain)) {
               Hashtable c = (Hashtable) jar.get(domain);
               for (Enumeration n = c.keys(); n.hasMoreElements();) {
                  String name = (String) n.nextElement();
                  b.append(b.length() > 0 ? "; " : "").append(name).append('=').append(c.get(name));
               }
            }
         }
      }
      return b.length() > 0 ? b.toString() : null;
   }

   /** Keeps the cookies of a Set-Cookie header (several joined by ", "); an expired one is dropped, and one whose
    *  domain attribute names neither the responding host nor a domain above it is ignored. */
   private static void storeCookies(String header, String url) {
      if (header == null) {
         return;
      }
      String host = host(url);
      int start = 0;
      for (int i = 0; i <= header.length(); i++) {
         if (i == header.length() || header.charAt(i) == ',' && startsCookie(header, i + 1)) {
            storeCookie(header.substring(start, i), host);
            start = i + 1;
         }
      }
   }

   private static boolean startsCookie(String s, int from) {
      int eq = s.indexOf('=', from);
      int semi = s.indexOf(';', from);
      int comma = s.indexOf(',', from);
      return eq > 0 && (semi < 0 || eq < semi) && (comma < 0 || eq < comma);
   }

   private static void storeCookie(String s, String domain) {
      Cookie c = CookieParser.parseCookie(s);
      if (c == null) {
         return;
      }
      String rest = CookieParser.getRemainder();
      long expires = 0;
      String a;
      while ((a = CookieParser.nextToken(rest, true)) != null) {
         rest = CookieParser.getRemainder();
         if (HttpRequest.equalsIgnoreCase(a, "expires") || HttpRequest.equalsIgnoreCase(a, "domain")) {
            String v = CookieParser.nextToken(rest, true);
            rest = CookieParser.getRemainder();
            if (v != null && a.length() == 6) {
               v = CookieParser.extractHost(v);
               if (!domain.equals(v) && !domain.endsWith("." + v)) {
                  return;
               }
               domain = v;
            } else if (v != null) {
               expires = CookieParser.parseDate(v);
            }
         }
      }
      synchronized (jar) {
         Hashtable names = (Hashtable) jar.get(domain);
         if (names == null) {
            jar.put(domain, names = new Hashtable());
         }
         if (expires > 0 && expires < System.currentTimeMillis()) {
            names.remove(c.name);
         } else {
            names.put(c.name, c.value == null ? "" : c.value);
         }
      }
   }
}
