/*
 * Lays out a tree of page elements into a fixed-size viewport, paints it with the MIDP Graphics
 * API, and moves a focus through the page's selectable elements while scrolling. A render call
 * with relayout set walks the tree through layoutElement, layoutLeaf and layoutText, which give
 * elements their LayoutBox bounds and refill page.selectables and page.folds in document order.
 * Painting then descends from the deck through paintElement, shifted by the scroll offset. The
 * focus and paging methods read those boxes and lists, update page.focus, page.focusIndex and the
 * elements' focused flags, and change scrollY in steps of the static line height. Navigation and
 * painting depend on state that only such a relayout sets, so one must come first; the font and
 * line height are shared by all instances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Element bounds are content coordinates, with (0,0) at the top-left of the laid-out deck and y
 * growing downward; painting adds contentOrigin, which folds in both the viewport corner and the
 * scroll offset, to reach screen coordinates. During layout a LayoutBox also serves as a pen: its
 * right is the x where the next item starts, and its top and bottom span the current line.
 */
public final class PageView {
    /**
     * Screen rectangle that content is drawn into, set by setBounds one pixel inside the given
     * bounds, with its right edge pulled in 4 pixels while the scrollbar is shown.
     */
    private LayoutBox viewport = new LayoutBox();
    /**
     * Height of the viewport; layout scales images against it, and scroll limits are derived from
     * it together with contentHeight.
     */
    private short viewHeight = 0;
    /**
     * Width that layout wraps text, places items and scales images against; it changes with
     * scrollbar visibility.
     */
    private short viewWidth = 0;
    /**
     * Height of the laid-out deck in content pixels. The lowest scroll position is viewHeight -
     * contentHeight; paintFold adjusts this value when a fold is opened or closed.
     */
    private int contentHeight = 0;
    /**
     * Copied from page.isActive() on each relayout.
     */
    private boolean autoLoad = true;
    /**
     * Mirror of page.focusSet during layout: render reads it from the page before layout and
     * writes it back afterwards.
     */
    private boolean focusSet = false;
    /**
     * Whether the view has input focus; focus highlights and selection colors are drawn only while
     * it is true.
     */
    private boolean focused = false;
    /**
     * Passed straight to Font.getFont, so it must be one of the Font.SIZE_* constants; the initial
     * 0 equals Font.SIZE_MEDIUM.
     */
    private int fontSize = 0;
    /**
     * Color for text under type 202 or 203 parents and for the link-like text types, and for the
     * outer frame around a focused fold header.
     */
    private int linkColor = 255;
    private int textColor = 0;
    /**
     * Fill behind focused items and behind the selected row of an open drop-down.
     */
    private int selectionBackground = 255;
    /**
     * Text and inner frame color drawn on top of selectionBackground.
     */
    private int selectionForeground = 16777215;
    /**
     * Page being shown; it is assigned only by render when relayout is true, and the navigation
     * methods return false until that has happened.
     */
    private PageState page = null;
    /**
     * Set when the font size changes, with oldContentHeight recording the height at that moment,
     * so the next relayout can keep the scroll position at the same relative place in the page.
     */
    private boolean fontChanged = false;
    private int oldContentHeight = 0;
    /**
     * Offset of content against the viewport. Scrolling down the page makes scrollY more negative;
     * content y is drawn at y + scrollY + viewport.top. scrollX is changed only through
     * setScrollPosition.
     */
    private short scrollX = 0;
    private short scrollY = 0;
    /**
     * Static and therefore shared by every PageView: setFontSizeAndColor on one view changes the
     * font and line height used by all of them.
     */
    private static Font defaultFont;
    /**
     * Font height plus 4 pixels of padding; also the step of a one-line scroll.
     */
    private static short lineHeight;
    /**
     * The viewport expressed in content coordinates, rebuilt on each render; paintElement skips
     * elements whose bounds do not intersect it.
     */
    private LayoutBox visibleRect;
    /**
     * Screen position of content point (0,0): scroll offset plus viewport corner.
     */
    private Point contentOrigin;
    private int backgroundColor;
    private int scrollThumbColor;
    private int scrollTrackColor;
    private boolean imagesEnabled;
    private boolean scrollbarVisible;
    /**
     * Loaded on first use by getPlaceholderImage.
     */
    private Image placeholderImage;
    /**
     * When true, paintTextLine draws a vertical caret after the text of a field being edited.
     */
    private boolean caretVisible;
    /**
     * Restore request: if pendingScroll is non-null when render relays out, focus index, scroll
     * position and fold states are taken from these fields and pendingScroll is cleared. A value
     * of -1 here means no focus.
     */
    public int pendingFocusIndex;
    /**
     * One Integer per fold in layout order, non-zero meaning expanded; applied only when its size
     * equals the number of folds found by the new layout.
     */
    public Vector pendingFolds;
    public Point pendingScroll;
    /**
     * Side result of nextSelectable and selectableAfter: how many positions in page.selectables
     * the returned element lies after the start index. It is reset to 1 at the start of each call,
     * so callers read it right after calling.
     */
    private int forwardCount;
    /**
     * Same as forwardCount for previousSelectable and selectableBefore, counting backwards.
     */
    private int backwardCount;
    /**
     * Reset to 0 before layout and decremented once per laid-out element.
     */
    private int nestingDepth;
    /**
     * Cursor shared by layoutText and wrapText: index of the first character of the current text
     * not yet placed on a line; remainingChars counts the characters from there to the end.
     */
    private int charOffset;
    private int remainingChars;

    static {
        // Runs once when the class loads; later font changes go through setFontSizeAndColor.
        PageView.lineHeight = (short)((PageView.defaultFont = Font.getDefaultFont()).getHeight() + 4);
    }

    /**
     * Fields are initialised before setBounds because setBounds reads scrollbarVisible, which must
     * already be true for the 4-pixel scrollbar strip to be reserved.
     */
    public PageView(final short left, final short top, final short width, final short height) {
        this.visibleRect = new LayoutBox();
        this.contentOrigin = new Point();
        this.backgroundColor = 14739691;
        this.scrollThumbColor = 5027570;
        this.scrollTrackColor = 13421772;
        this.imagesEnabled = true;
        this.scrollbarVisible = true;
        this.placeholderImage = null;
        this.caretVisible = false;
        this.pendingFocusIndex = -1;
        this.pendingFolds = null;
        this.pendingScroll = null;
        this.forwardCount = 1;
        this.backwardCount = 1;
        this.nestingDepth = 0;
        this.charOffset = 0;
        this.remainingChars = 0;
        this.setBounds(left, top, width, height);
    }

    /**
     * Example: left 0, top 0, width 100, height 50 with the scrollbar visible gives viewport left
     * 1, top 1, right 1+100-2-4 = 95, bottom 1+50-2 = 49, so viewWidth 94 and viewHeight 48. A
     * negative argument throws IllegalArgumentException before any field changes; the scroll
     * position is not touched.
     */
    public final void setBounds(final short left, final short top, final short width, final short height) {
        if (left < 0 || top < 0 || height < 0 || width < 0) {
            throw new IllegalArgumentException();
        }
        // The one-pixel inset matches render's background fill, which reaches one pixel past the
        // viewport on each side and so covers the given bounds apart from the scrollbar strip.
        this.viewport.left = (short)(left + 1);
        this.viewport.top = (short)(top + 1);
        this.viewport.right = (short)(this.viewport.left + width - 1 - 1);
        this.viewport.bottom = (short)(this.viewport.top + height - 1 - 1);
        if (this.scrollbarVisible) {
            this.viewport.right -= 4;
        }
        this.viewHeight = (short)(this.viewport.bottom - this.viewport.top);
        this.viewWidth = (short)(this.viewport.right - this.viewport.left);
    }

