/*
 * Shows one tab of a list laid out as a tree: a vector of root nodes, each followed on screen by
 * its children when it is expanded. The `mode` field picks which tree is built: contacts under
 * buddy groups, category lists under a rotating banner, or a flat list of groups. `invalidate`
 * rebuilds `nodes` from `QqSession` for that mode and reselects. `paint` then walks roots and
 * expanded children as consecutive rows, drawing only those between `firstRow` and `firstRow +
 * visibleRows`. Keys go to whichever of four menus is visible; otherwise they move `selectedRow`
 * (-1 being the banner), open chats, or build menus whose entries call back into `handleCommand`
 * with a command number. Dialogs raised by those commands come back through `onConfirm`, which
 * reads the dialog id from `host.dialogs` to choose what to delete, block, clear or close.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu entries built here pass `this` as their target, with command numbers that match the cases
 * of `handleCommand`. Confirmation dialogs created with `this` as listener report back through
 * `onConfirm` and `onDismiss`.
 */
public final class ContactListScreen extends TreeTab implements DialogListener, MenuListener {

    /**
     * Static, so it is taken once from `DialogPanel.nextId` and shared by every instance. It marks
     * the dialog asking to end a chat that still has a chat state, so `onConfirm` can tell it
     * apart from the dialog ids kept in `TabScreen`.
     */
    private static int confirmDialogId = DialogPanel.nextId();
    private int topMargin = 6;
    /**
     * Width of two digits in the list font. On the service root, the x position steps past the
     * unread number by this width plus 8 pixels before the update icon is drawn, giving the number
     * a fixed slot.
     */
    private static final int countWidth = TextRenderer.font.stringWidth("99");
    /**
     * Reserved at the right of every entry row. `drawEntry` clips names to `width - 13 -` this
     * width, so a right-aligned bracketed count, such as a group's member count, is not overdrawn
     * by a long name.
     */
    private static final int bracketCountWidth = TextRenderer.font.stringWidth("(99)");
    private final String expandLabel = Strings.getString(150);
    private final String collapseLabel = Strings.getString(149);
    private final String newsLabel = Strings.getString(399);
    private final String mainMenuLabel = Strings.getString(263);
    private final String openLabel = Strings.getString(232);
    private final String serviceOpenLabel = Strings.getString(384);
    private final String menuLabel = Strings.getString(30);
    private final String detailsLabel = Strings.getString(46);
    private final String actionsLabel = Strings.getString(590);
    // 0 the friends, 1 the other lists (recent, strangers, blacklist, followed) under the banner, 2 the QQ groups
    private final int mode;
    /**
     * Screen size, refreshed in `refresh` (and the height again in `onShow`). Row layout and
     * separators are computed from these, while banner and menu positions query the screen
     * directly.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Whole rows that fit below `topMargin`, and also below the banner when one is shown in mode
     * 1. Page keys move the selection by this many rows.
     */
    private int visibleRows = 0;
    /**
     * Flattened index of the row drawn in the first slot. The flattened order is each root
     * followed by its children, the children counting only while that root is expanded.
     */
    private int firstRow = 0;
    /**
     * Flattened index of the highlighted row, or -1 when the banner above the list is highlighted.
     * -1 is reached by moving up from row 0 while `bannerCount > 0`, or by `select` when the list
     * has no rows.
     */
    private int selectedRow = 0;
    private Menu mainMenu;
    private Menu subMenu;
    private Menu contextMenu;
    private Menu quickMenu;
    private int fontHeight = TextRenderer.font.getHeight();
    private int rowHeight = fontHeight + 4;
    /**
     * One `"(online/total)"` string per root, index-aligned with `nodes`. Only `buildContactList`
     * and `updateChattingGroup` write it, so in modes 1 and 2 it stays null and roots show their
     * child count instead.
     */
    private String[] groupCounts;
    private MainScreen host;
    /**
     * When true, rebuilt lists leave out contacts whose status is 20, and the recent list also
     * drops those with status 40. It is toggled by the star key and by commands 1028 and 1029.
     */
    private boolean hideOffline = false;
    /**
     * Signature scrolling state for the selected contact. `scrollOffset` is how many characters of
     * the signature are skipped. `scrollDelay` counts even frames before scrolling starts and is
     * -1 once a pass has finished. `scrollText` is the signature these belong to.
     */
    private int scrollOffset = 0;
    private int scrollDelay = 0;
    private String scrollText = "";
    /**
     * 72 when mode 1 has a banner image to show, otherwise 0. It pushes entry rows, the focus
     * rectangle and the quick menu down below the banner.
     */
    private int bannerHeight = 0;
    private Image[] bannerImages = null;
    private String[] bannerTitles = null;
    /**
     * Banner rotation state. `frameCounter` counts paint calls while rotating; `bannerIndex` is
     * the banner shown. `bannerRotating` pauses rotation while the banner row itself is selected.
     * `bannerCount` is set only by `onShow` in mode 1, so in other modes there is no banner row to
     * move onto.
     */
    private int frameCounter = 0;
    private int bannerIndex = 0;
    private boolean bannerRotating = true;
    private int bannerCount = 0;

    /**
     * All four menus are created once on the host's canvas. They are cleared and refilled every
     * time they open, so only their visibility carries over between key presses.
     */
    public ContactListScreen(int id, String title, MainScreen main, int mode) {
        super(id, title);
        host = main;
        mainMenu = new Menu(main.canvas);
        subMenu = new Menu(main.canvas, 1);
        contextMenu = new Menu(main.canvas);
        quickMenu = new Menu(main.canvas);
        this.mode = mode;
    }

    /**
     * Draws one frame and then chooses the soft key labels. The list body is repainted only while
     * neither the main nor the context menu is open, or when `Menu` reports it dirty. Menu
     * placement and labels are set on every call.
     */
    public final synchronized void paint(Graphics g) {
        // rotate the banner every 50 frames
        if (bannerRotating && bannerCount > 1) {
            // `frameCounter` counts paints. With 3 banners, paints 50, 100 and 150 switch to
            // banners 1, 2 and 0. Each switch records a show under that banner's key in `Config`
            // slot 8 and commits the stats.
            frameCounter++;
            if (frameCounter > Integer.MAX_VALUE) {
                frameCounter = 0;
            }
            if (frameCounter % 50 == 0) {
                bannerIndex++;
                if (bannerIndex >= bannerCount) {
                    bannerIndex = 0;
                }
                // Only an index still inside the count of `Config` slot 8 is recorded, because
                // `bannerCount` was read in `onShow` and may differ from the current count.
                if (bannerIndex >= 0 && bannerIndex < Config.count(8)) {
                    host.stats.recordShow(Config.getKey(8, bannerIndex));
                    host.stats.commit();
                }
            }
        }
        // A set `Menu` dirty flag forces the full redraw even under an open main or context menu.
        // `Menu.clearDirty` below resets it once the list has been drawn.
        if (!mainMenu.isVisible() && !contextMenu.isVisible() || Menu.isDirty()) {
            g.setFont(TextRenderer.font);
            g.setColor(MainScreen.theme.background);
            g.fillRect(0, 0, width, height);
            MainScreen.drawTopBarFrame(0, 0, width, g);
            // `row` counts flattened rows: one per root, followed by that root's children only
            // when it is an expanded type 0 root. Rows outside the window are skipped but still
            // counted, so `row - firstRow` is the on-screen slot passed to `drawNode`.
            int row = 0;
            int count = nodes.size();
            // `blink` is 0 for five frames and 1 for the next five (frame 7 gives 7 % 10 / 5 = 1).
            // The node drawers use it as a one-pixel shake, or a hidden label, for entries with
            // new messages.
            int blink = host.canvas.getFrameCount() % 10 / 5;
            for (int i = 0; i < count; i++) {
                TreeNode item = (TreeNode) nodes.elementAt(i);
                if (row >= firstRow && row - firstRow < visibleRows) {
                    drawNode(item, row == selectedRow, row - firstRow, blink, g);
                }
                row++;
                if (item.type == 0 && item.expanded) {
                    int size = item.children.size();
                    for (int j = 0; j < size; j++) {
                        TreeNode child = (TreeNode) item.children.elementAt(j);
                        if (row >= firstRow && row - firstRow < visibleRows) {
                            drawNode(child, row == selectedRow, row - firstRow, blink, g);
                        }
                        row++;
                    }
                }
            }
            // The banner draws only when the current index has both an image and a title. It is
            // centred horizontally, and vertically inside a 64-pixel band starting 10 pixels down:
            // a 48-pixel-high image sits at y = 10 + 8 = 18. It is drawn highlighted when
            // `selectedRow` is -1.
            if (bannerImages != null && bannerImages.length > 0 && bannerImages[bannerIndex] != null && bannerTitles != null
                    && bannerTitles.length > 0 && bannerTitles[bannerIndex] != null) {
                int bannerX = (screen.getWidth() - bannerImages[bannerIndex].getWidth()) / 2;
                int bannerY = 10 + (64 - bannerImages[bannerIndex].getHeight()) / 2;
                // The font is saved before `drawImageBox` and restored after it, so whatever font
                // that call leaves set does not carry into later drawing.
                Font font = g.getFont();
                host.drawImageBox(bannerX, bannerY, selectedRow == -1, bannerTitles[bannerIndex], TextRenderer.font, 1,
                        bannerImages[bannerIndex], g);
                g.setFont(font);
            }
            // The scroll bar is drawn at x `width - 5` over the full height, from the selected row
            // and the total row count. That is why rows and counts stop short of the right edge.
            MainScreen.paintScrollBar(selectedRow, rowCount(), visibleRows, width - 5, 0, height, g);
            Menu.clearDirty();
            // With only the quick menu open, the selected row is outlined as the focus rectangle
            // and the overlay flag is raised. With no menu open the flag is cleared, and with a
            // main or context menu open it is raised.
            if (!mainMenu.isVisible() && !contextMenu.isVisible()) {
                if (quickMenu.isVisible()) {
                    setFocusRect(new Rect(4, topMargin + (selectedRow - firstRow) * rowHeight - 1 + bannerHeight, width - 5 - 8, rowHeight));
                    setOverlay(true);
                } else if (!contextMenu.isVisible() && !mainMenu.isVisible() && !quickMenu.isVisible()) {
                    setOverlay(false);
                }
            } else {
                setOverlay(true);
            }
        }
        // A non-empty host message is drawn as a title strip 24 pixels above the bottom, over the
        // list.
        if (host.getMessage() != null && host.getMessage().length() > 0) {
            host.paintTitle(height - 24, g);
        }
        // The left label defaults to the menu label. Any open menu replaces both labels with
        // strings 218 and 238, and is positioned and handed to the tab screen as its overlay.
        leftLabel = menuLabel;
        if (mainMenu.isVisible()) {
            mainMenu.setPosition(0, screen.getHeight() - mainMenu.getHeight());
            host.tabScreen.setOverlay(mainMenu);
            leftLabel = Strings.getString(218);
            rightLabel = Strings.getString(238);
        } else if (contextMenu.isVisible()) {
            // The context menu is anchored to the bottom-right corner of the screen, and the main
            // menu above to the bottom-left.
            contextMenu.setPosition(screen.getWidth() - contextMenu.getWidth(), screen.getHeight() - contextMenu.getHeight());
            host.tabScreen.setOverlay(contextMenu);
            leftLabel = Strings.getString(218);
            rightLabel = Strings.getString(238);
        } else if (quickMenu.isVisible()) {
            // The quick menu is centred horizontally at the selected row's top. If it would reach
            // the list bottom, it is moved to end at the row's bottom when there is room above,
            // otherwise centred in the list. Example: topMargin 6, 10 rows of 20 pixels, a
            // 60-pixel menu on slot 8. It starts at 166; 226 >= 206 and 106 > 6, so it moves to
            // 166 + 20 - 60 = 126.
            int menuX = (screen.getWidth() - quickMenu.getWidth()) / 2;
            int menuY = topMargin + (selectedRow - firstRow) * rowHeight + bannerHeight;
            int listBottom = topMargin + visibleRows * rowHeight;
            int listTop = topMargin;
            // keep the popup inside the list area
            if (menuY + quickMenu.getHeight() >= listBottom) {
                if (menuY - quickMenu.getHeight() > listTop) {
                    menuY = menuY + rowHeight - quickMenu.getHeight();
                } else {
                    menuY = listTop + (listBottom - listTop - quickMenu.getHeight()) / 2;
                }
            }
            quickMenu.setPosition(menuX, menuY);
            host.tabScreen.setOverlay(quickMenu);
            leftLabel = Strings.getString(218);
            rightLabel = Strings.getString(238);
        } else {
            // With no menu open, the right label follows the selected node. Children of the
            // chatting root (-1) end the session, recent-list children (-4) and contacts get the
            // actions label (blank for contact type 9), groups get details, service entries get
            // the service label, and roots show collapse or expand. Any exception while reading
            // the parent id leaves it 0.
            TreeNode selected = nodeAtRow(selectedRow);
            int parentId = 0;
            try {
                if (selected.type == 1) {
                    parentId = ((Integer) selected.parent.data).intValue();
                }
            } catch (Exception e) {
            }
            if (selected == null) {
                rightLabel = "";
            } else if (parentId == -1) {
                rightLabel = "结束会话";
            } else if (parentId == -4) {
                rightLabel = actionsLabel;
            } else if (selected.data instanceof Contact) {
                if (((Contact) selected.data).getType() == 9) {
                    rightLabel = "";
                } else {
                    rightLabel = actionsLabel;
                }
            } else if (selected.data instanceof Group) {
                rightLabel = detailsLabel;
            } else if (selected.data instanceof ServiceEntry) {
                rightLabel = serviceOpenLabel;
            } else if (selected.type == 0) {
                if (selected.expanded) {
                    rightLabel = collapseLabel;
                } else {
                    rightLabel = expandLabel;
                }
            }
        }
        // While the session is relinking, only the right label (string 2) is offered. Each paint
        // hides at most one of the sub or main menu and returns; the context menu is hidden once
        // neither of those is visible.
        if (QqSession.isRelinking()) {
            leftLabel = "";
            rightLabel = Strings.getString(2);
            if (subMenu.isVisible()) {
                subMenu.setVisible(false);
                return;
            }
            if (mainMenu.isVisible()) {
                mainMenu.setVisible(false);
                return;
            }
            if (contextMenu.isVisible()) {
                contextMenu.setVisible(false);
            }
        }
    }

