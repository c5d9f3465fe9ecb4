package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowserEngineTest implements PageListener {
   private static final int FIRE = -5, RIGHT = -4;
   private HttpRequest reply;
   private int prompt;
   private final BrowserEngine engine = new BrowserEngine((short) 0, (short) 0, (short) 176, (short) 400, this, 10, 5,
         new Dispatcher(1, 20), 7);
   private final Graphics g = Image.createImage(176, 400).getGraphics();

   @BeforeClass
   public static void device() throws Exception {
      TestDevice.start();
      BrowserEngine.setKeys(-6, -7, FIRE);
   }

   private void show(String url, String card) {
      assertTrue(engine.showDeck(url, null, "<wml><card title=\"T\"><p>" + card + "</p></card></wml>"));
      engine.paint(g);
   }

   private void answer(HttpRequest req, String title, String card, String cookie) {
      HttpRequest resp = new HttpRequest(req.getUrl(), null, null);
      resp.setResponseCode(200);
      resp.setContentType("text/vnd.wap.wml");
      if (cookie != null) {
         resp.putHeader("Set-Cookie", cookie);
      }
      resp.setBody(("<wml><card title=\"" + title + "\"><p>" + card + "</p></card></wml>").getBytes());
      assertTrue(engine.acceptDownload(req, resp, 3));
      engine.onDownloaded(req, resp);
      engine.paint(g);
   }

   @Test
   public void relativeLinkResolvesAgainstThePage() {
      show("http://h.example/a/b.wml?q=1", "<a href=\"../c.wml?x=1\">C</a>");
      assertTrue(engine.processKey(FIRE));
      assertEquals("http://h.example/c.wml?x=1", reply.getUrl());
   }

   @Test
   public void formSubmitSubstitutesVariables() {
      show("http://h.example/f.wml", "<input name=\"q\"/><select name=\"s\"><option value=\"1\">One</option>"
            + "<option value=\"2\">Two</option></select><anchor>Go<go href=\"/s?u=$(q)\" method=\"post\">"
            + "<postfield name=\"n\" value=\"$(q)-$s\"/></go></anchor>");
      engine.setInputText("a b");
      engine.processKey(RIGHT);
      engine.processKey(FIRE);
      engine.processKey(-2);
      engine.processKey(FIRE);
      engine.processKey(RIGHT);
      assertTrue(engine.processKey(FIRE));
      assertEquals("http://h.example/s?u=a+b", reply.getUrl());
      assertEquals("n=a+b-2", new String(reply.getBody()));
   }

   @Test
   public void prevGoesBackAndCookiesAreSent() {
      HttpRequest a = new HttpRequest("http://h.example/a.wml", null, engine);
      engine.load(a, false);
      answer(a, "A", "x", "sid=abc; path=/; expires=Wed, 09-Jun-2031 10:18:14 GMT");
      HttpRequest b = new HttpRequest("http://h.example/b.wml", null, engine);
      engine.load(b, false);
      assertEquals("sid=abc", b.getHeader("Cookie"));
      answer(b, "B", "<anchor>Back<prev/></anchor>", "other=1; domain=other.example");
      assertTrue(engine.canGoBack());
      assertTrue(engine.processKey(FIRE));
      assertEquals("A", engine.getPageInfo().title);
      assertFalse(engine.canGoBack());
      HttpRequest c = new HttpRequest("http://other.example/c.wml", null, engine);
      engine.load(c, false);
      assertNull(c.getHeader("Cookie"));
   }

   @Test
   public void deckThatDoesNotParseShowsTheError() {
      show("http://h.example/ok.wml", "fine");
      assertFalse(engine.showDeck("http://h.example/bad", null, "<html><body>no deck</body></html>"));
      assertEquals(60, prompt);
      assertEquals("http://h.example/ok.wml", engine.getPageInfo().address);
   }

   public void handleWapReply(int hash, HttpRequest request) {
      reply = request;
   }

   public void showSystemPrompt(int hash, int id) {
      prompt = id;
   }

   public void showTextInput(int hash, String tip, String text, boolean password, String format, int maxLength) {
   }

   public void showDownload(int hash, HttpRequest request, HttpRequest r) {
   }

   public void showNetworkError(int hash, int code) {
   }

   public void requestRepaint() {
   }

   public void onWapCommand(int type, String titleOrUrl, String data) {
   }

   public void onAddFriend(short app, String command, String params) {
   }
}
