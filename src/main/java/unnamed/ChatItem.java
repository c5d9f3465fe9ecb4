package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A message row of the chat window and the history: a title line (sender and time) and the body, wrapped into lines
// of LineSegments: text runs, emoticons (EmoticonRenderer.CODE and the emoticon's number) and http:// links.
// type 0 text, 1 file or picture (text in ChatWindow's form), 2 plain notice, 4 system notice, 5 system action;
// the text of a system row is "SUBTYPE=n&FROMUIN=uin&MSG=text".
public final class ChatItem {
   // a history row shows the title and the first lines of a text; format() lays out the rest
   private static final int ROW_LINES = 3;
   private static final int ICON = 22;
   private static int highlight, fill, textColor, selfColor, peerColor, linkColor;
   public int type;
   public String text;
   public String payload;
   public boolean formatted;
   // the lines of the whole item, and those laid out
   public int lines;
   public int lineCount;
   public int lineHeight;
   public int headerLines;
   private final Vector rows = new Vector();
   private final String title;
   private final Font font;
   private final int width;
   private final int side;
   private int face = -1;
   private boolean links;
   private boolean muted;
   private Vector line;
   private int x;

   public ChatItem(String title, String body, String payload, Font font, int width, boolean formatted) {
      this(title, payload, font, width, 2);
      type = formatted ? 5 : 4;
      this.formatted = formatted;
      layout(body, Integer.MAX_VALUE);
   }

   // face: the sender's head icon, -1 none; side 1 own message, 2 the other's
   public ChatItem(String title, String text, Font font, int width, int face, int side, boolean formatted, boolean links) {
      this(title, text, font, width, side);
      this.face = face;
      this.links = links;
      if (formatted) {
         format(text);
      } else {
         layout(text, ROW_LINES);
      }
   }

   // a file message: its row type and transfer state (2: cancelled, shown muted)
   public ChatItem(String title, String body, String text, int type, int state, Font font, int width, int side) {
      this(title, text, font, width, side);
      this.type = type;
      muted = state == 2;
      layout(body, Integer.MAX_VALUE);
   }

   public ChatItem(String title, String body, Font font, int width) {
      this(title, body, font, width, 2);
      type = 2;
      layout(body, Integer.MAX_VALUE);
   }

   private ChatItem(String title, String text, Font font, int width, int side) {
      this.title = title;
      this.text = payload = text;
      this.font = font;
      this.width = width;
      this.side = side;
      lineHeight = Math.max(font.getHeight() + 2, ICON);
   }

   public static void configure(int highlight, int fill, int text, int self, int peer, int link) {
      ChatItem.highlight = highlight;
      ChatItem.fill = fill;
      textColor = text;
      selfColor = self;
      peerColor = peer;
      linkColor = link;
   }

   public static int getHighlightColor() {
      return highlight;
   }

   public static int getHighlightTextColor() {
      return textColor;
   }

   public static int getLinkColor() {
      return linkColor;
   }

   // lays out all lines of the text, for the full view
   public final void format(String s) {
      formatted = true;
      layout(s, Integer.MAX_VALUE);
   }

   public final void addLink(String s, int color) {
      LineSegment m = new LineSegment(this, s, font.stringWidth(s), lineHeight, font, false);
      m.kind = 3;
      m.color = color;
      rows.addElement(line = new Vector());
      line.addElement(m);
      lines++;
      lineCount++;
   }

   // the title and the body in lines of at most width pixels; keeps the first max lines and counts all
   private void layout(String body, int max) {
      rows.removeAllElements();
      lines = 0;
      if (title.length() > 0) {
         wrap(title, false, max);
      }
      headerLines = lines;
      wrap(body, links, max);
      lineCount = rows.size();
   }

   private void wrap(String s, boolean links, int max) {
      next(max);
      if (face >= 0 && lines == 1) {
         line.addElement(new LineSegment(this, face, 0, 0, 0));
         x = 18;
      }
      StringBuffer run = new StringBuffer();
      int runWidth = 0;
      boolean link = false;
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         boolean l = links && (link ? c > ' ' && c <= '~' : s.startsWith("http://", i));
         if (l != link || c == '\n' || c == EmoticonRenderer.CODE) {
            put(run, runWidth, link);
            runWidth = 0;
            link = l;
         }
         if (c == '\n') {
            next(max);
         } else if (c == EmoticonRenderer.CODE) {
            if (++i < s.length()) {
               if (x + ICON > width && x > 0) {
                  next(max);
               }
               if (line != null) {
                  line.addElement(new LineSegment(this, s.charAt(i), ICON, lineHeight));
               }
               x += ICON;
            }
         } else {
            int w = font.charWidth(c);
            if (x + runWidth + w > width && x + runWidth > 0) {
               put(run, runWidth, link);
               runWidth = 0;
               next(max);
            }
            run.append(c);
            runWidth += w;
         }
      }
      put(run, runWidth, link);
   }

   private void put(StringBuffer run, int w, boolean link) {
      if (run.length() > 0) {
         if (line != null) {
            line.addElement(new LineSegment(this, run.toString(), link ? w + 3 : w, lineHeight, font, link));
         }
         x += link ? w + 3 : w;
         run.setLength(0);
      }
   }

   private void next(int max) {
      line = ++lines > max ? null : new Vector();
      if (line != null) {
         rows.addElement(line);
      }
      x = 0;
   }

   public final void paint(int x, int y, int from, int to, boolean selected, Graphics g) {
      if (!selected) {
         g.setColor(fill);
         g.fillRect(x, y, width, (Math.min(to, lineCount - 1) - from + 1) * lineHeight);
      }
      paintLines(x, y, from, to, selected, g);
   }

   public final void paintHeader(int x, int y, Graphics g) {
      paintLines(x, y, 0, headerLines - 1, false, g);
   }

   public final void paintLines(int x, int y, int from, int to, boolean selected, Graphics g) {
      int textY = (lineHeight - font.getHeight()) / 2;
      for (int i = from; i <= to && i < lineCount; i++, y += lineHeight) {
         Vector segments = (Vector) rows.elementAt(i);
         int sx = x;
         for (int j = 0; j < segments.size(); j++) {
            LineSegment m = (LineSegment) segments.elementAt(j);
            g.setColor(i < headerLines ? side == 1 ? selfColor : peerColor : muted ? linkColor : textColor);
            m.paint(sx, m.kind == 1 || m.kind == 5 ? y : y + textY, selected, g);
            sx += m.kind == 5 ? 18 : m.width;
         }
      }
   }
}