    /**
     * Draws one row. Type 1 children go to `drawEntry` with a 16-pixel indent and type 2 nodes
     * with none. The rest draws a root: separator when collapsed, highlight box, label with its
     * count, and the expand arrow.
     */
    private void drawNode(TreeNode item, boolean selected, int row, int blink, Graphics g) {
        if (item.type == 1) {
            drawEntry(item, selected, 16, row, blink, g);
            return;
        }
        if (item.type == 2) {
            drawEntry(item, selected, 0, row, blink, g);
            return;
        }
        int offset = blink;
        int itemDrawY = topMargin + row * rowHeight;
        // Only mode 1 sets a banner above the list, so only there are rows pushed down by
        // `bannerHeight`. `drawEntry` does the same.
        if (mode == 1) {
            itemDrawY += bannerHeight;
        }
        // A collapsed root gets a two-tone separator, dark then light one pixel lower, across the
        // row's bottom. It stops 13 pixels from the right to clear the scroll bar.
        if (item.type == 0 && !item.expanded) {
            g.setColor(MainScreen.theme.separatorDark);
            g.drawLine(4, itemDrawY + rowHeight - 1, width - 5 - 8, itemDrawY + rowHeight - 1);
            g.setColor(MainScreen.theme.separatorLight);
            g.drawLine(4, itemDrawY + rowHeight, width - 5 - 8, itemDrawY + rowHeight);
        }
        if (selected) {
            MainScreen.drawBox(4, itemDrawY, width - 5 - 8, rowHeight, g);
        }
        if (selected) {
            g.setColor(MainScreen.theme.selectedText);
        } else {
            g.setColor(MainScreen.theme.text);
        }
        // Finds the first child whose entry has a new message. Only whether one exists matters, so
        // the loop stops at the first hit.
        ListEntry entry = null;
        int i = 0;
        int size = item.children.size();
        while (true) {
            if (i >= size) {
                break;
            }
            ListEntry child = (ListEntry) ((TreeNode) item.children.elementAt(i)).data;
            if (child.hasNewMessage()) {
                entry = child;
                break;
            }
            i++;
        }
        // `rootId` keeps -1 if reading the root's data as an `Integer` throws. The chatting root
        // also has id -1, and neither one blinks below.
        int rootId = -1;
        try {
            rootId = ((Integer) item.data).intValue();
        } catch (Exception e) {
        }
        // a collapsed group holding an entry with new messages blinks its label
        if (entry == null) {
            offset = 0;
        } else if (item.expanded) {
            offset = 0;
        } else if (rootId == -1) {
            offset = 0;
        }
        // Text is drawn only when `offset` is 0. So a collapsed root, other than -1, that holds an
        // entry with a new message shows just its arrow for every other five frames, making label
        // and count blink.
        if (offset == 0) {
            // Anchor 20 is LEFT|TOP in `Graphics`. The label starts at x 26, after the arrow, and
            // is centred vertically in the row by `(rowHeight - fontHeight) / 2`.
            TextRenderer.drawText(item.label, 26, itemDrawY + (rowHeight - fontHeight) / 2, 20, g);
            // The service root (-2) also shows up to two icon-and-number pairs from `QqSession`
            // after its label. The icons are the 0 and 14 pixel offsets of the same 14x14 strip in
            // `/update.png`, and x steps 22 pixels past each icon.
            if (rootId == -2) {
                int x = 26 + (TextRenderer.font.stringWidth(item.label) + 8);
                if (QqSession.getUnreadCount() > 0L) {
                    GeneralUtils.drawAligned(ImageCache.loadImage("/update.png"), x, itemDrawY + (rowHeight - 14) / 2, 0, 0, 14, 14, 20, g);
                    x += 22;
                    TextRenderer.drawText(new StringBuffer().append(QqSession.getUnreadCount()).toString(), x,
                            itemDrawY + (rowHeight - fontHeight) / 2, 20, g);
                    x += countWidth + 8;
                }
                if (QqSession.getUpdateCount() > 0L) {
                    GeneralUtils.drawAligned(ImageCache.loadImage("/update.png"), x, itemDrawY + (rowHeight - 14) / 2, 14, 0, 14, 14, 20, g);
                    x += 22;
                    TextRenderer.drawText(new StringBuffer().append(QqSession.getUpdateCount()).toString(), x,
                            itemDrawY + (rowHeight - fontHeight) / 2, 20, g);
                }
                // Counts are right-aligned (anchor 24 is RIGHT|TOP) 13 pixels from the right edge.
                // `groupCounts` is indexed by the root's position in `nodes`, so it holds the
                // right string only while it was built together with the current `nodes`.
                if (groupCounts != null) {
                    TextRenderer.drawText(groupCounts[nodes.indexOf(item)], width - 5 - 4 - 4 + offset,
                            itemDrawY + (rowHeight - fontHeight) / 2, 24, g);
                } else {
                    TextRenderer.drawText(new StringBuffer("(").append(String.valueOf(item.children.size())).append(")").toString(),
                            width - 5 - 4 - 4 + offset, itemDrawY + (rowHeight - fontHeight) / 2, 24, g);
                }
            } else if (groupCounts != null) {
                TextRenderer.drawText(groupCounts[nodes.indexOf(item)], width - 5 - 4 - 4 + offset,
                        itemDrawY + (rowHeight - fontHeight) / 2, 24, g);
            } else {
                TextRenderer.drawText(new StringBuffer("(").append(String.valueOf(item.children.size())).append(")").toString(),
                        width - 5 - 4 - 4 + offset, itemDrawY + (rowHeight - fontHeight) / 2, 24, g);
            }
        }
        // A collapsed root gets a right-pointing triangle tipped at x 16. An expanded root gets a
        // downward triangle tipped at x 14, two pixels lower. Each gets one dark and one light
        // edge for a bevelled look; the collapsed case returns early.
        if (item.type == 0) {
            int arrowY = itemDrawY + (rowHeight - 16) / 2;
            if (!item.expanded) {
                int tipY = arrowY + 8;
                g.setColor(MainScreen.theme.arrowFill);
                g.fillTriangle(16, tipY, 11, tipY - 5, 11, tipY + 5);
                g.setColor(MainScreen.theme.arrowDark);
                g.drawLine(16, tipY, 11, tipY + 5);
                g.setColor(MainScreen.theme.arrowLight);
                g.drawLine(16, tipY, 11, tipY - 5);
                return;
            }
            int tipY = arrowY + 8 + 2;
            g.setColor(MainScreen.theme.arrowFill);
            g.fillTriangle(14, tipY, 9, tipY - 5, 19, tipY - 5);
            g.setColor(MainScreen.theme.arrowDark);
            g.drawLine(14, tipY, 9, tipY - 5);
            g.setColor(MainScreen.theme.arrowLight);
            g.drawLine(14, tipY, 19, tipY - 5);
        }
    }

