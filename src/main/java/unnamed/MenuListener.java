package unnamed;

// Receives the command of a chosen menu item (MenuEntry).
public interface MenuListener {
   void handleCommand(int command);
}
