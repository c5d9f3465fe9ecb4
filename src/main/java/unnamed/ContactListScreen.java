package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContactListScreen extends NodeList implements ItemCallback, Callback {

    private static int confirmDialogId = DialogPanel.nextId();
    private int topMargin = 6;
    private static final int countWidth = TextRenderer.font.stringWidth("99");
    private static final int bracketCountWidth = TextRenderer.font.stringWidth("(99)");
    private final String expandLabel = Strings.getString(150);
    private final String collapseLabel = Strings.getString(149);
    private final String uidActionLabel = Strings.getString(399);
    private final String mainMenuLabel = Strings.getString(263);
    private final String openLabel = Strings.getString(232);
    private final String avatarOpenLabel = Strings.getString(384);
    private final String menuLabel = Strings.getString(30);
    private final String detailsLabel = Strings.getString(46);
    private final String actionsLabel = Strings.getString(590);
    private final int mode;
    private int width = 0;
    private int height = 0;
    private int visibleRows = 0;
    private int firstRow = 0;
    private int selectedRow = 0;
    private Menu mainMenu;
    private Menu subMenu;
    private Menu contextMenu;
    private Menu quickMenu;
    private int fontHeight = TextRenderer.font.getHeight();
    private int rowHeight = fontHeight + 4;
    private String[] groupCounts;
    private MainScreen host;
    private boolean hideOffline = false;
    private int scrollOffset = 0;
    private int scrollDelay = 0;
    private String scrollText = "";
    private int bannerHeight = 0;
    private Image[] bannerImages = null;
    private String[] bannerTitles = null;
    private int frameCounter = 0;
    private int bannerIndex = 0;
    private boolean bannerRotating = true;
    private int bannerCount = 0;

    public ContactListScreen(int id, String title, MainScreen main, int mode) {
        super(id, title);
        host = main;
        mainMenu = new Menu(main.canvas);
        subMenu = new Menu(main.canvas, 1);
        contextMenu = new Menu(main.canvas);
        quickMenu = new Menu(main.canvas);
        this.mode = mode;
    }

    public final synchronized void paint(Graphics g) {
        // rotate the banner every 50 frames
        if (bannerRotating && bannerCount > 1 && bannerRotating) {
            frameCounter++;
            if (frameCounter > Integer.MAX_VALUE) {
                frameCounter = 0;
            }
            if (frameCounter % 50 == 0) {
                bannerIndex++;
                if (bannerIndex >= bannerCount) {
                    bannerIndex = 0;
                }
                if (bannerIndex >= 0 && bannerIndex < Config.count(8)) {
                    host.stats.recordShow(Config.getKey(8, bannerIndex));
                    host.stats.commit();
                }
            }
        }
        if (!mainMenu.isVisible() && !contextMenu.isVisible() || Menu.isDirty()) {
            g.setFont(TextRenderer.font);
            g.setColor(MainScreen.theme.background);
            g.fillRect(0, 0, width, height);
            MainScreen.drawTopBarFrame(0, 0, width, g);
            int row = 0;
            int count = nodes.size();
            int blink = host.canvas.getFrameCount() % 10 / 5;
            for (int i = 0; i < count; i++) {
                MenuItem3 item = (MenuItem3) nodes.elementAt(i);
                if (row >= firstRow && row - firstRow < visibleRows) {
                    drawNode(item, row == selectedRow, row - firstRow, blink, g);
                }
                row++;
                if (item.type == 0 && item.expanded) {
                    int size = item.children.size();
                    for (int j = 0; j < size; j++) {
                        MenuItem3 child = (MenuItem3) item.children.elementAt(j);
                        if (row >= firstRow && row - firstRow < visibleRows) {
                            drawNode(child, row == selectedRow, row - firstRow, blink, g);
                        }
                        row++;
                    }
                }
            }
            if (bannerImages != null && bannerImages.length > 0 && bannerImages[bannerIndex] != null && bannerTitles != null
                    && bannerTitles.length > 0 && bannerTitles[bannerIndex] != null) {
                int bannerX = (screen.getWidth() - bannerImages[bannerIndex].getWidth()) / 2;
                int bannerY = 10 + (64 - bannerImages[bannerIndex].getHeight()) / 2;
                Font font = g.getFont();
                host.drawImageBox(bannerX, bannerY, selectedRow == -1, bannerTitles[bannerIndex], TextRenderer.font, 1,
                        bannerImages[bannerIndex], g);
                g.setFont(font);
            }
            MainScreen.paintScrollBar(selectedRow, rowCount(), visibleRows, width - 5, 0, height, g);
            Menu.clearDirty();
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
        if (host.getMessage() != null && host.getMessage().length() > 0) {
            host.paintTitle(height - 24, g);
        }
        leftLabel = menuLabel;
        if (mainMenu.isVisible()) {
            mainMenu.setPosition(0, screen.getHeight() - mainMenu.getHeight());
            host.chatScreen.setOverlay(mainMenu);
            leftLabel = Strings.getString(218);
            rightLabel = Strings.getString(238);
        } else if (contextMenu.isVisible()) {
            contextMenu.setPosition(screen.getWidth() - contextMenu.getWidth(), screen.getHeight() - contextMenu.getHeight());
            host.chatScreen.setOverlay(contextMenu);
            leftLabel = Strings.getString(218);
            rightLabel = Strings.getString(238);
        } else if (quickMenu.isVisible()) {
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
            host.chatScreen.setOverlay(quickMenu);
            leftLabel = Strings.getString(218);
            rightLabel = Strings.getString(238);
        } else {
            MenuItem3 selected = nodeAtRow(selectedRow);
            int status12 = 0;
            try {
                if (selected.type == 1) {
                    status12 = ((Integer) selected.parent.data).intValue();
                }
            } catch (Exception e14) {
            }
            if (selected == null) {
                rightLabel = "";
            } else if (status12 == -1) {
                rightLabel = "结束会话";
            } else if (status12 == -4) {
                rightLabel = actionsLabel;
            } else if (selected.data instanceof Contact) {
                if (((Contact) selected.data).getType() == 9) {
                    rightLabel = "";
                } else {
                    rightLabel = actionsLabel;
                }
            } else if (selected.data instanceof Group) {
                rightLabel = detailsLabel;
            } else if (selected.data instanceof Avatar) {
                rightLabel = avatarOpenLabel;
            } else if (selected.type == 0) {
                if (selected.expanded) {
                    rightLabel = collapseLabel;
                } else {
                    rightLabel = expandLabel;
                }
            }
        }
        if (SessionTask.isConnecting()) {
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

    private void drawNode(MenuItem3 item, boolean selected, int row, int blink, Graphics g) {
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
        if (mode == 1) {
            itemDrawY += bannerHeight;
        }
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
        ListEntry entry = null;
        int i = 0;
        int size = item.children.size();
        while (true) {
            if (i >= size) {
                break;
            }
            ListEntry entry2 = (ListEntry) ((MenuItem3) item.children.elementAt(i)).data;
            if (entry2.hasNewMessage()) {
                entry = entry2;
                break;
            }
            i++;
        }
        int status = -1;
        try {
            status = ((Integer) item.data).intValue();
        } catch (Exception e) {
        }
        // a collapsed group holding an entry with new messages blinks its label
        if (entry == null) {
            offset = 0;
        } else if (item.expanded) {
            offset = 0;
        } else if (status == -1) {
            offset = 0;
        }
        if (offset == 0) {
            TextRenderer.drawText(item.label, 26, itemDrawY + (rowHeight - fontHeight) / 2, 20, g);
            if (status == -2) {
                int i3 = 26 + (TextRenderer.font.stringWidth(item.label) + 8);
                if (SessionTask.getUnreadCount() > 0L) {
                    GeneralUtils.drawAligned(ImageCache.loadImage("/update.png"), i3, itemDrawY + (rowHeight - 14) / 2, 0, 0, 14, 14, 20, g);
                    i3 += 22;
                    TextRenderer.drawText(new StringBuffer().append(SessionTask.getUnreadCount()).toString(), i3,
                            itemDrawY + (rowHeight - fontHeight) / 2, 20, g);
                    i3 += countWidth + 8;
                }
                if (SessionTask.getUpdateCount() > 0L) {
                    GeneralUtils.drawAligned(ImageCache.loadImage("/update.png"), i3, itemDrawY + (rowHeight - 14) / 2, 14, 0, 14, 14, 20, g);
                    i3 += 22;
                    TextRenderer.drawText(new StringBuffer().append(SessionTask.getUpdateCount()).toString(), i3,
                            itemDrawY + (rowHeight - fontHeight) / 2, 20, g);
                }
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

    private void drawEntry(MenuItem3 item, boolean selected, int indent, int row, int blink, Graphics g) {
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
        if (MainScreen.theme.nightMode && !selected) {
            if (entry instanceof Avatar && entry.getKind() == -1) {
                Avatar avatar;
                int hashCode = (avatar = (Avatar) entry).hashCode();
                Image image;
                if ((image = ImageCache.loadImage(new StringBuffer(String.valueOf(hashCode)).toString())) != null) {
                    g.drawImage(image, indent + 4 + 11 + (hasNew ? blink : 0), itemDrawY + rowHeight / 2 + (hasNew ? blink : 0), 3);
                } else {
                    Image icon;
                    if ((icon = avatar.getImage()) != null) {
                        ImageCache.cacheImage(hashCode, icon);
                        g.drawImage(icon, indent + 4 + 11 + (hasNew ? blink : 0), itemDrawY + rowHeight / 2 + (hasNew ? blink : 0), 3);
                    }
                }
            } else {
                int iconY = itemDrawY + rowHeight / 2 + (hasNew ? blink : 0);
                int iconX = indent + 4 + 11 + (hasNew ? blink : 0);
                int headIndex = 0;
                int overlayIndex = -1;
                if (entry instanceof Avatar) {
                    IconPainter.drawPluginIcon(entry.getKind(), iconX, iconY, 3, g);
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
                    if ((signature = contact.getSignature()).trim().length() != 0) {
                        int stringWidth = g.getFont()
                                .stringWidth(new StringBuffer(String.valueOf('(')).append(signature).append(')').toString());
                        if (signature.equals(scrollText)) {
                            TextRenderer.drawText(new StringBuffer(String.valueOf('('))
                                    .append(new StringBuffer(String.valueOf(signature)).append(')').toString().substring(scrollOffset))
                                    .toString(), textX, textY, 20, g);
                            g.setClip(0, 0, textWidth, screen.getHeight());
                            // scroll a signature that does not fit, after a short delay
                            if (textWidth < stringWidth && host.canvas.getFrameCount() % 2 == 0 && scrollDelay >= 0) {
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
                    g.setClip(0, 0, width, screen.getHeight());
                }
            }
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
        } else if (item.data instanceof Avatar) {
            if (selected) {
                g.setColor(MainScreen.theme.selectedText);
            } else {
                g.setColor(MainScreen.theme.text);
            }
        }
        String name = entry.getTitle();
        if (entry.getTimestamp() == 9903L) {
            int indexOf;
            if ((indexOf = name.indexOf("[0]")) != -1) {
                name = name.substring(0, indexOf);
            }
            name = new StringBuffer(String.valueOf(name)).append('[').append(SessionTask.getUpdateCount()).append(']').toString();
        }
        if (entry.getTimestamp() == 9902L) {
            name = new StringBuffer(String.valueOf(name)).append('[').append(SessionTask.getUnreadCount()).append(']').toString();
        }
        int savedClipWidth = g.getClipWidth();
        int nameClipWidth = width - 5 - 8 - bracketCountWidth;
        g.setClip(g.getClipX(), g.getClipY(), nameClipWidth, g.getClipHeight());
        TextRenderer.drawText(name, indent + 4 + 24 + (hasNew ? blink : 0), itemDrawY + (rowHeight - fontHeight) / 2 + (hasNew ? blink : 0), 20, g);
        g.setClip(g.getClipX(), g.getClipY(), savedClipWidth, g.getClipHeight());
        g.setFont(TextRenderer.font);
    }

    public final void keyPressed(int keyCode) {
        if (SessionTask.isConnecting()) {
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
            if (keyCode == 42) {
                host.handleKey(keyCode, hideOffline);
            } else if (keyCode != 35) {
                host.handleKey(keyCode, false);
            }
            if (keyCode == PlatformConfig.getLeftSoftKey()) {
                MenuItem3 item = nodeAtRow(selectedRow);
                mainMenu.clear();
                mainMenu.add(new MenuItem4(Strings.getString(145), 11, this, 1));
                mainMenu.add(new MenuItem4(Strings.getString(97), 13, this, 1));
                mainMenu.add(new MenuItem4(Strings.getString(146), 14, this, 1));
                mainMenu.add(new MenuItem4(Strings.getString(147), 15, host, 0));
                mainMenu.add(new MenuItem4(Strings.getString(148), 16, this, 1));
                mainMenu.add(new MenuItem4(mainMenuLabel, 17, host, 0));
                if (item == null) {
                    if (mode == 2) {
                        mainMenu.put(new MenuItem4(Strings.getString(152), 100, this, 2), 0);
                        mainMenu.put(new MenuItem4(Strings.getString(44), 103, this, 2), 1);
                        mainMenu.put(new MenuItem4(Strings.getString(45), 102, this, 2), 3);
                    } else {
                        mainMenu.put(new MenuItem4(Strings.getString(199), 9, this, 2), 0);
                        mainMenu.put(new MenuItem4(Strings.getString(670), 11, this, 3), 2);
                        mainMenu.put(new MenuItem4(Strings.getString(401), 12, this, 2), 3);
                    }
                } else if (item.type == 0) {
                    if (item.expanded) {
                        mainMenu.put(new MenuItem4(Strings.getString(674), 19, this, 0), 0);
                    } else {
                        mainMenu.put(new MenuItem4(Strings.getString(673), 18, this, 0), 0);
                    }
                    mainMenu.put(new MenuItem4(Strings.getString(670), 1039, this, 1), 2);
                    mainMenu.put(new MenuItem4(Strings.getString(401), 12, this, 1), 3);
                } else {
                    mainMenu.put(new MenuItem4(Strings.getString(670), 1039, this, 1), 1);
                    int status = -100;
                    if (item.parent != null) {
                        try {
                            status = ((Integer) item.parent.data).intValue();
                        } catch (Exception e) {
                        }
                    }
                    if (status == -1 && (item.data instanceof Contact)) {
                        ListEntry entry = (ListEntry) item.data;
                        if (entry.hasNewMessage()) {
                            mainMenu.put(new MenuItem4(Strings.getString(232), 1040, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuItem4(Strings.getString(199), 9, this, 1), 0);
                        }
                        mainMenu.put(new MenuItem4(Strings.getString(401), 12, this, 2), 3);
                    } else if (item.data instanceof Contact) {
                        Contact contact2 = (Contact) item.data;
                        short typeId = contact2.getType();
                        if (typeId == 4) {
                            mainMenu.put(new MenuItem4(Strings.getString(199), 9, this, 3), 0);
                        } else if (typeId == 3) {
                            mainMenu.put(new MenuItem4(Strings.getString(199), 9, this, 3), 0);
                        } else if (contact2.hasNewMessage()) {
                            mainMenu.put(new MenuItem4(openLabel, 1040, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuItem4(Strings.getString(199), 9, this, 1), 0);
                        }
                        if (typeId == 9 || typeId == 3 || typeId == 10) {
                            mainMenu.put(new MenuItem4(Strings.getString(401), 12, this, 2), 3);
                        } else {
                            mainMenu.put(new MenuItem4(Strings.getString(401), 12, this, 1), 3);
                        }
                    } else if (item.data instanceof Avatar) {
                        Avatar a2 = (Avatar) item.data;
                        if (!a2.hasNewMessage()) {
                            mainMenu.put(new MenuItem4(avatarOpenLabel, 1040, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuItem4(openLabel, 1040, this, 0), 0);
                        }
                        mainMenu.put(new MenuItem4(Strings.getString(401), 12, this, 2), 3);
                    } else if (item.data instanceof Group) {
                        mainMenu.removeCommand(1039);
                        Group group = (Group) item.data;
                        if (group.getMode() == 0) {
                            mainMenu.put(new MenuItem4(Strings.getString(152), 100, this, 0), 0);
                        } else {
                            mainMenu.put(new MenuItem4(Strings.getString(153), 101, this, 0), 0);
                        }
                        mainMenu.put(new MenuItem4(Strings.getString(44), 103, this, 0), 2);
                        mainMenu.put(new MenuItem4(Strings.getString(45), 102, this, 0), 3);
                    }
                }
                mainMenu.setVisible(true);
            } else if (keyCode == PlatformConfig.getRightSoftKey()) {
                MenuItem3 item = nodeAtRow(selectedRow);
                if (item != null && (item.type == 1 || item.type == 2)) {
                    int status = 0;
                    try {
                        status = ((Integer) item.parent.data).intValue();
                    } catch (Exception e) {
                    }
                    if (status == -1) {
                        if (host.chatStates.find(((ListEntry) item.data).getTimestamp()) != null) {
                            host.showDialog(Strings.getString(350), Strings.getString(0), Strings.getString(2), 1, confirmDialogId, this);
                        } else {
                            host.sessions.close((ListEntry) item.data);
                        }
                    } else if (status == -4) {
                        buildContextMenu();
                        contextMenu.setVisible(true);
                    } else if (item.data instanceof Contact) {
                        if (((Contact) item.data).getType() != 9) {
                            buildContextMenu();
                            contextMenu.setVisible(true);
                        }
                    } else if (item.data instanceof Avatar) {
                        handleCommand(1040);
                    } else if (item.data instanceof Group) {
                        Group group = (Group) item.data;
                        host.openGroup(group);
                    }
                } else if (item != null && item.type == 0) {
                    handleCommand(19);
                }
            } else if (keyCode == 53) {
                if (host.openSelected()) {
                    return;
                }
            } else if (keyCode == 55) {
                screen.selectPrevious();
            } else if (keyCode == 57) {
                screen.selectNext();
            } else if (keyCode == 49) {
                selectedRow -= visibleRows;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
                select(selectedRow);
            } else if (keyCode == 52) {
                selectedRow += visibleRows;
                int count = rowCount();
                if (selectedRow > count - 1) {
                    selectedRow = count - 1;
                }
                select(selectedRow);
            } else if (keyCode == 50) {
                ListEntry b2 = SessionTask.lastEntry();
                if (b2 != null && (b2 instanceof ListEntry)) {
                    MenuItem3 item2 = nodeFor(b2);
                    if (item2 == null) {
                        return;
                    }
                    selectNode(item2);
                }
            } else if (keyCode == 51) {
                select(0);
            } else if (keyCode == 54) {
                select(rowCount() - 1);
            } else if (keyCode == 35) {
                MenuItem3 item = nodeAtRow(selectedRow);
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
            } else if (keyCode == 42) {
                setHideOffline(!hideOffline);
            } else {
                switch (host.canvas.getGameAction(keyCode)) {
                case 1:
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
                case 6:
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
                case 8:
                    if (selectedRow == -1) {
                        if (selectedRow == -1 && bannerIndex >= 0 && bannerIndex < Config.count(8)) {
                            Config.open(8, bannerIndex);
                            host.stats.recordNoticeClick(Config.getKey(8, bannerIndex));
                            host.stats.commit();
                        }
                    } else {
                        MenuItem3 item = nodeAtRow(selectedRow);
                        if (item != null) {
                            if (item.type == 0) {
                                handleCommand(19);
                                return;
                            } else if (item.type == 1 || item.type == 2) {
                                int status = -100;
                                if (item.parent != null) {
                                    try {
                                        status = ((Integer) item.parent.data).intValue();
                                    } catch (Exception e2) {
                                    }
                                }
                                if (status == -1) {
                                    host.sessions.open((ListEntry) item.data);
                                } else if (status == -7) {
                                    handleCommand(45);
                                } else if (status != -6) {
                                    if (item.data instanceof Contact) {
                                        Contact contact = (Contact) item.data;
                                        if (contact.getStatus() != 0) {
                                            openChat(contact);
                                        } else if (contact.hasNewMessage()) {
                                            openChat(contact);
                                        } else {
                                            MenuItem3 item3 = nodeAtRow(selectedRow);
                                            if (item3 != null) {
                                                quickMenu.clear();
                                                if (item3.data instanceof Contact) {
                                                    short s = ((Contact) item3.data).getStatus();
                                                    if (s == 0) {
                                                        quickMenu.add(new MenuItem4(Strings.getString(223), 1003, this, 0));
                                                        quickMenu.add(new MenuItem4(Strings.getString(671), 1040, this, 0));
                                                    }
                                                }
                                                quickMenu.setVisible(true);
                                            }
                                        }
                                    } else if (item.data instanceof Group) {
                                        host.sessions.open((ListEntry) item.data);
                                    } else if (item.data instanceof Avatar) {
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

    private void openChat(Contact contact) {
        if (contact.getType() == 9) {
            int serviceId = contact.getState();
            Message2 message = contact.getPendingMessage();
            if (message != null) {
                host.forms.openSms(1, contact, contact.getState(), message.getText());
            } else {
                host.forms.openSms(0, contact, serviceId, "");
            }
        } else {
            Message2 msg2 = contact.getPendingMessage();
            if (msg2 != null) {
                host.forms.openSms(1, contact, contact.getState(), msg2.getText());
            } else {
                host.sessions.open(contact);
            }
        }
    }

    private boolean selectNode(MenuItem3 target) {
        int row = 0;
        boolean found = false;
        for (int index = 0; index < nodes.size(); index++) {
            MenuItem3 root = (MenuItem3) nodes.elementAt(index);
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

    protected final void attach(Navigation context) {
        super.attach(context);
        refresh();
        firstRow = 0;
        selectedRow = 0;
    }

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

    public final void onHide() {
        bannerRotating = false;
        bannerImages = null;
        bannerTitles = null;
    }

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
                String theme;
                if ((theme = Config.getTitle(8, index)) == null || theme.length() <= 0) {
                    theme = Strings.getString(447);
                }
                bannerTitles[index] = theme;
            }
            height = screen.getHeight();
            int availableHeight = height - 6;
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

    private synchronized void buildGroupList() {
        Vector vector = new Vector();
        Vector vector2 = SessionTask.getGroups();
        int index = 0;
        // groups in mode 1 first, the others moved to the end
        for (int i = 0; i < vector2.size(); i++) {
            Group g = (Group) vector2.elementAt(index);
            if (g.getMode() == 1) {
                index++;
            } else {
                vector2.removeElementAt(index);
                vector2.addElement(g);
            }
        }
        for (int j = 0; j < vector2.size(); j++) {
            Group g2 = (Group) vector2.elementAt(j);
            vector.addElement(MenuItem3.create(g2.getName(), null, g2));
        }
        nodes = vector;
        select(selectedRow);
    }

    private synchronized void buildContactList() {
        MenuItem3 onlineRoot = MenuItem3.createRoot(Strings.getString(400), null, new Integer(-2));
        MenuItem3 chatingRoot = MenuItem3.createRoot("正在聊天", null, new Integer(-1));
        MenuItem3 offlineRoot = MenuItem3.createRoot(Strings.getString(144), null, new Integer(0));
        Vector auqRootCts = new Vector();
        auqRootCts.addElement(onlineRoot);
        if (host.sessions.count() > 0) {
            auqRootCts.addElement(chatingRoot);
        }
        auqRootCts.addElement(offlineRoot);
        int[] ali = SessionTask.getGroupIds();
        if (ali != null) {
            for (int i = 0; i < ali.length; i++) {
                String groupName = SessionTask.getGroupName(ali[i]);
                if (groupName != null) {
                    if (!hideOffline || groupName.trim().length() != 0) {
                        auqRootCts.addElement(MenuItem3.createRoot(groupName, null, new Integer(ali[i])));
                    }
                }
            }
        }
        int[] groupContactCount = new int[auqRootCts.size()];
        int[] groupOnlineCount = new int[auqRootCts.size()];
        Vector avatars = SessionTask.getAvatars();
        for (int i = 0; i < avatars.size(); i++) {
            ListEntry entry = (ListEntry) avatars.elementAt(i);
            if (entry instanceof Avatar) {
                onlineRoot.children.addElement(MenuItem3.createChild(null, null, avatars.elementAt(i), onlineRoot));
                groupContactCount[0]++;
                groupOnlineCount[0]++;
            }
        }
        Vector ctv = SessionTask.getContacts();
        for (int i = 0; i < ctv.size(); i++) {
            Contact ct = (Contact) ctv.elementAt(i);
            int j = 1;
            while (true) {
                if (j >= auqRootCts.size()) {
                    // no matching group: file the contact under the default group
                    offlineRoot.children.addElement(MenuItem3.createChild(ct.getName(), null, ct, offlineRoot));
                    groupContactCount[auqRootCts.indexOf(offlineRoot)]++;
                    if (ct.getStatus() != 20) {
                        groupOnlineCount[auqRootCts.indexOf(offlineRoot)]++;
                    }
                    break;
                }
                MenuItem3 cfi = (MenuItem3) auqRootCts.elementAt(j);
                if (((Integer) cfi.data).intValue() != ct.getGroupId()) {
                    j++;
                    continue;
                }
                groupContactCount[j]++;
                if (ct.getStatus() != 20) {
                    groupOnlineCount[j]++;
                    cfi.children.addElement(MenuItem3.createChild(ct.getName(), null, ct, cfi));
                } else if (!hideOffline) {
                    cfi.children.addElement(MenuItem3.createChild(ct.getName(), null, ct, cfi));
                }
                break;
            }
        }
        groupCounts = new String[groupContactCount.length];
        for (int n = 0; n < groupContactCount.length; n++) {
            groupCounts[n] = new StringBuffer("(").append(groupOnlineCount[n]).append("/").append(groupContactCount[n]).append(")").toString();
        }
        onlineRoot.expanded = false;
        offlineRoot.expanded = false;
        // keep the expanded state of groups from the previous list
        int stc = 0;
        for (int i = 0; i < auqRootCts.size(); i++) {
            MenuItem3 cfi2 = (MenuItem3) auqRootCts.elementAt(i);
            Integer nd = (Integer) cfi2.data;
            for (int j = stc; j < nodes.size(); j++) {
                MenuItem3 cfi3 = (MenuItem3) nodes.elementAt(j);
                Integer od = (Integer) cfi3.data;
                if (od.intValue() == nd.intValue()) {
                    cfi2.expanded = cfi3.expanded;
                    stc = j;
                }
            }
        }
        nodes = auqRootCts;
        updateChattingGroup();
    }

    private synchronized void buildCategoryList() {
        Vector auqRootCts = new Vector();
        MenuItem3 groupRootCt = MenuItem3.createRoot(Strings.getString(166), null, new Integer(-4));
        MenuItem3 admssRootCt = MenuItem3.createRoot(Strings.getString(167), null, new Integer(-5));
        MenuItem3 blackRootCt = MenuItem3.createRoot(Strings.getString(168), null, new Integer(-6));
        MenuItem3 cisRootCt = MenuItem3.createRoot(Strings.getString(169), null, new Integer(-8));
        fillCategory(groupRootCt);
        fillCategory(admssRootCt);
        fillCategory(blackRootCt);
        fillCategory(cisRootCt);
        auqRootCts.addElement(groupRootCt);
        auqRootCts.addElement(admssRootCt);
        auqRootCts.addElement(blackRootCt);
        auqRootCts.addElement(cisRootCt);
        for (int i = 0; i < Math.min(nodes.size(), auqRootCts.size()); i++) {
            ((MenuItem3) auqRootCts.elementAt(i)).expanded = ((MenuItem3) nodes.elementAt(i)).expanded;
        }
        nodes = auqRootCts;
    }

    public final void reloadCategory(int categoryId) {
        if (mode == 1) {
            for (int i = 0; i < nodes.size(); i++) {
                MenuItem3 cfi = (MenuItem3) nodes.elementAt(i);
                if (cfi.data instanceof Integer) {
                    int cmd = ((Integer) cfi.data).intValue();
                    if (cmd == categoryId) {
                        fillCategory(cfi);
                    }
                }
            }
        }
    }

    private synchronized void fillCategory(MenuItem3 m) {
        Vector v;
        if (mode == 1 && (m.data instanceof Integer)) {
            int status = ((Integer) m.data).intValue();
            if (status == -8) {
                v = SessionTask.getLinkedContacts();
                // copy the current state from the matching contact
                for (int i = 0; i < v.size(); i++) {
                    Contact originalContact = (Contact) v.elementAt(i);
                    if (originalContact != null) {
                        long uin = originalContact.getId();
                        if (uin > 0) {
                            Contact shortNonameCt = SessionTask.findContact(uin);
                            if (shortNonameCt != null) {
                                originalContact.setDisplayName(shortNonameCt.getDisplayName());
                                originalContact.setMark(shortNonameCt.getMark());
                                originalContact.setFlags(shortNonameCt.getFlags());
                                originalContact.setStatus(shortNonameCt.getStatus());
                                originalContact.setBadgeLevel(shortNonameCt.getBadgeLevel());
                                originalContact.setBadgeFlag((byte) (shortNonameCt.hasBadgeFlag() ? 1 : 0));
                            }
                        }
                    }
                }
            } else if (status == -6) {
                v = SessionTask.getBlacklist();
            } else if (status == -5) {
                v = SessionTask.getRequestEntries();
            } else if (status == -4) {
                v = SessionTask.getRecentEntries();
            } else {
                return;
            }
            if (v != null) {
                m.children.removeAllElements();
                for (int i = 0; i < v.size(); i++) {
                    ListEntry entry = (ListEntry) v.elementAt(i);
                    if (status == -4) {
                        if (!hideOffline || !(entry instanceof Contact)) {
                            m.children.addElement(MenuItem3.createChild(null, null, v.elementAt(i), m));
                        } else {
                            Contact ct2 = (Contact) entry;
                            if (ct2.getStatus() != 20 && ct2.getStatus() != 40) {
                                m.children.addElement(MenuItem3.createChild(null, null, v.elementAt(i), m));
                            }
                        }
                    } else if (status == -8) {
                        m.children.addElement(MenuItem3.createChild(null, null, v.elementAt(i), m));
                    } else if (entry instanceof Contact) {
                        Contact ct2 = (Contact) entry;
                        if (ct2.getStatus() != 20) {
                            m.children.addElement(MenuItem3.createChild(null, null, entry, m));
                        } else if (!hideOffline) {
                            m.children.addElement(MenuItem3.createChild(null, null, entry, m));
                        }
                    } else if (entry instanceof Avatar) {
                        m.children.addElement(MenuItem3.createChild(null, null, v.elementAt(i), m));
                    }
                }
            }
        }
    }

    public final void invalidate() {
        if (mode == 0) {
            buildContactList();
        } else if (mode == 1) {
            buildCategoryList();
        } else if (mode == 2) {
            buildGroupList();
        }
        select(selectedRow);
        ((Canvas) host.canvas).repaint();
    }

    public final void handleCommand(int command) {
        MenuItem3 item = nodeAtRow(selectedRow);
        if (item == null) {
            if (command == 11) {
                ;
            } else if (command == 13) {
                ;
            } else if (command == 14) {
                ;
            } else {
                return;
            }
        }
        switch (command) {
        case -51:
            host.showInvite();
            return;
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
        case 23:
            host.dialogs.configure(Strings.getString(398), Strings.getString(0), Strings.getString(2), 1, false, ChatScreen.typeThree, host.chatScreen, true);
            return;
        case 24:
            return;
        case 26:
            host.dialogs.configure(Strings.getString(138), Strings.getString(0), Strings.getString(2), 2, false, ChatScreen.typeOne, this, true);
            return;
        case 27:
            host.dialogs.configure(Strings.getString(139), Strings.getString(0), Strings.getString(2), 2, false, ChatScreen.typeTwo, this, true);
            return;
        case 38:
            host.dialogs.configure(Strings.getString(37), Strings.getString(0), Strings.getString(2), 2, false, ChatScreen.typeFour, host.chatScreen, true);
            return;
        case 39:
            host.dialogs.configure(Strings.getString(140), Strings.getString(0), Strings.getString(2), 2, false, ChatScreen.typeFive, host.chatScreen, true);
            return;
        case 45:
            if (item.data instanceof Contact) {
                Contact ct_2 = (Contact) item.data;
                host.openContactChat(ct_2.getId(), ct_2.getType());
                return;
            }
            return;
        case 46:
            if (item.data instanceof Contact) {
                Contact ct_2 = (Contact) item.data;
                host.showHistory(ct_2.getId());
                return;
            }
            return;
        case 51:
            if (item.data instanceof Contact) {
                Contact ct3 = (Contact) item.data;
                host.openUrl(Config.buildRequest((byte) 1, 4, new StringBuffer("&B_UID=").append(ct3.getId()).toString()));
                ct3.setMark(0L);
                invalidate();
                return;
            }
            return;
        case 52:
            if (item.data instanceof Contact) {
                Contact ct_2 = (Contact) item.data;
                host.forms.editRemark(ct_2);
                return;
            }
            return;
        case 61:
            if (item.data instanceof Contact) {
                Contact ct_2 = (Contact) item.data;
                host.openMail(ct_2.getId(), 4);
                return;
            }
            return;
        case 84:
            if (item.data instanceof Contact) {
                Contact ct_2 = (Contact) item.data;
                host.sessions.open(ct_2);
                return;
            }
            return;
        case 100:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                SessionTask.setGroupMode(group, (byte) 1);
                return;
            }
            return;
        case 101:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                SessionTask.setGroupMode(group, (byte) 0);
                return;
            }
            return;
        case 102:
            if (item.data instanceof Group) {
                Group group = (Group) item.data;
                host.chatScreen.openChat(group);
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
        case 601:
            if (item.data instanceof Contact) {
                Contact ct = (Contact) item.data;
                if (SessionTask.hasSession()) {
                    Config.openLink((byte) 7, SessionTask.getToken() + "&uin=" + ct.getId());
                } else {
                    Config.openLink((byte) 1, SessionTask.getToken());
                }
            }
            return;
        case 1003:
            if (item.data instanceof Contact) {
                Contact ct = (Contact) item.data;
                host.openContact(ct);
            }
            return;
        case 1004:
            if (SessionTask.hasSession()) {
                Contact ct = SessionTask.createContact(0L, "", "", (short) 9, 101);
                host.forms.openSms(0, ct, 101, "");
            } else {
                Config.openLink((byte) 2, SessionTask.getToken());
            }
            return;
        case 1013:
            if (item != null && item.type == 1) {
                if (item.data instanceof Contact) {
                    Contact ct = (Contact) item.data;
                    host.openContactChat(ct.getId(), ct.getType());
                } else if (item.data instanceof Avatar) {
                    handleCommand(1040);
                }
            }
            return;
        case 1016:
            if (item != null && item.data instanceof Contact) {
                Contact ct = (Contact) item.data;
                host.messageScreen.addFriend(ct.getId());
            }
            return;
        case 1028:
            setHideOffline(true);
            return;
        case 1029:
            setHideOffline(false);
            return;
        case 1040:
            if (!(item.data instanceof Contact)) {
                if (item.data instanceof Group) {
                    host.sessions.open((Group) item.data);
                    return;
                } else if (item.data instanceof Avatar) {
                    if (item.parent != null) {
                        Integer parentId;
                        try {
                            parentId = (Integer) item.parent.data;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        int index;
                        if (parentId.intValue() == -2 && (index = item.parent.children.indexOf(item)) >= 0
                                && index < item.parent.children.size() - 1) {
                            host.stats.recordItemClick(Config.getKey(10, index));
                            host.stats.commit();
                        }
                    }
                    Avatar avatar = (Avatar) item.data;
                    if (avatar.hasNewMessage()) {
                        Message2 msg = avatar.nextMessage(false);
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
                            host.messageScreen.openItem(msg);
                            return;
                        }
                    } else {
                        int pluginid = avatar.getPluginId();
                        if (pluginid == -1) {
                            host.messageList.openGroup(avatar);
                            return;
                        } else {
                            Message2 msg2 = avatar.getMessage();
                            if (msg2 != null) {
                                host.openPage("", msg2.getText(), 7);
                                return;
                            } else {
                                if (avatar.getId() == 9902L) {
                                    SessionTask.setUnreadCount(0L);
                                }
                                Config.open(10, pluginid);
                                return;
                            }
                        }
                    }
                }
                return;
            } else {
                Contact ct = (Contact) item.data;
                openChat(ct);
                return;
            }
        case 1041:
            {
                int status = -100;
                if (item.parent != null) {
                    try {
                        status = ((Integer) item.parent.data).intValue();
                    } catch (Exception e) {
                    }
                }
                if (status == -4) {
                    ListEntry entry = (ListEntry) item.data;
                    SessionTask.removeRecent(entry.getTimestamp());
                    item.parent.children.removeElement(item);
                } else if (item.data instanceof Contact) {
                    Contact ct = (Contact) item.data;
                    SessionTask.deleteContact(ct);
                    host.sessions.close(ct);
                    item.parent.children.removeElement(item);
                }
            }
            return;
        case 1042:
            host.dialogs.configure(Strings.getString(678), Strings.getString(0), Strings.getString(2), 2, false, ChatScreen.typeSix, this, true);
            return;
        default:
            return;
        }
    }

    private void setHideOffline(boolean hide) {
        hideOffline = hide;
        invalidate();
        select(0);
    }

    private void buildContextMenu() {
        MenuItem3 item = nodeAtRow(selectedRow);
        if (item == null) {
            return;
        }
        contextMenu.clear();
        switch (item.type) {
        case 0:
            return;
        case 1:
            short typeId = ((ListEntry) item.data).getCategory();
            int status = -100;
            if (item.parent != null) {
                try {
                    status = ((Integer) item.parent.data).intValue();
                } catch (Exception e) {
                }
            }
            if (status == -4) {
                if (item.data instanceof Contact) {
                    if (typeId != 9) {
                        contextMenu.add(new MenuItem4(Strings.getString(46), 1013, this, 0));
                    }
                    if (typeId == 1) {
                        contextMenu.add(new MenuItem4(Strings.getString(43), 84, this, 0));
                    }
                } else if (item.data instanceof Group) {
                    contextMenu.add(new MenuItem4(Strings.getString(44), 103, this, 0));
                }
                contextMenu.add(new MenuItem4(Strings.getString(672), 1041, this, 0));
                contextMenu.add(new MenuItem4(Strings.getString(677), 1042, this, 0));
                return;
            }
            if (item.data instanceof Contact) {
                int extraCount = 0;
                Contact ct = (Contact) item.data;
                if (ct != null && Contact.hasFlag(ct.getProperties(), (byte) 14)) {
                    contextMenu.add(new MenuItem4(uidActionLabel, 51, this, 0));
                    extraCount++;
                }
                contextMenu.add(new MenuItem4(Strings.getString(46), 1013, this, 0));
                contextMenu.add(new MenuItem4(Strings.getString(445), 61, this, 0));
                contextMenu.add(new MenuItem4(Strings.getString(260), -51, this, 0));
                switch (typeId) {
                case 1:
                    contextMenu.put(new MenuItem4(Strings.getString(43), 84, this, 0), extraCount + 1);
                    String fetMessage = Config.getConfigString((byte) 1);
                    if (fetMessage == null || fetMessage.length() <= 0) {
                        return;
                    }
                    contextMenu.put(new MenuItem4(fetMessage, 601, this, 0), extraCount + 2 + 1);
                    return;
                case 2:
                case 3:
                case 4:
                case 10:
                    contextMenu.add(new MenuItem4(Strings.getString(92), 1016, this, 0));
                    return;
                }
            }
            return;
        }
    }

    private void buildSubMenu(int command) {
        MenuItem3 item = nodeAtRow(selectedRow);
        subMenu.clear();
        switch (command) {
        case 9:
            {
                // 0 enables an entry, 2 shows it disabled
                int profileMode = 2;
                int messageMode = 2;
                int voiceMode = 2;
                if (item != null && item.type != 0) {
                    int status = -100;
                    if (item.parent != null) {
                        try {
                            status = ((Integer) item.parent.data).intValue();
                        } catch (Exception e) {
                        }
                    }
                    if (status == -1) {
                        ListEntry entry = (ListEntry) item.data;
                        if (entry instanceof Group) {
                            profileMode = 0;
                            messageMode = 2;
                            voiceMode = 2;
                        } else if (entry instanceof Contact) {
                            Contact ct = (Contact) entry;
                            long foots = ct.getFlags();
                            if ((foots & 0x20L) == 0L && (foots & 0x40L) == 0L) {
                                if (!ct.hasBadge() && ct.getStatus() != 0) {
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
                            Contact ct = (Contact) entry;
                            long foots = ct.getFlags();
                            if ((foots & 0x20L) == 0L && (foots & 0x40L) == 0L) {
                                if (!ct.hasBadge() && ct.getStatus() != 0 && ct.getType() != 9) {
                                    messageMode = 2;
                                } else {
                                    messageMode = 0;
                                }
                            } else {
                                messageMode = 0;
                            }
                            if (ct.getType() != 9) {
                                profileMode = 0;
                            } else {
                                profileMode = 2;
                            }
                            voiceMode = 0;
                        }
                    }
                }
                subMenu.add(new MenuItem4(Strings.getString(683), 1040, this, profileMode));
                subMenu.add(new MenuItem4(Strings.getString(220), 1003, this, messageMode));
                subMenu.add(new MenuItem4(Strings.getString(221), 1004, this, voiceMode));
                return;
            }
        case 11:
        case 13:
        case 14:
        case 1039:
            host.buildMenu(subMenu, command, this, false);
            return;
        case 12:
            subMenu.add(new MenuItem4(Strings.getString(151), 23, this, 0));
            if (hideOffline) {
                subMenu.add(new MenuItem4(Strings.getString(592), 1029, this, 0));
            } else {
                subMenu.add(new MenuItem4(Strings.getString(591), 1028, this, 0));
            }
            if (item == null || item.type == 0) {
                subMenu.put(new MenuItem4(Strings.getString(106), 52, this, 2), 1);
                subMenu.put(new MenuItem4(Strings.getString(47), 26, this, 2), 2);
                subMenu.put(new MenuItem4(Strings.getString(48), 27, this, 2), 3);
                return;
            } else if (item.data instanceof Contact) {
                Contact ct = (Contact) item.data;
                short type = ct.getType();
                if (type == 4) {
                    subMenu.put(new MenuItem4(Strings.getString(92), 1016, this, 0), 1);
                    subMenu.put(new MenuItem4(Strings.getString(672), 1041, this, 0), 2);
                    return;
                } else if (type == 2) {
                    subMenu.put(new MenuItem4(Strings.getString(92), 1016, this, 0), 1);
                    subMenu.put(new MenuItem4(Strings.getString(672), 1041, this, 0), 2);
                    subMenu.put(new MenuItem4(Strings.getString(48), 27, this, 0), 3);
                    return;
                } else if (type == 1) {
                    subMenu.put(new MenuItem4(Strings.getString(106), 52, this, 0), 1);
                    subMenu.put(new MenuItem4(Strings.getString(47), 26, this, 0), 2);
                    subMenu.put(new MenuItem4(Strings.getString(48), 27, this, 0), 3);
                    return;
                } else {
                    subMenu.put(new MenuItem4(Strings.getString(92), 1016, this, 0), 1);
                    subMenu.put(new MenuItem4(Strings.getString(672), 1041, this, 0), 2);
                    return;
                }
            } else {
                subMenu.put(new MenuItem4(Strings.getString(106), 52, this, 2), 1);
                subMenu.put(new MenuItem4(Strings.getString(47), 26, this, 2), 2);
                subMenu.put(new MenuItem4(Strings.getString(48), 27, this, 2), 3);
                return;
            }
        case 16:
            host.buildMenu(subMenu, 1036, this, false);
            return;
        default:
            return;
        }
    }

    public final boolean isMenuOpen() {
        if (mainMenu.isVisible() || subMenu.isVisible() || DialogPanel.isActive() || contextMenu.isVisible() || quickMenu.isVisible()) {
            return true;
        }
        return false;
    }

    private void fixScroll() {
        int count = rowCount();
        if (firstRow >= 0 && firstRow < count) {
            if (count - firstRow < visibleRows) {
                firstRow = Math.max(count - visibleRows, 0);
            }
        }
    }

    public final void onUpdate(Object obj) {
        onRemoved(obj);
    }

    public final void onRemoved(Object data) {
        int editId = host.dialogs.getDialogId();
        if (editId == ChatScreen.typeOne) {
            MenuItem3 item = nodeAtRow(selectedRow);
            if (item != null && item.type == 1 && (item.data instanceof Contact)) {
                short result = SessionTask.deleteContact((Contact) item.data);
                if (result == 0) {
                    host.sessions.close((Contact) item.data);
                    item.parent.children.removeElement(item);
                } else if (result == 1) {
                    host.showMessage(Strings.getString(142), 3000L);
                } else {
                    host.showMessage(Strings.getString(143), 3000L);
                }
            }
        } else if (editId == ChatScreen.typeTwo) {
            MenuItem3 item = nodeAtRow(selectedRow);
            if (item != null && item.type == 1 && (item.data instanceof Contact)) {
                if (SessionTask.blockContact((Contact) item.data) == 2) {
                    host.showMessage(Strings.getString(143), 3000L);
                } else {
                    host.sessions.close((Contact) item.data);
                    item.parent.children.removeElement(item);
                    host.showMessage(Strings.getString(141), 3000L);
                }
            }
        } else if (editId == ChatScreen.typeSix) {
            for (int index = 0; index < nodes.size(); index++) {
                MenuItem3 groupRootCt = (MenuItem3) nodes.elementAt(index);
                if (groupRootCt.type == 0) {
                    try {
                        if (((Integer) groupRootCt.data).intValue() == -4) {
                            groupRootCt.children.removeAllElements();
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            SessionTask.clearRecent();
        } else if (editId == confirmDialogId) {
            host.sessions.close((ListEntry) nodeAtRow(selectedRow).data);
        }
        host.dialogs.reset();
    }

    public final void onAdded(Object data) {
        host.dialogs.reset();
    }

    private void updateChattingGroup() {
        if (mode == 0) {
            for (int i = 0; i < nodes.size(); i++) {
                MenuItem3 mi = (MenuItem3) nodes.elementAt(i);
                if (mi.data instanceof Integer) {
                    int itemStatus = ((Integer) mi.data).intValue();
                    if (itemStatus == -1) {
                        mi.children.removeAllElements();
                        int found = host.sessions.count();
                        int contactCnt = 0;
                        for (int j = 0; j < found; j++) {
                            ListEntry e = host.sessions.entries()[j];
                            mi.children.addElement(MenuItem3.createChild(null, null, e, mi));
                            if (e instanceof Group) {
                                contactCnt++;
                            } else if (e instanceof Contact) {
                                Contact ct = (Contact) e;
                                if (ct.getStatus() != 20) {
                                    contactCnt++;
                                }
                            }
                        }
                        groupCounts[i] = new StringBuffer("(").append(contactCnt).append("/").append(found).append(")").toString();
                        return;
                    }
                }
            }
        }
    }
}
