/*
 * Shows a contact's messages or a service entry's items as a page of fixed-height rows over a
 * message vector, with paging, selection, menus and clear dialogs. openThread or openService
 * resets state, lays out rows, then loadList fills items; key handlers move firstIndex and
 * selectedIndex and rebuild items through addRow, which builds each row with buildRow. paint draws
 * the header, page label, rows and any open menu. Menu choices come back through handleCommand and
 * dialog answers through onFire, onConfirm or onDismiss. The page is drawn reversed: the highest
 * message index in it sits on the top row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The message history of a contact, or the messages of a service entry (system messages), a page of rows at a time.
public final class HistoryScreen extends BaseView implements DialogListener, MenuListener {
	/**
	 * True only after loadList filled rows from a non-empty vector; it gates the action menu, the
	 * clear entries, the left soft-key label and whether rows or the empty text are painted.
	 */
	private boolean loaded;
	private MainScreen app;
	private final String emptyMessage = Strings.getString( 331 );
	private final String backLabel = Strings.getString( 1 );
	private final String menuLabel = Strings.getString( 30 );
	private String headerText;
	/**
	 * Measured on each open; paint uses it to start the page label's clip 10 px to the right of
	 * the header text.
	 */
	private int headerWidth;
	/**
	 * On-screen rows, at most visibleCount, in reverse message order: items[0] holds the highest
	 * index in the page and the last row holds messages[firstIndex].
	 */
	private Vector items;
	/**
	 * MessageItem elements taken from the source; firstIndex is an index into this vector.
	 */
	private Vector messages;
	/**
	 * The context menu opens from the left soft key above the footer; the action menu opens from
	 * FIRE beside the selected row.
	 */
	private Menu contextMenu;
	private Menu actionMenu;
	private int rowHeight;
	private int firstIndex;
	private int visibleCount;
	/**
	 * Index of the highlighted row in items, counted from the top, not a message index; rowHeight
	 * and visibleCount are always set together by onResize or layoutRows.
	 */
	private int selectedIndex;
	private static final String systemMessagesTitle;
	/**
	 * The opened Contact or ServiceEntry; its type decides which menu entries appear, and
	 * resetState sets it back to null.
	 */
	private ListEntry source;
	private String selfName;
	/**
	 * Compared with each message's sender in buildRow to tell sent rows from received ones.
	 */
	private long selfUin;
	private Rect headerBounds;
	private Rect footerBounds;
	private Rect listBounds;
	private Rect middleBounds;
	private Font font;
	private static final String clearSystemLabel;
	private static final String confirmClearSystemText;
	private static final String unsupportedText;
	private static final String removedYouText;
	private static final int clearHistoryDialogId;
	private static final int clearSystemDialogId;
	/**
	 * Set by selectCurrent from items at selectedIndex; null when there are no rows.
	 */
	private ChatItem selectedItem;
	private Rect itemRect;

	public HistoryScreen( MainScreen app ) {
		super( app.canvas );
		this.loaded = false;
		this.selfName = "";
		this.selfUin = 0;
		this.headerText = "";
		this.headerWidth = 0;
		this.messages = null;
		this.source = null;
		this.firstIndex = 0;
		this.selectedIndex = 0;
		this.rowHeight = 0;
		this.visibleCount = 0;
		this.font = TextRenderer.defaultFont;
		this.font.getHeight();
		this.font.stringWidth( Strings.getString( 596 ) );
		this.itemRect = new Rect();
		this.app = app;
		this.items = new Vector();
		this.contextMenu = new Menu( this.display );
		this.actionMenu = new Menu( this.display, 2 );
		// Runs here so that the header, footer and middle rects exist before layoutRows reads them
		// on the first open.
		this.onResize();
		this.setVisible( true );
	}

	/**
	 * Resets, uses the contact's title as header, lays out rows and loads the first page; any
	 * exception while loading leaves loaded false, so the empty text is painted.
	 */
	public final void openThread( Contact contact ) {
		if( contact == null )
			return;
		this.resetState();
		this.selfName = QqSession.getNickname();
		this.selfUin = QqSession.getUin();
		this.headerText = contact.getTitle();
		this.headerWidth = this.font.stringWidth( this.headerText );
		this.source = contact;
		this.layoutRows( false );
		try {
			this.messages = ( (Contact)this.source ).getMessages();
			this.loadList();
		}
		catch( Exception e ) {
			e.printStackTrace();
			this.loaded = false;
		}
		// After loadList, visibleCount is at most the message count, so this selects the bottom
		// row, which holds messages[0].
		if( this.loaded )
			this.selectedIndex = Math.min( this.visibleCount - 1, this.messages.size() - 1 );
		this.display.show( this, true );
	}

	/**
	 * Same sequence as openThread, but with the fixed system-messages title and the service's
	 * items.
	 */
	public final void openService( ServiceEntry service ) {
		if( service == null )
			return;
		this.resetState();
		this.selfName = QqSession.getNickname();
		this.selfUin = QqSession.getUin();
		this.headerText = systemMessagesTitle;
		this.headerWidth = this.font.stringWidth( this.headerText );
		this.source = service;
		this.layoutRows( false );
		try {
			this.messages = service.getItems();
			this.loadList();
		}
		catch( Exception e ) {
			e.printStackTrace();
			this.loaded = false;
		}
		if( this.loaded )
			this.selectedIndex = Math.min( this.messages.size(), this.visibleCount ) - 1;
		this.display.show( this, true );
	}

	/**
	 * Shows one message in a MessageView without resetting this screen or showing it; buildRow
	 * still reads the current source for a received row's name.
	 */
	public final void openMessage( MessageItem message ) {
		if( message == null )
			return;
		this.headerText = systemMessagesTitle;
		this.selfName = QqSession.getNickname();
		this.selfUin = QqSession.getUin();
		this.layoutRows( true );
		ChatItem row = this.buildRow( message );
		( new MessageView( this.app ) ).setMessage( row, null );
	}

	/**
	 * Navigates back first; resetState then also clears the app's message line.
	 */
	private void backOrClose() {
		this.display.goBack();
		this.resetState();
	}

	/**
	 * messages becomes an empty vector rather than null, so the size reads in the key handlers
	 * still work after closing.
	 */
	private void resetState() {
		this.loaded = false;
		this.messages = new Vector();
		this.items.removeAllElements();
		this.selectedIndex = 0;
		this.firstIndex = 0;
		this.visibleCount = 0;
		this.rowHeight = 0;
		this.source = null;
		this.app.clearMessage();
		this.app.showMessage( "", 0L );
	}

	/**
	 * Normal mode leaves a 5 px margin above and below and reserves the 24 px middle strip; in
	 * compact mode the middle terms cancel, so the list runs from the header to the footer. Rows
	 * are three font heights plus 2 when the font is taller than 22 px, else 68 px.
	 */
	private void layoutRows( final boolean compact ) {
		if( compact == true )
			this.listBounds = new Rect( this.bounds.x + 5, this.bounds.y + this.headerBounds.height, this.bounds.width - 4 - 10,
					this.bounds.height - this.headerBounds.height - this.footerBounds.height - this.middleBounds.height + this.middleBounds.height );
		else
			this.listBounds = new Rect( this.bounds.x + 5, this.bounds.y + this.headerBounds.height + 5, this.bounds.width - 4 - 10,
					this.bounds.height - this.headerBounds.height - this.footerBounds.height - this.middleBounds.height - 10 );
		if( this.font.getHeight() > 22 )
			this.rowHeight = 3 * this.font.getHeight() + 2;
		else
			this.rowHeight = 68;
		// Example: a 250 px list with 68 px rows gives 3 rows, and rowHeight then becomes 250 / 3
		// = 83.
		this.visibleCount = this.listBounds.height / this.rowHeight;
		// spread the leftover space evenly over the visible rows
		this.rowHeight = this.listBounds.height / this.visibleCount;
	}

	/**
	 * Same layout as layoutRows in normal mode, but without the middle strip and with 3 px added
	 * to the font height; it runs from the constructor and from setBounds.
	 */
	public final void onResize() {
		this.headerBounds = new Rect( this.bounds.x, this.bounds.y, this.bounds.width, 24 );
		this.footerBounds = new Rect( this.bounds.x, this.bounds.y + this.bounds.height - 24, this.bounds.width, 24 );
		this.middleBounds = new Rect( this.bounds.x, this.footerBounds.y - 24, this.bounds.width, 24 );
		this.listBounds = new Rect( this.bounds.x + 5, this.bounds.y + this.headerBounds.height + 5, this.bounds.width - 4 - 10,
				this.bounds.height - this.headerBounds.height - this.footerBounds.height - 10 );
		// Example: with a 20 px font, 23 > 22, so rows start at 3 × 23 + 2 = 71 px before the even
		// spread.
		if( this.font.getHeight() + 3 > 22 )
			this.rowHeight = 3 * ( this.font.getHeight() + 3 ) + 2;
		else
			this.rowHeight = 68;
		this.visibleCount = this.listBounds.height / this.rowHeight;
		this.rowHeight = this.listBounds.height / this.visibleCount;
	}

	/**
	 * Reads messages from index 0 upward and inserts each row at the top, so messages[0] ends on
	 * the bottom row; a null element stops loading and leaves loaded false.
	 */
	private void loadList() {
		if( this.messages == null ) {
			this.loaded = false;
			return;
		}
		if( this.messages.size() == 0 ) {
			this.loaded = false;
			return;
		}
		if( this.visibleCount > this.messages.size() ) {
			for( int i = 0; i < this.messages.size(); ++i ) {
				MessageItem message = null;
				if( ( message = (MessageItem)this.messages.elementAt( i ) ) == null ) {
					this.loaded = false;
					return;
				}
				this.addRow( message, true );
			}
			// With fewer messages than rows, visibleCount shrinks to the count so paging, the
			// label and paintList treat the list as one full page; for example, 5 rows and 3
			// messages give visibleCount 3.
			this.visibleCount = this.messages.size();
		} else
			for( int i = 0; i < this.visibleCount; ++i ) {
				MessageItem message = null;
				if( ( message = (MessageItem)this.messages.elementAt( i ) ) == null ) {
					this.loaded = false;
					return;
				}
				this.addRow( message, true );
			}
		this.loaded = true;
	}

	/**
	 * Turns one MessageItem into a ChatItem as wide as the list. Kind 1 is a notice whose body is
	 * chosen by subtype from string resources and the sender number. Its payload packs subtype,
	 * sender and text in a SUBTYPE, FROMUIN, MSG form. Other kinds are chat rows, split by content
	 * type.
	 */
	private ChatItem buildRow( final MessageItem message ) {
		ChatItem row = null;
		if( message.getKind() == 1 ) {
			String time = MainScreen.formatDateTime( message.getTimestamp() );
			String senderName = message.getSenderName();
			String title = new StringBuffer( String.valueOf( senderName ) ).append( " " ).append( time ).toString();
			int subtype = message.getSubtype();
			boolean formatted = false;
			String body;
			if( subtype == 1 ) {
				body = new StringBuffer( String.valueOf( message.getSender() ) ).append( Strings.getString( 24 ) ).append( message.getText() ).toString();
			}
			else if( subtype == 0 ) {
				body = new StringBuffer( String.valueOf( message.getSender() ) ).append( Strings.getString( 25 ) ).toString();
			}
			else if( subtype == 6 ) {
				body = new StringBuffer( String.valueOf( message.getSender() ) ).append( Strings.getString( 15 ) ).append( message.getText() ).toString();
			}
			else if( subtype == 8 ) {
				body = HistoryScreen.unsupportedText;
			}
			else if( subtype == 2 ) {
				body = Strings.getFormattedString( 20, new String[] { String.valueOf( message.getSender() ) } );
			}
			else if( subtype == 3 ) {
				body = Strings.getFormattedString( 21, new String[] { String.valueOf( message.getSender() ) } );
			}
			else if( subtype == 4 ) {
				body = new StringBuffer( String.valueOf( message.getSender() ) ).append( Strings.getString( 22 ) ).append( Strings.getString( 23 ) ).toString();
			}
			else if( subtype == 7 ) {
				body = new StringBuffer( String.valueOf( message.getSender() ) ).append( HistoryScreen.removedYouText ).toString();
			}
			else if( subtype == 10 ) {
				body = Formatter.format( message.getText() );
				formatted = true;
			}
			else {
				body = message.getText();
			}
			String payload = new StringBuffer( "SUBTYPE=" ).append( subtype ).append( "&FROMUIN=" ).append( message.getSender() ).append( "&MSG=" ).append( message.getText() ).toString();
			row = new ChatItem( title, body, payload, this.font, this.listBounds.width, formatted );
		}
		else {
			String name;
			int side;
			// 1 = sent by this user, 2 = received
			if( this.selfUin == message.getSender() ) {
				name = this.selfName;
				side = 1;
			}
			else {
				// The source's title is preferred, so a contact's thread shows the contact's name;
				// the sender's own name is used only when no source is set.
				name = this.source != null ? this.source.getTitle() : message.getSenderName();
				side = 2;
			}
			if( message.getContentType() == 1 ) {
				String time = MainScreen.formatDateTime( message.getTimestamp() );
				String title = new StringBuffer( String.valueOf( name ) ).append( " " ).append( time ).toString();
				row = new ChatItem( title, message.getText(), this.font, this.listBounds.width, -1, side, false, true );
			}
			else if( message.getContentType() == 2 ) {
				String time = MainScreen.formatDateTime( message.getTimestamp() );
				String title = new StringBuffer( String.valueOf( name ) ).append( " " ).append( time ).toString();
				String text = message.getText();
				// Content type 2 is parsed by ChatWindow helpers into a media type, a display
				// type, a state, a file name and a size.
				int mediaType = ChatWindow.parseType( text );
				int displayType = ChatWindow.normalizeType( mediaType );
				int state = ChatWindow.parseState( text );
				String body = ChatWindow.parseBody( state, mediaType );
				String fileName = ChatWindow.getFileName( text );
				String linkText = ChatWindow.getFileSize( text );
				String linkSuffix = ChatWindow.getFileSize( text );
				// Display type 5 becomes a plain row with no title; otherwise the file name
				// prefixes the body unless the state is 2.
				if( displayType != 5 ) {
					if( state != 2 )
						body = new StringBuffer( String.valueOf( fileName ) ).append( " " ).append( body ).toString();
					row = new ChatItem( title, body, text, displayType, state, this.font, this.listBounds.width, side );
					// The size link is added only to received rows of media type 6 or 31 whose
					// size text is non-empty.
					if( linkText != null && linkText.length() > 0 && this.selfUin != message.getSender() && ( mediaType == 6 || mediaType == 31 ) )
						row.addLink( new StringBuffer( String.valueOf( Strings.getString( 634 ) ) ).append( " " ).append( linkText ).append( linkSuffix ).toString(),
								MainScreen.theme.accentColor );
				}
				else
					row = new ChatItem( "", body, this.font, this.listBounds.width );
			}
			else if( message.getContentType() == 3 ) {
				row = new ChatItem( "", Strings.getString( 332 ), this.font, this.listBounds.width );
			}
			else {
				row = new ChatItem( "", "", this.font, this.listBounds.width, -1, side, false, true );
			}
		}
		return row;
	}

	/**
	 * Ignores the message once items already holds visibleCount rows; callers clear items or
	 * remove a row first so the new row fits.
	 */
	private void addRow( final MessageItem message, final boolean atStart ) {
		if( this.items.size() >= this.visibleCount )
			return;
		ChatItem row = this.buildRow( message );
		if( atStart == true )
			this.items.insertElementAt( row, 0 );
		else
			this.items.addElement( row );
	}

	/**
	 * Slides the page one message toward higher indices: drops the bottom row and inserts the next
	 * higher message at the top. Example: with 10 messages, 4 rows and firstIndex 0, the rows from
	 * the top show 3,2,1,0; afterwards they show 4,3,2,1.
	 */
	private void scrollForward() {
		int size = this.messages.size();
		if( this.firstIndex + this.visibleCount < size ) {
			++this.firstIndex;
			this.items.removeElementAt( this.items.size() - 1 );
			MessageItem message = (MessageItem)this.messages.elementAt( this.firstIndex + Math.min( size, this.visibleCount ) - 1 );
			this.addRow( message, true );
		}
	}

	/**
	 * Slides the page one message toward index 0: drops the top row and appends
	 * messages[firstIndex] at the bottom; it does nothing at firstIndex 0.
	 */
	private void scrollBack() {
		if( this.firstIndex == 0 )
			return;
		--this.firstIndex;
		this.items.removeElementAt( 0 );
		MessageItem message = (MessageItem)this.messages.elementAt( this.firstIndex );
		this.addRow( message, false );
	}

	/**
	 * Always selects the bottom row, but rebuilds only when the page does not already start at
	 * index 0; items is replaced and refilled in reverse order.
	 */
	private void jumpToStart() {
		int count = Math.min( this.visibleCount, this.messages.size() );
		this.selectedIndex = count - 1;
		if( this.firstIndex == 0 )
			return;
		this.firstIndex = 0;
		this.items = new Vector();
		for( int i = 0; i < count; ++i ) {
			MessageItem message = (MessageItem)this.messages.elementAt( this.firstIndex + i );
			this.addRow( message, true );
		}
	}

	/**
	 * Moves the page a full page toward index 0 and clamps at 0. Example: with 4 rows and
	 * firstIndex 2, 2 − 4 < 0, so firstIndex becomes 0 and the bottom row is selected.
	 */
	private void pageUp() {
		if( this.firstIndex == 0 ) {
			this.selectedIndex = Math.min( this.visibleCount, this.messages.size() ) - 1;
			return;
		}
		if( this.firstIndex - this.visibleCount >= 0 )
			this.firstIndex -= this.visibleCount;
		else {
			this.firstIndex = 0;
			this.selectedIndex = this.visibleCount - 1;
		}
		this.items = new Vector();
		int count = Math.min( this.visibleCount, this.messages.size() );
		for( int i = 0; i < count; ++i ) {
			MessageItem message = (MessageItem)this.messages.elementAt( this.firstIndex + i );
			this.addRow( message, true );
		}
	}

	/**
	 * Moves a page toward the end. When a full step would pass the last message, the page is
	 * pinned to the last visibleCount messages with the top row selected. Example: with 10
	 * messages, 4 rows and firstIndex 4, 4 + 8 > 10, so firstIndex becomes 6 and the rows show 9
	 * to 6.
	 */
	private void pageDown() {
		if( this.firstIndex + this.visibleCount >= this.messages.size() ) {
			this.selectedIndex = 0;
			return;
		}
		if( this.firstIndex + ( this.visibleCount << 1 ) > this.messages.size() ) {
			this.firstIndex = this.messages.size() - this.visibleCount;
			this.selectedIndex = 0;
		}
		else
			this.firstIndex += this.visibleCount;
		this.items = new Vector();
		int count = Math.min( this.visibleCount, this.messages.size() );
		for( int i = 0; i < count; ++i ) {
			MessageItem message = (MessageItem)this.messages.elementAt( this.firstIndex + i );
			this.addRow( message, true );
		}
	}

	/**
	 * Formats the selected message's number over the total, where the number is size minus the
	 * message index, so messages[0] is numbered size. Example: with 10 messages, 4 rows,
	 * firstIndex 0 and row 3 selected, fromEnd is 1 and position is 9, so the label shows 10 of
	 * 10. With no messages, the fixed zero label is returned.
	 */
	private String pageLabel() {
		String buffer = "第0/0条";
		if( this.messages != null ) {
			int size = this.messages.size();
			if( size > 0 ) {
				int shown = Math.min( size, this.visibleCount );
				int fromEnd = shown - this.selectedIndex;
				int position = this.messages.size() - this.firstIndex - fromEnd;
				buffer = new StringBuffer( "第" ).append( position + 1 ).append( "/" ).append( size ).append( "条" ).toString();
			}
		}
		return buffer;
	}

	/**
	 * Open menus and then an active dialog take keys before any screen key. Number keys 1, 4, 3
	 * and 6 page or jump, the soft keys open the menu or go back, and FIRE or the direction keys
	 * act on the selection.
	 */
	protected final void onKeyPressed( int keyCode ) {
		if( this.contextMenu.isVisible() ) {
			this.contextMenu.keyPressed( keyCode );
			return;
		}
		if( this.actionMenu.isVisible() ) {
			this.actionMenu.keyPressed( keyCode );
			return;
		}
		if( DialogPanel.isActive() ) {
			this.app.dialogs.onKey( keyCode );
			return;
		}
		int gameAction = this.display.getGameAction( keyCode );
		if( keyCode == Canvas.KEY_NUM1 ) {
			this.pageDown();
			return;
		}
		if( keyCode == Canvas.KEY_NUM4 ) {
			this.pageUp();
			return;
		}
		// key '3': show the last page of the list
		if( keyCode == Canvas.KEY_NUM3 ) {
			this.selectedIndex = 0;
			// This is negative when there are fewer messages than a page, hence the clamp to 0.
			this.firstIndex = this.messages.size() - this.visibleCount;
			if( this.firstIndex < 0 )
				this.firstIndex = 0;
			this.items = new Vector();
			int count = Math.min( this.visibleCount, this.messages.size() );
			for( int i = 0; i < count; ++i ) {
				MessageItem message = (MessageItem)this.messages.elementAt( this.firstIndex + i );
				this.addRow( message, true );
			}
			return;
		}
		if( keyCode == Canvas.KEY_NUM6 ) {
			this.jumpToStart();
			return;
		}
		// The menu is rebuilt on every press; entries for the selected row depend on its type
		// field and on whether the source is a Contact or a ServiceEntry, and each id later
		// reaches handleCommand.
		if( keyCode == PlatformConfig.getLeftSoftKey() ) {
			this.contextMenu.clear();
			this.selectCurrent();
			if( this.selectedItem != null ) {
				if( this.selectedItem.type == 0 ) {
					this.contextMenu.add( new MenuEntry( Strings.getString( 228 ), 403, this, 0 ) );
					if( this.source instanceof Contact )
						this.contextMenu.add( new MenuEntry( Strings.getString( 34 ), 406, this, 0 ) );
					else
						this.contextMenu.add( new MenuEntry( Strings.getString( 34 ), 406, this, 2 ) );
					this.contextMenu.add( new MenuEntry( Strings.getString( 229 ), 225, this, 0 ) );
					this.contextMenu.add( new MenuEntry( Strings.getString( 227 ), 2001, this, 0 ) );
				}
				else if( this.selectedItem.type == 1 ) {
					int mediaType = ChatWindow.parseType( this.selectedItem.payload );
					if( mediaType == 6 || mediaType == 31 )
						this.contextMenu.add( new MenuEntry( Strings.getString( 32 ), 403, this, 0 ) );
				}
			}
			if( this.source instanceof Contact ) {
				if( this.loaded )
					this.contextMenu.add( new MenuEntry( Strings.getString( 36 ), 405, this, 0 ) );
				this.contextMenu.add( new MenuEntry( Strings.getString( 598 ), 85, this, 0 ) );
			}
			else if( this.source instanceof ServiceEntry )
				if( this.loaded ) {
					this.contextMenu.add( new MenuEntry( Strings.getString( 228 ), 403, this, 0 ) );
					this.contextMenu.add( new MenuEntry( HistoryScreen.clearSystemLabel, 408, this, 0 ) );
				}
			// The menu opens only when it has entries, and it sits with its bottom on the footer.
			if( this.contextMenu.getItemCount() > 0 ) {
				this.contextMenu.setPosition( this.listBounds.x - 5, this.footerBounds.y - this.contextMenu.getHeight() );
				this.contextMenu.setVisible( true );
			}
			return;
		}
		if( keyCode == PlatformConfig.getRightSoftKey() || keyCode == PlatformConfig.getClearKey() ) {
			this.backOrClose();
			return;
		}
		// FIRE acts only when rows are loaded; a ServiceEntry always gets the open and clear
		// entries, and otherwise entries follow the selected row as in the soft-key menu.
		if( gameAction == Canvas.FIRE ) {
			if( this.loaded ) {
				this.actionMenu.clear();
				this.selectCurrent();
				if( this.source instanceof ServiceEntry ) {
					this.actionMenu.add( new MenuEntry( Strings.getString( 228 ), 403, this, 0 ) );
					this.actionMenu.add( new MenuEntry( HistoryScreen.clearSystemLabel, 408, this, 0 ) );
					this.actionMenu.setVisible( true );
				}
				else {
					if( this.selectedItem.type == 0 ) {
						this.actionMenu.add( new MenuEntry( Strings.getString( 228 ), 403, this, 0 ) );
						if( this.source instanceof Contact )
							this.actionMenu.add( new MenuEntry( Strings.getString( 34 ), 406, this, 0 ) );
						this.actionMenu.add( new MenuEntry( Strings.getString( 229 ), 225, this, 0 ) );
						this.actionMenu.add( new MenuEntry( Strings.getString( 227 ), 2001, this, 0 ) );
					}
					else if( this.selectedItem.type == 1 ) {
						int mediaType = ChatWindow.parseType( this.selectedItem.payload );
						if( mediaType == 6 || mediaType == 31 )
							this.actionMenu.add( new MenuEntry( Strings.getString( 32 ), 403, this, 0 ) );
					}
					if( this.source instanceof Contact )
						this.actionMenu.add( new MenuEntry( Strings.getString( 36 ), 405, this, 0 ) );
					else if( this.source instanceof ServiceEntry )
						this.actionMenu.add( new MenuEntry( HistoryScreen.clearSystemLabel, 408, this, 0 ) );
				}
				if( this.actionMenu.getItemCount() > 0 )
					this.actionMenu.setVisible( true );
			}
		}
		else {
			// UP moves the highlight toward the top row and, once there, slides the page with
			// scrollForward; DOWN mirrors this with scrollBack. LEFT and RIGHT page like keys 1
			// and 4.
			if( gameAction == Canvas.UP ) {
				if( this.selectedIndex > 0 ) {
					--this.selectedIndex;
					return;
				}
				this.scrollForward();
				return;
			}
			else if( gameAction == Canvas.DOWN ) {
				if( this.selectedIndex < this.items.size() - 1 ) {
					++this.selectedIndex;
					return;
				}
				this.scrollBack();
				return;
			}
			else if( gameAction == Canvas.LEFT ) {
				this.pageDown();
				return;
			}
			else if( gameAction == Canvas.RIGHT )
				this.pageUp();
		}
	}

	/**
	 * Runs after a clear: empties the vector and shows the page label, which is now the fixed zero
	 * label, as a timed message.
	 */
	private void emptyList() {
		this.firstIndex = 0;
		this.messages.removeAllElements();
		this.selectedIndex = 0;
		String label = this.pageLabel();
		this.app.showTimedMessage( label, -1, true );
	}

	/**
	 * A multi-line dialog replaces the whole screen. Otherwise the background, header, page label
	 * and rows are repainted only when no menu is open or Menu reports dirty; while a menu stays
	 * open, the earlier frame is left under it.
	 */
	protected final void paint( final Graphics graphics ) {
		if( DialogPanel.isActive() ) {
			if( this.app.dialogs.isSingleLine() == false ) {
				this.app.dialogs.paint( this.bounds.y + this.bounds.height - 24, graphics );
				this.app.paintSoftKeys( false, this.app.dialogs.getLeftLabel(), this.app.dialogs.getRightLabel(), graphics );
				return;
			}
		}
		if( !this.actionMenu.isVisible() && !this.contextMenu.isVisible() || Menu.isDirty() ) {
			graphics.setColor( MainScreen.theme.backgroundColor );
			graphics.fillRect( this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height );
			this.app.paintLabel( this.headerText, 0, graphics );
			graphics.setFont( this.font );
			// The clip keeps the page label from overwriting the header text; anchor 24 is
			// RIGHT|TOP, so the label ends 5 px from the right edge.
			graphics.setClip( this.headerWidth + 10, 0, this.bounds.width - this.headerWidth - 10, this.bounds.height );
			String pageLabel = this.pageLabel();
			int labelY = ( 24 - this.font.getHeight() ) / 2;
			TextRenderer.drawText( pageLabel, this.bounds.width - 5, labelY, 24, graphics );
			graphics.setClip( 0, 0, this.bounds.width, this.bounds.height );
			if( this.loaded == false )
				this.paintEmpty( this.listBounds.x, this.listBounds.y, graphics );
			else
				this.paintList( graphics );
			Menu.clearDirty();
			// shade everything except the open menu or the selected row
			if( this.contextMenu.isVisible() )
				Drawing.shade( graphics, 0, 0, this.bounds.width, this.bounds.height - 24 );
			else if( this.actionMenu.isVisible() ) {
				// The three shades cover the area above the selected row, the area below it, and
				// the 4 px scroll-bar strip at its right, so only the row itself stays unshaded.
				Drawing.shade( graphics, 0, 0, this.bounds.width, this.listBounds.y + this.selectedIndex * this.rowHeight );
				int belowY = this.listBounds.y + ( this.selectedIndex + 1 ) * this.rowHeight;
				Drawing.shade( graphics, 0, belowY, this.bounds.width, this.bounds.height - this.listBounds.y - ( this.selectedIndex + 1 ) * this.rowHeight - 24 );
				Drawing.shade( graphics, this.bounds.width - 4, this.listBounds.y + this.selectedIndex * this.rowHeight, 4, this.rowHeight );
			}
		}
		// A ServiceEntry with nothing loaded gets an empty left label, because its soft-key menu
		// would have no entries.
		if( this.loaded != true && ( this.source instanceof ServiceEntry ) ) {
			String leftLabel = "";
			this.app.paintSoftKeys( false, leftLabel, this.backLabel, graphics );
		}
		else
			this.app.paintSoftKeys( false, this.menuLabel, this.backLabel, graphics );
		// Menu soft-key labels are painted after the default ones and cover them.
		if( this.contextMenu.isVisible() ) {
			this.contextMenu.paint( graphics );
			this.app.paintSoftKeys( false, Strings.getString( 218 ), Strings.getString( 238 ), graphics );
		}
		if( this.actionMenu.isVisible() ) {
			int menuX = ( display.getWidth() - this.actionMenu.getWidth() ) / 2;
			// The menu is centred horizontally and starts at the selected row's top. If it would
			// reach the list bottom, it moves up to end 3 px above that bottom when there is room
			// above the row; otherwise it is centred in the list.
			int menuY = this.listBounds.y + this.selectedIndex * this.rowHeight;
			int listBottom = this.listBounds.y + this.listBounds.height;
			int listTop = this.listBounds.y;
			// keep the menu inside the list area
			if( menuY + this.actionMenu.getHeight() >= listBottom )
				if( menuY - this.actionMenu.getHeight() > listTop )
					menuY = listBottom - this.actionMenu.getHeight() - 3;
				else
					menuY = listTop + ( listBottom - listTop - this.actionMenu.getHeight() ) / 2;
			this.actionMenu.paint( menuX, menuY, graphics );
			this.app.paintSoftKeys( false, Strings.getString( 218 ), Strings.getString( 238 ), graphics );
		}
	}

	private void paintList( final Graphics graphics ) {
		if( this.items.size() == 0 )
			return;
		// The highlight is drawn first so the selected row paints over it; each row gets rowHeight
		// − 1 px at steps of rowHeight.
		Drawing.drawHighlight( this.listBounds.x - 2, this.listBounds.y + this.selectedIndex * this.rowHeight, this.listBounds.width + 3,
				this.rowHeight - 2, MainScreen.theme.highlightColor, MainScreen.theme.highlightColor, graphics );
		int rowY = 0;
		int i = 0;
		while( i < this.visibleCount && i <= this.items.size() - 1 ) {
			ChatItem item = (ChatItem)this.items.elementAt( i );
			this.itemRect.set( this.listBounds.x, this.listBounds.y + rowY, this.listBounds.width, this.rowHeight - 1 );
			item.paint( this.itemRect.x, this.itemRect.y, 0, 2, i == this.selectedIndex, graphics );
			// rowHeight is sized for three text lines, so rows with more lines get a 16 × 16 icon
			// at their lower right corner.
			if( item.lines > 3 ) {
				int iconX = this.itemRect.x + this.itemRect.width - 1 - 16;
				int iconY = this.itemRect.y + this.itemRect.height - 2 - 16;
				GeneralUtils.drawAligned( ImageCache.loadImage( "/soundstatus.png" ), iconX, iconY, 144, 0, 16, 16, 20, graphics );
			}
			rowY += this.rowHeight;
			++i;
		}
		// The scroll bar is skipped when the page holds exactly the message count; its position
		// uses the same numbering as pageLabel.
		if( this.visibleCount != this.messages.size() ) {
			int total = this.messages.size();
			int shown = Math.min( total, this.visibleCount );
			int fromEnd = shown - this.selectedIndex;
			int position = total - this.firstIndex - fromEnd;
			int count = this.messages.size();
			int barX = this.bounds.width - 4;
			int barY = this.listBounds.y - 5;
			int barHeight = this.listBounds.height + 10;
			this.app.drawScrollBar( position, count, barX, barY, barHeight, graphics );
		}
	}

	private void paintEmpty( final int x, final int y, final Graphics graphics ) {
		graphics.setColor( MainScreen.theme.textColor );
		// Anchor 20 is TOP|LEFT at the list's corner.
		TextRenderer.drawText( this.emptyMessage, x, y, 20, graphics );
	}

	private void selectCurrent() {
		if( this.items != null && this.items.size() > 0 )
			this.selectedItem = (ChatItem)this.items.elementAt( this.selectedIndex );
		else
			this.selectedItem = null;
	}

	/**
	 * Runs menu and detail-view commands; 209 and 1010 are ignored. 401 and 402 move the selection
	 * one row down or up, scrolling at the edge, then reopen the detail view through 403.
	 */
	public final void handleCommand( final int command ) {
		switch( command ) {
		case 209: {
			return;
		}
		case 1010: {
			return;
		}
		case 85: {
			this.app.sendToContact( this.source.getId(), "g_f=764" );
			break;
		}
		case 61: {
			this.app.openContactChat( this.source.getId(), 4 );
			break;
		}
		case 400: {
			this.backOrClose();
			break;
		}
		case 401: {
			if( this.selectedIndex < this.items.size() - 1 )
				++this.selectedIndex;
			else
				this.scrollBack();
			this.handleCommand( 403 );
			break;
		}
		case 402: {
			if( this.selectedIndex > 0 ) {
				--this.selectedIndex;
				this.handleCommand( 403 );
			}
			else {
				this.scrollForward();
				this.handleCommand( 403 );
			}
			break;
		}
		case 403: {
			this.selectCurrent();
			MessageView view = new MessageView( this.app );
			view.setMessage( this.selectedItem, this.source );
			break;
		}
		case 407: {
			if( this.source instanceof Contact ) {
				// The contact is kept in a local because backOrClose clears source; the chat
				// window opens only if going back did not already land on a ChatWindow.
				Contact contact = (Contact)this.source;
				this.backOrClose();
				if( !( this.display.getCurrent() instanceof ChatWindow ) )
					this.app.chatWindow.open( contact );
			}
			break;
		}
		case 406: {
			this.selectCurrent();
			// Copies the selected row's payload as plain text.
			if( this.selectedItem != null ) {
				String path = EmoticonRenderer.toPlainText( this.selectedItem.payload );
				Clipboard.copyToClipboard( path );
			}
			break;
		}
		case 408: {
			// The dialog id passed here tells onFire and onConfirm which clear to run.
			this.app.showDialog( HistoryScreen.confirmClearSystemText, Strings.getString( 0 ), Strings.getString( 2 ), 2, clearSystemDialogId, this );
			break;
		}
		case 405: {
			this.app.showDialog( Strings.getString( 37 ), Strings.getString( 0 ), Strings.getString( 2 ), 2, clearHistoryDialogId, this );
			break;
		}
		case 225: {
			this.selectCurrent();
			if( this.selectedItem != null ) {
				DetectedItemsView.open( this.app, this.selectedItem.payload );
			}
			break;
		}
		case 2001: {
			this.selectCurrent();
			if( this.selectedItem != null ) {
				String target = EmoticonRenderer.toPlainText( this.selectedItem.payload );
				this.app.forms.openSms( this.app, 0, null, 103, target, false );
			}
			break;
		}
		}
	}

	/**
	 * The dialog id is read before dialogs.reset(). Both clears set loaded to false and empty the
	 * list; clearing history also resets the chat window's rows when it has any.
	 */
	public final void onFire( final Object value ) {
		int selection = this.app.dialogs.getDialogId();
		this.app.dialogs.reset();
		if( selection == clearHistoryDialogId ) {
			QqSession.clearHistory();
			this.loaded = false;
			if( this.app.chatWindow.hasRows() )
				this.app.chatWindow.resetRows();
			this.emptyList();
		}
		else if( selection == clearSystemDialogId ) {
			QqSession.clearSystemMessages();
			this.loaded = false;
			this.emptyList();
		}
	}

	/**
	 * Resets only when the dialog is one of this screen's two ids; any other dialog is left as it
	 * is.
	 */
	public final void onDismiss( final Object value ) {
		int selection = this.app.dialogs.getDialogId();
		if( selection == clearHistoryDialogId ) {
			this.app.dialogs.reset();
		}
		else {
			if( selection != clearSystemDialogId )
				return;
			this.app.dialogs.reset();
		}
	}

	/**
	 * Does the same as onFire.
	 */
	public final void onConfirm( final Object value ) {
		int selection = this.app.dialogs.getDialogId();
		this.app.dialogs.reset();
		if( selection == clearHistoryDialogId ) {
			QqSession.clearHistory();
			this.loaded = false;
			if( this.app.chatWindow.hasRows() )
				this.app.chatWindow.resetRows();
			this.emptyList();
		}
		else if( selection == clearSystemDialogId ) {
			QqSession.clearSystemMessages();
			this.loaded = false;
			this.emptyList();
		}
	}

	static {
		systemMessagesTitle = Strings.getString( 14 );
		clearSystemLabel = Strings.getString( 333 );
		confirmClearSystemText = Strings.getString( 334 );
		unsupportedText = Strings.getString( 335 );
		removedYouText = Strings.getString( 324 );
		// Both ids come from DialogPanel.nextId, so they differ from each other and stay fixed for
		// the class.
		clearHistoryDialogId = DialogPanel.nextId();
		clearSystemDialogId = DialogPanel.nextId();
	}
}
