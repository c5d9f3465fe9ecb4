/*
 * A one-shot timer task that finishes moving a BrowserScreen to the owner's tab. It resumes a
 * paused page and loads a queued URL for tab 2 or a queued home URL for tab 0; otherwise it shows
 * the tab, except tab 3. It then fits the current tab's page to the viewport, refreshes, clears
 * the loading flag and repaints.
 */
package unnamed;

import java.util.TimerTask;

final class TabShowTask extends TimerTask
{
  private TabView owner = null;

  TabShowTask(TabView t)
  {
    owner = t;
  }

  public final void run()
  {
    if (owner.screen.pages[owner.index].isPaused())
    {
      owner.screen.pages[owner.index].resume();
    }
    if (BrowserScreen.isUrlQueued(owner.screen) && owner.index == 2)
    {
      BrowserScreen.loadQueuedUrl(owner.screen);
    }
    else if (BrowserScreen.isHomeUrlQueued(owner.screen)
        && owner.index == 0)
    {
      BrowserScreen.loadQueuedHomeUrl(owner.screen);
    }
    else if (owner.index != 3)
    {
      BrowserScreen.showTabWith(owner.screen, owner.index, 2);
    }
    owner.screen.pages[BrowserScreen.getCurrentTab(owner.screen)].setBounds(
        (short) BrowserScreen.getViewport(owner.screen).x, 
        (short) BrowserScreen.getViewport(owner.screen).y, 
        (short) BrowserScreen.getViewport(owner.screen).width, 
        (short) BrowserScreen.getViewport(owner.screen).height);
    owner.screen.pages[BrowserScreen.getCurrentTab(owner.screen)].hashCode();
    BrowserScreen.refreshState(owner.screen);
    owner.screen.requestRepaint();
    BrowserScreen.setLoading(owner.screen, false);
    owner.screen.display.repaint();
    // Cancelling stops further runs even if the task was scheduled to repeat.
    cancel();
  }
}
