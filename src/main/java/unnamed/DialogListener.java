package unnamed;

// Hears the keys of a dialog (DialogPanel, MessageDialog): the left soft key confirms, the right one dismisses,
// and FIRE, which most listeners take as confirming.
public interface DialogListener
{

  public abstract void onConfirm(Object o);
  
  public abstract void onDismiss(Object o);
  
  public abstract void onFire(Object o);
}
