package unnamed;

// A menu entry: label, command sent to the target, state 0 normal, 1 submenu, 2 disabled, 3 disabled submenu.
public final class MenuEntry {
   final String label;
   final int command;
   final MenuListener target;
   final int state;

   public MenuEntry(String label, int command, MenuListener target, int state) {
      this.label = label;
      this.command = command;
      this.target = target;
      this.state = state;
   }
}
