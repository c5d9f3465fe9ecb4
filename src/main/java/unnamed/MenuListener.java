package unnamed;

// Receives the command of a chosen menu item (MenuItem4).
public interface MenuListener {
   void handleCommand(int command);
}
