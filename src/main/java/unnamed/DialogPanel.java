package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The dialog over the bottom of a view: one line sweeping across, or a box of several with an icon; the soft keys
// answer it (left label, right label) through its listener, and nextId() hands out the ids that tell dialogs apart.
public final class DialogPanel {
   private Vector lines = null;
   private final Font font;
   private final int lineHeight;
   private final int rowHeight;
   private boolean singleLine;
   private int scrollOffset;
   private int dialogId;
   private MainScreen host;
   private DialogListener listener;
   private String leftLabel;
   private String rightLabel;
   private static boolean active;
   private String pendingText;
   private int topIndex;
   private int visibleRows;
   private boolean painted;
   private static int idCounter;
   private static boolean shown;
   private boolean drawBackground;
   private int iconType;

   public static final int nextId() {
      return idCounter++;
   }

   public DialogPanel(MainScreen host) {
      this.host = null;
      this.pendingText = null;
      this.visibleRows = 3;
      this.painted = false;
      this.drawBackground = true;
      this.iconType = 1;
      this.font = TextRenderer.font;
      this.lineHeight = this.font.getHeight();
      this.rowHeight = this.lineHeight + 2;
      this.singleLine = true;
      this.scrollOffset = 0;
      this.dialogId = -1;
      this.host = host;
   }

   private void paintList(int bottomY, Graphics g) {
      if (!this.painted && this.drawBackground) {
         Drawing.shade(g, 0, 0, this.host.canvas.getWidth(), this.host.canvas.getHeight() - 24);
         this.painted = true;
      }

      int itemCount = this.lines == null ? 0 : this.lines.size();
      int rows = this.visibleRows;
      int boxWidth = this.host.canvas.getWidth();
      int boxHeight = rows * this.rowHeight + 8;
      int boxTop = bottomY - boxHeight;
      Drawing.fillGradient(0, boxTop + 2, boxWidth, boxHeight, MainScreen.theme.panelTopColor, MainScreen.theme.panelBottomColor, 1, false, g);
      g.setColor(MainScreen.theme.panelInnerBorder);
      g.drawLine(1, boxTop + 2, 1, boxTop + boxHeight - 2);
      g.drawLine(boxWidth + 0 - 2, boxTop + 2, boxWidth + 0 - 2, boxTop + boxHeight - 2);
      g.drawLine(2, boxTop + 1, boxWidth + 0 - 3, boxTop + 1);
      g.drawLine(1, boxTop + boxHeight - 2, boxWidth + 0 - 2, boxTop + boxHeight - 2);
      g.setColor(MainScreen.theme.panelOuterBorder);
      g.drawLine(0, boxTop + 1, 0, boxTop + boxHeight - 1);
      g.drawLine(boxWidth + 0 - 1, boxTop + 1, boxWidth + 0 - 1, boxTop + boxHeight - 1);
      g.drawLine(1, boxTop, 0 + boxWidth - 2, boxTop);
      g.drawLine(0, boxTop + boxHeight - 1, boxWidth + 0 - 1, boxTop + boxHeight - 1);
      g.drawLine(1, boxTop + 1, 1, boxTop + 1);
      g.drawLine(boxWidth + 0 - 2, boxTop + 1, boxWidth + 0 - 2, boxTop + 1);
      g.setColor(MainScreen.theme.panelTextColor);
      int textTop = boxTop + (boxHeight - Math.min(this.visibleRows, itemCount) * this.rowHeight) / 2;
      int textX;
      if (itemCount == 1) {
         // a single line is centred horizontally
         char[] chars = (char[])this.lines.elementAt(0);
         textX = 0 + (boxWidth - this.font.charsWidth(chars, 0, chars.length)) / 2;
      } else {
         textX = 12;
      }

      if (this.iconType != 4) {
         textX += 22;
      }

      for(int index = this.topIndex; index < itemCount; ++index) {
         if (index == 0 && this.iconType != 4) {
            GeneralUtils.drawAligned(ImageCache.loadImage("/tipico.png"), textX - 4 - 18, textTop + (this.rowHeight - 18) / 2, this.iconType * 18, 0, 18, 18, 20, g);
         }

         if (index >= this.topIndex + rows) {
            break;
         }

         char[] text;
         TextRenderer.drawChars(text = (char[])this.lines.elementAt(index), 0, text.length, textX, textTop + (index - this.topIndex) * this.rowHeight, 20, g);
      }

      // scroll bar on the right edge
      int position = this.topIndex;
      int positions = itemCount - this.visibleRows + 1;
      int trackHeight = boxHeight - 8;
      int trackTop = boxTop + 4;
      int trackX = boxWidth + 0 - 12 + 3;
      if (position >= 0 && position <= positions - 1 && positions != 1) {
         g.setColor(MainScreen.theme.scrollTrackColor);
         g.fillRect(trackX, trackTop, 4, trackHeight);
         int thumbHeight;
         if ((thumbHeight = trackHeight / positions) < 8) {
            thumbHeight = 8;
         } else if (thumbHeight > 12) {
            thumbHeight = 12;
         }

         int thumbTop = trackTop + (trackHeight - thumbHeight) * position / (positions - 1);
         g.setColor(MainScreen.theme.scrollThumbColor);
         g.fillRect(trackX, thumbTop, 4, thumbHeight);
         g.setColor(MainScreen.theme.scrollThumbBorder);
         g.drawRect(trackX, thumbTop, 3, thumbHeight - 1);
      }
   }

