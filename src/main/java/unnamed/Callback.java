package unnamed;

// Receives the command of a chosen menu item (MenuEntry).
public interface Callback {
   void handleCommand(int command);
}
