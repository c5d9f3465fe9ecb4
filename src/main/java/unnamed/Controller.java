package unnamed;

public interface Controller
{

  public abstract void dispatch(HttpRequest request, HttpRequest response);
  
  public abstract void accept(BrowserScreen tab);
  
  public abstract boolean isReady();
  
  public abstract boolean isDone();
  
  public abstract void reset();
}
