/*
 * Stand-in for the portal's web services. It is not Tencent's service: an HTTP forward proxy on 127.0.0.1 that
 * answers for every host the client names (start MicroEmulator with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>, the hard-coded URLs stay as they are). GET serves the decks, images and text files of a
 * folder (site/<host>/<path>, else site/<path>); a deck may show what the request carried ({{param:x}},
 * {{header:X}}) and a file.headers beside a file adds response headers (Set-Cookie...). POST (forms, the photo and
 * blog uploads, the log) is stored under the data folder and answered from what was posted: a deck of the path
 * renders it, else "result=0&url=<stored item>" as ApiClient parses it; /posted/<n> shows a stored item.
 * Start: stubs/web/run.sh [port (8088)] [site folder (stubs/web/site)] [data folder (target/web)]
 */
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WebServer implements HttpHandler {
   private final File site;
   private final File data;

   private WebServer(File site, File data) {
      this.site = site;
      this.data = data;
   }

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
      WebServer w = new WebServer(new File(args.length > 1 ? args[1] : "stubs/web/site"),
            new File(args.length > 2 ? args[2] : "target/web"));
      w.data.mkdirs();
      HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      s.createContext("/", w);
      s.start();
      System.out.println("web stand-in on 127.0.0.1:" + port + ", site " + w.site + ", data " + w.data);
   }

   public void handle(HttpExchange x) throws IOException {
      try {
         URI u = x.getRequestURI();
         String host = u.getHost() != null ? u.getHost() : x.getRequestHeaders().getFirst("Host");
         host = host == null ? "" : host.replaceFirst(":.*", "");
         Map<String, String> params = form(u.getRawQuery());
         System.out.println(x.getRequestMethod() + " " + u + " Cookie: " + x.getRequestHeaders().getFirst("Cookie"));
         if (u.getPath().startsWith("/posted/")) {
            posted(x, u.getPath().substring(8));
         } else if ("POST".equals(x.getRequestMethod())) {
            post(x, host, u, params);
         } else {
            File f = find(host, u.getPath(), params);
            if (f == null) {
               send(x, 404, "text/plain; charset=utf-8", ("no file for " + host + u.getPath()).getBytes(StandardCharsets.UTF_8));
            } else {
               serve(x, f, params);
            }
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
         send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
      }
   }

   /** site/<host>/<path> or site/<path>; a query picks <path>/<first key=value>.wml, a folder its index.wml, and an
    *  image name_tags.png falls back to name.png. */
   private File find(String host, String path, Map<String, String> params) {
      for (String base : new String[] { host + path, path }) {
         File f = new File(site, base);
         if (!params.isEmpty()) {
            Map.Entry<String, String> p = params.entrySet().iterator().next();
            File q = new File(f, p.getKey() + "=" + p.getValue() + ".wml");
            if (q.isFile()) {
               return q;
            }
         }
         if (f.isDirectory()) {
            f = new File(f, "index.wml");
         }
         if (f.isFile()) {
            return f;
         }
         String n = f.getName();
         if (n.endsWith(".png") && n.indexOf('_') > 0 && new File(f.getParentFile(), n.substring(0, n.indexOf('_')) + ".png").isFile()) {
            return new File(f.getParentFile(), n.substring(0, n.indexOf('_')) + ".png");
         }
      }
      return null;
   }

   private void serve(HttpExchange x, File f, Map<String, String> params) throws IOException {
      File headers = new File(f.getPath() + ".headers");
      if (headers.isFile()) {
         for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
            if (line.indexOf(':') > 0) {
               x.getResponseHeaders().add(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
            }
         }
      }
      byte[] b = Files.readAllBytes(f.toPath());
      String type = type(f.getName());
      if (type.startsWith("text/vnd.wap.wml")) {
         b = fill(new String(b, StandardCharsets.UTF_8), x, params).getBytes(StandardCharsets.UTF_8);
      }
      send(x, 200, type, b);
   }

   /** {{param:x}} and {{header:X}} of a deck become what the request carried (XML-escaped). */
   private static String fill(String deck, HttpExchange x, Map<String, String> params) {
      StringBuilder b = new StringBuilder();
      int i = 0, s;
      while ((s = deck.indexOf("{{", i)) >= 0 && deck.indexOf("}}", s) > 0) {
         int e = deck.indexOf("}}", s);
         String key = deck.substring(s + 2, e);
         String v = key.startsWith("param:") ? params.get(key.substring(6))
               : key.startsWith("header:") ? x.getRequestHeaders().getFirst(key.substring(7)) : null;
         b.append(deck, i, s).append(escape(v == null ? "" : v));
         i = e + 2;
      }
      return b.append(deck.substring(i)).toString();
   }

   /** Stores a POST (fields, uploaded files) and answers it from what was posted. */
   private void post(HttpExchange x, String host, URI u, Map<String, String> params) throws IOException {
      byte[] body = x.getRequestBody().readAllBytes();
      String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
      List<String> lines = new ArrayList<>();
      lines.add("host " + host);
      lines.add("path " + u.getPath());
      int n;
      synchronized (this) {
         n = data.list().length + 1;
         File dir = new File(data, String.valueOf(n));
         dir.mkdirs();
         if (type.startsWith("multipart/form-data")) {
            for (Part p : parts(body, type.substring(type.indexOf("boundary=") + 9).trim())) {
               if (p.file != null) {
                  Files.write(new File(dir, "file").toPath(), p.body);
                  lines.add("file " + p.file + " " + p.type);
               } else {
                  params.put(p.name, new String(p.body, StandardCharsets.UTF_8));
               }
            }
         } else {
            params.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
         }
         for (Map.Entry<String, String> e : params.entrySet()) {
            lines.add("field " + e.getKey() + "=" + e.getValue());
         }
         Files.write(new File(dir, "post.txt").toPath(), lines, StandardCharsets.UTF_8);
      }
      System.out.println("stored post " + n + ": " + lines);
      File deck = find(host, u.getPath(), new LinkedHashMap<String, String>());
      if (deck != null && type(deck.getName()).startsWith("text/vnd.wap.wml")) {
         serve(x, deck, params);
      } else {
         String url = "http://" + (u.getRawAuthority() != null ? u.getRawAuthority() : host) + "/posted/" + n;
         send(x, 200, "text/plain; charset=utf-8", ("result=0&url=" + URLEncoder.encode(url, "UTF-8")).getBytes(StandardCharsets.UTF_8));
      }
   }

   /** /posted/<n>: a deck of the stored fields (and the uploaded image); /posted/<n>/file: the upload itself. */
   private void posted(HttpExchange x, String item) throws IOException {
      File dir = new File(data, item.replaceFirst("/.*", ""));
      File post = new File(dir, "post.txt");
      if (!post.isFile()) {
         send(x, 404, "text/plain", ("no post " + item).getBytes(StandardCharsets.UTF_8));
         return;
      }
      List<String> lines = Files.readAllLines(post.toPath(), StandardCharsets.UTF_8);
      if (item.endsWith("/file")) {
         String type = "application/octet-stream";
         for (String l : lines) {
            if (l.startsWith("file ")) {
               type = l.substring(l.lastIndexOf(' ') + 1);
            }
         }
         send(x, 200, type.startsWith("image/jpg") ? "image/jpeg" : type, Files.readAllBytes(new File(dir, "file").toPath()));
         return;
      }
      StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wml><card title=\"")
            .append(escape(dir.getName())).append("\"><p>");
      for (String l : lines) {
         b.append(escape(l)).append("<br/>");
         if (l.startsWith("file ")) {
            b.append("<img src=\"/posted/").append(dir.getName()).append("/file\" alt=\"").append(escape(l)).append("\"/><br/>");
         }
      }
      send(x, 200, "text/vnd.wap.wml; charset=utf-8", b.append("<anchor>&lt;&lt;<prev/></anchor></p></card></wml>").toString().getBytes(StandardCharsets.UTF_8));
   }

   private static final class Part {
      String name, file, type;
      byte[] body;
   }

   private static List<Part> parts(byte[] body, String boundary) {
      List<Part> parts = new ArrayList<>();
      String all = new String(body, StandardCharsets.ISO_8859_1);
      String sep = "--" + boundary;
      int i = all.indexOf(sep);
      while (i >= 0) {
         int head = i + sep.length();
         int next = all.indexOf(sep, head);
         int blank = all.indexOf("\r\n\r\n", head);
         if (next < 0 || blank < 0 || blank > next) {
            break;
         }
         Part p = new Part();
         for (String h : all.substring(head, blank).split("\r\n")) {
            String lower = h.toLowerCase();
            if (lower.startsWith("content-disposition")) {
               p.name = attr(h, "name");
               p.file = attr(h, "filename");
            } else if (lower.startsWith("content-type")) {
               p.type = h.substring(h.indexOf(':') + 1).trim();
            }
         }
         p.body = all.substring(blank + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1);
         parts.add(p);
         i = next;
      }
      return parts;
   }

   private static String attr(String header, String name) {
      for (String a : header.split(";")) {
         a = a.trim();
         if (a.startsWith(name + "=\"") && a.endsWith("\"")) {
            return a.substring(name.length() + 2, a.length() - 1);
         }
      }
      return null;
   }

   private static Map<String, String> form(String s) {
      Map<String, String> m = new LinkedHashMap<>();
      if (s != null) {
         for (String kv : s.split("&")) {
            if (kv.length() > 0) {
               int e = kv.indexOf('=');
               m.put(decode(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : decode(kv.substring(e + 1)));
            }
         }
      }
      return m;
   }

   private static String decode(String s) {
      try {
         return URLDecoder.decode(s, "UTF-8");
      } catch (Exception e) {
         return s;
      }
   }

   private static String escape(String s) {
      return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("$", "$$");
   }

   private static String type(String name) {
      name = name.toLowerCase();
      return name.endsWith(".wml") ? "text/vnd.wap.wml; charset=utf-8" : name.endsWith(".png") ? "image/png"
            : name.endsWith(".gif") ? "image/gif" : name.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8";
   }

   private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
      x.getResponseHeaders().set("Content-Type", type);
      x.sendResponseHeaders(code, b.length);
      OutputStream o = x.getResponseBody();
      o.write(b);
      o.close();
   }
}
