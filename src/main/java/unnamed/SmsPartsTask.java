package unnamed;

import java.util.TimerTask;
import java.util.Vector;

// Runs each second for the SMS panel: once the user has accepted the warning of a text too long for one SMS,
// it sends the parts, one a tick; a part that cannot be sent drops the rest.
final class SmsPartsTask extends TimerTask {
   private final SmsPanel panel;

   SmsPartsTask(SmsPanel panel) {
      this.panel = panel;
   }

   public final void run() {
      if (!SmsPanel.isSendConfirmed(panel)) {
         return;
      }
      Vector parts = SmsPanel.getParts(panel);
      if (!parts.isEmpty()) {
         String part = (String) parts.elementAt(0);
         parts.removeElementAt(0);
         if (!SmsPanel.submitText(panel, part)) {
            parts.removeAllElements();
         }
      }
      if (parts.isEmpty()) {
         panel.clearSendConfirmed();
      }
   }
}