   public final void paint(int y, Graphics g) {
      g.setFont(this.font);
      if (this.pendingText != null && this.lines == null) {
          if (this.pendingText == null) {
              this.lines = new Vector();
          } else {
              if (this.singleLine) {
                  this.lines = GeneralUtils.wrapText(this.pendingText, this.font, this.host.canvas.getWidth() - 10);
              } else if (this.iconType != 4) {
                  this.lines = GeneralUtils.wrapText(this.pendingText, this.font, this.host.canvas.getWidth() - 24 - 18 - 5 - 4);
              } else {
                  this.lines = GeneralUtils.wrapText(this.pendingText, this.font, this.host.canvas.getWidth() - 24 - 5);
              }

              this.pendingText = null;
          }
      }

      if (this.singleLine) {
         int count = this.lines == null ? 0 : this.lines.size();
         String text;
         if (count > 0) {
            char[] chars = (char[])this.lines.elementAt(0);
            text = new String(chars);
         } else {
            text = "";
         }

          int width = this.host.canvas.getWidth();
          int boxHeight = this.lineHeight + 6;
          int boxTop = y - boxHeight;
          int highlightHeight = boxHeight - 4;
          int highlightTop = boxTop + 2;
          int travel = width - 4 - 70;
          g.setColor(MainScreen.theme.tickerBackground);
          g.fillRect(1, boxTop + 1, width - 2, boxHeight - 2);
          g.setColor(MainScreen.theme.tickerBorder);
          g.drawRect(0, boxTop, width - 1, boxHeight - 1);
          g.setColor(MainScreen.theme.tickerText);
          TextRenderer.drawText(text, 0 + width / 2, boxTop + (boxHeight - this.lineHeight) / 2, 17, g);
          // a highlight box sweeps back and forth across the line
          int highlightX;
          if (this.scrollOffset < travel) {
              highlightX = 2 + this.scrollOffset;
          } else {
              highlightX = 2 + travel * 2 - this.scrollOffset;
          }

          g.setColor(MainScreen.theme.tickerHighlight);
          g.fillRect(highlightX, highlightTop, 70, highlightHeight);

          Rect clip = GeneralUtils.saveClip(g);
          g.setClip(highlightX, highlightTop, 70, highlightHeight);
          g.setColor(MainScreen.theme.tickerHighlightText);
          TextRenderer.drawText(text, 0 + width / 2, boxTop + (boxHeight - this.lineHeight) / 2, 17, g);
          GeneralUtils.restoreClip(clip, g);
         this.scrollOffset += 3;
         if (this.scrollOffset >= travel * 2) {
            this.scrollOffset = 0;
         }
      } else {
         this.paintList(y, g);
      }

      g.setFont(TextRenderer.defaultFont);
   }

   public final void onKey(int keyCode) {
      int gameAction = this.host.canvas.getGameAction(keyCode);
      if (!this.singleLine) {
         if (gameAction == Canvas.UP) {
            if (this.topIndex > 0) {
               --this.topIndex;
            }
         } else if (gameAction == Canvas.DOWN) {
            int itemCount = this.lines == null ? 0 : this.lines.size();
            if (this.topIndex + this.visibleRows < itemCount) {
               ++this.topIndex;
            }
         }
      }

      if (this.listener != null) {
         if (keyCode == PlatformConfig.getRightSoftKey()) {
            this.listener.onDismiss(this);
            return;
         }

         if (keyCode == PlatformConfig.getLeftSoftKey()) {
            this.listener.onConfirm(this);
            return;
         }

         if (gameAction == Canvas.FIRE) {
            this.listener.onFire(this);
         }
      }

   }

   public final void setText(String text) {
      this.pendingText = text;
      this.lines = null;
      this.topIndex = 0;
   }

   public final void setSingleLine(boolean singleLine) {
      this.singleLine = singleLine;
      if (this.host.tabScreen.getCurrentTab() != null) {
         this.host.tabScreen.getCurrentTab().setOverlay(!this.singleLine);
      }

   }

   public final void configure(String text, String leftLabel, String rightLabel, int iconType, boolean singleLine, int dialogId, DialogListener listener, boolean drawBackground) {
      shown = true;
      this.listener = listener;
      this.setText(text);
      this.leftLabel = leftLabel;
      this.rightLabel = rightLabel;
      this.singleLine = singleLine;
      this.dialogId = dialogId;
      this.painted = false;
      this.iconType = iconType;
      active = true;
      if (this.host.tabScreen.getCurrentTab() != null) {
         this.host.tabScreen.getCurrentTab().setOverlay(!singleLine);
      }

      this.drawBackground = drawBackground;
   }

   public final void configure(int iconType, int dialogId, DialogListener listener) {
      this.configure(null, null, null, iconType, false, dialogId, listener, true);
   }

   public final void reset() {
      this.dialogId = -1;
      this.lines = null;
      this.listener = null;
      active = false;
      this.pendingText = null;
      this.topIndex = 0;
      if (this.host.tabScreen.getCurrentTab() != null) {
         this.host.tabScreen.getCurrentTab().setOverlay(false);
      }

      this.drawBackground = true;
   }

   public final void setLeftLabel(String leftLabel) {
      this.leftLabel = leftLabel;
   }

   public final void setRightLabel(String rightLabel) {
      this.rightLabel = rightLabel;
   }

   public final int getDialogId() {
      return this.dialogId;
   }

   public final String getLeftLabel() {
      return this.leftLabel == null ? "" : this.leftLabel;
   }

   public final String getRightLabel() {
      return this.rightLabel == null ? "" : this.rightLabel;
   }

   public final boolean isSingleLine() {
      return this.singleLine;
   }

   public static boolean isActive() {
      return active;
   }

   public static boolean isShown() {
      return shown;
   }

   public static void hide() {
      shown = false;
   }

   public final void resetPainted(boolean flag) {
      this.painted = false;
   }

   static {
      active = false;
      idCounter = 0;
   }
}
