package unnamed;

/** Callbacks of the browser engine (BrowserEngine) to its owner; hash names the ScreenHost that calls. */
public interface PageListener {
   /** A link or form the user chose: the owner runs a KqqWap_Act action or hands it back to setScreen. */
   void handleWapReply(int hash, HttpRequest request);

   void showTextInput(int hash, String tip, String text, boolean password, String format, int maxLength);

   /** 51 connecting, 54 sending, 53 receiving, 55 page shown, 60 page cannot be shown. */
   void showSystemPrompt(int hash, int id);

   /** A reply that is not a deck (a download). */
   void showDownload(int hash, HttpRequest request, HttpRequest reply);

   /** The network failed; code is the HTTP status if one came. */
   void showNetworkError(int hash, int code);

   void requestRepaint();

   void onWapCommand(int type, String titleOrUrl, String data);

   void onAddFriend(short app, String command, String params);
}
