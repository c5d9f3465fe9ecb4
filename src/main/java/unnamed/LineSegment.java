/*
 * Each of the three constructors fixes a segment's kind: a face (kind 5), text or a link (kind 0
 * or 4), or an emoticon (kind 1). paint then dispatches on kind and draws at the given position,
 * using the owning ChatItem for line height and link colours.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A piece of a ChatItem line: kind 0 text, 1 an emoticon, 3 coloured text, 4 a link, 5 the sender's face.
final class LineSegment {
    
        public int kind;
        public int width;
        public int height;
        private String text;
        private int emoticon; // the emoticon of kind 1
        private Image image; // unused
        private Font font;
        public int color;  // text color for kind 3
        
        private int face;
        private int faceColumn;
       
        private ChatItem owner;
        
        /**
         * Face segment with height 26 and width 0. icon and ic pick the avatar for AvatarRenderer,
         * and x and y are not stored.
         */
        public LineSegment(ChatItem ci, int icon, int ic, int x, int y) {
            owner = ci;
            kind = -1;
            width = -1;
            height = 0;
            text = "";
            emoticon = 0;
            image = null;
            color = 0;
            face = -1;
            faceColumn = -1;
            height = 26;
            width = 0;
            face = icon;
            faceColumn = ic;
            kind = 5;
        }
        
        /**
         * flag selects a link (kind 4) over plain text; c and h are taken as the width and height.
         */
        public LineSegment(ChatItem ci, String str, int c, int h, Font f, boolean flag) {
            owner = ci;
            kind = -1;
            width = -1;
            height = 0;
            text = "";
            emoticon = 0;
            image = null;
            color = 0;
            face = -1;
            faceColumn = -1;
            text = str;
            width = c;
            height = h;
            font = f;
            if(flag) {
                kind = 4;
            } else {
                kind = 0;
            }
        }
        
        /**
         * Emoticon segment of fixed height 22, the same size passed to EmoticonRenderer.
         */
        public LineSegment(ChatItem ci, int i, int c, int h) {
            owner = ci;
            kind = -1;
            width = -1;
            height = 0;
            text = "";
            emoticon = 0;
            image = null;
            color = 0;
            face = -1;
            faceColumn = -1;
            emoticon = i;
            width = c;
            height = 22;
            kind = 1;
        }

        public final void paint(int x, int y, boolean isSelected, Graphics g) {
            if(kind == 0) {
                TextRenderer.drawString(text, x, y, 20, font, g);
            } else if(kind == 3) {
                // The previous colour is saved and restored so that the kind 3 colour does not
                // carry over to later drawing.
                int color1 = g.getColor();
                g.setColor(color);
                TextRenderer.drawString(text, x, y, 20, font, g);
                g.setColor(color1);
            } else if(kind == 2) {
            } else if(kind == 1) {
                // The icon is shifted by (height - lineHeight) / 2, so with lineHeight 30 the
                // 22-pixel icon is drawn at y - 4.
                EmoticonRenderer.drawEmoticon(g, x, y + (height - owner.lineHeight) / 2, 22, emoticon, true);
            } else if(kind == 4) {
                // A selected link gets a filled bar as wide as the segment and one pixel taller
                // than the font. The colour set here stays on g after the call.
                if(isSelected) {
                    g.setColor(ChatItem.getHighlightColor());
                    g.fillRect(x, y, width, font.getHeight() + 1);
                    g.setColor(ChatItem.getHighlightTextColor());
                } else {
                    g.setColor(ChatItem.getLinkColor());
                }
                TextRenderer.drawString(text, x + 3, y, 20, font, g);
                // The underline runs from x + 3 to x + stringWidth(text), one font height below y.
                g.drawLine(x + 3, y + font.getHeight(), x + font.stringWidth(text), y + font.getHeight());
            } else if(kind == 5) {
                // The avatar is placed as a 16-pixel-high image centred in the line: lineHeight 26
                // gives an offset of 5.
                AvatarRenderer.drawAvatar(face, faceColumn, x, y + (owner.lineHeight - 16) / 2, g);
            }
        }
    }
