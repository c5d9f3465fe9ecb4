package unnamed;

// The "find friends" pages of the portal, in the browser: 0 the friends community (the last link of URL entry 18),
// 1 who is online now (entry 42).
final class Launcher {
   static void launch(MainScreen main, int page) {
      String[] community = Config.urls().getUrls((byte) 17);
      String url = page == 0 ? community[community.length - 1] : Config.getBase((byte) 41);
      main.openUrl(Config.wrap(url, -1, "&sid=" + QqSession.getSid()));
   }
}
