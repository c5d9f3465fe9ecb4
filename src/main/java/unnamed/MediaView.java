package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The browser's media view: content it downloaded that is not a page. A picture is drawn in the middle, sound and
// video play through MMAPI (their type shown), what neither shows draws the no-file icon. The right soft key or the
// clear key stops it and goes back to the page it came from.
public final class MediaView extends BaseView implements MediaViewer {
   private BrowserScreen browser;
   // the browser's view the content came from
   private Object page;
   // the shown content's name (the end of its URL); null when nothing is shown
   private String title;
   private String type;
   private Image image;
   private Player player;

   public final void attach(BrowserScreen browser) {
      this.browser = browser;
      display = browser.display;
      bounds = new Rect(display.getRect());
      setVisible(true);
   }

   public final boolean isAttached() {
      return browser != null;
   }

   public final boolean isShowing() {
      return title != null;
   }

   public final void show(HttpRequest request, HttpRequest response) {
      String url = request.getCurrentUrl();
      page = display.getCurrent();
      title = url.substring(url.lastIndexOf('/') + 1);
      type = BrowserEngine.mediaType(response);
      byte[] body = response.getBody();
      try {
         if (type.startsWith("image/")) {
            image = Image.createImage(body, 0, body.length);
            int w = bounds.width - 6;
            int h = bounds.height - 54;
            if (image.getWidth() > w) {
               image = GeneralUtils.scaleImage(image, w, w * image.getHeight() / image.getWidth());
            }
            if (image.getHeight() > h) {
               image = GeneralUtils.scaleImage(image, h * image.getWidth() / image.getHeight(), h);
            }
         } else {
            player = Manager.createPlayer(new ByteArrayInputStream(body), type);
            player.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
         if (player != null) {
            player.close();
            player = null;
         }
      }
   }

   public final void close() {
      if (player != null) {
         player.close();
         player = null;
      }
      image = null;
      title = null;
      display.hide(this);
   }

   protected final void onKeyPressed(int key) {
      if (key == PlatformConfig.getRightSoftKey() || key == PlatformConfig.getClearKey()) {
         close();
         display.show(page, false);
      }
   }

   protected final void paint(Graphics g) {
      g.setColor(MainScreen.theme.backgroundColor);
      g.fillRect(0, 0, bounds.width, bounds.height);
      browser.drawHeader(title, g);
      if (player != null) {
         g.setColor(MainScreen.theme.textColor);
         TextRenderer.drawText(type, bounds.width / 2, bounds.height / 2, Graphics.HCENTER | Graphics.TOP, g);
      } else {
         g.drawImage(image != null ? image : ImageCache.loadImage("/nofile.png"), bounds.width / 2,
               24 + (bounds.height - 48) / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
      browser.mainScreen.paintSoftKeys(false, "", Strings.getString(1), g);
   }
}