    /**
     * Draws one entry row (contact, group or service): separator, highlight, icon, state text or
     * badge, then the name in a colour chosen from its state. Icon and name shift by `blink` only
     * when the entry has a new message; rows under the chatting root never shift.
     */
    private void drawEntry(TreeNode item, boolean selected, int indent, int row, int blink, Graphics g) {
        int itemDrawY = topMargin + row * rowHeight;
        if (mode == 1) {
            itemDrawY += bannerHeight;
        }
        // separator below the last child of an expanded group
        if (item.type == 1 && item.parent != null && item.parent.expanded && nodes.indexOf(item.parent) != nodes.size() - 1
                && item.parent.children.size() - 1 == item.parent.children.indexOf(item)) {
            g.setColor(MainScreen.theme.separatorDark);
            g.drawLine(4, itemDrawY + rowHeight - 1, width - 5 - 8, itemDrawY + rowHeight - 1);
            g.setColor(MainScreen.theme.separatorLight);
            g.drawLine(4, itemDrawY + rowHeight, width - 5 - 8, itemDrawY + rowHeight);
        }
        if (selected) {
            MainScreen.drawBox(4, itemDrawY, width - 5 - 8, rowHeight, g);
        }
        // `parentId` keeps 0 when the parent or its data cannot be read as an `Integer`. It
        // decides below whether the chat-state text or the badge and signature are shown.
        int parentId = 0;
        try {
            parentId = ((Integer) item.parent.data).intValue();
        } catch (Exception e) {
        }
        if (parentId == -1) {
            blink = 0;
        }
        ListEntry entry;
        boolean hasNew = (entry = (ListEntry) item.data).hasNewMessage();
        // In night mode, unselected rows draw their icons here instead of through
        // `MainScreen.drawContactIcon`. All icons use anchor 3 (HCENTER|VCENTER) at 15 pixels past
        // the indent, in the row's vertical middle.
        if (MainScreen.theme.nightMode && !selected) {
            // A service entry with face -1 uses its own image. It is looked up in `ImageCache`
            // under its hash code as text; otherwise it is fetched from the entry, cached under
            // the hash code and drawn. Nothing is drawn if the entry has no image.
            if (entry instanceof ServiceEntry && entry.getFace() == -1) {
                ServiceEntry service;
                int hashCode = (service = (ServiceEntry) entry).hashCode();
                Image image;
                if ((image = ImageCache.loadImage(new StringBuffer(String.valueOf(hashCode)).toString())) != null) {
                    g.drawImage(image, indent + 4 + 11 + (hasNew ? blink : 0), itemDrawY + rowHeight / 2 + (hasNew ? blink : 0), 3);
                } else {
                    Image icon;
                    if ((icon = service.getImage()) != null) {
                        ImageCache.cacheImage(hashCode, icon);
                        g.drawImage(icon, indent + 4 + 11 + (hasNew ? blink : 0), itemDrawY + rowHeight / 2 + (hasNew ? blink : 0), 3);
                    }
                }
            } else {
                int iconY = itemDrawY + rowHeight / 2 + (hasNew ? blink : 0);
                int iconX = indent + 4 + 11 + (hasNew ? blink : 0);
                // `/head_night.png` is a strip of 16x16 frames. Contacts with status 10, 30 or 0
                // use frame 0, other contacts frame 1, and groups frame 2. Status 30 adds overlay
                // frame 4 and a group in mode 0 adds frame 3, drawn on top.
                int headIndex = 0;
                int overlayIndex = -1;
                if (entry instanceof ServiceEntry) {
                    IconPainter.drawPluginIcon(entry.getFace(), iconX, iconY, 3, g);
                } else {
                    if (entry instanceof Contact) {
                        short status;
                        if ((status = ((Contact) entry).getStatus()) != 10 && status != 30 && status != 0) {
                            headIndex = 1;
                        } else {
                            headIndex = 0;
                        }
                        if (status == 30) {
                            overlayIndex = 4;
                        }
                    } else if (entry instanceof Group) {
                        headIndex = 2;
                        if (((Group) entry).getMode() == 0) {
                            overlayIndex = 3;
                        }
                    }
                    GeneralUtils.drawAligned(ImageCache.loadImage("/head_night.png"), iconX, iconY, headIndex * 16, 0, 16, 16, 3, g);
                    if (overlayIndex > 0) {
                        GeneralUtils.drawAligned(ImageCache.loadImage("/head_night.png"), iconX, iconY, overlayIndex * 16, 0, 16, 16, 3, g);
                    }
                }
            }
        } else {
            MainScreen.drawContactIcon(entry, true, indent + 4 + 11 + (hasNew ? blink : 0), itemDrawY + rowHeight / 2 + (hasNew ? blink : 0), 3, g);
        }
        if (item.data instanceof Contact) {
            Image levelImage = ImageCache.loadImage("/uinlevel.png");
            Contact contact = (Contact) item.data;
            if (parentId == -1) {
                if (selected) {
                    g.setColor(MainScreen.theme.selectedText);
                } else {
                    g.setColor(MainScreen.theme.text);
                }
                // Under the chatting root the name is followed by text describing the contact's
                // chat state, with a status icon at the right; contacts of type 10 show none. Kind
                // 2 with code 30 or 31 uses string 374 instead of the described text.
                ChatState state = host.chatStates.find(contact.getId());
                String stateText = null;
                if (state != null && contact.getType() != 10) {
                    stateText = ChatStateText.describe(state);
                    if (state.kind == 2) {
                        if (state.code != 30) {
                            if (state.code == 31) {
                                stateText = Strings.getString(374);
                            }
                        } else {
                            stateText = Strings.getString(374);
                        }
                    }
                }
                if (stateText != null) {
                    int textX = indent + 4 + 24 + g.getFont().stringWidth(contact.getName()) + 10;
                    // The text is clipped to end 33 pixels before the right edge, leaving room for
                    // the status icon. The clip is then reset to the whole screen for the drawing
                    // that follows.
                    g.setClip(0, itemDrawY, width - 5 - 12 - 16, rowHeight);
                    TextRenderer.drawText(stateText, textX, itemDrawY + (rowHeight - fontHeight) / 2 + (hasNew ? blink : 0), 20, g);
                    g.setClip(0, 0, width, screen.getHeight());
                    IconPainter.drawStatusIcon(state.kind, -1, width - 5 - 8 - 16, itemDrawY + (rowHeight - 16) / 2 + (hasNew ? blink : 0), g);
                }
            } else if (selected) {
                int badgeX = width - 5 - 8 - 12;
                int badgeY = itemDrawY + (rowHeight - 12) / 2 + (hasNew ? blink : 0);
                long flags = contact.getFlags();
                boolean badgeDrawn = false;
                if (contact.hasBadge()) {
                    IconPainter.drawBadge(badgeX, badgeY, (int) contact.getBadgeLevel(), g);
                    badgeDrawn = true;
                } else if ((flags & 0x20L) != 0L) {
                    GeneralUtils.drawAligned(levelImage, badgeX, badgeY, 24, 0, 12, 12, 20, g);
                    badgeDrawn = true;
                } else if ((flags & 0x40L) != 0L) {
                    GeneralUtils.drawAligned(levelImage, badgeX, badgeY, 36, 0, 12, 12, 20, g);
                    badgeDrawn = true;
                } else if (!Contact.hasFlag(contact.getProperties(), (byte) 14) && (flags & 0x80L) != 0L) {
                    GeneralUtils.drawAligned(levelImage, badgeX, badgeY, 0, 0, 12, 12, 20, g);
                    badgeDrawn = true;
                }
                g.setColor(MainScreen.theme.selectedText);
                // The signature starts 10 pixels after the name. `textWidth` is the room left
                // before the right margin, and `clipWidth` bounds the text drawing to the row.
                int textX = indent + 4 + 24 + g.getFont().stringWidth(contact.getName()) + 10;
                int textWidth = width - textX - 5 - 8;
                int clipWidth = width - 5 - 8;
                if (badgeDrawn) {
                    textWidth = textWidth - 12 - 4;
                    clipWidth = clipWidth - 12 - 4;
                }
                if (clipWidth > 0) {
                    g.setClip(0, itemDrawY, clipWidth, rowHeight);
                    int textY = itemDrawY + (rowHeight - fontHeight) / 2;
                    String signature;
                    // Blank signatures draw nothing. A signature not yet in `scrollText` is only
                    // recorded on this frame, which resets scrolling, and is drawn from the next
                    // frame on.
                    if ((signature = contact.getSignature()).trim().length() != 0) {
                        int stringWidth = g.getFont()
                                .stringWidth(new StringBuffer(String.valueOf('(')).append(signature).append(')').toString());
                        if (signature.equals(scrollText)) {
                            // The opening bracket stays fixed and the rest is cut by
                            // `scrollOffset`. For a signature `"abc"`, offsets 0, 1 and 2 show
                            // `"(abc)"`, `"(bc)"` and `"(c)"`.
                            TextRenderer.drawText(new StringBuffer(String.valueOf('('))
                                    .append(new StringBuffer(String.valueOf(signature)).append(')').toString().substring(scrollOffset))
                                    .toString(), textX, textY, 20, g);
                            g.setClip(0, 0, textWidth, screen.getHeight());
                            // scroll a signature that does not fit, after a short delay
                            if (textWidth < stringWidth && host.canvas.getFrameCount() % 2 == 0 && scrollDelay >= 0) {
                                // Scrolling starts after more than 10 even frames and then
                                // advances one character per even frame. When the offset passes
                                // the last character index it returns to 0 and `scrollDelay`
                                // becomes -1, which stops further scrolling until another
                                // signature is selected.
                                scrollDelay++;
                                if (scrollDelay > 10 && ++scrollOffset > signature.length() - 1) {
                                    scrollOffset = 0;
                                    scrollDelay = -1;
                                }
                            }
                        } else {
                            scrollText = signature;
                            scrollOffset = 0;
                            scrollDelay = 0;
                        }
                    }
                    // The clip is reset to the whole screen so the icon and name drawing below are
                    // not cut off by the signature's clip.
                    g.setClip(0, 0, width, screen.getHeight());
                }
            }
            // Name colour: status 0 uses the active colour, and any other status except 10 and 30
            // the plain one. Status 10 or 30 uses the active colour with a badge, the highlight
            // colour with flag 4, otherwise plain. Each has a selected variant.
            short status;
            if ((status = contact.getStatus()) != 10 && status != 30) {
                if (status == 0) {
                    if (selected) {
                        g.setColor(MainScreen.theme.selectedActiveText);
                    } else {
                        g.setColor(MainScreen.theme.activeText);
                    }
                } else if (selected) {
                    g.setColor(MainScreen.theme.selectedText);
                } else {
                    g.setColor(MainScreen.theme.text);
                }
            } else if (contact.hasBadge()) {
                if (selected) {
                    g.setColor(MainScreen.theme.selectedActiveText);
                } else {
                    g.setColor(MainScreen.theme.activeText);
                }
            } else if ((contact.getFlags() & 4L) != 0L) {
                if (selected) {
                    g.setColor(MainScreen.theme.selectedHighlightText);
                } else {
                    g.setColor(MainScreen.theme.highlightText);
                }
            } else if (selected) {
                g.setColor(MainScreen.theme.selectedText);
            } else {
                g.setColor(MainScreen.theme.text);
            }
        } else if (item.data instanceof Group) {
            Group group;
            if ((group = (Group) item.data).getState() == 0) {
                if (selected) {
                    g.setColor(MainScreen.theme.selectedHighlightText);
                } else {
                    g.setColor(MainScreen.theme.highlightText);
                }
            } else if (selected) {
                g.setColor(MainScreen.theme.selectedText);
            } else {
                g.setColor(MainScreen.theme.text);
            }
            if (group.getMode() == 1) {
                TextRenderer.drawText(new StringBuffer("(").append(String.valueOf(group.getMemberCount())).append(")").toString(),
                        width - 5 - 4 - 4, itemDrawY + (rowHeight - fontHeight) / 2, 24, g);
            }
        } else if (item.data instanceof ServiceEntry) {
            if (selected) {
                g.setColor(MainScreen.theme.selectedText);
            } else {
                g.setColor(MainScreen.theme.text);
            }
        }
        // Entries 9903 and 9902 carry a live counter from `QqSession` in brackets after their
        // title. For 9903, any text from `"[0]"` onward is cut first, so `"X[0]"` becomes `"X[5]"`
        // with an update count of 5.
        String name = entry.getTitle();
        if (entry.getId() == 9903L) {
            int indexOf;
            if ((indexOf = name.indexOf("[0]")) != -1) {
                name = name.substring(0, indexOf);
            }
            name = new StringBuffer(String.valueOf(name)).append('[').append(QqSession.getUpdateCount()).append(']').toString();
        }
        if (entry.getId() == 9902L) {
            name = new StringBuffer(String.valueOf(name)).append('[').append(QqSession.getUnreadCount()).append(']').toString();
        }
        // Only the clip width is narrowed and then restored, keeping the current clip origin and
        // height. This stops the name before the reserved count area.
        int savedClipWidth = g.getClipWidth();
        int nameClipWidth = width - 5 - 8 - bracketCountWidth;
        g.setClip(g.getClipX(), g.getClipY(), nameClipWidth, g.getClipHeight());
        TextRenderer.drawText(name, indent + 4 + 24 + (hasNew ? blink : 0), itemDrawY + (rowHeight - fontHeight) / 2 + (hasNew ? blink : 0), 20, g);
        g.setClip(g.getClipX(), g.getClipY(), savedClipWidth, g.getClipHeight());
        // The list font is restored for the next row, in case the drawing above left a different
        // one set.
        g.setFont(TextRenderer.font);
    }

