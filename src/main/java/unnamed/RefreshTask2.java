package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask
{
  private Host owner = null;

  RefreshTask2(Host t)
  {
    owner = t;
  }

  public final void run()
  {
    if (owner.screen.pages[owner.index].needsRefresh())
    {
      owner.screen.pages[owner.index].refresh();
    }
    if (owner.screen.isUrlQueued() && owner.index == 2)
    {
      owner.screen.loadQueuedUrl();
    }
    else if (owner.screen.isAddressQueued()
        && owner.index == 0)
    {
      owner.screen.loadAddressTab();
    }
    else if (owner.index != 3)
    {
      owner.screen.showTabWith(owner.index, 2);
    }
    owner.screen.pages[owner.screen.getCurrentTab()].setBounds(
        (short) owner.screen.getViewport().left, 
        (short) owner.screen.getViewport().top, 
        (short) owner.screen.getViewport().width, 
        (short) owner.screen.getViewport().height);
    owner.screen.pages[owner.screen.getCurrentTab()].hashCode();
    owner.screen.repaint();
    owner.screen.resetIdle();
    owner.screen.setLoading(false);
    owner.screen.display.repaint();
    cancel();
  }
}
