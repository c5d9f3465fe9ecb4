package unnamed;

// The browser's viewer of downloaded content that is not a page: MediaView, which BrowserScreen loads by name.
public interface MediaViewer
{

  public abstract void show(HttpRequest request, HttpRequest response);
  
  public abstract void attach(BrowserScreen browser);
  
  public abstract boolean isAttached();
  
  public abstract boolean isShowing();
  
  public abstract void close();
}
