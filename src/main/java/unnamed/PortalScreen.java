/*
 * Runs a portal home screen on an MIDP canvas: first a splash phase, then a title bar, a scrolling
 * notice bar, a grid or list of configured entries, and a search box at the bottom. paint runs
 * once per frame and both draws the screen and advances its animations: the splash countdown, the
 * notice-bar state machine and the rotating search hint. Key presses go first to an open submenu,
 * then the main menu, then an active dialog, and only then to handling by viewMode, which moves
 * focus between search box, entries and notice bar. Menu entries and dialog buttons call back into
 * handleCommand, onConfirm and onDismiss. onShow loads splash and thumbnail images from Config and
 * onHide drops them; the constructor runs onResize so the rectangles exist before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Acts as DialogListener for the login and exit prompts, MenuListener for its own menu entries,
 * and CommandListener for the native TextBox used to edit the search keyword.
 */
public final class PortalScreen extends BaseView implements DialogListener, MenuListener, CommandListener{
    /**
     * Each prompt gets its own id from DialogPanel.nextId; onConfirm and onDismiss compare the
     * open dialog's id against these two to know which prompt was answered.
     */
    private static final int loginAskId = DialogPanel.nextId();
    private static final int exitAskId = DialogPanel.nextId();
    private static final int fontHeight = TextRenderer.font.getHeight();
    
    private static final int rowHeight = fontHeight+4;
    /**
     * Pixel width of the search button: the escaped label's width plus 6 px of padding; onResize
     * takes this width out of the input field.
     */
    private static final int searchWidth = TextRenderer.font.stringWidth("\u641c\u7d22")+6;
    
    /**
     * Prefs slot that holds the chosen layout; the constructor reads it back and setLayout writes
     * it.
     */
    private static int modeSlot = Constants.layout;
    /**
     * Static, so every instance shares the values last set by setLayout.
     */
    private static int columns = 3;
    private static int rowCount = 4;
    
    private final String titleText = Strings.getString(422);
    private final String hintText = Strings.getString(423);
    private final String layoutLabel = Strings.getString(424);
    private final String gridLabel = Strings.getString(425);
    private final String listLabel = Strings.getString(426);
    private final String menuLabel = Strings.getString(30);
    private final String exitLabel = Strings.getString(3);
    
    /**
     * True only after the user confirmed text in the TextBox; while false, paint overwrites
     * keyword with the current hint on every frame.
     */
    private boolean inputEdited = false;
    private MainScreen app;
    
    private int lineHeight;
    private Rect titleRect, barRect, gridRect, inputRect = new Rect(), searchBoxRect;
    

    private TextBox textBox = null;
    private Command okCommand = new Command(Strings.getString(0), Command.SCREEN, 1);
    private Command cancelCommand = new Command(Strings.getString(1), Command.BACK, 2);
    private Command pasteCommand = new Command(Strings.getString(35), Command.SCREEN, 2);
    
    private Menu menu;
    private Menu subMenu;
    
    // which part of the screen has the focus
    private static final int MODE_SEARCH = 0;
    private static final int MODE_GRID = 1;
    private static final int MODE_MARQUEE = 2;
    
    private static final int LAYOUT_GRID = 10;
    private static final int LAYOUT_TWO_COL = 11;
    private static final int LAYOUT_LIST = 12;
    
    /**
     * Counts down once per splash frame; the main screen is drawn only once it has reached 0 and
     * app.ready is set.
     */
    private int splashTicks = 30;
    /**
     * Holds one of the MODE_ values; 1 starts with the focus on the entries.
     */
    private int viewMode = 1;
    private String keyword = "";
    private int selectedIndex = 0;
    /**
     * 0 matches no LAYOUT_ value, so setLayout turns it, or any unknown stored value, into
     * LAYOUT_GRID.
     */
    private int layoutMode = 0;
    private int animFrame = 0;
    
    /**
     * Geometry of the entry area; setLayout recomputes all of these each time the layout or screen
     * size changes.
     */
    private int cellHeight = 0;
    private int scrollRow = 0;
    private int cellWidth;
    private int rowPixelHeight;
    private int visibleRows = 0;
    
    private Image defaultIcon;
    private String defaultTitle;
    
    /**
     * scrollStep is the horizontal pixels per frame for a notice too wide for the bar; scrollSpeed
     * is the vertical pixels per frame while a notice moves in or out.
     */
    private int scrollStep = 2;
    private int scrollSpeed = 2;
    
    /**
     * textScroll is the horizontal offset of the notice text, textOffset its vertical offset; hold
     * and holdTicks count frames spent waiting in a state.
     */
    private int textScroll = 0;
    private int textOffset = 0;
    private int hold = 0;
    private int holdTicks = 0;
    private String marqueeText = null;
    /**
     * While false the notice state machine does not advance; paint sets it false when there is
     * nothing to animate.
     */
    private boolean marqueeReset = true;
    private int marqueeWidth = 0;
    private int noticeCount = 0;
    private int noticeIndex = 0;
    
    private int marqueeState = SCROLL_IN;
    
    // states of the notice bar animation
    private static final int SCROLL_IN=1;
    private static final int PAUSE=2;
    private static final int SCROLL_TEXT=3;
    private static final int PAUSE_END=4;
    private static final int SCROLL_OUT=5;
    private static final int FOCUSED=6;
    /**
     * tickCount counts main frames; the hint advances on every 50th frame while autoScroll is
     * true.
     */
    private int tickCount = 0;
    private int hintIndex = 0;
    private int hintCount = 0;
    private boolean autoScroll = true;
    
    
    
    private Image[] splashImages = null;
    private String[] splashTitles = null;
    private Image[] thumbnails = null;

    /**
     * Set by onShow and cleared by onHide; paint advances the notice and hint only while it is
     * true.
     */
    private static boolean shown = false;
    /**
     * Triggers the login prompt once; onKeyPressed ignores keys until this has been cleared by the
     * first main frame.
     */
    private boolean firstFrame = true;
    
    /**
     * Ids passed to MenuEntry and handled in handleCommand; the entries built with ids 82 and -51
     * are given app as listener, so handleCommand does not see those ids.
     */
    private static final int COMMAND_GO = 0;
    private static final int COMMAND_MORE = 1;
    private static final int COMMAND_EXIT = 3;
    private static final int COMMAND_LAYOUT = 47;
    private static final int COMMAND_GRID = 48;
    private static final int COMMAND_LIST = 49;
    private static final int COMMAND_TWO_COL = 50;
    private static final int COMMAND_SAVE = 83;
    
