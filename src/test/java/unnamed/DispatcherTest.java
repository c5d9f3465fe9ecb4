package unnamed;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DispatcherTest implements HttpListener {
   private HttpServer server;
   private String base;
   private final Dispatcher dispatcher = new Dispatcher(1, 20);
   private HttpRequest response;
   private boolean failed;

   @Before
   public void start() throws IOException {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange x) throws IOException {
            if (x.getRequestURI().getPath().equals("/old/r")) {
               x.getResponseHeaders().add("Location", "new.wml");
               x.sendResponseHeaders(302, -1);
            } else {
               byte[] in = new byte[64];
               int n = Math.max(0, x.getRequestBody().read(in));
               byte[] b = (x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("User-Agent")
                     + " " + new String(in, 0, n)).getBytes();
               x.getResponseHeaders().add("Set-Cookie", "a=1");
               x.getResponseHeaders().add("Set-Cookie", "b=2");
               x.sendResponseHeaders(200, b.length);
               x.getResponseBody().write(b);
            }
            x.close();
         }
      });
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort();
      dispatcher.setPlatform("Nokia6230");
      dispatcher.init();
   }

   @After
   public void stop() {
      server.stop(0);
   }

   public synchronized void onDownloaded(HttpRequest request, HttpRequest response) {
      this.response = response;
      notify();
   }

   public synchronized void onFailed(HttpRequest request, HttpRequest response) {
      failed = true;
      notify();
   }

   public boolean acceptDownload(HttpRequest request, HttpRequest response, int phase) {
      return phase == 3 && response.getResponseCode() == 200;
   }

   private synchronized String fetch(HttpRequest request) throws InterruptedException {
      dispatcher.enqueue(request);
      wait(5000);
      assertFalse(failed);
      return new String(response.getBody());
   }

   @Test
   public void postsBodyWithUserAgentAndGathersHeaders() throws Exception {
      HttpRequest req = new HttpRequest(base + "/form", "x=1".getBytes(), this);
      req.setMethod("POST");
      assertEquals("POST /form Nokia6230 x=1", fetch(req));
      assertEquals("a=1, b=2", response.getHeader("Set-Cookie"));
      assertEquals(24, response.getContentLength());
      assertFalse(new ResponseItemList((short) 1, (byte) 6).acceptDownload(req, response, 3));
   }

   @Test
   public void journalPostWithoutTextSendsAnEmptyBody() throws Exception {
      System.setProperty("microedition.platform", "Nokia6230");
      try {
         assertEquals("POST /blog Nokia6230 ", fetch(ApiClient.buildPostRequest(base + "/blog", null, "t", "", "c", this)));
      } finally {
         System.clearProperty("microedition.platform");
      }
   }

   @Test
   public void followsRelativeRedirectAsGet() throws Exception {
      HttpRequest req = new HttpRequest(base + "/old/r?q=1", "x=1".getBytes(), this, true);
      req.setMethod("POST");
      assertEquals("GET /old/new.wml Nokia6230 ", fetch(req));
      assertEquals(base + "/old/new.wml", response.getCurrentUrl());
   }

   @Test
   public synchronized void redirectNotFollowedIsRefusedByListener() throws Exception {
      dispatcher.enqueue(new HttpRequest(base + "/old/r", null, this));
      wait(5000);
      assertTrue(failed);
   }
}