    /**
     * Stores the values as given, with no clamping against the content size.
     */
    public final void setScrollPosition(final short scrollX, final short scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    /**
     * Returns a new Point, so changing it does not move the view.
     */
    public final Point getScrollPosition() {
        return new Point(this.scrollX, this.scrollY);
    }

    public final void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final int getBackgroundColor() {
        return this.backgroundColor;
    }

    public final void setImagesEnabled(final boolean imagesEnabled) {
        this.imagesEnabled = imagesEnabled;
    }

    public final boolean getImagesEnabled() {
        return this.imagesEnabled;
    }

    /**
     * The font is static, so a size change affects every view. oldContentHeight is captured only
     * when the size differs, so a repeated call with the same size does not disturb a pending
     * rescale; the new size reaches layout at the next relayout.
     */
    public final void setFontSizeAndColor(final int fontSize, final int textColor) {
        if (fontSize != this.fontSize) {
            this.fontChanged = true;
            this.oldContentHeight = this.contentHeight;
        }
        this.fontSize = fontSize;
        this.textColor = textColor;
        // Keeps the current face and style and swaps only the size; Font.getFont throws
        // IllegalArgumentException for a size outside the Font.SIZE_* constants.
        PageView.defaultFont = Font.getFont(PageView.defaultFont.getFace(), PageView.defaultFont.getStyle(), fontSize);
        PageView.lineHeight = (short)(PageView.defaultFont.getHeight() + 4);
    }

    public final int getFontSize() {
        return this.fontSize;
    }

    public final void setLinkColor(final int linkColor, final int focusLinkColor) {
        this.linkColor = linkColor;
    }

    public final void setSelectionColors(final int selectionBackground, final int selectionForeground) {
        this.selectionBackground = selectionBackground;
        this.selectionForeground = selectionForeground;
    }

    /**
     * The width changes only when the state actually flips, so repeated calls with the same value
     * leave the viewport alone.
     */
    public final void setScrollbarVisible(final boolean scrollbarVisible) {
        if (scrollbarVisible && !this.scrollbarVisible) {
            this.viewport.right -= 4;
        }
        if (!scrollbarVisible && this.scrollbarVisible) {
            this.viewport.right += 4;
        }
        this.scrollbarVisible = scrollbarVisible;
        this.viewWidth = (short)(this.viewport.right - this.viewport.left);
    }

    /**
     * Returns the previous value so the caller can tell whether focus changed.
     */
    public final boolean setFocused(final boolean focused) {
        final boolean previous = this.focused;
        this.focused = focused;
        return previous;
    }

    public final boolean getFocused() {
        return this.focused;
    }

    public final boolean getScrollbarVisible() {
        return this.scrollbarVisible;
    }

    public final void setScrollThumbColor(final int scrollThumbColor) {
        this.scrollThumbColor = scrollThumbColor;
    }

    public final void setScrollTrackColor(final int scrollTrackColor) {
        this.scrollTrackColor = scrollTrackColor;
    }

    public final int getScrollTrackColor() {
        return this.scrollTrackColor;
    }

    public final int getScrollThumbColor() {
        return this.scrollThumbColor;
    }

    /**
     * Lays out the page when relayout is true, then paints it. Layout refills page.selectables and
     * page.folds, sets contentHeight, restores or picks a focus and rescales scrolling after a
     * font change; painting fills the viewport, walks the tree from the deck and draws the
     * scrollbar. The caller's font size and color are put back before returning.
     */
    final void render(final Graphics g, final PageState page, final boolean relayout) {
        // Caller's font size and color, restored at the end.
        final int size = g.getFont().getSize();
        final int color = g.getColor();
        // Layout and painting both use the view's font size; layout receives this Font so measured
        // widths match what is drawn.
        g.setFont(Font.getFont(g.getFont().getFace(), g.getFont().getStyle(), this.fontSize));
        if (relayout) {
            this.page = page;
            // layoutElement appends selectables and folds as it meets them, so both lists are
            // emptied first; otherwise each relayout would add them again and every focus index
            // would shift.
            this.page.selectables.removeAllElements();
            this.page.folds.removeAllElements();
            final Font font = g.getFont();
            try {
                final PageElement deck = page.getDeck();
                this.autoLoad = page.isActive();
                this.focusSet = page.focusSet;
                this.nestingDepth = 0;
                // Layout starts with an empty pen at the content origin; the deck's resulting
                // bounds give contentHeight.
                this.layoutElement(font, new LayoutBox((short)0, (short)0, (short)0, (short)0), deck);
                final LayoutBox bounds = deck.getBounds();
                this.contentHeight = bounds.bottom - bounds.top;
                page.focusSet = this.focusSet;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Restoring saved state. pendingFocusIndex -1 clears the focus; an index inside
            // page.selectables focuses that element, applies pendingScroll and, when the fold
            // count matches, each fold's saved expanded flag; any other index clears the focus.
            // The scroll position is restored only in the middle case.
            if (this.pendingScroll != null) {
                if (this.pendingFocusIndex == -1) {
                    if (this.page.focus != null) {
                        this.page.focus.focused = false;
                    }
                    this.page.focusSet = false;
                }
                else if (this.pendingFocusIndex >= 0 && this.pendingFocusIndex < this.page.selectables.size()) {
                    if (this.page.focus != null) {
                        this.page.focus.focused = false;
                    }
                    final PageElement selected = (PageElement)this.page.selectables.elementAt(this.pendingFocusIndex);
                    this.page.focusSet = true;
                    this.page.focus = selected;
                    this.page.focusIndex = this.pendingFocusIndex;
                    this.page.focus.focused = true;
                    this.setScrollPosition(this.pendingScroll.x, this.pendingScroll.y);
                    // Saved fold states are matched by position, so they are applied only when the
                    // new layout found the same number of folds.
                    if (this.pendingFolds.size() == this.page.folds.size()) {
                        for (int i = 0; i < this.page.folds.size(); ++i) {
                            final MttMoreElement fold = (MttMoreElement)this.page.folds.elementAt(i);
                            fold.expanded = (((Integer)this.pendingFolds.elementAt(i)).intValue() != 0);
                        }
                    }
                }
                else {
                    this.page.focusSet = false;
                    if (this.page.focus != null) {
                        this.page.focus.focused = false;
                    }
                }
                this.pendingScroll = null;
            }
            // With no focus, the first selectable whose type is not 206 receives it and the view
            // itself is marked focused; a list holding only type 206 entries leaves the page
            // without focus.
            if (!this.page.focusSet) {
                for (int i = 0; i < this.page.selectables.size(); ++i) {
                    final PageElement item = (PageElement)this.page.selectables.elementAt(i);
                    if (item.getType() != 206) {
                        item.focused = true;
                        this.focused = true;
                        this.page.focusSet = true;
                        this.page.focus = item;
                        this.page.focusIndex = i;
                        break;
                    }
                }
            }
            // Keeps the same relative position after a font change: scrollY -100 with content
            // growing from 1000 to 1500 becomes -150. The check on oldContentHeight prevents a
            // division by zero.
            if (this.fontChanged) {
                if (this.contentHeight > 0 && this.oldContentHeight > 0) {
                    this.scrollY = (short)(this.scrollY * this.contentHeight / this.oldContentHeight);
                }
                this.fontChanged = false;
            }
        }
        // Example: scrollY -150 and viewHeight 48 give a visible band from content y 150 to 198.
        this.visibleRect.left = (short)(0 - this.scrollX);
        this.visibleRect.top = (short)(0 - this.scrollY);
        this.visibleRect.right = (short)(this.visibleRect.left + this.viewWidth);
        this.visibleRect.bottom = (short)(this.visibleRect.top + this.viewHeight);
        this.contentOrigin.x = (short)(this.scrollX + this.viewport.left);
        this.contentOrigin.y = (short)(this.scrollY + this.viewport.top);
        g.setColor(this.backgroundColor);
        // Fills one pixel beyond the viewport on each side, covering the inset made by setBounds.
        g.fillRect(this.viewport.left - 1, this.viewport.top - 1, this.viewWidth + 1 + 1, this.viewHeight + 1 + 1);
        final PageElement deck = this.page.getDeck();
        g.setColor(this.textColor);
        this.paintElement(g, deck);
        if (this.scrollbarVisible) {
            // The scrollbar sits in the 4-pixel strip right of viewport.right; -scrollY is how far
            // the content has been scrolled.
            this.paintScrollbar(g, this.viewport.right, this.viewport.top, 4, this.viewHeight, this.contentHeight, -this.scrollY);
        }
        g.setColor(color);
        g.setFont(Font.getFont(g.getFont().getFace(), g.getFont().getStyle(), size));
    }

    /**
     * Draws the open option popup of a focused type 216 element directly below it, or above it
     * when there is more room above, reducing the number of visible rows until it fits and keeping
     * the selected option in view. pageState.focus must be non-null.
     */
    final void renderDropDown(final Graphics graphics, final PageState pageState, final int ignored) {
        if (pageState.focus.getType() != 216) {
            return;
        }
        final SelectElement list = (SelectElement)pageState.focus;
        final Font font = graphics.getFont();
        final Font listFont = Font.getFont(graphics.getFont().getFace(), graphics.getFont().getStyle(), this.fontSize);
        graphics.setFont(listFont);
        int count = list.children.size();
        final int itemHeight = listFont.getHeight() + 4;
        int popupHeight = itemHeight * count + 4;
        final LayoutBox bounds = list.getBounds();
        // Room between the list's bottom and the viewport bottom; adding scrollY turns content y
        // into viewport y. The side with more room wins, with ties going below.
        int available = this.viewHeight - (bounds.bottom + this.scrollY);
        int below = 1;
        if (bounds.top + this.scrollY > available) {
            available = bounds.top + this.scrollY;
            below = 0;
        }
        // shrink the popup until it fits above or below the list
        while (popupHeight > available) {
            if (count <= 0) {
                return;
            }
            --count;
            popupHeight = itemHeight * count + 4;
        }
        if (graphics == null || list == null) {
            throw new NullPointerException();
        }
        final LayoutBox box = new LayoutBox();
        box.left = (short)(list.getBounds().left + this.contentOrigin.x);
        box.right = (short)(list.getBounds().right + this.contentOrigin.x);
        // Uses the Graphics font after the size switch above, so rows match itemHeight.
        final short rowHeight = (short)(graphics.getFont().getHeight() + 4);
        // Below: the popup's top meets the list's bottom edge. Above: the popup's bottom meets the
        // list's top edge.
        if (below != 0) {
            box.top = (short)(list.getBounds().bottom + this.contentOrigin.y);
            box.bottom = (short)(box.top + rowHeight * count + 4);
        }
        else {
            box.bottom = (short)(list.getBounds().top + this.contentOrigin.y);
            box.top = (short)(box.bottom - rowHeight * count - 4);
        }
        final int color = graphics.getColor();
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(box.left, box.top, box.right - box.left, box.bottom - box.top);
        graphics.setColor(color);
        // paintBorder moves box.top and box.bottom 2 pixels inward in place, and rows are
        // positioned from the changed box.top.
        this.paintBorder(graphics, box, false);
        // Window of rows to show. When all rows fit it starts at 0. Otherwise, with no earlier
        // window (firstVisible < 0), it centers on selectedIndex clamped to the list; with one, it
        // is kept unless the selection has left it. Example: count 4, selectedIndex 9,
        // firstVisible 3: 3 <= 9-4, so first becomes 6 and rows 6 to 9 show with the selection at
        // the bottom.
        int first;
        if (count == list.children.size()) {
            first = 0;
        }
        else {
            if (list.firstVisible < 0) {
                if ((first = list.selectedIndex - count / 2) < 0) {
                    first = 0;
                }
                else if (first + count > list.children.size()) {
                    first = list.children.size() - count;
                }
            }
            else if (list.firstVisible > list.selectedIndex) {
                first = list.selectedIndex;
            }
            else if (list.firstVisible <= list.selectedIndex - count) {
                first = list.selectedIndex - count + 1;
            }
            else {
                first = list.firstVisible;
            }
            // Stored so the next paint moves the window only when the selection leaves it.
            list.firstVisible = first;
        }
        // Set once before the loop: paintTextLines restores the color it found, so each
        // selected-row fill still uses selectionBackground.
        graphics.setColor(this.selectionBackground);
        for (int j = first; j < first + count; ++j) {
            if (j > list.children.size() - 1) {
                break;
            }
            String text = "";
            PageElement option;
            // Bare type 218 children are skipped; for other children the label is the text of a
            // first child of type 218, and a row without label text is left empty.
            if ((option = list.getChild(j)).getType() != 218) {
                if (option != null) {
                    if (option.children.size() > 0 && option.getChild(0) != null && option.getChild(0).getType() == 218) {
                        text = ((TextElement)option.getChild(0)).text;
                    }
                }
                if (text != null && text.length() > 0) {
                    final LayoutBox row = new LayoutBox();
                    row.left = box.left;
                    row.right = box.right;
                    row.top = (short)(box.top + rowHeight * (j - first));
                    row.bottom = (short)(row.top + rowHeight);
                    final char[] chars = text.toCharArray();
                    if (list.selectedIndex == j) {
                        int scrollbarSpace = 0;
                        if (count < list.children.size()) {
                            scrollbarSpace = 4;
                        }
                        // The fill stops 4 pixels short of the right edge when the popup shows its
                        // own scrollbar.
                        graphics.fillRect(row.left + 1, row.top + 1, row.right - row.left - 2 - scrollbarSpace, row.bottom - row.top - 2);
                        this.paintTextLines(graphics, row, chars, true);
                    }
                    else {
                        this.paintTextLines(graphics, row, chars, false);
                    }
                }
            }
        }
        if (count < list.children.size()) {
            // Content size is the height of all rows and the offset is the height of the rows
            // hidden above, so the thumb shows the window's place in the whole list.
            this.paintScrollbar(graphics, box.right - 4, box.top + 1, 4, box.bottom - box.top - 1, rowHeight * list.children.size(), rowHeight * first);
        }
        // Puts back the caller's font size; face and style were never changed.
        graphics.setFont(Font.getFont(graphics.getFont().getFace(), graphics.getFont().getStyle(), font.getSize()));
    }

    /**
     * Returns the selectable after the focused one, or null at the end of the list or without a
     * page or focus. If that element lies inside a collapsed fold, it moves past every following
     * element with any fold ancestor and returns the first without one. Example: focusIndex 2,
     * entries 3 and 4 inside a collapsed fold and entry 5 outside any fold return entry 5 with
     * forwardCount 3. findFold checks ancestors only, so a fold header itself stays reachable.
     */
    private PageElement nextSelectable() {
        this.forwardCount = 1;
        if (this.page == null) {
            return null;
        }
        if (this.page.focus == null) {
            return null;
        }
        if (this.page.focusIndex >= this.page.selectables.size() - 1) {
            return null;
        }
        PageElement element = (PageElement)this.page.selectables.elementAt(this.page.focusIndex + 1);
        final MttMoreElement fold = findFold(element);
        if (fold != null && !fold.expanded) {
            ++this.forwardCount;
            while (this.page.focusIndex + this.forwardCount <= this.page.selectables.size() - 1) {
                element = (PageElement)this.page.selectables.elementAt(this.page.focusIndex + this.forwardCount);
                if (findFold(element) == null) {
                    break;
                }
                ++this.forwardCount;
            }
            // The scan leaves focusIndex + forwardCount equal to the list size only when every
            // remaining entry was inside a fold.
            if (this.page.focusIndex + this.forwardCount == this.page.selectables.size()) {
                element = null;
            }
            return element;
        }
        return element;
    }

    /**
     * Same search as nextSelectable but from any index and without needing a focus; the navigation
     * loops call it with focusIndex plus the accumulated offset to keep stepping ahead.
     */
    private PageElement selectableAfter(final int index) {
        this.forwardCount = 1;
        if (this.page == null) {
            return null;
        }
        if (index >= this.page.selectables.size() - 1) {
            return null;
        }
        PageElement element = (PageElement)this.page.selectables.elementAt(index + 1);
        final MttMoreElement fold = findFold(element);
        if (fold != null && !fold.expanded) {
            ++this.forwardCount;
            while (index + this.forwardCount <= this.page.selectables.size() - 1) {
                element = (PageElement)this.page.selectables.elementAt(index + this.forwardCount);
                if (findFold(element) == null) {
                    break;
                }
                ++this.forwardCount;
            }
            if (index + this.forwardCount == this.page.selectables.size()) {
                element = null;
            }
            return element;
        }
        return element;
    }

    /**
     * Backward mirror of nextSelectable: returns the selectable before the focused one, skipping
     * entries inside folds when the first candidate lies in a collapsed one; backwardCount gives
     * the distance, and null comes back at the start of the list.
     */
    private PageElement previousSelectable() {
        this.backwardCount = 1;
        if (this.page == null) {
            return null;
        }
        if (this.page.focus == null) {
            return null;
        }
        if (this.page.focusIndex <= 0) {
            return null;
        }
        PageElement element = (PageElement)this.page.selectables.elementAt(this.page.focusIndex - 1);
        final MttMoreElement fold = findFold(element);
        if (fold != null && !fold.expanded) {
            ++this.backwardCount;
            while (this.page.focusIndex - this.backwardCount >= 0) {
                element = (PageElement)this.page.selectables.elementAt(this.page.focusIndex - this.backwardCount);
                if (findFold(element) == null) {
                    break;
                }
                ++this.backwardCount;
            }
            // Index -1 means the scan ran past the first entry without finding an element outside
            // a fold.
            if (this.page.focusIndex - this.backwardCount == -1) {
                element = null;
            }
            return element;
        }
        return element;
    }

    /**
     * Backward counterpart of selectableAfter, used by focusUp and pageUp to keep stepping from
     * focusIndex minus the accumulated offset.
     */
    private PageElement selectableBefore(final int index) {
        this.backwardCount = 1;
        if (this.page == null) {
            return null;
        }
        if (index <= 0) {
            return null;
        }
        PageElement element = (PageElement)this.page.selectables.elementAt(index - 1);
        final MttMoreElement fold = findFold(element);
        if (fold != null && !fold.expanded) {
            ++this.backwardCount;
            while (index - this.backwardCount >= 0) {
                element = (PageElement)this.page.selectables.elementAt(index - this.backwardCount);
                if (findFold(element) == null) {
                    break;
                }
                ++this.backwardCount;
            }
            if (index - this.backwardCount == -1) {
                element = null;
            }
            return element;
        }
        return element;
    }

    /**
     * Moves focus to the selectable on the next visual row whose horizontal center is closest to
     * the current one, or scrolls one line instead when that row is not yet in view or nothing
     * follows. Returns true when focus or scroll changed. offset holds the distance in
     * page.selectables from focusIndex to the current candidate, built from each call's
     * forwardCount.
     */
    final boolean focusDown() {
        if (this.page == null) {
            return false;
        }
        PageElement candidate = this.nextSelectable();
        int offset = this.forwardCount;
        if (candidate == null) {
            // More content lies below when contentHeight exceeds the content y of the viewport
            // bottom, viewHeight - scrollY. Example: content 500 and viewHeight 48: at scrollY
            // -400 the view still scrolls; at -452 the bottom is reached and false is returned.
            if (this.contentHeight > this.viewHeight - this.scrollY) {
                this.scrollY -= PageView.lineHeight;
                return true;
            }
            return false;
        }
        LayoutBox current = this.page.focus.getBounds();
        // A fold's full bounds include its children, so its header box is used for row
        // comparisons.
        if (this.page.focus.getType() == 301) {
            current = ((MttMoreElement)this.page.focus).headerBounds;
        }
        LayoutBox candidateBounds = candidate.getBounds();
        if (candidate.getType() == 301) {
            candidateBounds = ((MttMoreElement)candidate).headerBounds;
        }
        // skip candidates that still lie on the current row
        while (candidateBounds.top < current.bottom - 1) {
            candidate = this.selectableAfter(this.page.focusIndex + offset);
            offset += this.forwardCount;
            if (candidate == null) {
                if (this.contentHeight > this.viewHeight - this.scrollY) {
                    this.scrollY -= PageView.lineHeight;
                    return true;
                }
                return false;
            }
            candidateBounds = candidate.getBounds();
            if (candidate.getType() == 301) {
                candidateBounds = ((MttMoreElement)candidate).headerBounds;
            }
        }
        // The candidate row is used only if its top is at least one line above the viewport
        // bottom; otherwise focus stays and the view scrolls one line.
        if (candidateBounds.top + this.scrollY <= this.viewHeight - PageView.lineHeight) {
            final short rowBottom = candidateBounds.bottom;
            // Centers are compared by absolute horizontal distance. Example: current center 50 and
            // next-row candidates centered at 10, 45 and 90 give distances 40, 5 and 40; the scan
            // stops at the third, and focus goes to the one centered at 45.
            final int center = (current.right + current.left) / 2;
            int distance;
            if ((distance = (candidateBounds.right + candidateBounds.left) / 2 - center) < 0) {
                distance = -distance;
            }
            PageElement closest;
            int closestOffset;
            LayoutBox nextBounds;
            // on the next row, pick the item horizontally closest to the current one
            do {
                closest = candidate;
                candidate = this.selectableAfter(this.page.focusIndex + offset);
                closestOffset = offset;
                offset += this.forwardCount;
                if (candidate == null) {
                    break;
                }
                nextBounds = candidate.getBounds();
                if (candidate.getType() == 301) {
                    nextBounds = ((MttMoreElement)candidate).headerBounds;
                }
                int nextDistance;
                if ((nextDistance = (nextBounds.right + nextBounds.left) / 2 - center) < 0) {
                    nextDistance = -nextDistance;
                }
                if (distance <= nextDistance) {
                    break;
                }
                distance = nextDistance;
            } while (nextBounds.bottom - rowBottom < PageView.lineHeight);
            this.page.focus.focused = false;
            this.page.focus = closest;
            this.page.focusIndex += closestOffset;
            this.page.focus.focused = true;
            // No scroll is needed while the old focus's bottom was more than a line above the
            // viewport bottom; otherwise the view scrolls a line to follow.
            if (current.bottom + this.scrollY < this.viewHeight - PageView.lineHeight) {
                return true;
            }
        }
        this.scrollY -= PageView.lineHeight;
        return true;
    }

    /**
     * Moves focus to the next selectable in list order, ignoring rows. If it starts within the
     * last line of the viewport or below, only the view scrolls one line and focus stays, so
     * repeated calls scroll until it comes into view. Returns false at the end of the list, even
     * when it still scrolled.
     */
    final boolean focusNext() {
        if (this.page == null) {
            return false;
        }
        final PageElement nextSelectable = this.nextSelectable();
        final int forwardCount = this.forwardCount;
        if (nextSelectable == null) {
            if (this.contentHeight > this.viewHeight - this.scrollY) {
                this.scrollY -= PageView.lineHeight;
            }
            return false;
        }
        if (nextSelectable.getBounds().top + this.scrollY > this.viewHeight - PageView.lineHeight) {
            this.scrollY -= PageView.lineHeight;
            return true;
        }
        this.page.focus.focused = false;
        nextSelectable.focused = true;
        this.page.focus = nextSelectable;
        this.page.focusIndex += forwardCount;
        return true;
    }

    /**
     * Mirror of focusDown: moves to the closest-centered selectable on the row above, or scrolls
     * one line up instead. Returns false only when nothing is above and scrollY is already 0 or
     * more.
     */
    final boolean focusUp() {
        if (this.page == null) {
            return false;
        }
        PageElement candidate = this.previousSelectable();
        int offset = this.backwardCount;
        if (candidate == null) {
            if (this.scrollY < 0) {
                this.scrollY += PageView.lineHeight;
                return true;
            }
            return false;
        }
        LayoutBox current = this.page.focus.getBounds();
        if (this.page.focus.getType() == 301) {
            current = ((MttMoreElement)this.page.focus).headerBounds;
        }
        LayoutBox candidateBounds = candidate.getBounds();
        if (candidate.getType() == 301) {
            candidateBounds = ((MttMoreElement)candidate).headerBounds;
        }
        // skip candidates that still lie on the current row
        while (candidateBounds.bottom > current.top + 1) {
            candidate = this.selectableBefore(this.page.focusIndex - offset);
            offset += this.backwardCount;
            if (candidate == null) {
                if (this.scrollY < 0) {
                    this.scrollY += PageView.lineHeight;
                    return true;
                }
                return false;
            }
            candidateBounds = candidate.getBounds();
            if (candidate.getType() == 301) {
                candidateBounds = ((MttMoreElement)candidate).headerBounds;
            }
        }
        // The row above is used only if its bottom is at least one line below the viewport top;
        // otherwise focus stays and the view scrolls up.
        if (candidateBounds.bottom + this.scrollY >= PageView.lineHeight) {
            final short rowBottom = candidateBounds.bottom;
            final int center = (current.right + current.left) / 2;
            int distance;
            if ((distance = (candidateBounds.right + candidateBounds.left) / 2 - center) < 0) {
                distance = -distance;
            }
            PageElement closest;
            int closestOffset;
            LayoutBox nextBounds;
            // on the previous row, pick the item horizontally closest to the current one
            do {
                closest = candidate;
                candidate = this.selectableBefore(this.page.focusIndex - offset);
                closestOffset = offset;
                offset += this.backwardCount;
                if (candidate == null) {
                    break;
                }
                nextBounds = candidate.getBounds();
                if (candidate.getType() == 301) {
                    nextBounds = ((MttMoreElement)candidate).headerBounds;
                }
                int nextDistance;
                if ((nextDistance = (nextBounds.right + nextBounds.left) / 2 - center) < 0) {
                    nextDistance = -nextDistance;
                }
                if (distance <= nextDistance) {
                    break;
                }
                distance = nextDistance;
            } while (rowBottom - nextBounds.bottom < PageView.lineHeight);
            this.page.focus.focused = false;
            this.page.focus = closest;
            this.page.focusIndex -= closestOffset;
            this.page.focus.focused = true;
            // No scroll is needed while the old focus's top was at least a line below the viewport
            // top.
            if (current.top + this.scrollY >= PageView.lineHeight) {
                return true;
            }
        }
        this.scrollY += PageView.lineHeight;
        return true;
    }

    /**
     * Moves focus to the previous selectable in list order. If it ends within the top line of the
     * viewport or above, only the view scrolls; after a move, the view also scrolls a line up when
     * the old focus's top lay inside the top line.
     */
    final boolean focusPrevious() {
        if (this.page == null) {
            return false;
        }
        final PageElement previousSelectable = this.previousSelectable();
        final int backwardCount = this.backwardCount;
        if (previousSelectable == null) {
            if (this.scrollY < 0) {
                this.scrollY += PageView.lineHeight;
            }
            return false;
        }
        final LayoutBox bounds = this.page.focus.getBounds();
        if (previousSelectable.getBounds().bottom + this.scrollY < PageView.lineHeight) {
            this.scrollY += PageView.lineHeight;
            return true;
        }
        this.page.focus.focused = false;
        previousSelectable.focused = true;
        this.page.focus = previousSelectable;
        this.page.focusIndex -= backwardCount;
        if (bounds.top + this.scrollY < PageView.lineHeight) {
            this.scrollY += PageView.lineHeight;
            return true;
        }
        return true;
    }

    /**
     * Scrolls down by a viewport height less one line of overlap and focuses the first later
     * selectable that starts below the new top edge. Already at the bottom it falls back to two
     * focusDown steps, returning false if the first changes nothing.
     */
    final boolean pageDown() {
        if (this.page == null) {
            return false;
        }
        if (this.scrollY == this.viewHeight - this.contentHeight) {
            if (!this.focusDown()) {
                return false;
            }
            this.focusDown();
            return true;
        }
        int target;
        // Example: scrollY 0, viewHeight 48, lineHeight 20, contentHeight 500: target -28, above
        // the limit 48-500 = -452, so the new top edge is content y 28 and focus goes to the first
        // later selectable with top greater than 28. Without one, focus stays but the view still
        // scrolls.
        if ((target = this.scrollY - this.viewHeight + PageView.lineHeight) < this.viewHeight - this.contentHeight) {
            target = this.viewHeight - this.contentHeight;
        }
        PageElement element = this.nextSelectable();
        int offset = this.forwardCount;
        while (element != null && element.getBounds().top <= -target) {
            element = this.selectableAfter(this.page.focusIndex + offset);
            offset += this.forwardCount;
        }
        if (element != null) {
            this.page.focus.focused = false;
            element.focused = true;
            this.page.focus = element;
            this.page.focusIndex += offset;
        }
        this.scrollY = (short)target;
        // The final clamp keeps the view from scrolling past the last content line.
        if (this.scrollY < this.viewHeight - this.contentHeight) {
            this.scrollY = (short)(this.viewHeight - this.contentHeight);
        }
        return true;
    }

    /**
     * Scrolls up by a viewport height less one line and focuses the nearest earlier selectable
     * whose top is at or above the new top edge, clamping at scrollY 0. Already at the top it
     * falls back to two focusUp steps.
     */
    final boolean pageUp() {
        if (this.page == null) {
            return false;
        }
        if (this.scrollY == 0) {
            if (!this.focusUp()) {
                return false;
            }
            this.focusUp();
            return true;
        }
        int target;
        // Example: scrollY -100, viewHeight 48, lineHeight 20: target -72, so focus goes to the
        // nearest earlier selectable with top at most 72.
        if ((target = this.scrollY + this.viewHeight - PageView.lineHeight) > 0) {
            target = 0;
        }
        PageElement element = this.previousSelectable();
        int offset = this.backwardCount;
        while (element != null && element.getBounds().top > -target) {
            element = this.selectableBefore(this.page.focusIndex - offset);
            offset += this.backwardCount;
        }
        if (element != null) {
            this.page.focus.focused = false;
            element.focused = true;
            this.page.focus = element;
            this.page.focusIndex -= offset;
        }
        this.scrollY = (short)target;
        if (this.scrollY > 0) {
            this.scrollY = 0;
        }
        return true;
    }

    /**
     * Focuses the first selectable, if any, and scrolls to the top. Returns true only when the
     * scroll position changed, even if focus moved.
     */
    final boolean scrollToTop() {
        if (this.page == null) {
            return false;
        }
        if (this.page.focus != null) {
            this.page.focus.focused = false;
        }
        if (this.page.selectables.size() > 0) {
            this.page.focus = (PageElement)this.page.selectables.elementAt(0);
            this.page.focusIndex = 0;
            this.page.focus.focused = true;
        }
        if (this.scrollY != 0) {
            this.scrollY = 0;
            return true;
        }
        return false;
    }

    /**
     * Focuses the last selectable, if any, and scrolls to the limit viewHeight - contentHeight;
     * returns true only when the scroll position changed.
     */
    final boolean scrollToBottom() {
        if (this.page == null) {
            return false;
        }
        if (this.page.focus != null) {
            this.page.focus.focused = false;
        }
        if (this.page.selectables.size() > 0) {
            this.page.focus = (PageElement)this.page.selectables.elementAt(this.page.selectables.size() - 1);
            this.page.focusIndex = this.page.selectables.size() - 1;
            this.page.focus.focused = true;
        }
        if (this.scrollY != this.viewHeight - this.contentHeight) {
            this.scrollY = (short)(this.viewHeight - this.contentHeight);
            return true;
        }
        return false;
    }

    /**
     * page.focus must be a SelectElement, or the cast throws. A valid index below the last is
     * advanced; any other value, -1 included, becomes the last index, so -1 with 3 options gives
     * 2. With no options it becomes -1.
     */
    final boolean selectNextOption() {
        if (this.page != null) {
            final SelectElement select = (SelectElement)this.page.focus;
            if (select.selectedIndex < select.children.size() - 1 && select.selectedIndex >= 0) {
                ++select.selectedIndex;
            }
            else {
                select.selectedIndex = select.children.size() - 1;
            }
            return true;
        }
        return false;
    }

    /**
     * A valid index above 0 is decreased; any other value becomes 0, so 5 with 3 options gives 0.
     */
    final boolean selectPreviousOption() {
        if (this.page != null) {
            final SelectElement select = (SelectElement)this.page.focus;
            if (select.selectedIndex <= select.children.size() - 1 && select.selectedIndex > 0) {
                --select.selectedIndex;
            }
            else {
                select.selectedIndex = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * Lays out element and its subtree from the pen in box and returns the pen for what follows,
     * or null if an exception is thrown. It records selectables and folds in page in document
     * order. Leaves go to layoutLeaf; containers lay out children one after another, each starting
     * at the previous child's returned pen, with the line bottom taken from that child's bottom.
     * Selects and folds have their own cases.
     */
    private Point layoutElement(final Font font, final LayoutBox box, final PageElement element) {
        try {
            int type;
            // Selectable types. Type 206 counts only when it has a loaded or scaled bitmap and its
            // parent is not type 202, which is itself in the selectable list.
            if ((type = element.getType()) == 202 || type == 203 || type == 207 || type == 216 || type == 303 || type == 301 || type == 304 || type == 306 || type == 309 || type == 307 || type == 308 || type == 305 || (type == 206 && (((ImageElement)element).scaledImage != null || ((ImageElement)element).image != null) && element.getParent().getType() != 202)) {
                this.page.selectables.addElement(element);
            }
            if (element.getType() == 301) {
                this.page.folds.addElement(element);
            }
            // A copy, so moving the pen through the children does not change the caller's box.
            final LayoutBox area = new LayoutBox(box.left, box.top, box.right, box.bottom);
            Point pen = new Point();
            if (element.getType() == 304) {
                // Putting the pen at the right edge makes a text first child find no room and
                // start a new line.
                area.right = this.viewWidth;
            }
            final int size;
            // Leaves are placed by layoutLeaf, which also sets their bounds.
            if ((size = element.children.size()) <= 0) {
                if (this.autoLoad) {
                    --this.nestingDepth;
                    return this.layoutLeaf(font, box, element);
                }
                --this.nestingDepth;
                return this.layoutLeaf(font, box, element);
            }
            Font childFont;
            // Children of type 221 get a bold font and children of type 222 a small one;
            // paintElement applies the same styles to text under these parents, so measured and
            // drawn widths agree.
            switch (element.getType()) {
                case 221: {
                    childFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
                    break;
                }
                case 222: {
                    childFont = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
                    break;
                }
                default: {
                    childFont = font;
                    break;
                }
            }
            switch (element.getType()) {
                // Removes children that are not type 211 and gives label-less options a
                // single-space label, so each remaining option has a text child. The widest label
                // then sets the list's width; if an option does not fit after the pen, the list
                // moves to the start of the next line.
                case 216: {
                    final SelectElement list = (SelectElement)element;
                    int childCount = list.children.size();
                    final Point listPen = new Point((short)0, (short)0);
                    final LayoutBox listBounds = new LayoutBox();
                    listBounds.right = area.right;
                    listBounds.bottom = area.bottom;
                    listBounds.left = area.left;
                    listBounds.top = area.top;
                    int wrapped = 0;
                    for (int i = 0; i < childCount; ++i) {
                        final PageElement child;
                        if ((child = list.getChild(i)).getType() != 211) {
                            if (child == null) {
                                throw new NullPointerException();
                            }
                            // Decrementing i and childCount after a removal keeps the loop on the
                            // element that slid into this slot.
                            if (list.children.removeElement(child)) {
                                --childCount;
                                --i;
                            }
                        }
                        else if (child.children.size() < 1) {
                            final TextElement textElement = new TextElement();
                            textElement.setType(218);
                            textElement.text = " ";
                            child.addChild(textElement);
                        }
                        else {
                            final PageElement label;
                            if ((label = child.getChild(0)).getType() == 218) {
                                listBounds.right = (short)(area.right + 2);
                                final char[] chars = ((TextElement)label).text.toCharArray();
                                final short optionWidth;
                                // Option width is label width plus a fixed reference character's
                                // width plus two 4-pixel gaps. Example: viewWidth 200, pen x 50,
                                // labels 40 and 60 wide, reference character 12: widths 60 and 80
                                // both fit in 200-52, listPen.x goes to 112 then 132, and the
                                // final box spans 52 to 148.
                                if ((optionWidth = (short)(childFont.charsWidth(chars, 0, chars.length) + 4 + childFont.charWidth('\u56fd') + 4)) > this.viewWidth - listBounds.right) {
                                    // Too wide for the rest of the line: listPen.y moves to the
                                    // line bottom and listPen.x tracks the widest option measured
                                    // from x 0; an option at least as wide as the viewport fills
                                    // the line and ends the scan.
                                    listPen.y = listBounds.bottom;
                                    if (optionWidth >= this.viewWidth) {
                                        listPen.x = this.viewWidth;
                                        wrapped = 1;
                                        break;
                                    }
                                    if (wrapped == 0 || (wrapped != 0 && optionWidth > listPen.x)) {
                                        listPen.x = optionWidth;
                                    }
                                    wrapped = 1;
                                }
                                else if (wrapped == 0 && optionWidth > listPen.x - listBounds.right) {
                                    listPen.x = (short)(listBounds.right + optionWidth);
                                    listPen.y = listBounds.top;
                                }
                            }
                        }
                    }
                    if (wrapped != 0) {
                        listBounds.left = 0;
                    }
                    else {
                        listBounds.left = (short)(area.right + 2);
                    }
                    listBounds.top = listPen.y;
                    // The right edge gets another reference-character width plus 4; the box is at
                    // least one text line plus 8 pixels tall and never shorter than the current
                    // line.
                    listBounds.right = (listPen.x += (short)(childFont.charWidth('\u56fd') + 4));
                    listBounds.bottom = (short)(listBounds.top + childFont.getHeight() + 4 + 4);
                    if (listBounds.bottom < area.bottom) {
                        listBounds.bottom = area.bottom;
                    }
                    list.setBounds(listBounds);
                    final int optionCount = list.children.size();
                    // preselect the option whose value matches the list's value
                    if (list.selectedIndex < 0 && list.value != null && list.value.length() > 0) {
                        for (int k = 0; k < optionCount; ++k) {
                            final PageElement option;
                            if ((option = list.getChild(k)).getType() == 211) {
                                if (option.children.size() < 1) {
                                    option.addChild(new TextElement());
                                }
                                else if (option.getChild(0).getType() == 218 && list.value.equals(((OptionElement)option).value)) {
                                    list.selectedIndex = k;
                                }
                            }
                        }
                    }
                    // The next item continues after the list's right edge on the line where the
                    // list was placed.
                    pen = listPen;
                    break;
                }
                // A fold starts on a fresh line unless the pen is already at the left edge. Its
                // header holds the plus or minus icon and is at least one line high; children are
                // laid out below the header from x 0, and their union with the header, widened by
                // 4, is the expanded box. foldedHeight is how far later content moves when the
                // fold is toggled.
                case 301: {
                    final MttMoreElement fold = (MttMoreElement)element;
                    final LayoutBox childArea = new LayoutBox(area.left, area.top, area.right, area.bottom);
                    Point childPen = new Point();
                    if (childArea.right != 0) {
                        childArea.right = 0;
                        childArea.top = childArea.bottom;
                        childArea.bottom += PageView.defaultFont.getHeight();
                    }
                    LayoutBox expandedBounds = new LayoutBox();
                    expandedBounds.left = 0;
                    expandedBounds.right = (short)(expandedBounds.left + MttMoreElement.plusIcon.getWidth() + 2);
                    expandedBounds.top = childArea.top;
                    expandedBounds.bottom = (short)(childArea.top + MttMoreElement.plusIcon.getHeight() + 4);
                    if (expandedBounds.bottom < expandedBounds.top + PageView.lineHeight) {
                        expandedBounds.bottom = (short)(expandedBounds.top + PageView.lineHeight);
                    }
                    final LayoutBox header = new LayoutBox(expandedBounds.left, expandedBounds.top, expandedBounds.right, expandedBounds.bottom);
                    fold.headerBounds = header;
                    fold.headerBounds.left = header.left;
                    fold.headerBounds.right = header.right;
                    childArea.left = 0;
                    childArea.right = 0;
                    childArea.top = expandedBounds.bottom;
                    childArea.bottom = (short)(expandedBounds.bottom + PageView.defaultFont.getHeight());
                    for (int i = 0; i < fold.children.size(); ++i) {
                        final PageElement child = fold.getChild(i);
                        childPen = this.layoutElement(font, childArea, child);
                        // union grows expandedBounds in place and returns it.
                        expandedBounds = union(expandedBounds, child.getBounds());
                        childArea.right = childPen.x;
                        childArea.top = childPen.y;
                        childArea.bottom = child.getBounds().bottom;
                    }
                    expandedBounds.right += 4;
                    fold.expandedBounds = expandedBounds;
                    // Example: header bottom 40 and expanded bottom 120 give a foldedHeight of 80.
                    fold.foldedHeight = fold.expandedBounds.bottom - fold.headerBounds.bottom;
                    // Current bounds follow the expanded flag, so a collapsed fold takes only its
                    // header's height and the content after it is laid out directly below the
                    // header.
                    if (fold.expanded) {
                        fold.setBounds(fold.expandedBounds);
                    }
                    else {
                        fold.setBounds(fold.headerBounds);
                    }
                    childPen.x = 0;
                    // Whatever follows starts at x 0, 4 pixels below the fold's current bounds.
                    childPen.y = (short)(fold.getBounds().bottom + 4);
                    --this.nestingDepth;
                    return childPen;
                }
                default: {
                    // The box starts inverted, left and top at 30000 and right and bottom at 0, so
                    // the first union takes the first child's edges exactly.
                    final LayoutBox bounds = new LayoutBox((short)30000, (short)30000, (short)0, (short)0);
                    // Type 212 starts on a new line: the pen moves to x 0 at the current line's
                    // bottom.
                    if (element.getType() == 212) {
                        area.right = 0;
                        area.top = area.bottom;
                    }
                    for (int i = 0; i < size; ++i) {
                        final PageElement child = element.getChild(i);
                        pen = this.layoutElement(childFont, area, child);
                        union(bounds, child.getBounds());
                        area.right = pen.x;
                        area.top = pen.y;
                        area.bottom = child.getBounds().bottom;
                    }
                    // After type 212 the pen returns to x 0 below the children, and the box
                    // reaches the right edge and grows by one text line plus 4.
                    if (element.getType() == 212) {
                        pen.x = 0;
                        pen.y = bounds.bottom;
                        bounds.right = this.viewWidth;
                        bounds.bottom = (short)(bounds.bottom + font.getHeight() + 4);
                    }
                    // Type 304 also lays out its own text on a fresh line below its children and
                    // is widened to the full width.
                    if (element.getType() == 304) {
                        pen = this.layoutLeaf(font, new LayoutBox((short)0, bounds.bottom, (short)0, bounds.bottom), element);
                        bounds.right = this.viewWidth;
                        bounds.bottom = (short)(bounds.bottom + font.getHeight() + 4);
                    }
                    element.setBounds(bounds);
                    break;
                }
            }
            --this.nestingDepth;
            return pen;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Places a leaf at the pen in box and returns the pen for the next item. Text types, images,
     * input fields and line breaks have their own cases; any other leaf gets a zero-width box at
     * the pen. box itself is modified in place by the 2-pixel gaps.
     */
    private Point layoutLeaf(final Font font, final LayoutBox box, final PageElement element) {
        final LayoutBox bounds = new LayoutBox();
        Point pen = new Point();
        final short fontHeight = (short)font.getHeight();
        switch (element.getType()) {
            default: {
                final short right = box.right;
                bounds.right = right;
                bounds.left = right;
                pen.x = right;
                pen.y = bounds.top = box.top;
                bounds.bottom = box.bottom;
                element.setBounds(bounds);
                break;
            }
            case 218:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309: {
                // A 2-pixel gap before and after the text.
                box.right += 2;
                pen = this.layoutText((TextElement)element, font, box);
                pen.x += 2;
                break;
            }
            case 206: {
                box.right += 2;
                final ImageElement img = (ImageElement)element;
                // With images enabled, a loaded image is placed scaled to fit the viewport, a
                // failed one gets an 18 by 22 placeholder box, and one still loading reserves room
                // for a fixed text. With images disabled, the alt text's width is reserved, or
                // nothing when there is none.
                if (this.imagesEnabled) {
                    if (img.image != null) {
                        final int width = img.image.getWidth();
                        final int height = img.image.getHeight();
                        // scale factors in 1/256 units
                        final int heightScale = height > this.viewHeight ? (this.viewHeight << 8) / height : 256;
                        final int widthScale = width > this.viewWidth ? (this.viewWidth << 8) / width : 256;
                        final int scale = heightScale > widthScale ? widthScale : heightScale;
                        if (scale < 256) {
                            final short scaledHeight = (short)(height * scale >> 8);
                            final short scaledWidth = (short)(width * scale >> 8);
                            // The scaled copy is kept in scaledImage; paintElement prefers it over
                            // image.
                            img.scaledImage = HttpRequest.scaleImage(img.image, scaledWidth, scaledHeight);
                            img.imageHeight = scaledHeight;
                            img.imageWidth = scaledWidth;
                        }
                        else {
                            img.imageHeight = height;
                            img.imageWidth = width;
                        }
                        // An image that would cross the right edge moves to x 0 at the bottom of
                        // the current line.
                        if (box.right + img.imageWidth > this.viewWidth) {
                            bounds.left = 0;
                            bounds.top = box.bottom;
                        }
                        else {
                            bounds.left = box.right;
                            bounds.top = box.top;
                        }
                        // Bounds are 4 pixels taller than the image, matching the 2-pixel offset
                        // used when painting; pen.y stays at the image's top, so following items
                        // continue on its line.
                        pen.x = (bounds.right = (short)(bounds.left + img.imageWidth));
                        bounds.bottom = (short)(bounds.top + img.imageHeight + 4);
                        pen.y = bounds.top;
                    }
                    else if (img.failed) {
                        // A placeholder that does not fit on the line takes the whole next line
                        // and the pen goes below it; otherwise it sits inline.
                        if (box.right + 18 >= this.viewWidth) {
                            bounds.left = 0;
                            bounds.top = box.bottom;
                            bounds.right = this.viewWidth;
                            bounds.bottom = (short)(bounds.top + 22);
                            pen.x = 0;
                            pen.y = bounds.bottom;
                        }
                        else {
                            bounds.left = box.right;
                            pen.y = (bounds.top = box.top);
                            pen.x = (bounds.right = (short)(bounds.left + 18));
                            bounds.bottom = (short)(bounds.top + 22 + 4);
                        }
                    }
                    else {
                        // Width of the fixed text painted while the image loads.
                        final short textWidth = (short)font.stringWidth("\u56fe\u7247\u52a0\u8f7d\u4e2d\u2026");
                        if (box.right + textWidth >= this.viewWidth) {
                            bounds.left = 0;
                            bounds.top = box.bottom;
                            bounds.right = (short)(textWidth + 4);
                            bounds.bottom = (short)(bounds.top + fontHeight + 4 + 4);
                            pen.x = 0;
                            pen.y = bounds.bottom;
                        }
                        else {
                            bounds.left = box.right;
                            pen.y = (bounds.top = box.top);
                            pen.x = (bounds.right = (short)(bounds.left + textWidth + 4));
                            bounds.bottom = (short)(bounds.top + fontHeight + 4 + 4);
                        }
                    }
                }
                else if (img.altText != null && img.altText.length() != 0) {
                    final short textWidth = (short)font.stringWidth(img.altText);
                    if (box.right + textWidth >= this.viewWidth) {
                        bounds.left = 0;
                        bounds.top = box.bottom;
                        bounds.right = (short)(textWidth + 4);
                        bounds.bottom = (short)(bounds.top + fontHeight + 4 + 4);
                        pen.x = 0;
                        pen.y = bounds.bottom;
                    }
                    else {
                        bounds.left = box.right;
                        pen.y = (bounds.top = box.top);
                        pen.x = (bounds.right = (short)(bounds.left + textWidth + 4));
                        bounds.bottom = (short)(bounds.top + fontHeight + 4 + 4);
                    }
                }
                else {
                    final short right = box.right;
                    bounds.right = right;
                    bounds.left = right;
                    pen.x = right;
                    pen.y = bounds.top = box.top;
                    bounds.bottom = box.bottom;
                }
                // The box is never shorter than the current line.
                if (bounds.bottom < box.bottom) {
                    bounds.bottom = box.bottom;
                }
                element.setBounds(bounds);
                pen.x += 2;
                break;
            }
            case 207: {
                box.right += 2;
                final InputElement inputElement = (InputElement)element;
                // Field width is size (8 when not positive) times the reference character's width
                // plus 4, widened to fit the default value and capped at viewWidth; size 5 with a
                // 12-pixel character gives 64 pixels.
                final long size = (inputElement.size > 0L) ? inputElement.size : 8L;
                short textWidth = 0;
                if (inputElement.defaultValue != null && inputElement.defaultValue.length() > 0) {
                    textWidth = (short)font.charsWidth(inputElement.defaultValue.toCharArray(), 0, inputElement.defaultValue.length());
                }
                short fieldWidth = (short)(size * font.charWidth('\u56fd') + 4L);
                if (textWidth > fieldWidth) {
                    fieldWidth = textWidth;
                }
                if (fieldWidth > this.viewWidth) {
                    fieldWidth = this.viewWidth;
                }
                // A field that would cross the right edge moves to the start of the next line.
                if (box.right + fieldWidth > this.viewWidth) {
                    bounds.left = 0;
                    bounds.top = box.bottom;
                }
                else {
                    bounds.left = box.right;
                    bounds.top = box.top;
                }
                pen.x = (bounds.right = (short)(bounds.left + fieldWidth));
                bounds.bottom = (short)(bounds.top + fontHeight + 4 + 4);
                pen.y = bounds.top;
                if (bounds.bottom < box.bottom) {
                    bounds.bottom = box.bottom;
                }
                element.setBounds(bounds);
                pen.x += 2;
                break;
            }
            // Line break: the pen moves to x 0 at the current line's bottom; the box spans from
            // the old pen to the right edge and is one text line plus 4 taller than the line.
            case 212:
            case 220: {
                pen.x = 0;
                pen.y = box.bottom;
                bounds.left = box.right;
                bounds.right = this.viewWidth;
                bounds.top = box.top;
                bounds.bottom = (short)(box.bottom + fontHeight + 4);
                element.setBounds(bounds);
                break;
            }
        }
        return pen;
    }

    /**
     * Grows box in place to also cover other and returns the same box.
     */
    private static LayoutBox union(final LayoutBox box, final LayoutBox other) {
        box.left = ((box.left > other.left) ? other.left : box.left);
        box.top = ((box.top > other.top) ? other.top : box.top);
        box.right = ((box.right < other.right) ? other.right : box.right);
        box.bottom = ((box.bottom < other.bottom) ? other.bottom : box.bottom);
        return box;
    }

    /**
     * Cuts the next line from array starting at charOffset, appends it to vector, advances
     * charOffset and remainingChars, and returns the line's pixel width, or 0 when nothing was
     * taken. maxChars is only an estimate: it drops one at a time until that many characters fit
     * maxWidth, then the line is extended while further characters still fit, and a break inside a
     * run of printable ASCII is moved back to just after the last space or non-ASCII character.
     */
    private short wrapText(final char[] array, final Font font, int maxChars, final int maxWidth, final Vector vector) {
        while (true) {
            final int length = array.length;
            // A count of 0 means nothing fits; layoutText then treats the current line as full.
            if (maxChars == 0) {
                return 0;
            }
            if (this.charOffset >= array.length) {
                return 0;
            }
            // Never takes more characters than are left.
            if (maxChars > this.remainingChars) {
                maxChars = this.remainingChars;
            }
            int lineWidth;
            if ((lineWidth = (short)font.charsWidth(array, this.charOffset, maxChars)) <= maxWidth) {
                int count;
                int end;
                // When every remaining character fits, the line takes them all without extending
                // or word breaking.
                if (maxChars != this.remainingChars) {
                    int next;
                    // extend the line while further characters still fit
                    for (next = maxChars + this.charOffset; next < length && (lineWidth += font.charWidth(array[next])) <= maxWidth; ++next) {}
                    end = next;
                    char c;
                    // do not break inside a word of printable ASCII characters
                    if (next < length && (c = array[end]) > ' ' && c < '\u007f') {
                        for (int k = end - 1; k > this.charOffset; --k) {
                            if (array[k] <= ' ' || array[k] >= '\u007f' || k < this.charOffset) {
                                end = k + 1;
                                break;
                            }
                        }
                    }
                    count = end - this.charOffset;
                }
                else {
                    count = maxChars;
                    end = length;
                }
                short width;
                // A zero count leaves the cursor unchanged.
                if (count > 0) {
                    final char[] line = new char[count];
                    System.arraycopy(array, this.charOffset, line, 0, count);
                    width = (short)font.charsWidth(array, this.charOffset, count);
                    this.charOffset = end;
                    vector.addElement(line);
                    this.remainingChars -= count;
                }
                else {
                    width = 0;
                }
                return width;
            }
            --maxChars;
        }
    }

    /**
     * Lays out a text element from the pen in box: the first line uses the room left on the
     * current line, and further lines start at x 0 with the full width. The lines go into
     * textElement.lines and the first line's start into textOrigin; the returned pen sits after
     * the last line's end, on that line's top. Returns null if an exception is thrown.
     */
    private Point layoutText(final TextElement textElement, final Font font, final LayoutBox box) {
        int available = this.viewWidth - box.right;
        final int height = font.getHeight();
        // No room left: box is moved to the next line in place, which also changes the caller's
        // box.
        if (available <= 0) {
            box.left = 0;
            box.right = 0;
            box.top = box.bottom;
            box.bottom = (short)(box.bottom + height + 4);
            available = this.viewWidth - box.right;
        }
        final Point pen = new Point();
        final LayoutBox bounds = new LayoutBox();
        final LayoutBox area = new LayoutBox(box.left, box.top, box.right, box.bottom);
        try {
            final char[] chars = textElement.text.toCharArray();
            final Vector lines = new Vector(20);
            final int length = chars.length;
            this.charOffset = 0;
            this.remainingChars = length;
            // A line taller than one text line, for instance after an image, gets the text aligned
            // to its bottom: a line from 0 to 60 with a 16-pixel font puts the text top at 40.
            if (area.bottom > area.top + height + 4) {
                area.top = (short)(area.bottom - (height + 4));
            }
            // Empty text gets a zero-width box at the pen.
            if (length == 0) {
                final short left;
                pen.x = (left = area.right);
                bounds.right = left;
                bounds.left = left;
                bounds.top = (pen.y = area.top);
                bounds.bottom = area.bottom;
                textElement.setBounds(bounds);
                return pen;
            }
            final int charWidth = font.charWidth('\u56fd');
            // Estimated count of the widest characters that fit; wrapText grows it when narrower
            // characters allow.
            final int maxChars = available / charWidth;
            if (area.bottom > area.top + height + 4) {
                area.top = (short)(area.bottom - (height + 4));
            }
            final short firstWidth;
            // Nothing fit on the rest of the current line: the text starts at x 0 at area.bottom,
            // the next line's top, or one text line down when that is 0.
            if ((firstWidth = this.wrapText(chars, font, maxChars, available, lines)) == 0) {
                pen.x = (bounds.left = (bounds.right = (textElement.textOrigin.x = 0)));
                pen.y = (bounds.top = (bounds.bottom = (textElement.textOrigin.y = area.bottom)));
                if (pen.y == 0) {
                    pen.y = (short)(height + 4);
                }
            }
            else {
                if (firstWidth <= 0) {
                    throw new Exception("the lineWidth invalide!");
                }
                // When the text continues on later lines, its box starts at x 0 because those
                // lines begin at the left margin; otherwise the pen follows the end of the first
                // line.
                if (this.charOffset < length) {
                    bounds.left = 0;
                    pen.x = 0;
                }
                else {
                    bounds.left = area.right;
                    pen.x = (short)(bounds.left + firstWidth);
                }
                if (area.bottom == 0) {
                    pen.y = (short)(height + 4);
                }
                else {
                    pen.y = (short)(area.top + height + 4);
                }
                bounds.top = area.top;
                bounds.right = (short)(area.right + firstWidth);
                textElement.textOrigin.x = area.right;
                textElement.textOrigin.y = area.top;
            }
            // Each further line uses the full width, and pen.x ends as the last line's width.
            // pen.y advances once per line and then steps back once, leaving it at the last line's
            // top. Example: three lines, first line top 40, 20-pixel rows: pen.y goes 60, 80, 100,
            // back to 80, and the box bottom is 100.
            while (this.charOffset < length) {
                pen.x = this.wrapText(chars, font, this.viewWidth / charWidth, this.viewWidth, lines);
                pen.y += height + 4;
            }
            pen.y -= height + 4;
            bounds.bottom = (short)(pen.y + height + 4);
            if (bounds.bottom < area.bottom) {
                bounds.bottom = area.bottom;
            }
            textElement.lines = lines;
            textElement.setBounds(bounds);
            // If the text ended on the line it started on, the pen returns to that line's top so
            // following items align with it.
            if (pen.y < box.bottom) {
                pen.y = box.top;
            }
            return pen;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Paints element and, unless it paints them itself, its children, skipping the whole subtree
     * when its bounds miss visibleRect; container bounds cover their children, so culling a parent
     * culls them too. Drawn positions are content coordinates plus contentOrigin.
     */
    private void paintElement(final Graphics graphics, final PageElement element) {
        final LayoutBox bounds = element.getBounds();
        boolean paintChildren = true;
        if (bounds.left <= this.visibleRect.right && bounds.right >= this.visibleRect.left && bounds.top <= this.visibleRect.bottom && bounds.bottom >= this.visibleRect.top) {
            switch (element.getType()) {
                default: {
                    break;
                }
                case 301: {
                    this.paintFold(graphics, (MttMoreElement)element);
                    paintChildren = false;
                    break;
                }
                case 207: {
                    this.paintTextField(graphics, (InputElement)element);
                    break;
                }
                case 218:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309: {
                    final TextElement textElement = (TextElement)element;
                    if (graphics == null || textElement == null) {
                        throw new NullPointerException();
                    }
                    if (textElement.lines == null || textElement.lines.size() == 0) {
                        break;
                    }
                    final int color = graphics.getColor();
                    final Font font = graphics.getFont();
                    boolean isLink = false;
                    // Text under type 202 or 203 is drawn in linkColor and underlined; under 221
                    // it is bold and under 222 small, matching the fonts used in layout.
                    switch (textElement.getParent().getType()) {
                        case 202:
                        case 203: {
                            graphics.setColor(this.linkColor);
                            isLink = true;
                            break;
                        }
                        case 221: {
                            graphics.setFont(Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize()));
                            break;
                        }
                        case 222: {
                            graphics.setFont(Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    boolean ownFocus = false;
                    // These text types are links themselves and use their own focused flag; other
                    // text uses its parent's.
                    if (textElement.getType() == 303 || textElement.getType() == 304 || textElement.getType() == 306 || textElement.getType() == 309 || textElement.getType() == 307 || textElement.getType() == 308 || textElement.getType() == 305) {
                        ownFocus = true;
                        graphics.setColor(this.linkColor);
                        isLink = true;
                    }
                    // Rows are the font height plus 4, the step layoutText used; y starts 2 pixels
                    // into the row. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    final int rowHeight = graphics.getFont().getHeight() + 4;
                    int y = textElement.textOrigin.y + this.contentOrigin.y + 2;
                    final char[] firstLine = (char[])textElement.lines.elementAt(0);
                    final int x = textElement.textOrigin.x + this.contentOrigin.x;
                    final int underlineOffset = rowHeight - 4;
                    // Highlighted only while the view itself is focused: each line is drawn in
                    // selectionForeground over a selectionBackground box as wide as the line.
                    if (isLink && (ownFocus ? textElement.focused : textElement.getParent().focused) && this.focused) {
                        graphics.setColor(this.selectionBackground);
                        graphics.fillRect(x - 1, y - 2, graphics.getFont().charsWidth(firstLine, 0, firstLine.length) + 1, rowHeight);
                        graphics.setColor(this.selectionForeground);
                        graphics.drawChars(firstLine, 0, firstLine.length, x, y, 20);
                        if (isLink) {
                            graphics.drawLine(x, underlineOffset + y, x + graphics.getFont().charsWidth(firstLine, 0, firstLine.length), underlineOffset + y);
                        }
                        // Lines after the first start at the viewport's left edge, where
                        // layoutText put them at x 0.
                        for (int j = 1; j < textElement.lines.size(); ++j) {
                            final char[] line = (char[])textElement.lines.elementAt(j);
                            y += rowHeight;
                            graphics.setColor(this.selectionBackground);
                            graphics.fillRect(this.viewport.left + 1, y - 2, graphics.getFont().charsWidth(line, 0, line.length) + 1, rowHeight);
                            graphics.setColor(this.selectionForeground);
                            graphics.drawChars(line, 0, line.length, this.viewport.left + 2, y, 20);
                        }
                    }
                    else {
                        graphics.drawChars(firstLine, 0, firstLine.length, x, y, 20);
                        if (isLink) {
                            graphics.drawLine(x, underlineOffset + y, x + graphics.getFont().charsWidth(firstLine, 0, firstLine.length), underlineOffset + y);
                        }
                        for (int k = 1; k < textElement.lines.size(); ++k) {
                            final char[] line = (char[])textElement.lines.elementAt(k);
                            y += rowHeight;
                            graphics.drawChars(line, 0, line.length, this.viewport.left, y, 20);
                            if (isLink) {
                                graphics.drawLine(this.viewport.left, underlineOffset + y, this.viewport.left + graphics.getFont().charsWidth(line, 0, line.length), underlineOffset + y);
                            }
                        }
                    }
                    // Restores the caller's color and font for the next element.
                    graphics.setColor(color);
                    graphics.setFont(font);
                    break;
                }
                // Draws a closed list: a border, the selected option's label and an 8-pixel arrow
                // button at the right edge; option children are not painted. A selectedIndex of -1
                // is changed to 0 here.
                case 216: {
                    final SelectElement list = (SelectElement)element;
                    if (graphics == null || list == null) {
                        throw new NullPointerException();
                    }
                    final LayoutBox box = new LayoutBox();
                    box.left = (short)(list.getBounds().left + this.contentOrigin.x);
                    box.right = (short)(list.getBounds().right + this.contentOrigin.x);
                    box.top = (short)(list.getBounds().top + this.contentOrigin.y);
                    box.bottom = (short)(list.getBounds().bottom + this.contentOrigin.y);
                    // Keeps the box clear of the scrollbar strip.
                    if (box.right >= this.viewport.right) {
                        box.right = (short)(this.viewport.right - 4 - 1);
                    }
                    if (list.selectedIndex == -1) {
                        list.selectedIndex = 0;
                    }
                    this.paintBorder(graphics, box, list.focused);
                    if (list.selectedIndex >= 0 && list.children.size() > list.selectedIndex) {
                        final PageElement child;
                        String text;
                        if ((child = list.getChild(list.selectedIndex)) != null && child.children.size() > 0) {
                            text = ((TextElement)child.getChild(0)).text;
                        }
                        else {
                            text = "";
                        }
                        if (text != null && text.length() > 0) {
                            this.paintTextLines(graphics, box, text.toCharArray(), list.focused);
                        }
                    }
                    final int color2 = graphics.getColor();
                    // drop-down arrow button
                    final LayoutBox button = new LayoutBox((short)(box.right - 8), box.top, box.right, box.bottom);
                    final int buttonHeight = button.bottom - button.top;
                    final int buttonWidth = button.right - button.left;
                    graphics.setColor(12632256);
                    graphics.fillRect(button.left, button.top, buttonWidth, buttonHeight);
                    graphics.setColor(4210752);
                    graphics.drawLine(button.left, button.top, button.left, button.bottom);
                    graphics.drawLine(button.left, button.top, button.right, button.top);
                    graphics.drawLine(button.right, button.top, button.right, button.bottom);
                    graphics.drawLine(button.left, button.bottom, button.right, button.bottom);
                    graphics.setColor(0);
                    // The triangle points down: its base lies 10/23 of the height below the top
                    // and its tip 10/23 above the bottom.
                    graphics.fillTriangle(button.left + buttonWidth / 4, button.top + buttonHeight * 10 / 23, button.right - buttonWidth / 4, button.top + buttonHeight * 10 / 23, button.left + buttonWidth / 2, button.bottom - buttonHeight * 10 / 23);
                    graphics.setColor(color2);
                    paintChildren = false;
                    break;
                }
                case 206: {
                    final ImageElement img = (ImageElement)element;
                    if (img == null) {
                        break;
                    }
                    final LayoutBox bounds2 = img.getBounds();
                    if (bounds2 == null) {
                        break;
                    }
                    Image image;
                    if (img.scaledImage != null) {
                        image = img.scaledImage;
                    }
                    else {
                        image = img.image;
                    }
                    // Loaded image of nonzero size: drawn 2 pixels below its box top, with a
                    // two-rectangle frame when it, or its type 202 or 203 parent, is focused while
                    // the view is focused.
                    if (image != null && this.imagesEnabled && img.imageHeight != 0 && img.imageWidth != 0) {
                        final PageElement parent = img.getParent();
                        if ((img.focused && this.focused) || (parent != null && (parent.getType() == 202 || parent.getType() == 203) && parent.focused && this.focused)) {
                            final int color3 = graphics.getColor();
                            graphics.setColor(this.selectionBackground);
                            graphics.drawRect(bounds2.left + this.contentOrigin.x - 2, bounds2.top + 2 + this.contentOrigin.y - 2, bounds2.right - bounds2.left + 3, bounds2.bottom - bounds2.top - 4 + 3);
                            graphics.setColor(this.selectionForeground);
                            graphics.drawRect(bounds2.left + this.contentOrigin.x - 1, bounds2.top + 2 + this.contentOrigin.y - 1, bounds2.right - bounds2.left + 1, bounds2.bottom - bounds2.top - 4 + 1);
                            graphics.setColor(color3);
                        }
                        graphics.drawImage(image, bounds2.left + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y, 20);
                        break;
                    }
                    // Images disabled: the alt text with lines along the top and left edges, or
                    // nothing when there is no alt text.
                    if (!this.imagesEnabled) {
                        if (img.altText != null && img.altText.length() > 0) {
                            graphics.drawLine(bounds2.left + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y, bounds2.right + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y);
                            graphics.drawLine(bounds2.left + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y, bounds2.left + this.contentOrigin.x, bounds2.bottom - 2 + this.contentOrigin.y);
                            if (img.altText == null) {
                                img.altText = "";
                            }
                            graphics.drawString(img.altText, bounds2.left + 1 + this.contentOrigin.x, bounds2.top + 1 + 2 + this.contentOrigin.y, 20);
                        }
                        break;
                    }
                    // Failed load shows the placeholder image; otherwise the fixed loading text is
                    // drawn with top and left lines.
                    if (img.failed) {
                        graphics.drawImage(this.getPlaceholderImage(), bounds2.left + this.contentOrigin.x + 1, bounds2.top + 2 + this.contentOrigin.y + 1, 20);
                        break;
                    }
                    graphics.drawLine(bounds2.left + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y, bounds2.right + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y);
                    graphics.drawLine(bounds2.left + this.contentOrigin.x, bounds2.top + 2 + this.contentOrigin.y, bounds2.left + this.contentOrigin.x, bounds2.bottom - 2 + this.contentOrigin.y);
                    graphics.drawString("\u56fe\u7247\u52a0\u8f7d\u4e2d\u2026", bounds2.left + 1 + this.contentOrigin.x, bounds2.top + 1 + 2 + this.contentOrigin.y, 20);
                    break;
                }
            }
            if (paintChildren) {
                for (int childCount = element.children.size(), i = 0; i < childCount; ++i) {
                    this.paintElement(graphics, element.getChild(i));
                }
            }
        }
    }

    /**
     * Draws an input field: a border, highlighted when focused and not editing, then the value, or
     * the default value when the value is empty and the field is not being edited. Password fields
     * show one '*' per character. Editing uses the single-line painter with caret; otherwise the
     * text is cut to the field width.
     */
    private void paintTextField(final Graphics graphics, final InputElement inputElement) {
        if (graphics == null || inputElement == null) {
            throw new NullPointerException();
        }
        final LayoutBox box = new LayoutBox();
        box.left = (short)(inputElement.getBounds().left + this.contentOrigin.x);
        box.right = (short)(inputElement.getBounds().right + this.contentOrigin.x);
        box.top = (short)(inputElement.getBounds().top + this.contentOrigin.y);
        box.bottom = (short)(inputElement.getBounds().bottom + this.contentOrigin.y);
        if (box.right >= this.viewport.right) {
            box.right = (short)(this.viewport.right - 4 - 1);
        }
        if (!inputElement.editing) {
            this.paintBorder(graphics, box, inputElement.focused);
        }
        else {
            this.paintBorder(graphics, box, false);
        }
        final char[] array;
        if (inputElement.value == null || inputElement.value.length() == 0) {
            if (inputElement.defaultValue != null && inputElement.defaultValue.length() > 0 && !inputElement.editing) {
                array = inputElement.defaultValue.toCharArray();
            }
            else {
                array = new char[0];
            }
        }
        else {
            array = inputElement.value.toCharArray();
        }
        // toCharArray returns a fresh array, so masking leaves the stored strings unchanged.
        if (inputElement.type != null && inputElement.type.equals("password") && array != null && array.length > 0) {
            for (int i = 0; i < array.length; ++i) {
                array[i] = '*';
            }
        }
        if (inputElement.editing) {
            this.paintTextLine(graphics, box, array);
        }
        else {
            this.paintTextLines(graphics, box, array, inputElement.focused);
        }
    }

    /**
     * Draws a rectangle outline, over a selectionBackground fill when highlighted and the view is
     * focused. box.top and box.bottom move 2 pixels inward in place; callers pass the same box on
     * to paintTextLines, which insets it again.
     */
    private void paintBorder(final Graphics graphics, final LayoutBox box, final boolean highlighted) {
        box.top += 2;
        box.bottom -= 2;
        final int color = graphics.getColor();
        if (highlighted && this.focused) {
            graphics.setColor(this.selectionBackground);
            graphics.fillRect(box.left - 1, box.top - 1, box.right - box.left + 3, box.bottom - box.top + 3);
            graphics.setColor(this.selectionForeground);
        }
        else {
            graphics.setColor(this.textColor);
        }
        graphics.drawLine(box.left, box.top, box.left, box.bottom);
        graphics.drawLine(box.left, box.top, box.right, box.top);
        graphics.drawLine(box.right, box.top, box.right, box.bottom);
        graphics.drawLine(box.left, box.bottom, box.right, box.bottom);
        graphics.setColor(color);
    }

    /**
     * Draws as many leading characters of array as fit the width of box, inset by 2 on each side,
     * on one line. The count starts at twice the width over the reference character's width, e.g.
     * 10 for a 60-pixel box and a 12-pixel character, is capped at the array length and then drops
     * one at a time until the text fits. Color and font are restored.
     */
    private void paintTextLines(final Graphics graphics, final LayoutBox box, final char[] array, final boolean highlighted) {
        box.left += 2;
        box.right -= 2;
        box.top += 2;
        box.bottom -= 2;
        try {
            if (array != null && array.length > 0) {
                final int color = graphics.getColor();
                if (highlighted && this.focused) {
                    graphics.setColor(this.selectionForeground);
                }
                else {
                    graphics.setColor(this.textColor);
                }
                final Font font = graphics.getFont();
                final Font font2 = graphics.getFont();
                final int width = box.right - box.left;
                int count = (width << 1) / font.charWidth('\u56fd');
                if (array.length < count) {
                    count = array.length;
                }
                while (font2.charsWidth(array, 0, count) > width) {
                    --count;
                }
                if (count > 0 && width > 0) {
                    graphics.setFont(font2);
                    graphics.drawChars(array, 0, count, box.left, box.top + 2, 20);
                    graphics.setFont(font);
                    graphics.setColor(color);
                    return;
                }
                graphics.setFont(font);
                graphics.setColor(color);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the text of a field being edited. When the text is wider than the field, leading
     * characters are dropped until the rest plus a 1-pixel caret gap fits, so the end of the text
     * stays visible; the caret sits after the text, at least 3 pixels in.
     */
    private void paintTextLine(final Graphics graphics, final LayoutBox box, char[] array) {
        box.left += 2;
        box.right -= 2;
        box.top += 2;
        box.bottom -= 2;
        try {
            if (array == null) {
                array = new char[0];
            }
            final int color = graphics.getColor();
            graphics.setColor(this.textColor);
            final Font font = graphics.getFont();
            final int width = box.right - box.left;
            int start = 0;
            int caretX;
            if ((caretX = font.charsWidth(array, 0, array.length) + 1) < 3) {
                caretX = 3;
            }
            // drop leading characters until the rest fits into the field
            if (font.charsWidth(array, 0, array.length) > width) {
                for (caretX = font.charsWidth(array, 0, array.length) + 1; caretX > width; caretX = font.charsWidth(array, start, array.length - start) + 1) {
                    ++start;
                }
            }
            if (width <= 0) {
                return;
            }
            graphics.drawChars(array, start, array.length - start, box.left, box.top + 2, 20);
            if (this.caretVisible) {
                graphics.drawLine(box.left + caretX, box.top + 1, box.left + caretX, box.top + font.getHeight() - 2);
            }
            graphics.setColor(color);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws a track of two vertical lines at x and x+4 with a 3-pixel thumb between them. Thumb
     * length is height squared over contentSize in 1/256 fixed point, at least 8; its position is
     * offset scaled by height over contentSize. Example: height 100, content 400, offset 150: a
     * 25-pixel thumb starting 37 pixels below y. When the content fits, the thumb fills the track.
     */
    private void paintScrollbar(final Graphics graphics, final int x, final int y, final int width, final int height, final int contentSize, final int offset) {
        int thumbHeight = contentSize > height ? (height << 8) / contentSize * height >> 8 : height;
        final int thumbY = contentSize > height ? ((offset * height << 8) / contentSize >> 8) + y : y;
        if (thumbHeight < 8) {
            thumbHeight = 8;
        }
        final int color = graphics.getColor();
        graphics.setColor(this.scrollTrackColor);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(x + 4, y, x + 4, y + height);
        graphics.setColor(this.scrollThumbColor);
        graphics.fillRect(x + 1, thumbY, 3, thumbHeight);
        graphics.setColor(color);
    }

    /**
     * Loads the resource once; if loading throws, null is returned and the next call tries again.
     */
    private Image getPlaceholderImage() {
        if (this.placeholderImage == null) {
            try {
                return this.placeholderImage = Image.createImage("/nofile.png");
            }
            catch (Exception ex) {}
        }
        return this.placeholderImage;
    }

    public final void setCaretVisible(final boolean caretVisible) {
        this.caretVisible = caretVisible;
    }

    public final boolean getCaretVisible() {
        return this.caretVisible;
    }

    /**
     * Returns the nearest ancestor of type 301, never the element itself, or null; the selectable
     * lookups use it to tell whether an element sits inside a fold.
     */
    private static MttMoreElement findFold(final PageElement element) {
        if (element == null) {
            return null;
        }
        PageElement ancestor = element.getParent();
        while (ancestor != null && ancestor.getType() != 301) {
            ancestor = ancestor.getParent();
        }
        if (ancestor != null) {
            return (MttMoreElement)ancestor;
        }
        return null;
    }

    /**
     * Draws a fold's header icon (plusIcon when collapsed, minusIcon when expanded), a focus frame
     * when the fold and the view are focused, and a fixed label to the right, then paints the
     * children only when expanded. When expanded differs from layoutExpanded, the geometry is
     * switched to the new state here, during painting.
     */
    private void paintFold(final Graphics graphics, final MttMoreElement fold) {
        graphics.setColor(this.textColor);
        final LayoutBox header = fold.headerBounds;
        Image image;
        if (!fold.expanded) {
            image = MttMoreElement.plusIcon;
        }
        else {
            image = MttMoreElement.minusIcon;
        }
        if (image != null) {
            if (fold.focused && this.focused) {
                final int color = graphics.getColor();
                graphics.setColor(this.linkColor);
                graphics.drawRect(header.left + this.contentOrigin.x - 2, header.top + 2 + this.contentOrigin.y - 2, header.right - header.left + 3, header.bottom - header.top - 4 + 3);
                graphics.setColor(this.selectionForeground);
                graphics.drawRect(header.left + this.contentOrigin.x - 1, header.top + 2 + this.contentOrigin.y - 1, header.right - header.left + 1, header.bottom - header.top - 4 + 1);
                graphics.setColor(color);
            }
            graphics.drawImage(image, header.left + this.contentOrigin.x, header.top + 2 + this.contentOrigin.y, 20);
        }
        String s;
        if (fold.expanded) {
            s = "\u9690\u85cf\u4fe1\u606f...";
        }
        else {
            s = "\u67e5\u770b\u66f4\u591a...";
        }
        final char[] chars = s.toCharArray();
        final LayoutBox box = new LayoutBox();
        box.left = (short)(header.right + 2);
        box.right = (short)(box.left + PageView.defaultFont.charsWidth(chars, 0, chars.length));
        box.top = header.top;
        box.bottom = (short)(box.top + PageView.defaultFont.getHeight());
        graphics.drawChars(chars, 0, chars.length, box.left, box.top + this.contentOrigin.y, 20);
        if (fold.expanded) {
            for (int size = fold.children.size(), i = 0; i < size; ++i) {
                this.paintElement(graphics, fold.getChild(i));
            }
        }
        // the state changed since the last paint: move everything below by the folded height
        if (fold.layoutExpanded != fold.expanded) {
            int shift;
            LayoutBox newBounds;
            if (fold.expanded) {
                shift = fold.foldedHeight;
                newBounds = fold.expandedBounds;
            }
            else {
                shift = -fold.foldedHeight;
                newBounds = fold.headerBounds;
            }
            fold.setBounds(newBounds);
            PageElement previous = fold;
            PageElement parent = fold.getParent();
            while (parent != null) {
                parent.getBounds().bottom += shift;
                boolean after = false;
                // Only siblings after the child that leads to the fold are shifted; earlier ones
                // lie above it.
                for (int n = 0; n < parent.children.size(); ++n) {
                    final PageElement child;
                    if ((child = parent.getChild(n)) == previous) {
                        after = true;
                    }
                    else if (after) {
                        this.shiftElement(child, shift);
                    }
                }
                previous = parent;
                parent = parent.getParent();
            }
            this.contentHeight += shift;
            fold.layoutExpanded = fold.expanded;
        }
    }

    /**
     * Moves element and its subtree vertically by offset. A fold's header and expanded boxes both
     * move, so whichever one later becomes its bounds is already in place; type 218 text also
     * moves its textOrigin, which painting uses for its first line.
     */
    private void shiftElement(final PageElement element, final int offset) {
        if (element.getType() == 301) {
            final MttMoreElement fold = (MttMoreElement)element;
            fold.headerBounds.top += (short)offset;
            fold.headerBounds.bottom += (short)offset;
            fold.expandedBounds.top += (short)offset;
            fold.expandedBounds.bottom += (short)offset;
        }
        else {
            final LayoutBox bounds;
            if ((bounds = element.getBounds()) != null) {
                bounds.top += (short)offset;
                bounds.bottom += (short)offset;
            }
        }
        if (element.getType() == 218) {
            ((TextElement)element).textOrigin.y += (short)offset;
        }
        int j = 0;
        while (j < element.children.size()) {
            this.shiftElement(element.getChild(j), offset);
            ++j;
        }
    }
}
