package unnamed;

// The browser controller that MainScreen loads by name (BrowserScreen); FallbackController stands in without it.
public interface ScreenController {
   void start(AppCanvas canvas, MainScreen main, QqSession session, UsageStats stats, TabHost host,
         Dispatcher dispatcher, Config config);

   // number of browser tabs, that is the index where the other tabs begin
   int getTabCount();

   // whether the view is one of the browser's tabs
   boolean hasTab(Object view);

   // frees the pages when the browser's tabs are left
   void release();

   // 100: send the next batch of pending items, 101: report the statistics
   void onTimer(int id);

   // 0 to 9: the chat, group, profile, mail and journal pages of the portal
   void dispatch(int event, long id, String text);

   void setImagesEnabled(boolean on);

   // takes the colours of the new skin
   void applySettings();

   void showWapPage(String address, String content);

   void selectTab(int tab, int code);

   void openUrl(String url);

   void openHomeUrl(String address);

   void refreshAllPages();
}
