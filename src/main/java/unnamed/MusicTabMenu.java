package unnamed;

/** Menu target of the music tab (tab 1): its home page; the browser's own commands go to owner. */
final class MusicTabMenu implements MenuListener {
   final BrowserScreen owner;

   MusicTabMenu(BrowserScreen owner) {
      this.owner = owner;
   }

   public final void handleCommand(int command) {
      if (command == 12001) {
         owner.handleCommand(10009);
      }
   }
}
