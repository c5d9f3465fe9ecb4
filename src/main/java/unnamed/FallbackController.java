package unnamed;

// Stands in for the browser when it cannot be loaded: it has no tabs and hands addresses to the phone.
public final class FallbackController implements ScreenController {
   private final MainScreen app;

   public FallbackController(MainScreen app) {
      this.app = app;
   }

   public final void start(AppCanvas canvas, MainScreen main, QqSession session, UsageStats stats, TabHost host,
         Dispatcher dispatcher, Config config) {
   }

   public final int getTabCount() {
      return 0;
   }

   public final boolean hasTab(Object view) {
      return false;
   }

   public final void release() {
   }

   public final void onTimer(int id) {
   }

   public final void dispatch(int event, long id, String text) {
   }

   public final void setImagesEnabled(boolean on) {
   }

   public final void applySettings() {
   }

   public final void showWapPage(String address, String content) {
      openUrl(address);
   }

   public final void selectTab(int tab, int code) {
   }

   public final void openUrl(String url) {
      app.openLink(url, 0, false);
   }

   public final void openHomeUrl(String address) {
      openUrl(address);
   }

   public final void refreshAllPages() {
   }
}
