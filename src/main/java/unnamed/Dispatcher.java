package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The app-wide HTTP queue: worker threads take the queued HttpRequests in priority order (1 first), fetch them
 * through HttpConnection and answer the request's HttpListener with a response HttpRequest (code, headers, body).
 */
public final class Dispatcher implements Runnable {
   private final Vector queue = new Vector();
   private final int workers;
   private final int capacity;
   private String platform;
   private boolean closed;

   public Dispatcher(int workers, int capacity) {
      this.workers = workers;
      this.capacity = capacity;
   }

   public final void init() {
      for (int i = 0; i < workers; i++) {
         new Thread(this).start();
      }
   }

   /** The User-Agent of requests that do not set one. */
   public final void setPlatform(String platform) {
      this.platform = platform;
   }

   public final void enqueue(HttpRequest request) {
      synchronized (queue) {
         if (!closed && queue.size() < capacity) {
            int i = 0;
            while (i < queue.size() && ((HttpRequest) queue.elementAt(i)).getPriority() <= request.getPriority()) {
               i++;
            }
            queue.insertElementAt(request, i);
            queue.notify();
            return;
         }
      }
      request.getListener().onFailed(request, null);
   }

   /** At exit: drops what is still queued and ends the workers. */
   public final void shutdown() {
      synchronized (queue) {
         closed = true;
         queue.removeAllElements();
         queue.notifyAll();
      }
   }

   public final void run() {
      while (true) {
         HttpRequest request;
         synchronized (queue) {
            while (queue.isEmpty()) {
               if (closed) {
                  return;
               }
               try {
                  queue.wait();
               } catch (InterruptedException e) {
                  return;
               }
            }
            request = (HttpRequest) queue.elementAt(0);
            queue.removeElementAt(0);
         }
         fetch(request);
      }
   }

   private void fetch(HttpRequest request) {
      HttpListener listener = request.getListener();
      HttpRequest response = null;
      HttpConnection c = null;
      boolean ok = false;
      try {
         int code;
         for (int hops = 0; ; hops++) {
            c = (HttpConnection) Connector.open(request.getCurrentUrl());
            c.setRequestMethod(request.getMethod());
            for (Enumeration e = request.getHeaderNames(); e.hasMoreElements();) {
               String key = (String) e.nextElement();
               c.setRequestProperty(key, request.getHeader(key));
            }
            if (platform != null && request.getHeader("User-Agent") == null) {
               c.setRequestProperty("User-Agent", platform);
            }
            byte[] body = request.getBody();
            if (body != null && HttpConnection.POST.equals(request.getMethod())) {
               OutputStream out = c.openOutputStream();
               out.write(body);
               out.close();
            }
            code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            if (!request.followRedirects || code < 301 || code > 303 || location == null || hops >= 5) {
               break;
            }
            c.close();
            request.setCurrentUrl(resolve(request.getCurrentUrl(), location));
            request.setMethod(HttpConnection.GET);
            request.setBody(null);
         }
         response = new HttpRequest(request.getCurrentUrl(), null, listener);
         response.setResponseCode(code);
         response.setContentType(c.getType());
         response.contentLength = c.getLength();
         String key;
         for (int i = 0; (key = c.getHeaderFieldKey(i)) != null; i++) {
            key = canonical(key);
            String old = response.getHeader(key);
            response.putHeader(key, old == null ? c.getHeaderField(i) : old + ", " + c.getHeaderField(i));
         }
         if (ok = listener.acceptDownload(request, response, 3)) {
            InputStream in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[request.getBufferSize()];
            for (int n; (n = in.read(buffer)) != -1;) {
               bytes.write(buffer, 0, n);
            }
            in.close();
            response.setBody(bytes.toByteArray());
         }
      } catch (Exception e) {
         e.printStackTrace();
         ok = false;
      } finally {
         try {
            if (c != null) {
               c.close();
            }
         } catch (Exception e) {
         }
      }
      if (ok) {
         listener.onDownloaded(request, response);
      } else {
         listener.onFailed(request, response);
      }
   }

   /** A header name as callers ask for it: Content-Type, Set-Cookie, whatever case the server sent. */
   private static String canonical(String name) {
      char[] chars = name.toLowerCase().toCharArray();
      for (int i = 0; i < chars.length; i++) {
         if (i == 0 || chars[i - 1] == '-') {
            chars[i] = Character.toUpperCase(chars[i]);
         }
      }
      return new String(chars);
   }

   /** The absolute URL of href read against base. */
   static String resolve(String base, String href) {
      if (base == null || base.length() == 0 || href.indexOf("://") > 0) {
         return href;
      }
      int end = base.indexOf('#');
      end = end < 0 ? base.length() : end;
      if (href.startsWith("#")) {
         return base.substring(0, end) + href;
      }
      int q = base.indexOf('?');
      end = q >= 0 && q < end ? q : end;
      if (href.startsWith("?")) {
         return base.substring(0, end) + href;
      }
      int host = base.indexOf("//") + 2;
      if (href.startsWith("//")) {
         return base.substring(0, host - 2) + href;
      }
      int root = base.indexOf('/', host);
      root = root < 0 || root > end ? end : root;
      String path = href.startsWith("/") ? href
            : (root < end ? base.substring(root, base.lastIndexOf('/', end - 1) + 1) : "/") + href;
      String tail = "";
      if ((q = path.indexOf('?')) >= 0) {
         tail = path.substring(q);
         path = path.substring(0, q);
      }
      int k;
      while ((k = path.indexOf("/./")) >= 0) {
         path = path.substring(0, k) + path.substring(k + 2);
      }
      while ((k = path.indexOf("/../")) >= 0) {
         int p = path.lastIndexOf('/', k - 1);
         path = (p < 0 ? "" : path.substring(0, p)) + path.substring(k + 3);
      }
      return base.substring(0, root) + path + tail;
   }
}
