package unnamed;

// A target of CallbackScheduler: called with its argument when a queued entry's delay has run out.
public interface ScheduledCallback {
   void handlePrimary(int arg);

   void handleSecondary(int arg);

   void handleTertiary(int arg);
}
