package unnamed;

public interface ItemCallback
{

  public abstract void onRemoved(Object o);
  
  public abstract void onAdded(Object o);
  
  public abstract void onUpdate(Object o);
}