    public PortalScreen(AppCanvas display, MainScreen app) {
        super(display);
        new Alert("");
        this.app =  app;

        // Preselects the fifth entry only when list 6 holds at least five items; for example a
        // count of 5 gives 4 <= 4.
        if (4 <= Config.count(6) - 1) {
            this.selectedIndex = 4;
        }

        this.setVisible(true);
        
        menu = new Menu(app.canvas);
        subMenu = new Menu(app.canvas,1);
        // Entries given this as listener reach handleCommand; the two entries given app are
        // handled by MainScreen.
        menu.add(new MenuEntry(Strings.getString(218), COMMAND_GO,this,0));
        menu.add(new MenuEntry(Strings.getString(561), 82,this.app,0));
        menu.add(new MenuEntry(this.layoutLabel, COMMAND_LAYOUT,this,1));
        menu.add(new MenuEntry(Strings.getString(260), -51, this.app,0));
        menu.add(new MenuEntry(Strings.getString(574), COMMAND_SAVE,this,0));
        menu.add(new MenuEntry(Strings.getString(148),COMMAND_MORE, this,1));
        
        this.lineHeight = TextRenderer.font.getHeight();

        try {
            // Reads the top-left square of the icon strip (side equal to the image height) into
            // ARGB pixels and rebuilds it as defaultIcon. If loading fails, defaultIcon and
            // defaultTitle stay null and setLayout falls back to a text-only cell height.
            Image image = Image.createImage("/mainpage32.png");
            int size = image.getHeight();
            int[] colorData = new int[size*size];
            image.getRGB(colorData, 0, size, 0,0,size,size);

            defaultIcon = Image.createRGBImage(colorData, size,size,true);
            defaultTitle = Strings.getString(427);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored value is not checked here; onResize hands it to setLayout, which normalises
        // it and saves it back.
        this.layoutMode = Prefs.readInt(modeSlot);
        
        this.onResize();
    }
    
    /**
     * Rebuilds every rectangle from bounds: a 24 px title at the top, the notice bar under it, the
     * search box above the 24 px soft-key strip, and the entry area in between. For example, with
     * bounds 240x320, font and line height 16 and searchWidth 38: bar y 24 h 24, search box y 268
     * h 28, input x 58 y 272 w 140, grid y 54 w 229 h 208.
     */
    public final void onResize() {
    	titleRect = new Rect(0, 0, bounds.width , 24);
    	barRect = new Rect(0, titleRect.height, bounds.width , lineHeight + 8);
    	// The button is at least 26 px tall, or fontHeight+12 on larger fonts.
    	int searchBtnHeight = Math.max(fontHeight+12, 26);
    	
    	// titleRect.y is 0, so this places the search box directly above the bottom 24 px.
    	searchBoxRect = new Rect(0, bounds.height-titleRect.height-2*titleRect.y-searchBtnHeight, bounds.width , searchBtnHeight);
    	// The field starts 58 px in, which leaves room for the search icon drawn at x 4, and is
    	// centred vertically in the box; paint draws the search button from its right edge.
    	inputRect = new Rect(50+8, searchBoxRect.y+(searchBtnHeight-fontHeight-4)/2, bounds.width-50-8-searchWidth-4, fontHeight+4);
    	
    	// Leaves 6 px above and 6 px below the entries plus the 24 px soft-key strip, and keeps
    	// the right edge clear for the scroll bar drawn at bounds.width-5.
    	gridRect = new Rect(3, barRect.y+barRect.height+3+3, bounds.width-5-6, bounds.height-titleRect.height-barRect.height-searchBoxRect.height-24-6-6);

    	this.setLayout(this.layoutMode);
    }
    
    
    /**
     * Maps a layout to columns and rowCount, saves it, then derives cell sizes and a scroll
     * position that keeps selectedIndex visible.
     */
    private void setLayout(int layoutMode) {
    	
        switch (layoutMode) {
	        case LAYOUT_GRID:
	            this.layoutMode = LAYOUT_GRID;
	            columns = 3;
	            rowCount = 4;
	            break;
	        case LAYOUT_TWO_COL:
	            this.layoutMode = LAYOUT_TWO_COL;
	            columns = 2;
	            rowCount = 6;
	            break;
	        case LAYOUT_LIST:
	            this.layoutMode = LAYOUT_LIST;
	            columns = 1;
	            rowCount = 12;
	            break;
	        default:
	        	this.layoutMode = LAYOUT_GRID;
	            columns = 3;
	            rowCount = 4;
	            break;
        }
        
		Prefs.writeInt(modeSlot, this.layoutMode);

        // For example, gridRect.width 229 with 3 columns gives (229-6)/3 = 74.
        cellWidth = (gridRect.width-6)/columns;
        
        // The cell height follows the first configured image of list 6, else defaultIcon, else the
        // text height, plus 2 px.
        if (Config.getImage(6, 0) != null) {
        	this.cellHeight = Config.getImage(6, 0).getHeight() + 2;
        } else if (this.defaultIcon != null) {
        	this.cellHeight = this.defaultIcon.getHeight() + 2;
        } else {
            this.cellHeight = this.lineHeight + 6;
        }
        
        // A row must fit both the icon and one text line with 6 px of room.
        int minRowHeight = this.cellHeight > this.lineHeight + 6 ? this.cellHeight : this.lineHeight + 6;
        
        // The nominal height is rowCount rows sharing the area; if that is too short, fewer rows
        // are shown and they share the area evenly. For example, height 208 in list mode gives
        // 208/12 = 17 < 34, so visibleRows = 208/34 = 6 and rowPixelHeight = 208/6 = 34.
        // gridRect.height must be at least minRowHeight, or visibleRows becomes 0 and the next
        // division throws ArithmeticException.
        rowPixelHeight = gridRect.height/rowCount;
        if (rowPixelHeight < minRowHeight) {
        	rowPixelHeight = minRowHeight;
        	visibleRows = gridRect.height/rowPixelHeight;
        	rowPixelHeight = gridRect.height/visibleRows;
        } else {
        	visibleRows = rowCount;
        }
        
        // Scrolls so the selected row is the last visible row when needed; for example,
        // selectedIndex 7 with 1 column and 6 visible rows gives scrollRow 7-6+1 = 2. A row equal
        // to visibleRows-1 also yields scrollRow 0.
        scrollRow = 0;
        int itemSelectedLine = this.selectedIndex / columns;
        
        if (itemSelectedLine >= this.visibleRows-1) {
        	scrollRow = itemSelectedLine - this.visibleRows +1;
        }
        
    }
    
    protected final void paint(Graphics g) {

    	// The main screen is drawn only after the splash countdown and once the app reports ready;
    	// otherwise the splash branch at the end runs.
    	if (this.splashTicks <= 0 && this.app.ready) {
            // animFrame cycles through 0 to 7.
            ++this.animFrame;
            this.animFrame %= 8;
        	
    		// A multi-line dialog takes the frame above the soft keys, and the early return stops
    		// all other drawing and animation for that frame.
    		if (DialogPanel.isActive() && !this.app.dialogs.isSingleLine()) {
    			this.app.dialogs.paint(bounds.y+bounds.height-24, g);

                this.app.paintSoftKeys(false, this.app.dialogs.getLeftLabel(), this.app.dialogs.getRightLabel(), g);
                return;
    		} else if (Menu.isDirty() || !menu.isVisible()) {
                
    	        if (this.firstFrame) {
    	            this.firstFrame = false;
    	            // The prompt's id is loginAskId, so confirming it reaches the Router call in
    	            // onConfirm.
    	            if (!QqSession.isReady()) {
    		            this.app.showDialog(Strings.getString(565), Strings.getString(562), Strings.getString(2), 1, loginAskId, this);
    	            }
                }
                
                g.setColor(MainScreen.theme.backgroundColor);
                g.fillRect(bounds.x,bounds.y,bounds.width,bounds.height);
                
                this.app.paintTopBar(0, 0, g);

                // Draws the 16x16 title icon at the left; the title text below starts 20 px in to
                // clear it.
                GeneralUtils.drawAligned(ImageCache.loadImage("/tencentspace.png"), titleRect.x+2, titleRect.y+4-1, 0, 0, 16, 16, 20, g);
                
                g.setColor(MainScreen.theme.titleColor);
                g.setFont(TextRenderer.font);
                TextRenderer.drawText(titleText, titleRect.x+16+4
                		, titleRect.y+(24-this.lineHeight)/2, Graphics.TOP|Graphics.LEFT, g);
                
                boolean focused = this.viewMode == MODE_SEARCH;
                
                String textToDraw = "";
                int inputWidth = 0;
				// Unless the user has confirmed a non-empty keyword, the field shows the current
				// hint from list 3, so hint rotation changes the field's content.
				if (!inputEdited || keyword == null || keyword.length() == 0) {
					keyword = Config.getText(3, this.hintIndex);
				}
                // cut the keyword to what fits into the input field
                char[] charArray = this.keyword.toCharArray();
                for (int i = 0; i < charArray.length; i++) {
                    int charWidth = TextRenderer.font.charWidth(charArray[i]);
                    // Stops at the first character whose width would reach the limit, so text is
                    // never cut mid-character; for example, with a limit of 94 and 12 px
                    // characters, 7 characters (84 px) fit and the 8th would make 96.
                    if (inputWidth + charWidth >= inputRect.width-8-searchWidth) break;
                    
                    inputWidth += charWidth;
                    textToDraw += charArray[i];
                }
                
                Drawing.fillGradient(searchBoxRect.x, searchBoxRect.y, searchBoxRect.width, searchBoxRect.height, MainScreen.theme.searchBarTopColor, MainScreen.theme.searchBarBottomColor, 1, false, g);
                g.setColor(MainScreen.theme.searchBarLineColor);
                g.drawLine(searchBoxRect.x, searchBoxRect.y, searchBoxRect.x+searchBoxRect.width-1, searchBoxRect.y);
                g.setColor(MainScreen.theme.searchBarShadowColor);
                g.drawLine(searchBoxRect.x, searchBoxRect.y+1, searchBoxRect.x+searchBoxRect.width-1, searchBoxRect.y+1);
                g.drawImage(ImageCache.loadImage("/soso.png"), 4, searchBoxRect.y+(searchBoxRect.height-20)/2, 20);
                
                String paintText = null;
                // With focus the truncated keyword is shown even if empty; without focus hintText
                // is shown only when there is nothing else.
                if (focused) {
                	paintText = textToDraw;
                } else if (textToDraw == null || textToDraw.length() <= 0) {
					paintText = hintText;
                } else {
                	paintText = textToDraw;
                }
				
                this.app.paintInputField(paintText, TextRenderer.font, inputRect.x, inputRect.y,
						inputRect.width+1, inputRect.height, focused, g);


    			// The button shares the field's top edge, and rowHeight equals inputRect.height,
    			// so both line up.
    			int startx = inputRect.x+inputRect.width;
    			int starty = inputRect.y;

    			// Two gradients give the outer and inner shades; the border lines then leave the
    			// corner pixels out and add single dots inside them for a rounded look.
    			Drawing.fillGradient(startx+1, starty+1, searchWidth-2, rowHeight-2, MainScreen.theme.buttonOuterTopColor, MainScreen.theme.buttonOuterBottomColor, 1, false, g);
    			Drawing.fillGradient(startx+2, starty+2, searchWidth-4, rowHeight-4, MainScreen.theme.buttonInnerTopColor, MainScreen.theme.buttonInnerBottomColor, 1, false, g);
    			
    			g.setColor(MainScreen.theme.buttonBorderColor);
    			g.drawLine(startx, starty, startx + searchWidth-2, starty);
    			g.drawLine(startx, starty + rowHeight-1, startx + searchWidth-2, starty + rowHeight-1);
    			g.drawLine(startx, starty, startx, starty + rowHeight-1);
    			g.drawLine(startx + searchWidth-1, starty + 1, startx + searchWidth-1, starty + rowHeight -2);
    			g.drawLine(startx + searchWidth-2, starty + 1, startx + searchWidth-2, starty + 1);
    			g.drawLine(startx + searchWidth-2, starty + rowHeight -2, startx + searchWidth-2, starty + rowHeight -2);
    			
				g.setColor(MainScreen.theme.buttonTextColor);
				TextRenderer.drawText("\u641c\u7d22", startx+3 , starty + (rowHeight - fontHeight)/2, 20, g);

                boolean focusedMarquee = this.viewMode == MODE_MARQUEE;
                // Each main frame is one tick of the notice state machine, which runs only while
                // the screen is shown and marqueeReset is true.
                if (shown) {
                    noticeCount = Config.count(7);
                    marqueeText = Config.getTitle(7, this.noticeIndex);
                    marqueeWidth = TextRenderer.font.stringWidth(marqueeText);
                    if (marqueeReset) {
                        // Animation is needed only with several notices or one notice wider than
                        // the bar's text area (width minus 9). Otherwise marqueeReset becomes
                        // false and stays false until a key or onShow sets it back.
                        if (noticeCount > 1 || (noticeCount == 1 && marqueeWidth > barRect.width - 9) ) {
                            if (!marqueeReset) {
                                marqueeReset = true;
                            }
                            switch (marqueeState) {
            // textOffset counts down to 0; after SCROLL_OUT it starts at topSpace+lineHeight, so
            // the text rises from below. For example, a 24 px bar with 16 px lines starts at 20
            // and takes 10 frames at speed 2.
            case SCROLL_IN:
                    textScroll = 0;
                    
                    textOffset -= scrollSpeed;
                    if (textOffset < 0) {
                            textOffset = 0;
                            marqueeState = PAUSE;
                    }
                    break;
            case PAUSE:
                    // Short text goes straight to SCROLL_TEXT; long text waits 11 frames first, or
                    // freezes in FOCUSED if the bar has focus.
                    if (marqueeWidth < barRect.width-9) {
                    	marqueeState = SCROLL_TEXT;
                    	break;
                    }
                    holdTicks += 1;
                    if (holdTicks > 10) {
                    	if (viewMode == MODE_MARQUEE) {
                    		textScroll = 0;
                    		marqueeState = FOCUSED;
                    		break;
                    	}
                    	holdTicks = 0;
                    	marqueeState = SCROLL_TEXT;
                    }
                    break;
            case SCROLL_TEXT:
                    // Long text moves left by scrollStep until its end is visible, waits 11
                    // frames, then restarts at its beginning in PAUSE_END. For example, 300 px of
                    // text in a 231 px area scrolls until textScroll is 70, which takes 35 frames
                    // at step 2.
                    if (marqueeWidth > barRect.width-9) {
                            if (textScroll + barRect.width - 9 > marqueeWidth) {
                                    holdTicks += 1;
                                    if (holdTicks > 10){
                                            holdTicks = 0; 
                                            
                                            if (this.viewMode == MODE_MARQUEE) {
                                        		textScroll = 0;
                                        		marqueeState = FOCUSED;
                                        		break;
                                            }
                                            textScroll = 0;
                                            marqueeState = PAUSE_END;
                                    }
                                    break;
                            }
                            textScroll += scrollStep;
                            break;
                    }
                    // Short text with several notices is held for 51 frames before moving out; a
                    // single short notice never gets here because the check above froze the
                    // machine.
                    if (noticeCount > 1) {
                    	if (viewMode == MODE_MARQUEE) {
                    		textScroll = 0;
                    		marqueeState = FOCUSED;
                    		break;
                    	}
                    	hold += 1;
                        if (hold > 50) {
                                hold = 0;
                                marqueeState = SCROLL_OUT;
                        }
                    }
                    break;
            case PAUSE_END:
                    // After about 51 frames a new notice is brought in only when there are
                    // several; a single long notice stays at its beginning, with holdTicks
                    // restarting.
                    holdTicks += 1;
                    if (viewMode == MODE_MARQUEE) {
                    	textScroll = 0;
                    	marqueeState = FOCUSED;
                    	break;
                    }
                    if (holdTicks > 50) {
                    	holdTicks = 0;
                    	if (noticeCount > 1) {
                    		marqueeState = SCROLL_OUT;
                    	}
                    }
                    break;
            case SCROLL_OUT: {
                    // Moves the text up until it has left the bar entirely, then places it below
                    // the bar, switches to the next notice and counts that notice as shown.
                    textOffset -= scrollSpeed;
                    int topSpace = (barRect.height - this.lineHeight) / 2;
                    // once the text left the bar, bring in the next notice from below
                    if (textOffset < -(topSpace + this.lineHeight)) {
                    	textOffset = topSpace + this.lineHeight;
                    	this.nextNotice();
                    	this.app.stats.recordShow(Config.getKey(7, this.noticeIndex));
                    	this.app.stats.commit();
                    	marqueeState = SCROLL_IN;
                    }
                    break;
            }
            case FOCUSED:
                    // Keeps the text still at its beginning while the bar has focus; when focus
                    // leaves, scrolling resumes from SCROLL_TEXT.
                    if (viewMode != MODE_MARQUEE) {
                    	marqueeState = SCROLL_TEXT;
                    }
                    break;
            default:
                    break;
                            }
                        } else {
                            marqueeReset = false;
                        }
                    }
                }
            
    		// The bar is drawn on every main frame, whether or not the state machine advanced.
    		g.setColor(MainScreen.theme.noticeBarColor);
    		g.fillRect(barRect.x, barRect.y, barRect.width, barRect.height);
    		
    		g.setColor(MainScreen.theme.noticeBarLineColor);
    		g.drawLine(barRect.x, barRect.y+barRect.height-2, barRect.x+barRect.width-1, barRect.y+barRect.height-2);
    		g.setColor(MainScreen.theme.noticeBarShadowColor);
    		g.drawLine(barRect.x, barRect.y+barRect.height-1, barRect.x+barRect.width-1, barRect.y+barRect.height-1);

    		int startX = barRect.x+6;
    		int sizeX = barRect.width-9;

			// Clips to the text area (6 px in from the left, 3 px short of the right) so scrolled
			// or offset text stays inside the bar.
			g.setClip(startX, barRect.y, sizeX, barRect.height);
			g.setFont(TextRenderer.font);
			// With focus the notice ignores textOffset and is underlined; short text is centred,
			// and its underline spans only the text width.
			if (focusedMarquee) {
				if (marqueeWidth > sizeX) {
					g.setColor(MainScreen.theme.noticeFocusTextColor);
					TextRenderer.drawText(marqueeText, startX-textScroll, barRect.y+(barRect.height-fontHeight)/2, 20, g);
					g.drawLine(startX, barRect.y+(barRect.height+fontHeight)/2
							, startX+sizeX, barRect.y+(barRect.height+fontHeight)/2);
				} else {
					g.setColor(MainScreen.theme.noticeFocusTextColor);
					TextRenderer.drawText(marqueeText, startX+(sizeX-marqueeWidth)/2
							, barRect.y+(barRect.height-fontHeight)/2, 20, g);
					g.drawLine(startX+(sizeX-marqueeWidth)/2, barRect.y+(barRect.height+fontHeight)/2
							, startX+(sizeX+marqueeWidth)/2, barRect.y+(barRect.height+fontHeight)/2);                		
				}
			} else {

				g.setColor(MainScreen.theme.noticeTextColor);
				if (marqueeWidth > sizeX) {
					TextRenderer.drawText(marqueeText, startX-textScroll, barRect.y+(barRect.height-this.lineHeight)/2 +textOffset, 20, g);
				} else {
					TextRenderer.drawText(marqueeText, startX+(sizeX-marqueeWidth)/2, barRect.y+(barRect.height-this.lineHeight)/2+textOffset, 20, g);
				}
				
			}
			
			// The clip goes back to the full bounds before the entries are drawn.
			g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);

           // paintList serves both LAYOUT_LIST and LAYOUT_TWO_COL.
           if (layoutMode == LAYOUT_GRID) {
               paintGrid(g);
           } else {
                paintList(g);
           }
           
			// Clearing the flag here makes the check above skip the full redraw while the open
			// menu is unchanged.
			Menu.clearDirty();
			
			// Darkens the content behind the open menu, leaving the soft-key strip untouched.
			if (menu.isVisible()) {
				Drawing.shade(g, 0, 0, this.bounds.width, this.bounds.height-24);
			}
    	}
    	
        if (this.menu.isVisible()) {
                // The menu is bottom-aligned just above the 24 px soft-key strip.
                this.menu.paint(0, bounds.height-24-menu.getHeight(), g);
                this.app.paintSoftKeys(false, Strings.getString(218), Strings.getString(238), g);
        } else {
	        this.app.paintSoftKeys(false, this.menuLabel, this.exitLabel, g);
        }
        
    	if (shown) {
    		// hintCount is refreshed from list 3 every frame, so nextHint and the LEFT key wrap
    		// over the current count.
    		this.hintCount = Config.count(3);
        	
    		if (this.autoScroll) {
    			this.tickCount++;
    			if (this.tickCount > Integer.MAX_VALUE) {
    				this.tickCount = 0;
    			}
    			// With auto scrolling on, the hint moves on every 50 frames.
    			if (this.tickCount % 50 == 0) {
    				this.nextHint();
    			}
    		}
    		
    	}
    	} else {
    	// Without a configured splash image, a dark screen with a centred logo is shown; when the
    	// countdown ends and the app is ready, the logo is dropped from ImageCache. If the app is
    	// not ready yet, splashTicks keeps going below 0 and the splash stays.
    	if (this.splashImages == null || this.splashImages.length == 0 || this.splashImages[0] == null) {
    		g.setColor(0x24415D);
    		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    		g.drawImage(ImageCache.loadImage("/logo.png"), bounds.width/2, bounds.height/2, Graphics.VCENTER | Graphics.HCENTER);

    		if (--this.splashTicks <= 0 && this.app.ready) {
    			ImageCache.evict("/logo.png");
        		return;
    		}
    		
            return;
    	}
    	
    	// With a splash image, it is centred vertically on white, with its title 3 px below it if
    	// there is one; for example, height 320, image 200 and font 16 give y = (320-200-3-16)/2 =
    	// 50 and the title at 253.
    	g.setColor(0xFFFFFF);
    	g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    	
		int startX = bounds.width/2;

    	int y;

		Font stringFont = TextRenderer.font;
		
		if (this.splashTitles != null && this.splashTitles.length > 0 && this.splashTitles[0] != null && this.splashTitles[0].length() > 0) {
    		g.setFont(stringFont);

    		int imageHeight = splashImages[0].getHeight();
    		y = (bounds.height-imageHeight-3-stringFont.getHeight())/2;
    		if (y < 0) y = 0;
    		int textY = bounds.y+y+imageHeight+3;
    		
    		g.setColor(0);
    		g.drawString(splashTitles[0], bounds.width/2, textY, Graphics.TOP | Graphics.HCENTER);
    	} else {
    		y = (bounds.height-splashImages[0].getHeight())/2;
    	}
		
		g.drawImage(splashImages[0], startX, y, Graphics.TOP | Graphics.HCENTER);
		
		// Drops the splash images once the countdown ends; the main screen appears on the
		// following frames.
		if (--this.splashTicks <= 0 && this.app.ready) {
			this.splashImages = null;
		}
    	
    	}
    }

    
    /**
     * Advances to the next notice with wraparound, e.g. index 2 of 3 becomes 0; with no notices
     * the index is left unchanged.
     */
    private void nextNotice() {
    	
        int size = Config.count(7);
        if (size > 0) this.noticeIndex = (this.noticeIndex+1)%size;
    }

    
    /**
     * Keys are ignored until the app is ready, the first main frame has been painted and the
     * splash is over.
     */
    public final void onKeyPressed(int keyCode) {
        if (this.app.ready && !this.firstFrame) {
    	if (this.splashTicks > 0) return;
        if (this.subMenu.isVisible()) {
            this.subMenu.keyPressed(keyCode);
            return;
        }
        if (this.menu.isVisible()) {
            this.menu.keyPressed(keyCode);
            return;
        } else if (DialogPanel.isActive()) {
            this.app.dialogs.onKey(keyCode);
            return;
        }
        if (keyCode == PlatformConfig.getLeftSoftKey()) {
            this.menu.setVisible(true);
            return;
        } else if (keyCode == PlatformConfig.getRightSoftKey()) {
        	this.handleCommand(COMMAND_EXIT);
            return;
        }
        // This comes before mode handling, so in search mode the 0 key cycles the theme instead of
        // opening the text box.
        if (keyCode == Canvas.KEY_NUM0) {
                this.app.applyTheme(this.app.getTheme()+1);
                return;
        }
        int gameAction = this.display.getGameAction(keyCode);
        switch (this.viewMode) {
            case MODE_SEARCH:
                if (gameAction == Canvas.UP) {
                        this.viewMode = MODE_GRID;
                        this.enableAutoScroll();
                        break;
                } else if (keyCode == PlatformConfig.getClearKey()){
                        this.keyword = "";
                        break;
                } else if (KeyCanvas.isNumericKey(keyCode)) {
                    // Any other numeric key opens a native TextBox seeded with the keyword and
                    // limited to 30 characters; paste is offered only when the clipboard has text,
                    // and commandAction later returns the display to the canvas.
                    this.textBox = new TextBox("SOSO", this.keyword, 30, TextField.ANY);
                    
                    this.textBox.addCommand(this.okCommand);
                    if (Clipboard.hasText()) {
                        this.textBox.addCommand(this.pasteCommand);
                    }
                    this.textBox.addCommand(this.cancelCommand);
                    this.textBox.setCommandListener(this);
                    
                    this.display.getDisplay().setCurrent(this.textBox);

                    break;
                } else if (gameAction == Canvas.FIRE) {
                                // Resetting inputEdited lets the hint take over the field again
                                // after the search. A base without '?' gets "?key=", one with a
                                // query string gets "&key=", followed by the URL-encoded keyword.
                                this.inputEdited = false;
                                String theLink = Config.getBase((byte) 0);
                                if (theLink.indexOf('?') == -1) {
                                         this.app.openUrl(Config.getBase((byte) 0)+"?key=" + GeneralUtils.urlEncode(this.keyword));
                                } else {
                                         this.app.openUrl(Config.getBase((byte) 0)+"&key=" + GeneralUtils.urlEncode(this.keyword));
                                }
                                break;
                } else if (gameAction == Canvas.LEFT) {
                        // Steps the hint back with wraparound: index 0 with 5 hints becomes 4;
                        // with no hints it stays unchanged.
                        int i = this.hintIndex;
                        if (this.hintCount > 0) {
                                i -= 1;
                                if (i < 0) {
                                        i = this.hintCount - 1;
                                }
                        }
                        this.hintIndex = i;
                } else if (gameAction == Canvas.RIGHT) {
                    this.nextHint();
                }
                break;
            case MODE_GRID:
                if (layoutMode == LAYOUT_GRID) {
                    gameAction = display.getGameAction(keyCode);
                    // s is the first visible item, focusOffset the selected row within the
                    // viewport, index the number of items currently visible.
                    int itemsMax = Config.count(6);
                    int s = scrollRow * columns;
                    int focusOffset = selectedIndex / columns - scrollRow;
                    int index = Math.min(columns * visibleRows, itemsMax - s);
                    // Keys 1 to 9 open the visible item at that position, KEY_NUM1 being the
                    // first; for example, scrollRow 2 with 3 columns gives s 6, and key 5 opens
                    // item 10 if it exists.
                    if (KeyCanvas.isNumericKey(keyCode)) {
                        int value = -1;
                        switch (keyCode) {
                        case Canvas.KEY_NUM1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM3:
                        case Canvas.KEY_NUM4:
                        case Canvas.KEY_NUM5:
                        case Canvas.KEY_NUM6:
                        case Canvas.KEY_NUM7:
                        case Canvas.KEY_NUM8:
                        case Canvas.KEY_NUM9:
                            value = Math.abs(keyCode - Canvas.KEY_NUM1);
                            break;
                        default:
                            break;
                        }
                        if (value > -1 && value + s < itemsMax) {
                            selectedIndex = value + s;
                            handleCommand(COMMAND_GO);
                        }
                    } else if (gameAction == Canvas.UP) {
                        // From the top row, focus moves to the notice bar and marqueeReset false
                        // holds the notice in place; otherwise the selection moves up one row of
                        // 3, scrolling when it was in the top visible row.
                        if (selectedIndex - 3 < 0) {
                            viewMode = MODE_MARQUEE;
                            marqueeReset = false;
                        } else {	
                            selectedIndex -= 3;
                            if (focusOffset == 0) {
                                scrollRow--;
                            }
                        }
                    } else if (gameAction == Canvas.DOWN) {
                        // Counts rows, rounding up a partial last row: 10 items in 3 columns make
                        // rows 0 to 3, so a selection in row 3 moves focus to the search box.
                        // Moving down from item 8 would give 11, which is clamped to the last
                        // item, 9.
                        int fullRows = itemsMax / columns;
                        int morePixelSpace = ((itemsMax % columns == 0) ? 0 : 1);
                        int selectedRow = focusOffset + scrollRow;
                        if (selectedRow >= fullRows + morePixelSpace - 1) {
                            viewMode = MODE_SEARCH;
                            disableAutoScroll();
                        } else {
                            enableAutoScroll();
                            if (focusOffset == visibleRows - 1) {
                                scrollRow++;
                            }
                            selectedIndex = selectedIndex + columns > itemsMax - 1
                                    ? itemsMax - 1
                                    : selectedIndex + columns;
                        }
                    } else if (gameAction == Canvas.LEFT) {
                        // LEFT and RIGHT move through items in order, wrapping across rows and
                        // scrolling one row when the selection leaves the visible window.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            if (selectedIndex < s) {
                                scrollRow--;
                            }
                        }
                    } else if (gameAction == Canvas.RIGHT) {
                        if (selectedIndex < itemsMax - 1) {
                            selectedIndex++;
                            if (selectedIndex > s + index - 1) {
                                scrollRow++;
                            }
                        }
                    } else if (gameAction == Canvas.FIRE) {
                        handleCommand(COMMAND_GO);
                    }
                } else if (layoutMode == LAYOUT_LIST) {
                    // List and two-column layouts share moveGrid, which steps by the current
                    // column count.
                    moveGrid(keyCode);
                } else {
                    moveGrid(keyCode);
                }
                break;
            case MODE_MARQUEE:
                // DOWN gives focus back to the entries and lets the notice animation run again.
                if (gameAction == Canvas.DOWN) {
                        this.viewMode = MODE_GRID;
                        this.marqueeReset = true;
                } else if (gameAction == Canvas.LEFT) {
                        int previous = Config.count(7);
                        // Steps back with wraparound, e.g. index 0 of 4 becomes (0+3)%4 = 3; the
                        // new notice is counted as shown and restarts at its beginning.
                        if (previous > 0) this.noticeIndex = (this.noticeIndex + previous -1) % previous;
                        this.app.stats.recordShow(Config.getKey(7, this.noticeIndex));
                        this.app.stats.commit();
                        this.resetMarquee();
                } else if (gameAction == Canvas.RIGHT) {
                        this.nextNotice();

                        this.app.stats.recordShow(Config.getKey(7, this.noticeIndex));
                        this.app.stats.commit();
                        this.resetMarquee();
                } else if (gameAction == Canvas.FIRE) {
                        Config.open(7, this.noticeIndex);
                        
                        this.app.stats.recordNoticeClick(Config.getKey(7, this.noticeIndex));
                        this.app.stats.commit();
                }
                break;

            default:
                break;
        }
        }
    }

	/**
	 * Moves the selection for any column count. UP at the first row focuses the notice bar; DOWN
	 * with no item a full row below focuses the search box, e.g. 10 items in 2 columns at index 8
	 * gives 10 >= 10.
	 */
	private void moveGrid(int keyCode) {
		int gameAction = display.getGameAction(keyCode);
        int itemsMax = Config.count(6);
        int startOffset = scrollRow * columns;
        int focusOffset = selectedIndex / columns - scrollRow;
        switch (gameAction) {
            case Canvas.UP:
                if (selectedIndex - columns >= 0) {
                	selectedIndex -= columns;
                	if (focusOffset == 0) {
                		--scrollRow;
                	}
                } else {
                	viewMode = MODE_MARQUEE;
                    marqueeReset = false;
                }
                break;
            case Canvas.DOWN:
                if (selectedIndex + columns >= itemsMax) {
                	viewMode = MODE_SEARCH;
                	this.disableAutoScroll();
                	break;
                }
                if (focusOffset == this.visibleRows-1) {
                        ++scrollRow;
                }
                selectedIndex = selectedIndex+columns > itemsMax - 1
                ? itemsMax - 1
                : selectedIndex + columns;

                break;
    		case Canvas.LEFT:
    			if (selectedIndex > 0) {
    				selectedIndex--;
                    if (selectedIndex < startOffset) {
                        --scrollRow;
                    }
    			}
                break;
            case Canvas.RIGHT:
                if (selectedIndex < itemsMax - 1) {
                    ++selectedIndex;
                    // Scrolls when the selection passes the last visible cell, startOffset +
                    // visibleRows*columns - 1.
                    if (selectedIndex > startOffset + this.visibleRows*columns - 1) {
                        ++scrollRow;
                    }
                }
                break;
            case Canvas.FIRE:
                handleCommand(COMMAND_GO);
                break;
            default:
                break;
        }
	}
	
    /**
     * Draws only the items in the visible window. The leftover width and height are split evenly
     * as margins; for example, width 229 with three 74 px cells leaves 7, giving a 3 px left
     * margin.
     */
    private void paintGrid(Graphics g) {
        int startOffset = scrollRow * columns;
        int itemsInViewport = Math.min(columns * visibleRows, Config.count(6) - startOffset);
        
        int pixelsToSkip = ((gridRect.width  - (cellWidth * columns))/2);
        int morePixelSpace = ((gridRect.height - (rowPixelHeight * visibleRows))/2);


        g.setFont(TextRenderer.font);
        // With built-in icons each entry is cut from the icon strip at x offset (item+1)*32, e.g.
        // 96 for item 2, so the first 32 px tile, the one defaultIcon copies, is skipped.
        boolean builtInIcons = Config.usesBuiltInIcons(6);

        for (int i = 0; i < itemsInViewport; i++) {
        
		    int selectedItem = i + startOffset;
            
            Image image;
            // Thumbnails exist only when onShow loaded them; a missing image falls back to
            // defaultIcon and a missing title to defaultTitle.
            if (this.thumbnails != null && this.thumbnails.length > selectedItem) {
            	image = this.thumbnails[selectedItem];
            } else {
            	image = null;
            }
		    
            String title = Config.getTitle(6, selectedItem);

            if (image == null) {
            	image = this.defaultIcon;
            }

            if (title == null) {
            	title = this.defaultTitle;
            }
            
            // mail and space entries show their counters
            if (title.indexOf("\u90ae") != -1) {
            	long mailCount = QqSession.getUnreadCount();
            	if (this.app.loggedIn) {
            		title += "[" + mailCount +"]";
            	}
            }
            
            if (title.indexOf("\u7a7a\u95f4") != -1) {
            	long spaceCount = QqSession.getUpdateCount();
            	if (this.app.loggedIn) {
            		title += "[" + spaceCount +"]";
            	}
            }
            
            // Cells are placed three to a row, offset by the margins computed above.
            int px = gridRect.x+(i % 3)*cellWidth + pixelsToSkip;
            int py = gridRect.y+(i / 3)*rowPixelHeight + morePixelSpace;
            // The selected cell gets a box 3 px larger above and below, its icon is raised 9 px,
            // and only this cell shows its title at the baseline near the cell bottom; other cells
            // show only the icon.
            if (selectedItem == this.selectedIndex && viewMode == MODE_GRID) {
                MainScreen.drawBox(px, py-3, cellWidth, rowPixelHeight+6, g);
                
                g.setColor(MainScreen.theme.selectedItemTextColor);
            } else {

                g.setColor(MainScreen.theme.itemTextColor);
            }

            if (selectedItem == this.selectedIndex && viewMode == MODE_GRID) {
                
                if (builtInIcons) {
                    GeneralUtils.drawAligned(ImageCache.loadImage("/mainpage32.png"), px+cellWidth/2
                    		, py+rowPixelHeight/2-9
                            , (selectedItem+1)<<5
                            , 0
                            , 32, 32, Graphics.VCENTER | Graphics.HCENTER, g);
                } else if (image != null) {
                    g.drawImage(image, px+cellWidth/2
                        , py+rowPixelHeight/2-9, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (title != null) {
                    TextRenderer.drawText(title, px+cellWidth/2, py+rowPixelHeight-4, Graphics.BASELINE | Graphics.HCENTER, g);
                }
            } else {

                if (builtInIcons) {
                    GeneralUtils.drawAligned(ImageCache.loadImage("/mainpage32.png"), px+cellWidth/2
                    		, py+rowPixelHeight/2
                            , (selectedItem+1)<<5
                            , 0
                            , 32, 32, Graphics.VCENTER | Graphics.HCENTER, g);
                } else if (image != null) {
                    g.drawImage(image, px+cellWidth/2
                        , py+rowPixelHeight/2, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }

        int resultsCount = Config.count(6);

        // Passes the selected row, the total row count rounded up (10 items in 3 columns gives 4)
        // and the visible row count; the bar sits 5 px from the right edge and spans the grid plus
        // its margins.
        MainScreen.paintScrollBar(this.selectedIndex/columns
        		, resultsCount/columns + ((resultsCount%columns == 0) ? 0 : 1)
                , visibleRows
                , super.bounds.x+super.bounds.width-5
        		, gridRect.y-3-3, gridRect.height+6+6, g);
    }

    private void paintList(Graphics g) {
        
        g.setFont(TextRenderer.font);
        boolean builtInIcons = Config.usesBuiltInIcons(6);

        // Each slot's item index is the slot number plus scrollRow; drawing stops at the end of
        // list 6.
        for (int i=0; i < visibleRows*columns; i++) {
        	int selectedItem = i+scrollRow;
        	if (selectedItem >= Config.count(6)) {
        		break;
        	}
        
            Image image;
            if (this.thumbnails != null && this.thumbnails.length > selectedItem) {
            	image = this.thumbnails[selectedItem];
            } else {
            	image = null;
            }
		    
            String title = Config.getTitle(6, selectedItem);
            
            if (image == null) {
            	image = this.defaultIcon;
            }

            if (title == null) {
            	title = this.defaultTitle;
            }
            
            if (title.indexOf("\u90ae") != -1) {
            	long mailCount = QqSession.getUnreadCount();
            	if (this.app.loggedIn) {
            		title += "[" + mailCount +"]";
            	}
            }
            
            if (title.indexOf("\u7a7a\u95f4") != -1) {
            	long spaceCount = QqSession.getUpdateCount();
            	if (this.app.loggedIn) {
            		title += "[" + spaceCount +"]";
            	}
            }

            int px = gridRect.x+cellWidth*(i%columns);
            int py = gridRect.y+rowPixelHeight*(i/columns);

            
            if (i+scrollRow == this.selectedIndex && viewMode == MODE_GRID) {

                MainScreen.drawBox(px, py, cellWidth, rowPixelHeight, g);
                
                g.setColor(MainScreen.theme.selectedItemTextColor);
            } else {
                g.setColor(MainScreen.theme.itemTextColor);
            }
            
            // Icons sit 2 px in from the cell's left edge and are centred vertically using the
            // height of the fallback image; the title starts after the icon's width plus 4 px.
            if (builtInIcons) {
                GeneralUtils.drawAligned(ImageCache.loadImage("/mainpage32.png"), px + 2
                	, py+ (rowPixelHeight-image.getHeight())/2
                	, (selectedItem+1)<<5, 0
                    , 32, 32, Graphics.TOP | Graphics.LEFT, g);
            } else if (image != null) {
                g.drawImage(image, px+2, (rowPixelHeight-image.getHeight())/2+py, Graphics.TOP | Graphics.LEFT);
            }

            if (title != null) {
                TextRenderer.drawText(title, px + 2 + image.getWidth() + 2
                	, py+ (rowPixelHeight-this.lineHeight)/2
                	, Graphics.TOP | Graphics.LEFT, g);
            }
        }

        // The total passed is count/columns without rounding up; with one column it equals the
        // item count.
        MainScreen.paintScrollBar(this.selectedIndex/columns
        		, Config.count(6)/columns 
                , this.visibleRows
                , super.bounds.x+super.bounds.width-5
                , gridRect.y-3-3, gridRect.height+6+6, g);
    }

    /**
     * Shows a newly chosen notice from its beginning, going straight to SCROLL_TEXT without the
     * scroll-in.
     */
    private void resetMarquee() {
        textScroll = 0;
        textOffset = 0;
        holdTicks = 0;
        marqueeState = SCROLL_TEXT;
    }

	public final void commandAction(final Command cmd, final Displayable displayable) {
        // OK stores the text and sets inputEdited so paint stops replacing it with hints; cancel
        // leaves the keyword as it was. Both return the display to this canvas.
        if (cmd == okCommand) {
            this.inputEdited = true;
            this.keyword = ((TextBox) displayable).getString();
	        this.display.getDisplay().setCurrent(this.display);
        } else if (cmd == cancelCommand) {
	        this.display.getDisplay().setCurrent(this.display);
        } else if (cmd == this.pasteCommand) {
            // Paste keeps the TextBox on screen and shows an error alert when Clipboard.paste
            // returns -1.
            if (Clipboard.paste(textBox) == -1) {
                this.display.showAlert(new Alert("\u9519\u8bef", "\u8d85\u8fc7\u8f93\u5165\u6846\u6700\u5927\u5141\u8bb8\u957f\u5ea6\uff0c\u7c98\u8d34\u5931\u8d25\uff01", null, AlertType.ERROR));
            }
        }
    }

    public final void handleCommand(final int command) {
		switch (command) {
            case COMMAND_GO:
            // Acts on the focused part the same way FIRE does: opens the selected entry and counts
            // the click, searches with the keyword, or opens the current notice and counts the
            // click.
            if (viewMode == MODE_GRID) {
	                Config.open(6, this.selectedIndex);
					app.stats.recordItemClick(Config.getKey(6, this.selectedIndex));
					app.stats.commit();
                return;
            } else if (viewMode == MODE_SEARCH) {
                String theLink = Config.getBase((byte) 0);
                if (theLink.indexOf('?') == -1) {
                    this.app.openUrl(Config.getBase((byte) 0)+"?key=" + GeneralUtils.urlEncode(this.keyword));
                    return;
                }
                this.app.openUrl(Config.getBase((byte) 0)+"&key=" + GeneralUtils.urlEncode(this.keyword));
                return;
            } else if (viewMode == MODE_MARQUEE) {
                Config.open(7, this.noticeIndex);
                this.app.stats.recordNoticeClick(Config.getKey(7, this.noticeIndex));
                this.app.stats.commit();
                return;
            }
            break;
            case COMMAND_MORE:
            	// App fills the submenu, passing id 1036 and this as listener; the main menu then
            	// shows it.
            	this.app.buildMenu(this.subMenu, 1036, this, false);
            	this.subMenu.setVisible(true);
            	this.menu.show(this.subMenu, 1);
            	break;
            case COMMAND_EXIT:
            	// Opens the exit prompt with id exitAskId; confirming it reaches shutdown in
            	// onConfirm.
            	this.app.showDialog(Strings.getString(610), Strings.getString(0), Strings.getString(2), 1, exitAskId, this);
            	return;
            case COMMAND_LAYOUT:
            	// Refills the submenu with the grid and list choices; the two-column layout is
            	// reached only through COMMAND_TWO_COL.
            	this.subMenu.clear();
        		if (command == COMMAND_LAYOUT) {
                    this.subMenu.add(new MenuEntry(this.gridLabel, COMMAND_GRID, this,0));
                    this.subMenu.add(new MenuEntry(this.listLabel, COMMAND_LIST, this,0));
        		}
            	this.subMenu.setVisible(true);
            	this.menu.show(this.subMenu, command);
            	return;
            case COMMAND_GRID:
            	this.setLayout(LAYOUT_GRID);
            	return;
            case COMMAND_LIST:
            	this.setLayout(LAYOUT_LIST);
            	return;
            case COMMAND_TWO_COL:
            	this.setLayout(LAYOUT_TWO_COL);
            	return;
            case COMMAND_SAVE:
                Config.save();
                return;
            case 1005:
            	return;
            default:
            	break;
        }
    }

    /**
     * Changes autoScroll only when there is more than one hint; with 0 or 1 hints the flag keeps
     * its value, which starts true.
     */
    private void enableAutoScroll() {
        if (hintCount > 1) {
            autoScroll = true;
        }
    }

    private void disableAutoScroll() {
        if (hintCount > 1) {
            autoScroll = false;
        }
    }

    /**
     * Wraps to the first hint, e.g. index 2 of 3 becomes 0; with no hints nothing changes.
     */
    private void nextHint() {
        if (hintCount > 0) {
            hintIndex++;
            if (hintIndex > hintCount - 1) {
                hintIndex = 0;
            }
        }
    }

    /**
     * Drops images so they are not held while the screen is hidden; onShow reloads thumbnails, but
     * splash images only while splashTicks is still above 0.
     */
    protected final void onHide() {
        shown = false;
        marqueeReset = false;
        disableAutoScroll();
        thumbnails = null;
        splashImages = null;
    }

    /**
     * Loads splash entries from list 9 while the splash is pending and counts the first as shown
     * if it has an image; otherwise the splash arrays are set to null so paint uses the logo. It
     * loads thumbnails unless built-in icons are used and restarts the notice with a scroll-in. A
     * fresh show, not a resume, also increments showCount and counts the current notice.
     */
    protected final void onShow(boolean resumed) {
        super.onShow(resumed);
        shown = true;
        if (splashTicks > 0) {
            int count = Config.count(9);
            splashImages = new Image[count];
            // Keys are collected for every splash entry, but only the first is recorded.
            long[] ids = new long[count];
            splashTitles = new String[count];
            for (int i = 0; i < count; i++) {
                splashImages[i] = Config.getImage(9, i);
                ids[i] = Config.getKey(9, i);
                splashTitles[i] = Config.getTitle(9, i);
            }
            if (splashImages != null && splashImages.length != 0 && splashImages[0] != null) {
                if (ids.length > 0) {
                    app.stats.recordShow(ids[0]);
                    app.stats.commit();
                }
            } else {
                splashImages = null;
                splashTitles = null;
            }
        }
        if (!Config.usesBuiltInIcons(6)) {
            int count = Config.count(6);
            thumbnails = new Image[count];
            for (int i = 0; i < count; i++) {
                thumbnails[i] = Config.getImage(6, i);
            }
        }
        if (viewMode != MODE_MARQUEE) {
            marqueeReset = true;
        }
        if (viewMode != MODE_SEARCH) {
            enableAutoScroll();
        }
        tickCount = 0;
        marqueeState = SCROLL_IN;
        if (!resumed) {
            app.stats.showCount++;
            app.stats.recordShow(Config.getKey(7, noticeIndex));
            app.stats.commit();
        }
    }

	public final void onFire(final Object source) {
		// The dialog's fire action is handled the same as a confirm.
		this.onConfirm(source);
    }

	public final void onConfirm(final Object source) {
		// Login: the dialog is reset before Router.route takes over. Exit: app.shutdown runs
		// before notifyDestroyed ends the MIDlet.
		if (this.app.dialogs.getDialogId() == loginAskId) {
			this.app.dialogs.reset();
            Router.route(this.app, null, null);
            return;
        }

		if (this.app.dialogs.getDialogId() == exitAskId) {
			this.app.dialogs.reset();
			this.app.shutdown();
			this.display.getMidlet().notifyDestroyed();
		}
    }

	public final void onDismiss(final Object source) {
		// Dismissing either prompt only closes it; nothing else happens.
		if (this.app.dialogs.getDialogId() == loginAskId || this.app.dialogs.getDialogId() == exitAskId) {
			this.app.dialogs.reset();
        	return;
		}
    }
}
