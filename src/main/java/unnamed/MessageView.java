/*
 * Shows one chat message full-screen, either as scrollable text lines or as a picture, and
 * setMessage picks the mode from the message type. Depending on that type, setMessage formats
 * text, passes friend notices to the friend search, shows system messages through Formatter, plays
 * sounds, or loads a picture from the file store (loadImage) or from the in-memory file cache
 * (decodeImage), and only then shows the view. The state field decides how onKeyPressed and paint
 * behave: in the text states the arrows move scrollRow one line at a time, and in the picture
 * state they move scrollX/scrollY by 15 pixels. The left soft key builds an options menu whose
 * picks come back through handleCommand, while the right soft key or clear key resets the fields
 * and goes back.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One message in full ("消息内容"): its text, or the picture of a file message; a sound is played, a friend notice asks
// to add the sender. state 0 text, 1 picture, 2 system notice, 3 plain notice.
public final class MessageView extends BaseView implements MenuListener {


  /**
   * Owning screen; supplies the canvas, file cache, audio player, friend search and the label,
   * soft-key and scroll-bar painters.
   */
  private MainScreen           app;

  /**
   * Message on show; cleared to null when the view is left, so setMessage must run again before
   * the next show.
   */
  private ChatItem             message;

  /**
   * List entry the message came from; when non-null the left soft key opens the options menu, and
   * command 219 opens a chat with it.
   */
  private ListEntry            source;

  private Menu                 menu;

  private String               caption       = Strings.getString(633);

  /**
   * Pixel offsets of the picture inside the content area in state 1, changed in steps of 15.
   */
  private int                  scrollX,
				scrollY;

  /**
   * Decoded and possibly scaled picture; when null, paint draws the placeholder resource instead.
   */
  private Image                image;

  /**
   * -1 means no message, otherwise one of the four states in the class comment.
   */
  private int                  state;

  /**
   * Content rectangle between the 24-pixel title bar and the 24-pixel soft-key bar.
   */
  private Rect                 area;

  /**
   * Height of one text line, taken from the message in setMessage.
   */
  private int                  rowHeight     = 0;

  /**
   * Number of whole text lines that fit in the area (area.height / rowHeight).
   */
  private int                  visibleRows   = 0;

  /**
   * Index of the first text line drawn.
   */
  private int                  scrollRow     = 0;


  public MessageView(MainScreen app)
  {
    super(app.canvas);

    this.state = -1;
    this.image = null;
    this.source = null;
    this.scrollRow = 0;
    this.scrollX = 0;
    this.scrollY = 0;

    this.app = app;
    this.menu = new Menu(display);

    // Builds area now, because setMessage divides area.height and loadImage reads area before any
    // resize event arrives.
    onResize();

    setVisible(true);

  }


  public final void onResize()
  {

    // For example, a 240x320 screen gives the area (0, 24, 240, 272).
    area = new Rect(0, 24, bounds.width, bounds.height - 24 - 24);

  }

  /**
   * Decides from platform type and free memory whether the picture can be decoded, decodes it,
   * scales it to fit below the header, closes the file, sets state 1 and shows the view; any
   * exception leaves the placeholder and clears the file cache.
   */
  public final synchronized void loadImage(FileHandle file, long size)
  {
    // When this view is already current, nothing is loaded and the state is left unchanged.
    if ( display.getCurrent() .equals(this) )
    {
      return;
    }

    try
    {
      // Notifies the handler and collects garbage before free memory is measured below.
      app.notifyHandler();
      System.gc();

      // Don't show a missing file or one with size > 1M
      if ( file == null || size > 1024 * 1024 )
      {
	image = null;
	state = 1;

	display.show(this, true);
	return;
      }

      long freeMem = Runtime.getRuntime().freeMemory();

      // Reads the pixel area from the stream; the reset rewinds it so that decoding starts at the
      // first byte.
      long imgArea = GeneralUtils.getImageArea(file.input);
      file.reset();

      boolean showImage = false;

      // With a known area, decoding needs 4 bytes per pixel below free memory minus a 100000
      // margin; for example, 200x150 is 30000 pixels, so 120000 bytes, which needs more than
      // 220000 free. With an unknown area, free memory must exceed ten times the file size and
      // 100000, and the file must be under 200000 bytes.
      if ( PlatformConfig.getPlatformType() == 1 )
      {
	int n = 4; // four bytes per pixel
	if ( imgArea > 0 )
	{
	  if ( ( imgArea * n ) < ( freeMem - 100000 ) )
	  {
	    showImage = true;
	  }
	}
	else if ( ( freeMem > 10 * size ) && ( freeMem > 100000 ) && ( size < 200000 ) )
	{
	  showImage = true;
	}

	if ( showImage )
	{
	  try
	  {
	    byte data[] = GeneralUtils.readAllBytes(file.input);

	    image = Image.createImage(data, 0, data.length);
	    System.gc();

	  }
	  catch ( Exception e )
	  {
	    e.printStackTrace();
	  }
	}

      }
      else if ( PlatformConfig.getPlatformType() == 2 )
      {

	// This platform counts against a fixed 2 MiB budget less used memory, rather than against the
	// reported free memory.
	long totalMem = Runtime.getRuntime().totalMemory();
	long usedMem = totalMem - freeMem;

	long fixedFreeMem = 1024 * 1024 * 2;

	if ( imgArea > 0 )
	{
	  int n = 4;

	  if ( ( imgArea * n ) < ( fixedFreeMem - usedMem - 100000 ) )
	  {
	    image = Image.createImage(file.input);
	  }
	}
	else
	{
	  if ( ( size < 200000 ) && ( fixedFreeMem - usedMem ) > ( ( 5 * size ) + 100000 ) )
	  {
	    image = Image.createImage(file.input);
	  }
	}
      }
      else
      {

	// Any other platform only needs free memory of at least three times the file size.
	if ( freeMem >= 3 * size )
	{
	  image = Image.createImage(file.input);
	}
      }

      // Leaves 10 pixels of width, plus 6 pixels of height and the message header lines, around
      // the picture.
      int max_w = area.width - 6 - 4;
      int max_h = area.height - 6;

      if ( message != null )
      {
	max_h -= message.headerLines * message.lineHeight;

      }

      freeMem = Runtime.getRuntime().freeMemory();
      // Scales only when eight bytes per pixel fit in free memory (for example, 100x100 needs
      // under 80000); otherwise the picture stays full size and is scrolled.
      if ( ( image != null ) && ( image.getHeight() * image.getWidth() << 2 << 1 < freeMem ) )
      {
	if ( image.getWidth() > max_w )
	{
	  // Width is fitted first, keeping the aspect ratio; for example, with max_w 230 a 460x300
	  // picture becomes 230x150, and then the height check runs on the result.
	  image = GeneralUtils.scaleImage(image, max_w, max_w * image.getHeight() / image.getWidth());
	}

	if ( image.getHeight() > max_h )
	{
	  image = GeneralUtils.scaleImage(image, max_h * image.getWidth() / image.getHeight(), max_h);
	}
      }

      file.close();
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
      image = null;
      app.fileCache.clear();
    }

    // Also reached after the catch, so the view always opens, showing the picture or the
    // placeholder.
    state = 1;
    display.show(this, true);

  }

  /**
   * Decodes cached bytes of a file message and scales them like loadImage does, but with no memory
   * check first; returns true on success. Empty data is thrown as a Throwable so that it ends in
   * the same catch, which nulls the picture and clears the cache.
   */
  private boolean decodeImage(byte[] data) {

    if ( message == null )
    {
      return false;
    }

    if ( !PlatformConfig.fileApiEnabled )
    {
      image = null ;

	return false;

    }

    try
    {
      if ( data == null || data.length <= 0 )
      {
	throw new Throwable("FileMsg's data is null!");
      }
      app.notifyHandler();
      System.gc();

      image = Image.createImage(data, 0, data.length);

      int max_w = area.width - 6 - 4;
      int max_h = area.height - 6 - message.headerLines * message.lineHeight;

      if ( image.getWidth() > max_w )
      {
	image = GeneralUtils.scaleImage(image, max_w, max_w * image.getHeight() / image.getWidth());
      }

      if ( image.getHeight() > max_h )
      {
	image = GeneralUtils.scaleImage(image, max_h * image.getWidth() / image.getHeight(), max_h);
      }

      return true;

    }
    catch ( Throwable e )
    {
      e.printStackTrace();
      image = null;
      app.fileCache.clear();
      return false;
    }

  }

  /**
   * Sets line metrics and resets scrolling, then acts by message type; some types return without
   * showing this view.
   */
  public final void setMessage(ChatItem message, ListEntry source) {

    rowHeight = message.lineHeight;
    // message.lineHeight must be non-zero here.
    visibleRows = area.height / rowHeight;
    scrollRow = 0;

    this.message = message;
    this.source = source;

    if ( message.type == 0 )
    {
      // Formats text only once, using the message's own flag.
      if ( !message.formatted )
      {
	message.format(message.text);
      }

      state = 0;

    }
    else if ( message.type == 2 )
    {
      state = 3;

    }
    else if ( message.type == 4 )
    {
      // Notice packets hold query-style parameters; subtypes 6 and 4 go to the friend search and
      // return without showing. Other subtypes, or packets that fail to parse, are shown as text
      // in state 2.
      state = 2;

      String packet = message.text;

      try
      {

	int msgType = Integer.parseInt(GeneralUtils.getQueryParam("SUBTYPE", packet));

	String msg = GeneralUtils.getQueryParam("MSG", packet);
	long uin = Long.parseLong(GeneralUtils.getQueryParam("FROMUIN", packet));

	if ( msgType == 6 )
	{
	  app.friendSearch.handleNotify(uin, msg);

	  return;
	}
	else if ( msgType == 4 )
	{
	  app.friendSearch.handleRequest(uin);

	  return;
	}
      }
      catch ( Exception ex )
      {
	// malformed packets are shown as they are
      }
    }
    else if ( message.type == 5 )
    {
      // System messages are shown through Formatter, and this view is not shown.
      Formatter.showSystemMessage(message.text);
      return;

    }
    else if ( message.type == 1 )
    {

      // File type codes 0 and 2 return at once; code 3 is handled as a picture and code 1 as a
      // sound.
      int code = ChatWindow.getFileType(message.text);
      if ( code == 0 )
      {
	return;

      }
      else if ( code == 2 )
      {
	return;

      }
      else
      {
	String name = ChatWindow.getFileName(message.text);
	String path = ChatWindow.getFilePath(message.text);

	// A stored path means the file store; otherwise the bytes are looked up by name in
	// app.fileCache.
	if ( path != null && path.length() > 0 )
	{
	  int fileHandle = FileStore.resolveId(name, path, 1);

	  if ( code == 3 )
	  {
	    // photo
	    if ( FileStore.getSize(fileHandle) > 200000 )
	    {
	      loadImage(null, 0);
	    }
	    else
	    {
	      FileHandle file = new FileHandle(fileHandle);
	      loadImage(file, FileStore.getSize(fileHandle));
	      file.close();
	    }

	    FileStore.close(fileHandle);
	    return;

	  }
	  else if ( code == 1 )
	  {
	    // Sounds play without opening this view.
	    app.audioPlayer.play(new FileHandle(fileHandle));

	    return;

	  }
	  else if ( code == 0 )
	  {
	    return;
	  }
	  else if ( code == 2 )
	  {
	    return;
	  }
	}
	else
	{

	  byte[] data = app.fileCache.get(name);

	  if ( code == 3 )
	  {
	    // State 1 is set even when decoding fails, so paint shows the placeholder; control then
	    // falls through to display.show below.
	    decodeImage(data);
	    state = 1;
	  }
	  else if ( code == 1 )
	  {
	    if ( data == null ) { return; }

	    app.audioPlayer.play(data);
	    return;

	  }
	  else
	  {
	    return;

	  }
	}
      }
    }

    display.show(this, true);

  }

  protected final void onKeyPressed(int keyCode) {

    // While the menu is visible, it receives every key.
    if ( menu.isVisible() )
    {
      menu.keyPressed(keyCode);
      return;
    }

    int action = display.getGameAction(keyCode);

    if ( keyCode == PlatformConfig.getLeftSoftKey() )
    {
      // open the options menu when a source is set
      if ( source != null )
      {
	menu.clear();
	// Options exist only for text: copy (209) and detected items (225), with the menu placed just
	// above the soft-key bar.
	if ( state == 0 )
	{
	  menu.add(new MenuEntry(Strings.getString(34), 209, MessageView.this, 0));

	  menu.add(new MenuEntry(Strings.getString(229), 225, MessageView.this, 0));

	  menu.setPosition(0, bounds.height - 24 - menu.getHeight());
	  menu.setVisible(true);
	}

      }
    }
    else if ( keyCode == PlatformConfig.getRightSoftKey() || keyCode == PlatformConfig.getClearKey() )
    {
      // release the data & leave
      state = -1;
      source = null;
      scrollRow = 0;
      scrollX = 0;
      scrollY = 0;
      image = null;
      message = null;

      display.goBack();
    }
    else if ( action == Canvas.UP )
    {
      if ( state == 0 || state == 2 || state == 3 )
      {
	if ( scrollRow > 0 )
	{
	  scrollRow--;
	}
      }
      else if ( state == 1 )
      {
	if ( image != null && scrollY > 0 )
	{
	  scrollY -= 15;
	}
      }
    }
    else if ( action == Canvas.DOWN )
    {
      if ( state == 0 || state == 2 || state == 3 )
      {
	// Stops once the last visible line reaches lineCount; for example, 30 lines with 10 visible
	// lets scrollRow reach 20.
	if ( scrollRow + visibleRows < message.lineCount )
	{
	  scrollRow++;
	}
      }
      else if ( state == 1 )
      {
	// Stops once the bottom of the viewport (area.height - 6) passes the picture height; the final
	// step of 15 may overshoot.
	if ( image != null && scrollY + (area.height - 6) < image.getHeight() )
	{
	  scrollY += 15;
	}
      }
    }
    else if ( action == Canvas.LEFT )
    {
      if ( state == 1 )
      {
	if ( image != null && scrollX > 0 )
	{
	  scrollX -= 15;
	}
      }
    }
    else if ( action == Canvas.RIGHT )
    {
      if ( state == 1 )
      {
	if ( image != null && scrollX + (area.width - 6) < image.getWidth() )
	{
	  scrollX += 15;
	}
      }
    }

  }

  protected final void paint(Graphics g)
  {
    // The body is redrawn when the menu is hidden or Menu reports itself dirty; otherwise only the
    // menu and the soft keys are painted over the shaded screen.
    if ( menu.isVisible() == false || Menu.isDirty() )
    {
      g.setColor(MainScreen.theme.backgroundColor);
      g.fillRect(0, 0, bounds.width, bounds.height);
      app.paintLabel(caption, MainScreen.ALIGN_CENTER, g);

      if ( state == 1 )
      {
	int textArea = 0;

	if ( message != null )
	{
	  message.paintHeader(area.x + 3, area.y + 3, g);
	  textArea += message.lineHeight * message.headerLines;

	}

	if ( image != null )
	{

	  // A picture that fits is centred below the header; a larger one is clipped to the area and
	  // offset by the scroll values, and the clip is restored afterwards.
	  if ( image.getWidth() <= area.width - 5 - 6 && image.getHeight() <= area.height - textArea - 6 )
	  {
	    g.drawImage(image, area.x + 3 + (area.width - 5 - image.getWidth()) / 2, area.y + 3 + textArea
		+ (area.height - textArea - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	  }
	  else
	  {
	    int tx = g.getClipX();
	    int ty = g.getClipY();
	    int tw = g.getClipWidth();
	    int th = g.getClipHeight();

	    g.setClip(area.x, area.y + textArea, area.width, area.height);
	    g.drawImage(image, area.x + 3 - scrollX, area.y + 3 + textArea - scrollY, Graphics.TOP | Graphics.LEFT);

	    g.setClip(tx, ty, tw, th);

	  }

	}
	else
	{
	  g.drawImage(ImageCache.loadImage("/nofile.png"), area.x + 3, area.y + 3 + textArea, Graphics.TOP
	      | Graphics.LEFT);
	}

      }
      else if ( state == 0 || state == 2 || state == 3 )
      {
	// Draws lines scrollRow through scrollRow + visibleRows - 1, and adds a scroll bar only when
	// there are more lines than fit.
	message.paintLines(area.x + 3, area.y + 3, scrollRow, scrollRow + visibleRows - 1, true, g);
	if ( message.lineCount > visibleRows )
	{
	  app.drawScrollBar(scrollRow, message.lineCount - visibleRows + 1, bounds.x + bounds.width - 4, area.y, area.height, g);
	}
      }

      Menu.clearDirty();

      if ( menu.isVisible() )
      {
	Drawing.shade(g, 0, 0, bounds.width, bounds.height - 24);
      }
    }

    if ( menu.isVisible() )
    {
      menu.paint(g);

      app.paintSoftKeys(false, Strings.getString(218), Strings.getString(2), g);

    }
    else
    {
      // The left label appears only when the options menu can open, which matches the check in
      // onKeyPressed.
      if ( source != null && state == 0 )
      {
	app.paintSoftKeys(false, Strings.getString(30), Strings
	    .getString(1), g);

      }
      else
      {
	app.paintSoftKeys(false, "", Strings.getString(1), g);
      }
    }

  }

  /**
   * 209 copies the plain text to the clipboard; 225 leaves this view and opens the detected-items
   * view on the plain text; 219 shows the tab screen and opens a chat with source.
   */
  public final void handleCommand(int id) {

    switch ( id )
    {

    case 209:
      Clipboard.copyToClipboard(EmoticonRenderer.toPlainText(message.text));
      break;

    case 225:

      app.canvas.goBack();

      DetectedItemsView.open(app, EmoticonRenderer.toPlainText(message.text));
      break;

    case 219:
      app.canvas.show(app.tabScreen, true);
      app.chatWindow.open(source);
      break;
    }
  }

}