    /**
     * Handles one key. While relinking, only the right soft key does anything, asking the host to
     * exit. Otherwise an open menu takes the key, in the order sub, main, context, quick.
     * Otherwise the key goes to `host.handleKey` and is then acted on here.
     */
    public final void keyPressed(int keyCode) {
        if (QqSession.isRelinking()) {
            if (keyCode == PlatformConfig.getRightSoftKey()) {
                host.onExitRequest();
            }
            return;
        }
        if (subMenu.isVisible()) {
            subMenu.keyPressed(keyCode);
        } else if (mainMenu.isVisible()) {
            mainMenu.keyPressed(keyCode);
        } else if (contextMenu.isVisible()) {
            contextMenu.keyPressed(keyCode);
        } else if (quickMenu.isVisible()) {
            quickMenu.keyPressed(keyCode);
        } else {
            // The star key reaches the host with `hideOffline` as it was before the toggle below.
            // Pound is held back and sent later, with the expanded state as it was before
            // toggling. Every other key is sent with false.
            if (keyCode == Canvas.KEY_STAR) {
                host.handleKey(keyCode, hideOffline);
            } else if (keyCode != Canvas.KEY_POUND) {
                host.handleKey(keyCode, false);
            }
            // The left soft key rebuilds the main menu: six fixed entries, then entries placed
            // with `put` at positions that depend on the selected node. Entries targeting `this`
            // come back through `handleCommand`; those targeting the host go to the host.
            if (keyCode == PlatformConfig.getLeftSoftKey()) {
                TreeNode item = nodeAtRow(selectedRow);
                mainMenu.clear();
                mainMenu.add(new MenuEntry(Strings.getString(145), 11, this, 1));
                mainMenu.add(new MenuEntry(Strings.getString(97), 13, this, 1));
                mainMenu.add(new MenuEntry(Strings.getString(146), 14, this, 1));
                mainMenu.add(new MenuEntry(Strings.getString(147), 15, host, 0));
                mainMenu.add(new MenuEntry(Strings.getString(148), 16, this, 1));
                mainMenu.add(new MenuEntry(mainMenuLabel, 17, host, 0));
                // With no selected node, mode 2 offers the group commands, and the other modes
                // offer commands 9, 11 and 12 in their own states.
                if (item == null) {
                    if (mode == 2) {
                        mainMenu.put(new MenuEntry(Strings.getString(152), 100, this, 2), 0);
                        mainMenu.put(new MenuEntry(Strings.getString(44), 103, this, 2), 1);
                        mainMenu.put(new MenuEntry(Strings.getString(45), 102, this, 2), 3);
                    } else {
                        mainMenu.put(new MenuEntry(Strings.getString(199), 9, this, 2), 0);
                        mainMenu.put(new MenuEntry(Strings.getString(670), 11, this, 3), 2);
                        mainMenu.put(new MenuEntry(Strings.getString(401), 12, this, 2), 3);
                    }
                } else if (item.type == 0) {
                    if (item.expanded) {
                        mainMenu.put(new MenuEntry(Strings.getString(674), 19, this, 0), 0);
                    } else {
                        mainMenu.put(new MenuEntry(Strings.getString(673), 18, this, 0), 0);
                    }
                    mainMenu.put(new MenuEntry(Strings.getString(670), 1039, this, 1), 2);
                    mainMenu.put(new MenuEntry(Strings.getString(401), 12, this, 1), 3);
                } else {
                    mainMenu.put(new MenuEntry(Strings.getString(670), 1039, this, 1), 1);
                    // -100 marks a node with no parent or unreadable parent data, so it matches
                    // none of the root ids below.
                    int parentId = -100;
                    if (item.parent != null) {
                        try {
                            parentId = ((Integer) item.parent.data).intValue();
                        } catch (Exception e) {
                        }
                    }
                    // A contact under the chatting root offers opening its new messages (1040)
                    // when it has any, otherwise submenu 9.
                    if (parentId == -1 && (item.data instanceof Contact)) {
                        ListEntry entry = (ListEntry) item.data;
                        if (entry.hasNewMessage()) {
                            mainMenu.put(new MenuEntry(Strings.getString(232), 1040, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuEntry(Strings.getString(199), 9, this, 1), 0);
                        }
                        mainMenu.put(new MenuEntry(Strings.getString(401), 12, this, 2), 3);
                    } else if (item.data instanceof Contact) {
                        Contact contact = (Contact) item.data;
                        short typeId = contact.getType();
                        // Contact types 4 and 3 get submenu 9 in another state. Types 9, 3 and 10
                        // get submenu 12 in state 2, the others in state 1.
                        if (typeId == 4) {
                            mainMenu.put(new MenuEntry(Strings.getString(199), 9, this, 3), 0);
                        } else if (typeId == 3) {
                            mainMenu.put(new MenuEntry(Strings.getString(199), 9, this, 3), 0);
                        } else if (contact.hasNewMessage()) {
                            mainMenu.put(new MenuEntry(openLabel, 1040, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuEntry(Strings.getString(199), 9, this, 1), 0);
                        }
                        if (typeId == 9 || typeId == 3 || typeId == 10) {
                            mainMenu.put(new MenuEntry(Strings.getString(401), 12, this, 2), 3);
                        } else {
                            mainMenu.put(new MenuEntry(Strings.getString(401), 12, this, 1), 3);
                        }
                    } else if (item.data instanceof ServiceEntry) {
                        ServiceEntry service = (ServiceEntry) item.data;
                        if (!service.hasNewMessage()) {
                            mainMenu.put(new MenuEntry(serviceOpenLabel, 1040, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuEntry(openLabel, 1040, this, 0), 0);
                        }
                        mainMenu.put(new MenuEntry(Strings.getString(401), 12, this, 2), 3);
                    } else if (item.data instanceof Group) {
                        // Command 1039 is taken out again for groups, so their menu holds the
                        // group commands at positions 0, 2 and 3 instead.
                        mainMenu.removeCommand(1039);
                        Group group = (Group) item.data;
                        if (group.getMode() == 0) {
                            mainMenu.put(new MenuEntry(Strings.getString(152), 100, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuEntry(Strings.getString(153), 101, this, 0), 0);
                        }
                        mainMenu.put(new MenuEntry(Strings.getString(44), 103, this, 0), 2);
                        mainMenu.put(new MenuEntry(Strings.getString(45), 102, this, 0), 3);
                    }
                }
                mainMenu.setVisible(true);
            } else if (keyCode == PlatformConfig.getRightSoftKey()) {
                // The right soft key acts on child and leaf nodes by where they sit. Under the
                // chatting root it closes the chat, asking first when a chat state exists. In the
                // recent list and for contacts other than type 9 it opens the context menu.
                // Services open through 1040, and groups open the group. On a root it toggles
                // expansion.
                TreeNode item = nodeAtRow(selectedRow);
                if (item != null && (item.type == 1 || item.type == 2)) {
                    int parentId = 0;
                    try {
                        parentId = ((Integer) item.parent.data).intValue();
                    } catch (Exception e) {
                    }
                    if (parentId == -1) {
                        if (host.chatStates.find(((ListEntry) item.data).getId()) != null) {
                            host.showDialog(Strings.getString(350), Strings.getString(0), Strings.getString(2), 1, confirmDialogId, this);
                        } else {
                            host.chatWindow.close((ListEntry) item.data);
                        }
                    } else if (parentId == -4) {
                        buildContextMenu();
                        contextMenu.setVisible(true);
                    } else if (item.data instanceof Contact) {
                        if (((Contact) item.data).getType() != 9) {
                            buildContextMenu();
                            contextMenu.setVisible(true);
                        }
                    } else if (item.data instanceof ServiceEntry) {
                        handleCommand(1040);
                    } else if (item.data instanceof Group) {
                        Group group = (Group) item.data;
                        host.openGroup(group);
                    }
                } else if (item != null && item.type == 0) {
                    handleCommand(19);
                }
            } else if (keyCode == Canvas.KEY_NUM5) {
                // Key 5 lets the host try to open the selection. Either way nothing further
                // happens here.
                if (host.openSelected()) {
                    return;
                }
            } else if (keyCode == Canvas.KEY_NUM7) {
                // Keys 7 and 9 ask the tab host to switch to the previous or next tab.
                screen.selectPrevious();
            } else if (keyCode == Canvas.KEY_NUM9) {
                screen.selectNext();
            } else if (keyCode == Canvas.KEY_NUM1) {
                // Keys 1 and 4 page by `visibleRows`, clamped to the list. Example with 8 visible
                // rows: from row 5, key 1 gives -3 and is clamped to 0. `select` then realigns
                // `firstRow`.
                selectedRow -= visibleRows;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
                select(selectedRow);
            } else if (keyCode == Canvas.KEY_NUM4) {
                selectedRow += visibleRows;
                int count = rowCount();
                if (selectedRow > count - 1) {
                    selectedRow = count - 1;
                }
                select(selectedRow);
            } else if (keyCode == Canvas.KEY_NUM2) {
                // Key 2 jumps to the last sender. `selectNode` expands that sender's root if
                // needed; the key is ignored when no node holds that entry.
                ListEntry last = QqSession.getLastSender();
                if (last != null) {
                    TreeNode node = nodeFor(last);
                    if (node == null) {
                        return;
                    }
                    selectNode(node);
                }
            } else if (keyCode == Canvas.KEY_NUM3) {
                // Keys 3 and 6 jump to the first and last rows.
                select(0);
            } else if (keyCode == Canvas.KEY_NUM6) {
                select(rowCount() - 1);
            } else if (keyCode == Canvas.KEY_POUND) {
                // Pound toggles a root's expansion. On a child it toggles the parent instead and
                // moves the selection onto the parent, so the selection does not stay on a now
                // hidden row. `fixScroll` then pulls the window back if rows vanished below it.
                TreeNode item = nodeAtRow(selectedRow);
                boolean expanded = false;
                if (item != null) {
                    if (item.type == 0) {
                        expanded = item.expanded;
                        item.expanded = !item.expanded;
                    } else if (item.type == 1) {
                        expanded = item.parent.expanded;
                        item.parent.expanded = !item.parent.expanded;
                        selectNode(item.parent);
                    }
                    fixScroll();
                }
                host.handleKey(keyCode, expanded);
            } else if (keyCode == Canvas.KEY_STAR) {
                setHideOffline(!hideOffline);
            } else {
                switch (host.canvas.getGameAction(keyCode)) {
                // UP moves one row and scrolls the window when the selection passes above
                // `firstRow`. From row 0 it moves onto the banner row -1, but only when banners
                // exist. Rotation pauses while the banner is selected and resumes otherwise.
                case Canvas.UP:
                    if (selectedRow > 0) {
                        selectedRow--;
                        if (selectedRow < firstRow) {
                            firstRow--;
                        }
                    } else if (selectedRow == 0 && bannerCount > 0) {
                        // move up onto the banner
                        selectedRow = -1;
                    }
                    if (selectedRow == -1) {
                        bannerRotating = false;
                        break;
                    } else {
                        bannerRotating = true;
                        break;
                    }
                case Canvas.DOWN:
                    // DOWN leaves the banner for row 0, or moves one row and scrolls when the
                    // selection passes the last visible slot. It stops at the last row.
                    if (bannerCount > 0 && selectedRow == -1) {
                        selectedRow = 0;
                    } else if (selectedRow < rowCount() - 1) {
                        selectedRow++;
                        if (selectedRow > (firstRow + visibleRows) - 1) {
                            firstRow++;
                        }
                    }
                    if (selectedRow == -1) {
                        bannerRotating = false;
                        break;
                    } else {
                        bannerRotating = true;
                        break;
                    }
                case Canvas.FIRE:
                    // FIRE on the banner opens the current `Config` slot 8 entry and records a
                    // click under its key.
                    if (selectedRow == -1) {
                        if (selectedRow == -1 && bannerIndex >= 0 && bannerIndex < Config.count(8)) {
                            Config.open(8, bannerIndex);
                            host.stats.recordNoticeClick(Config.getKey(8, bannerIndex));
                            host.stats.commit();
                        }
                    } else {
                        // FIRE on a root toggles it. On a child, the parent decides: chatting
                        // children (-1) open their chat window, -7 runs command 45, and blacklist
                        // children (-6) do nothing. Elsewhere, contacts open a chat, groups open
                        // their chat window, and services go through 1040.
                        TreeNode item = nodeAtRow(selectedRow);
                        if (item != null) {
                            if (item.type == 0) {
                                handleCommand(19);
                                return;
                            } else if (item.type == 1 || item.type == 2) {
                                int parentId = -100;
                                if (item.parent != null) {
                                    try {
                                        parentId = ((Integer) item.parent.data).intValue();
                                    } catch (Exception e) {
                                    }
                                }
                                if (parentId == -1) {
                                    host.chatWindow.open((ListEntry) item.data);
                                } else if (parentId == -7) {
                                    handleCommand(45);
                                } else if (parentId != -6) {
                                    if (item.data instanceof Contact) {
                                        Contact contact = (Contact) item.data;
                                        // A contact with status 0 and no new message does not open
                                        // a chat. It gets the quick menu, whose two entries (1003
                                        // and 1040) are added only when the selected node is a
                                        // contact with status 0.
                                        if (contact.getStatus() != 0) {
                                            openChat(contact);
                                        } else if (contact.hasNewMessage()) {
                                            openChat(contact);
                                        } else {
                                            TreeNode selected = nodeAtRow(selectedRow);
                                            if (selected != null) {
                                                quickMenu.clear();
                                                if (selected.data instanceof Contact) {
                                                    short s = ((Contact) selected.data).getStatus();
                                                    if (s == 0) {
                                                        quickMenu.add(new MenuEntry(Strings.getString(223), 1003, this, 0));
                                                        quickMenu.add(new MenuEntry(Strings.getString(671), 1040, this, 0));
                                                    }
                                                }
                                                quickMenu.setVisible(true);
                                            }
                                        }
                                    } else if (item.data instanceof Group) {
                                        host.chatWindow.open((ListEntry) item.data);
                                    } else if (item.data instanceof ServiceEntry) {
                                        handleCommand(1040);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Contacts of type 9 always open the SMS form. It is in mode 1 with the pending message text
     * when one exists, otherwise mode 0 with the contact's state as id and empty text. Other
     * contacts open the SMS form only when a message is pending, and the chat window otherwise.
     */
    private void openChat(Contact contact) {
        if (contact.getType() == 9) {
            int serviceId = contact.getState();
            QueuedMessage message = contact.getPendingMessage();
            if (message != null) {
                host.forms.openSms(1, contact, contact.getState(), message.getText());
            } else {
                host.forms.openSms(0, contact, serviceId, "");
            }
        } else {
            QueuedMessage msg2 = contact.getPendingMessage();
            if (msg2 != null) {
                host.forms.openSms(1, contact, contact.getState(), msg2.getText());
            } else {
                host.chatWindow.open(contact);
            }
        }
    }

    /**
     * Finds the flattened row of a node and selects it, expanding the root that holds it. Example:
     * root A expanded with 3 children, root B collapsed, target is B's second child. A is row 0,
     * its children rows 1 to 3, B row 4, so the target gets row 4 + 1 + 1 = 6. If the node is not
     * found, the method returns false and changes nothing.
     */
    private boolean selectNode(TreeNode target) {
        int row = 0;
        boolean found = false;
        for (int index = 0; index < nodes.size(); index++) {
            TreeNode root = (TreeNode) nodes.elementAt(index);
            if (root.equals(target)) {
                found = true;
                break;
            }
            row++;
            if (root.type == 0) {
                int childIndex = root.children.indexOf(target);
                if (childIndex != -1) {
                    root.expanded = true;
                    row += childIndex;
                    found = true;
                    break;
                } else if (root.expanded) {
                    row += root.children.size();
                }
            }
        }
        if (!found) {
            return false;
        }
        select(row);
        return true;
    }

    /**
     * Clamps the index to -1..rowCount-1, so an empty list selects -1. `firstRow` moves only when
     * the selection leaves the window: with 20 rows and 8 visible, selecting 15 from window 0
     * gives `firstRow = min(15, 12) = 12`. Banner rotation pauses exactly while -1 is selected.
     */
    private void select(int viewIndex) {
        int count = rowCount();
        if (viewIndex < -1) {
            viewIndex = -1;
        }
        if (viewIndex > count - 1) {
            viewIndex = count - 1;
        }
        selectedRow = viewIndex;
        if (selectedRow < firstRow || selectedRow > (firstRow + visibleRows) - 1) {
            if (rowCount() <= visibleRows) {
                firstRow = 0;
            } else {
                firstRow = Math.min(selectedRow, count - visibleRows);
            }
        }
        if (selectedRow == -1) {
            bannerRotating = false;
        } else {
            bannerRotating = true;
        }
    }

    /**
     * `refresh` must run before the reset so the sizes and row count are ready. Attaching always
     * starts at the top.
     */
    protected final void attach(TabHost context) {
        super.attach(context);
        refresh();
        firstRow = 0;
        selectedRow = 0;
    }

    /**
     * Fits whole rows below a 6-pixel band and centres the leftover, but `topMargin` never drops
     * below its current value. Example: height 320, rowHeight 20: available 314, 15 rows, leftover
     * 14, so `topMargin = max(7, 6) = 7`. The selection is rechecked only when it is past row 0.
     */
    public final void refresh() {
        width = screen.getWidth();
        height = screen.getHeight();
        int available = height - 6;
        visibleRows = available / rowHeight;
        topMargin = Math.max((available - (visibleRows * rowHeight)) / 2, topMargin);
        if (selectedRow > 0) {
            select(selectedRow);
        }
    }

    /**
     * Dropping the banner arrays makes `paint` skip the banner until `onShow` loads them again.
     */
    public final void onHide() {
        bannerRotating = false;
        bannerImages = null;
        bannerTitles = null;
    }

    /**
     * Any open context menu is closed on showing. Mode 0 counts a list visit. Mode 1 refills the
     * followed category, loads every banner image and title from `Config` slot 8 (titles fall back
     * to string 447), and re-lays out rows around the banner.
     */
    public final void onShow() {
        super.onShow();
        if (contextMenu != null) {
            contextMenu.setVisible(false);
        }
        if (mode == 0) {
            host.stats.listVisits++;
            host.stats.commit();
        } else if (mode == 1) {
            reloadCategory(-8);
            bannerCount = Config.count(8);
            if (bannerIndex >= bannerCount) {
                bannerIndex = 0;
            }
            bannerImages = new Image[bannerCount];
            bannerTitles = new String[bannerCount];
            for (int index = 0; index < bannerCount; index++) {
                bannerImages[index] = Config.getImage(8, index);
                String title;
                if ((title = Config.getTitle(8, index)) == null || title.length() <= 0) {
                    title = Strings.getString(447);
                }
                bannerTitles[index] = title;
            }
            height = screen.getHeight();
            int availableHeight = height - 6;
            // With a banner image, 72 pixels are reserved. Example: height 320, rowHeight 20: (314
            // - 72) / 20 = 12 rows, leftover 2, so `topMargin` stays at its current value. Without
            // one, the layout matches `refresh` and rotation is off. Both cases reset the
            // selection to the top.
            if (bannerCount > 0 && bannerImages[bannerIndex] != null) {
                bannerHeight = 72;
                visibleRows = (availableHeight - bannerHeight) / rowHeight;
                topMargin = Math.max((availableHeight - bannerHeight - (visibleRows * rowHeight)) / 2, topMargin);
                if (bannerIndex >= 0 && bannerIndex < bannerCount) {
                    host.stats.recordShow(Config.getKey(8, bannerIndex));
                    host.stats.commit();
                }
                bannerRotating = true;
            } else {
                bannerHeight = 0;
                visibleRows = availableHeight / rowHeight;
                topMargin = Math.max((availableHeight - (visibleRows * rowHeight)) / 2, topMargin);
                bannerRotating = false;
            }
            selectedRow = 0;
            firstRow = 0;
        }
    }

    /**
     * Builds mode 2's flat list of groups from `QqSession`. Groups in mode 1 come first in their
     * original order and the rest follow, each becoming a leaf node.
     */
    private synchronized void buildGroupList() {
        Vector list = new Vector();
        Vector groups = QqSession.getGroups();
        int index = 0;
        // groups in mode 1 first, the others moved to the end
        for (int i = 0; i < groups.size(); i++) {
            // Uses `index`, not `i`. A group moved to the end shifts the next one into the same
            // slot, which is then checked without advancing. Example: [A(1), B(0), C(1)]: A keeps
            // index 1; B moves to the end giving [A, C, B]; C is then checked at index 1 and
            // advances it. The result is [A, C, B].
            Group g = (Group) groups.elementAt(index);
            if (g.getMode() == 1) {
                index++;
            } else {
                groups.removeElementAt(index);
                groups.addElement(g);
            }
        }
        for (int j = 0; j < groups.size(); j++) {
            Group group = (Group) groups.elementAt(j);
            list.addElement(TreeNode.createLeaf(group.getName(), null, group));
        }
        nodes = list;
        select(selectedRow);
    }

    /**
     * Builds mode 0's tree: the service root (-2), a chatting root (-1) only while chats are open,
     * the default root (0), then one root per named group id. Services fill root 0; each contact
     * goes under the root with its group id, else under the default root. Per-root counts become
     * `groupCounts`, and expanded states are carried over from the previous tree.
     */
    private synchronized void buildContactList() {
        TreeNode serviceRoot = TreeNode.createRoot(Strings.getString(400), null, new Integer(-2));
        TreeNode chattingRoot = TreeNode.createRoot("正在聊天", null, new Integer(-1));
        TreeNode friendRoot = TreeNode.createRoot(Strings.getString(144), null, new Integer(0));
        Vector roots = new Vector();
        roots.addElement(serviceRoot);
        if (host.chatWindow.count() > 0) {
            roots.addElement(chattingRoot);
        }
        roots.addElement(friendRoot);
        int[] groupIds = QqSession.getGroupIds();
        if (groupIds != null) {
            for (int i = 0; i < groupIds.length; i++) {
                String groupName = QqSession.getGroupName(groupIds[i]);
                if (groupName != null) {
                    // While hiding offline, groups whose names are blank are left out, and their
                    // contacts fall through to the default root.
                    if (!hideOffline || groupName.trim().length() != 0) {
                        roots.addElement(TreeNode.createRoot(groupName, null, new Integer(groupIds[i])));
                    }
                }
            }
        }
        int[] groupContactCount = new int[roots.size()];
        int[] groupOnlineCount = new int[roots.size()];
        Vector services = QqSession.getServices();
        // Every service entry counts as both present and online on the service root, so its count
        // reads `(n/n)`.
        for (int i = 0; i < services.size(); i++) {
            ListEntry entry = (ListEntry) services.elementAt(i);
            if (entry instanceof ServiceEntry) {
                serviceRoot.children.addElement(TreeNode.createChild(null, null, services.elementAt(i), serviceRoot));
                groupContactCount[0]++;
                groupOnlineCount[0]++;
            }
        }
        Vector contacts = QqSession.getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = (Contact) contacts.elementAt(i);
            // The search starts at 1, skipping the service root. The chatting root, whose id is
            // -1, is matched only by a contact with group id -1.
            int j = 1;
            while (true) {
                if (j >= roots.size()) {
                    // no matching group: file the contact under the default group
                    friendRoot.children.addElement(TreeNode.createChild(contact.getName(), null, contact, friendRoot));
                    groupContactCount[roots.indexOf(friendRoot)]++;
                    // Contacts that fall through to the default root are added even when offline
                    // and hidden, while contacts in a matching group with status 20 are added only
                    // when not hiding. Both are counted in the totals.
                    if (contact.getStatus() != 20) {
                        groupOnlineCount[roots.indexOf(friendRoot)]++;
                    }
                    break;
                }
                TreeNode root = (TreeNode) roots.elementAt(j);
                if (((Integer) root.data).intValue() != contact.getGroupId()) {
                    j++;
                    continue;
                }
                groupContactCount[j]++;
                if (contact.getStatus() != 20) {
                    groupOnlineCount[j]++;
                    root.children.addElement(TreeNode.createChild(contact.getName(), null, contact, root));
                } else if (!hideOffline) {
                    root.children.addElement(TreeNode.createChild(contact.getName(), null, contact, root));
                }
                break;
            }
        }
        groupCounts = new String[groupContactCount.length];
        for (int n = 0; n < groupContactCount.length; n++) {
            // Each root gets `"(online/total)"`, e.g. `"(3/10)"` for ten contacts of which seven
            // have status 20.
            groupCounts[n] = new StringBuffer("(").append(groupOnlineCount[n]).append("/").append(groupContactCount[n]).append(")").toString();
        }
        serviceRoot.expanded = false;
        friendRoot.expanded = false;
        // keep the expanded state of groups from the previous list
        int start = 0;
        // For each new root, the old roots from `start` onward are searched for the same id and
        // the last match's expanded state is copied. `start` advances to that match, relying on
        // both trees keeping roots in the same relative order. The service and default roots start
        // collapsed unless such a match is found.
        for (int i = 0; i < roots.size(); i++) {
            TreeNode root = (TreeNode) roots.elementAt(i);
            Integer id = (Integer) root.data;
            for (int j = start; j < nodes.size(); j++) {
                TreeNode oldRoot = (TreeNode) nodes.elementAt(j);
                Integer oldId = (Integer) oldRoot.data;
                if (oldId.intValue() == id.intValue()) {
                    root.expanded = oldRoot.expanded;
                    start = j;
                }
            }
        }
        nodes = roots;
        updateChattingGroup();
    }

    /**
     * Builds mode 1's four category roots (-4, -5, -6, -8) and fills each from `QqSession`.
     * Expanded states are copied by position from the old tree, so this order must stay fixed.
     */
    private synchronized void buildCategoryList() {
        Vector roots = new Vector();
        TreeNode recentRoot = TreeNode.createRoot(Strings.getString(166), null, new Integer(-4));
        TreeNode strangerRoot = TreeNode.createRoot(Strings.getString(167), null, new Integer(-5));
        TreeNode blacklistRoot = TreeNode.createRoot(Strings.getString(168), null, new Integer(-6));
        TreeNode followedRoot = TreeNode.createRoot(Strings.getString(169), null, new Integer(-8));
        fillCategory(recentRoot);
        fillCategory(strangerRoot);
        fillCategory(blacklistRoot);
        fillCategory(followedRoot);
        roots.addElement(recentRoot);
        roots.addElement(strangerRoot);
        roots.addElement(blacklistRoot);
        roots.addElement(followedRoot);
        for (int i = 0; i < Math.min(nodes.size(), roots.size()); i++) {
            ((TreeNode) roots.elementAt(i)).expanded = ((TreeNode) nodes.elementAt(i)).expanded;
        }
        nodes = roots;
    }

    /**
     * In mode 1 this refills only the roots whose id matches. Other modes ignore the call.
     */
    public final void reloadCategory(int categoryId) {
        if (mode == 1) {
            for (int i = 0; i < nodes.size(); i++) {
                TreeNode root = (TreeNode) nodes.elementAt(i);
                if (root.data instanceof Integer) {
                    int id = ((Integer) root.data).intValue();
                    if (id == categoryId) {
                        fillCategory(root);
                    }
                }
            }
        }
    }

    /**
     * Replaces a category root's children with fresh entries from `QqSession`. Unknown ids,
     * non-`Integer` data and other modes leave the root untouched, and a null source list keeps
     * its current children.
     */
    private synchronized void fillCategory(TreeNode root) {
        Vector entries;
        if (mode == 1 && (root.data instanceof Integer)) {
            int rootId = ((Integer) root.data).intValue();
            if (rootId == -8) {
                entries = QqSession.getLinkedContacts();
                // copy the current state from the matching contact
                for (int i = 0; i < entries.size(); i++) {
                    Contact followed = (Contact) entries.elementAt(i);
                    if (followed != null) {
                        long uin = followed.getId();
                        // Only entries with a positive id that are also found by
                        // `QqSession.findContact` get their name, mark, flags, status and badge
                        // copied. The others keep their own values.
                        if (uin > 0) {
                            Contact friend = QqSession.findContact(uin);
                            if (friend != null) {
                                followed.setDisplayName(friend.getDisplayName());
                                followed.setMark(friend.getMark());
                                followed.setFlags(friend.getFlags());
                                followed.setStatus(friend.getStatus());
                                followed.setBadgeLevel(friend.getBadgeLevel());
                                followed.setBadgeFlag((byte) (friend.hasBadgeFlag() ? 1 : 0));
                            }
                        }
                    }
                }
            } else if (rootId == -6) {
                entries = QqSession.getBlacklist();
            } else if (rootId == -5) {
                entries = QqSession.getRequestEntries();
            } else if (rootId == -4) {
                entries = QqSession.getRecentEntries();
            } else {
                return;
            }
            if (entries != null) {
                root.children.removeAllElements();
                for (int i = 0; i < entries.size(); i++) {
                    ListEntry entry = (ListEntry) entries.elementAt(i);
                    // The recent list always keeps non-contacts, and keeps contacts with status 20
                    // or 40 only when not hiding offline. The followed list keeps everything. The
                    // other two lists keep contacts (status 20 only when not hiding) and service
                    // entries, and skip other entry types.
                    if (rootId == -4) {
                        if (!hideOffline || !(entry instanceof Contact)) {
                            root.children.addElement(TreeNode.createChild(null, null, entries.elementAt(i), root));
                        } else {
                            Contact contact = (Contact) entry;
                            if (contact.getStatus() != 20 && contact.getStatus() != 40) {
                                root.children.addElement(TreeNode.createChild(null, null, entries.elementAt(i), root));
                            }
                        }
                    } else if (rootId == -8) {
                        root.children.addElement(TreeNode.createChild(null, null, entries.elementAt(i), root));
                    } else if (entry instanceof Contact) {
                        Contact contact = (Contact) entry;
                        if (contact.getStatus() != 20) {
                            root.children.addElement(TreeNode.createChild(null, null, entry, root));
                        } else if (!hideOffline) {
                            root.children.addElement(TreeNode.createChild(null, null, entry, root));
                        }
                    } else if (entry instanceof ServiceEntry) {
                        root.children.addElement(TreeNode.createChild(null, null, entries.elementAt(i), root));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the tree for the current mode, reselects to re-clamp the selection against the new
     * row count, and asks the canvas to repaint.
     */
    public final void invalidate() {
        if (mode == 0) {
            buildContactList();
        } else if (mode == 1) {
            buildCategoryList();
        } else if (mode == 2) {
            buildGroupList();
        }
        select(selectedRow);
        host.canvas.repaint();
    }

    /**
     * Runs a command number coming from a menu entry or from this class. It acts on the node at
     * the selected row. Only commands 11, 13 and 14, which open host-built submenus, go ahead
     * without one.
     */
    public final void handleCommand(int command) {
        TreeNode item = nodeAtRow(selectedRow);
        if (item == null && command != 11 && command != 13 && command != 14) {
            return;
        }
        switch (command) {
        case -51:
            host.showInvite();
            return;
        // These numbers open a submenu. It is filled by `buildSubMenu`, made visible, and shown
        // through the main menu.
        case 9:
        case 11:
        case 12:
        case 13:
        case 14:
        case 16:
        case 1039:
            buildSubMenu(command);
            subMenu.setVisible(true);
            mainMenu.show(subMenu, command);
            return;
        case 18:
        case 19:
            item.expanded = !item.expanded;
            fixScroll();
            return;
        // These commands only raise confirmation dialogs. For 23, 38 and 39 the answer goes to the
        // tab screen; for 26, 27 and 1042 it comes back to this class's `onConfirm`. The fourth
        // argument is 1 or 2 depending on the command.
        case 23:
            host.dialogs.configure(Strings.getString(398), Strings.getString(0), Strings.getString(2), 1, false, TabScreen.reloadFriendsDialogId, host.tabScreen, true);
            return;
        case 24:
            return;
        case 26:
            host.dialogs.configure(Strings.getString(138), Strings.getString(0), Strings.getString(2), 2, false, TabScreen.deleteFriendDialogId, this, true);
            return;
        case 27:
            host.dialogs.configure(Strings.getString(139), Strings.getString(0), Strings.getString(2), 2, false, TabScreen.blockFriendDialogId, this, true);
            return;
        case 38:
            host.dialogs.configure(Strings.getString(37), Strings.getString(0), Strings.getString(2), 2, false, TabScreen.clearHistoryDialogId, host.tabScreen, true);
            return;
        case 39:
            host.dialogs.configure(Strings.getString(140), Strings.getString(0), Strings.getString(2), 2, false, TabScreen.refreshStatusDialogId, host.tabScreen, true);
            return;
        case 45:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.openContactChat(contact.getId(), contact.getType());
                return;
            }
            return;
        case 46:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.showHistory(contact.getId());
                return;
            }
            return;
        // Opens a request built from `Config` with the contact's id as `B_UID`, then clears the
        // contact's mark and rebuilds the list so the change shows.
        case 51:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.openUrl(Config.buildRequest((byte) 1, 4, new StringBuffer("&B_UID=").append(contact.getId()).toString()));
                contact.setMark(0L);
                invalidate();
                return;
            }
            return;
        case 52:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.forms.editRemark(contact);
                return;
            }
            return;
        case 61:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.openMail(contact.getId(), 4);
                return;
            }
            return;
        case 84:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.chatWindow.open(contact);
                return;
            }
            return;
        case 100:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                QqSession.setGroupMode(group, (byte) 1);
                return;
            }
            return;
        case 101:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                QqSession.setGroupMode(group, (byte) 0);
                return;
            }
            return;
        case 102:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                host.tabScreen.showMembers(group);
                return;
            }
            return;
        case 103:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                host.openGroup(group);
                return;
            }
            return;
        // With a session id, the link carries the contact's id; without one, a different link type
        // is opened with the (absent) session id.
        case 601:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                if (QqSession.hasSid()) {
                    Config.openLink((byte) 7, QqSession.getSid() + "&uin=" + contact.getId());
                } else {
                    Config.openLink((byte) 1, QqSession.getSid());
                }
            }
            return;
        case 1003:
            if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.openContact(contact);
            }
            return;
        // With a session id, this opens the SMS form for a new type 9 contact with id 0 and
        // service 101; otherwise it opens link type 2.
        case 1004:
            if (QqSession.hasSid()) {
                Contact contact = QqSession.createContact(0L, "", "", (short) 9, 101);
                host.forms.openSms(0, contact, 101, "");
            } else {
                Config.openLink((byte) 2, QqSession.getSid());
            }
            return;
        case 1013:
            if (item != null && item.type == 1) {
                if (item.data instanceof Contact) {
                    Contact contact = (Contact) item.data;
                    host.openContactChat(contact.getId(), contact.getType());
                } else if (item.data instanceof ServiceEntry) {
                    handleCommand(1040);
                }
            }
            return;
        case 1016:
            if (item != null && item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                host.friendSearch.addFriend(contact.getId());
            }
            return;
        case 1028:
            setHideOffline(true);
            return;
        case 1029:
            setHideOffline(false);
            return;
        // Contacts go to `openChat` and groups to their chat window. Service entries open their
        // next queued message when one is waiting, else their stored page, else their plugin.
        case 1040:
            if (!(item.data instanceof Contact)) {
                if (item.data instanceof Group) {
                    host.chatWindow.open((Group) item.data);
                    return;
                } else if (item.data instanceof ServiceEntry) {
                    if (item.parent != null) {
                        Integer parentId;
                        try {
                            parentId = (Integer) item.parent.data;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        int index;
                        // Clicks are recorded only for children of the service root, keyed by the
                        // `Config` slot 10 entry at the same index, and never for the last child.
                        // With 4 services, indexes 0 to 2 are recorded.
                        if (parentId.intValue() == -2 && (index = item.parent.children.indexOf(item)) >= 0
                                && index < item.parent.children.size() - 1) {
                            host.stats.recordItemClick(Config.getKey(10, index));
                            host.stats.commit();
                        }
                    }
                    ServiceEntry service = (ServiceEntry) item.data;
                    if (service.hasNewMessage()) {
                        // The next message's type picks the viewer: 9 a system message, 12 a
                        // profile view, 10 and 11 an external open, 14 a detail view, 15 a page,
                        // and any other type goes to the friend search screen. A null message does
                        // nothing.
                        QueuedMessage msg = service.nextMessage(false);
                        if (msg == null) {
                            return;
                        }
                        if (msg.getType() == 9) {
                            Formatter.showSystemMessage(msg.getText());
                            return;
                        } else if (msg.getType() == 12) {
                            ProfileView profileView = new ProfileView(host);
                            profileView.open(msg.getText());
                            return;
                        } else if (msg.getType() == 10) {
                            Formatter.openExternal(msg.getText());
                            return;
                        } else if (msg.getType() == 11) {
                            Formatter.openExternal(msg.getText());
                            return;
                        } else if (msg.getType() == 14) {
                            host.showDetail(msg.getText());
                            return;
                        } else if (msg.getType() == 15) {
                            host.openPage("", msg.getText(), 7);
                            return;
                        } else {
                            host.friendSearch.openItem(msg);
                            return;
                        }
                    } else {
                        // Without a queued message, plugin id -1 opens the service in the history
                        // screen. Otherwise a stored message opens as a page; failing that, entry
                        // 9902 resets the unread count before plugin `pluginId` is opened from
                        // `Config` slot 10.
                        int pluginId = service.getPluginId();
                        if (pluginId == -1) {
                            host.historyScreen.openService(service);
                            return;
                        } else {
                            QueuedMessage msg2 = service.getMessage();
                            if (msg2 != null) {
                                host.openPage("", msg2.getText(), 7);
                                return;
                            } else {
                                if (service.getId() == 9902L) {
                                    QqSession.setUnreadCount(0L);
                                }
                                Config.open(10, pluginId);
                                return;
                            }
                        }
                    }
                }
                return;
            } else {
                Contact contact = (Contact) item.data;
                openChat(contact);
                return;
            }
        case 1041:
            {
                // For recent-list children the entry is removed from the recent list only. For
                // other contacts the contact is deleted, its chat closed, and the node removed,
                // without waiting for a result.
                int parentId = -100;
                if (item.parent != null) {
                    try {
                        parentId = ((Integer) item.parent.data).intValue();
                    } catch (Exception e) {
                    }
                }
                if (parentId == -4) {
                    ListEntry entry = (ListEntry) item.data;
                    QqSession.removeRecent(entry.getId());
                    item.parent.children.removeElement(item);
                } else if (item.data instanceof Contact) {
                    Contact contact = (Contact) item.data;
                    QqSession.deleteContact(contact);
                    host.chatWindow.close(contact);
                    item.parent.children.removeElement(item);
                }
            }
            return;
        case 1042:
            host.dialogs.configure(Strings.getString(678), Strings.getString(0), Strings.getString(2), 2, false, TabScreen.clearRecentDialogId, this, true);
            return;
        default:
            return;
        }
    }

    /**
     * Rebuilding through `invalidate` applies the new filter, then the selection returns to the
     * top, since the old row may no longer exist.
     */
    private void setHideOffline(boolean hide) {
        hideOffline = hide;
        invalidate();
        select(0);
    }

    /**
     * Fills the context menu for the selected child: recent-list entries get view or chat entries
     * plus the remove and clear commands; other contacts get a fixed set plus type-specific
     * entries. Roots leave it empty, and nodes of any other type leave it as it was.
     */
    private void buildContextMenu() {
        TreeNode item = nodeAtRow(selectedRow);
        if (item == null) {
            return;
        }
        contextMenu.clear();
        switch (item.type) {
        case 0:
            return;
        case 1:
            // The category read here, not `getType`, picks the type-specific entries below.
            short typeId = ((ListEntry) item.data).getCategory();
            int parentId = -100;
            if (item.parent != null) {
                try {
                    parentId = ((Integer) item.parent.data).intValue();
                } catch (Exception e) {
                }
            }
            if (parentId == -4) {
                if (item.data instanceof Contact) {
                    if (typeId != 9) {
                        contextMenu.add(new MenuEntry(Strings.getString(46), 1013, this, 0));
                    }
                    if (typeId == 1) {
                        contextMenu.add(new MenuEntry(Strings.getString(43), 84, this, 0));
                    }
                } else if (item.data instanceof Group) {
                    contextMenu.add(new MenuEntry(Strings.getString(44), 103, this, 0));
                }
                contextMenu.add(new MenuEntry(Strings.getString(672), 1041, this, 0));
                contextMenu.add(new MenuEntry(Strings.getString(677), 1042, this, 0));
                return;
            }
            if (item.data instanceof Contact) {
                // `extraCount` is 1 when the news entry (51) was put first, so the positions of
                // the entries placed below shift by one to stay relative to the fixed entries.
                int extraCount = 0;
                Contact contact = (Contact) item.data;
                if (contact != null && Contact.hasFlag(contact.getProperties(), (byte) 14)) {
                    contextMenu.add(new MenuEntry(newsLabel, 51, this, 0));
                    extraCount++;
                }
                contextMenu.add(new MenuEntry(Strings.getString(46), 1013, this, 0));
                contextMenu.add(new MenuEntry(Strings.getString(445), 61, this, 0));
                contextMenu.add(new MenuEntry(Strings.getString(260), -51, this, 0));
                switch (typeId) {
                case 1:
                    contextMenu.put(new MenuEntry(Strings.getString(43), 84, this, 0), extraCount + 1);
                    // The link entry (601) is added only when `Config` has a non-empty title for
                    // link type 1.
                    String linkLabel = Config.getUrlTitle((byte) 1);
                    if (linkLabel == null || linkLabel.length() <= 0) {
                        return;
                    }
                    contextMenu.put(new MenuEntry(linkLabel, 601, this, 0), extraCount + 2 + 1);
                    return;
                case 2:
                case 3:
                case 4:
                case 10:
                    contextMenu.add(new MenuEntry(Strings.getString(92), 1016, this, 0));
                    return;
                }
            }
            return;
        }
    }

    /**
     * Fills the submenu for a submenu command. Command 9 builds three entries whose states depend
     * on the selection. Commands 11, 13, 14, 1039 and 16 (built as 1036) are filled by the host.
     * Command 12 builds list and contact management entries.
     */
    private void buildSubMenu(int command) {
        TreeNode item = nodeAtRow(selectedRow);
        subMenu.clear();
        switch (command) {
        case 9:
            {
                // 0 enables an entry, 2 shows it disabled
                int profileMode = 2;
                int messageMode = 2;
                int voiceMode = 2;
                // All three stay disabled for roots and for no selection. Under the chatting root,
                // a group enables only the first entry, while a contact enables all three unless
                // the second is held back as below.
                if (item != null && item.type != 0) {
                    int parentId = -100;
                    if (item.parent != null) {
                        try {
                            parentId = ((Integer) item.parent.data).intValue();
                        } catch (Exception e) {
                        }
                    }
                    if (parentId == -1) {
                        ListEntry entry = (ListEntry) item.data;
                        if (entry instanceof Group) {
                            profileMode = 0;
                            messageMode = 2;
                            voiceMode = 2;
                        } else if (entry instanceof Contact) {
                            Contact contact = (Contact) entry;
                            long flags = contact.getFlags();
                            // The message entry is disabled only when the contact has neither flag
                            // 0x20 nor 0x40, no badge, and a status other than 0. Outside the
                            // chatting root, type 9 contacts also keep it enabled, and their
                            // profile entry is disabled.
                            if ((flags & 0x20L) == 0L && (flags & 0x40L) == 0L) {
                                if (!contact.hasBadge() && contact.getStatus() != 0) {
                                    messageMode = 2;
                                } else {
                                    messageMode = 0;
                                }
                            } else {
                                messageMode = 0;
                            }
                            profileMode = 0;
                            voiceMode = 0;
                        }
                    } else {
                        ListEntry entry = (ListEntry) item.data;
                        if (entry instanceof Contact) {
                            Contact contact = (Contact) entry;
                            long flags = contact.getFlags();
                            if ((flags & 0x20L) == 0L && (flags & 0x40L) == 0L) {
                                if (!contact.hasBadge() && contact.getStatus() != 0 && contact.getType() != 9) {
                                    messageMode = 2;
                                } else {
                                    messageMode = 0;
                                }
                            } else {
                                messageMode = 0;
                            }
                            if (contact.getType() != 9) {
                                profileMode = 0;
                            } else {
                                profileMode = 2;
                            }
                            voiceMode = 0;
                        }
                    }
                }
                subMenu.add(new MenuEntry(Strings.getString(683), 1040, this, profileMode));
                subMenu.add(new MenuEntry(Strings.getString(220), 1003, this, messageMode));
                subMenu.add(new MenuEntry(Strings.getString(221), 1004, this, voiceMode));
                return;
            }
        case 11:
        case 13:
        case 14:
        case 1039:
            host.buildMenu(subMenu, command, this, false);
            return;
        // Command 12 always offers the reload entry (23) and the hide or show toggle matching
        // `hideOffline`. Its three selection entries depend on the contact type and are disabled
        // (state 2) for roots, non-contacts and no selection.
        case 12:
            subMenu.add(new MenuEntry(Strings.getString(151), 23, this, 0));
            if (hideOffline) {
                subMenu.add(new MenuEntry(Strings.getString(592), 1029, this, 0));
            } else {
                subMenu.add(new MenuEntry(Strings.getString(591), 1028, this, 0));
            }
            if (item == null || item.type == 0) {
                subMenu.put(new MenuEntry(Strings.getString(106), 52, this, 2), 1);
                subMenu.put(new MenuEntry(Strings.getString(47), 26, this, 2), 2);
                subMenu.put(new MenuEntry(Strings.getString(48), 27, this, 2), 3);
                return;
            } else if (item.data instanceof Contact) {
                Contact contact = (Contact) item.data;
                short type = contact.getType();
                if (type == 4) {
                    subMenu.put(new MenuEntry(Strings.getString(92), 1016, this, 0), 1);
                    subMenu.put(new MenuEntry(Strings.getString(672), 1041, this, 0), 2);
                    return;
                } else if (type == 2) {
                    subMenu.put(new MenuEntry(Strings.getString(92), 1016, this, 0), 1);
                    subMenu.put(new MenuEntry(Strings.getString(672), 1041, this, 0), 2);
                    subMenu.put(new MenuEntry(Strings.getString(48), 27, this, 0), 3);
                    return;
                } else if (type == 1) {
                    subMenu.put(new MenuEntry(Strings.getString(106), 52, this, 0), 1);
                    subMenu.put(new MenuEntry(Strings.getString(47), 26, this, 0), 2);
                    subMenu.put(new MenuEntry(Strings.getString(48), 27, this, 0), 3);
                    return;
                } else {
                    subMenu.put(new MenuEntry(Strings.getString(92), 1016, this, 0), 1);
                    subMenu.put(new MenuEntry(Strings.getString(672), 1041, this, 0), 2);
                    return;
                }
            } else {
                subMenu.put(new MenuEntry(Strings.getString(106), 52, this, 2), 1);
                subMenu.put(new MenuEntry(Strings.getString(47), 26, this, 2), 2);
                subMenu.put(new MenuEntry(Strings.getString(48), 27, this, 2), 3);
                return;
            }
        case 16:
            host.buildMenu(subMenu, 1036, this, false);
            return;
        default:
            return;
        }
    }

    /**
     * Also true while a dialog is active, so callers treat dialogs like menus.
     */
    public final boolean isMenuOpen() {
        if (mainMenu.isVisible() || subMenu.isVisible() || DialogPanel.isActive() || contextMenu.isVisible() || quickMenu.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * After rows disappear, pulls the window back so it ends on the last row when fewer than
     * `visibleRows` rows remain below `firstRow`. Example: 10 rows, 8 visible, `firstRow` 5 gives
     * `firstRow` 2.
     */
    private void fixScroll() {
        int count = rowCount();
        if (firstRow >= 0 && firstRow < count) {
            if (count - firstRow < visibleRows) {
                firstRow = Math.max(count - visibleRows, 0);
            }
        }
    }

    /**
     * Fire is treated the same as confirming the dialog.
     */
    public final void onFire(Object obj) {
        onConfirm(obj);
    }

    /**
     * Acts on the dialog id stored in `host.dialogs`, not on the data passed in. Delete (result 0
     * removes the node, 1 and others show messages 142 and 143) and block (2 shows message 143,
     * otherwise the node is removed) act on the selected child. Clear-recent empties the first -4
     * root and the session's list. `confirmDialogId` closes the selected chat. The dialog state is
     * always reset afterwards.
     */
    public final void onConfirm(Object data) {
        int dialogId = host.dialogs.getDialogId();
        if (dialogId == TabScreen.deleteFriendDialogId) {
            TreeNode item = nodeAtRow(selectedRow);
            if (item != null && item.type == 1 && (item.data instanceof Contact)) {
                short result = QqSession.deleteContact((Contact) item.data);
                if (result == 0) {
                    host.chatWindow.close((Contact) item.data);
                    item.parent.children.removeElement(item);
                } else if (result == 1) {
                    host.showMessage(Strings.getString(142), 3000L);
                } else {
                    host.showMessage(Strings.getString(143), 3000L);
                }
            }
        } else if (dialogId == TabScreen.blockFriendDialogId) {
            TreeNode item = nodeAtRow(selectedRow);
            if (item != null && item.type == 1 && (item.data instanceof Contact)) {
                if (QqSession.blockContact((Contact) item.data) == 2) {
                    host.showMessage(Strings.getString(143), 3000L);
                } else {
                    host.chatWindow.close((Contact) item.data);
                    item.parent.children.removeElement(item);
                    host.showMessage(Strings.getString(141), 3000L);
                }
            }
        } else if (dialogId == TabScreen.clearRecentDialogId) {
            for (int index = 0; index < nodes.size(); index++) {
                TreeNode root = (TreeNode) nodes.elementAt(index);
                if (root.type == 0) {
                    try {
                        if (((Integer) root.data).intValue() == -4) {
                            root.children.removeAllElements();
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            QqSession.clearRecent();
        } else if (dialogId == confirmDialogId) {
            host.chatWindow.close((ListEntry) nodeAtRow(selectedRow).data);
        }
        host.dialogs.reset();
    }

    /**
     * Dismissing only resets the dialog state, so nothing selected in the list is changed.
     */
    public final void onDismiss(Object data) {
        host.dialogs.reset();
    }

    /**
     * In mode 0, refills the chatting root (-1) from the chat window's open entries and rewrites
     * its count string. The count string uses the root's index in `nodes`, so `groupCounts` must
     * already match the current tree, as `buildContactList` ensures. Groups count as online;
     * contacts count when their status is not 20.
     */
    private void updateChattingGroup() {
        if (mode == 0) {
            for (int i = 0; i < nodes.size(); i++) {
                TreeNode root = (TreeNode) nodes.elementAt(i);
                if (root.data instanceof Integer) {
                    int rootId = ((Integer) root.data).intValue();
                    if (rootId == -1) {
                        root.children.removeAllElements();
                        int count = host.chatWindow.count();
                        int onlineCount = 0;
                        for (int j = 0; j < count; j++) {
                            ListEntry e = host.chatWindow.entries()[j];
                            root.children.addElement(TreeNode.createChild(null, null, e, root));
                            if (e instanceof Group) {
                                onlineCount++;
                            } else if (e instanceof Contact) {
                                Contact contact = (Contact) e;
                                if (contact.getStatus() != 20) {
                                    onlineCount++;
                                }
                            }
                        }
                        groupCounts[i] = new StringBuffer("(").append(onlineCount).append("/").append(count).append(")").toString();
                        return;
                    }
                }
            }
        }
    }
}
