package unnamed;

// Marks the application object (MainScreen) that owns the screens.
public interface ScreenLifecycle {
}
