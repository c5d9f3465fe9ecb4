package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BrowserUtilTest {
   @Test
   public void htmlUtilDecodesEntitiesAndCollapsesWhitespace() {
      assertEquals("a & <b> \"c\" 'd' e AB\u4e2d \n", HtmlUtil.unescapeHtml("a &amp; &lt;b&gt; &quot;c&quot; &apos;d&apos;\t\n e&nbsp;&#65;&#x42;&#x4E2D; &#10;"));
      assertEquals("&x", HtmlUtil.unescapeHtml("&x"));
      assertEquals("R&#D dept", HtmlUtil.unescapeHtml("R&#D dept"));
   }

   @Test
   public void cookieParserReadsSetCookieForTheCookieHeader() {
      Cookie c = CookieParser.parseCookie("sid=abc; path=/; expires=Wed, 09-Jun-2031 10:18:14 GMT");
      assertEquals("sid=abc", c.name + "=" + c.value);
      assertEquals("path", CookieParser.nextToken(CookieParser.getRemainder(), false));
      assertEquals("/", CookieParser.nextToken(CookieParser.getRemainder(), false));
      assertEquals("expires", CookieParser.nextToken(CookieParser.getRemainder(), false));
      String date = CookieParser.nextToken(CookieParser.getRemainder(), true);
      java.util.Calendar cal = java.util.Calendar.getInstance();
      cal.setTime(new java.util.Date(CookieParser.parseDate(date)));
      assertEquals(2031, cal.get(java.util.Calendar.YEAR));
      assertEquals(5, cal.get(java.util.Calendar.MONTH));
      assertEquals(9, cal.get(java.util.Calendar.DAY_OF_MONTH));
      assertEquals("YWI=", CookieParser.parseCookie("t=YWI=; path=/").value);
      assertEquals("path", CookieParser.nextToken(CookieParser.getRemainder(), false));
      java.util.TimeZone zone = java.util.TimeZone.getDefault();
      java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
      try {
         assertEquals(784111777000L, CookieParser.parseDate("Sun, 06 Nov 1994 08:49:37 GMT"));
         assertEquals(784111777000L, CookieParser.parseDate("Sun Nov  6 08:49:37 1994"));
         assertEquals(786703777000L, CookieParser.parseDate("1994.12.06T08:49:37.000"));
      } finally {
         java.util.TimeZone.setDefault(zone);
      }
   }

   @Test
   public void historyDropsForwardEntriesOnPush() {
      NavigationHistory h = new NavigationHistory();
      h.push(new HistoryEntry("a", null));
      h.push(new HistoryEntry("b", null));
      assertTrue(h.hasBack());
      assertEquals("a", h.peekBack().url);
      h.stepBack();
      assertTrue(h.hasForward());
      h.push(new HistoryEntry("c", null));
      assertFalse(h.hasForward());
      assertEquals("a", h.peekBack().url);
      assertEquals("c", h.current().url);
   }

   @Test
   public void pageCacheKeepsMostRecentlyUsedPages() {
      DualCache cache = new DualCache(2, 0);
      cache.putPage(new ResourceKey("a", null), new NamedValue("a", "A", "text/vnd.wap.wml"));
      cache.putPage(new ResourceKey("b", "x=1".getBytes()), new NamedValue("b", "B", null));
      assertEquals("A", cache.getPage(new ResourceKey("a", null)).getValue());
      cache.putPage(new ResourceKey("c", null), new NamedValue("c", "C", null));
      assertNull(cache.getPage(new ResourceKey("b", "x=1".getBytes())));
      assertNotNull(cache.getPage(new ResourceKey("a", null)));
      assertNull(cache.getPage(new ResourceKey("c", "y".getBytes())));
   }

   @Test
   public void httpRequestEncodesFormTextAndTakesHeaders() {
      assertEquals("a+b%0A%E4%BD%A0", HttpRequest.urlEncode("a b\n\u4f60"));
      assertEquals("a b\n\u4f60", HttpRequest.urlDecode(HttpRequest.urlEncode("a b\n\u4f60")));
      HttpRequest req = new HttpRequest();
      req.putHeader("Cookie", "sid=abc");
      assertEquals("sid=abc", req.getHeader("Cookie"));
      assertEquals("GET", req.getMethod());
   }
}
