package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Plays the voice and music clips that chats bring (MMAPI), one at a time, unless the sound is off; reset() stops it.
final class AudioPlayer implements PlayerListener {
   private Player player;

   final synchronized void play(byte[] clip) {
      reset();
      if (QqSession.getAlertSetting(0) != 0 || clip == null || clip.length < 4) {
         return;
      }
      String head = new String(clip, 0, 4);
      String type = head.equals("#!AM") ? "audio/amr" : head.equals("MThd") ? "audio/midi"
            : head.equals("RIFF") ? "audio/x-wav" : "audio/mpeg";
      try {
         player = Manager.createPlayer(new ByteArrayInputStream(clip), type);
         player.addPlayerListener(this);
         player.start();
      } catch (Exception e) {
         e.printStackTrace();
         reset();
      }
   }

   // a clip from the phone's files
   final void play(FileHandle file) {
      try {
         play(GeneralUtils.readAllBytes(file.input));
      } catch (Exception e) {
         e.printStackTrace();
      }
      file.close();
   }

   final synchronized void reset() {
      if (player != null) {
         player.close();
         player = null;
      }
   }

   public final void playerUpdate(Player p, String event, Object data) {
      if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.ERROR)) {
         synchronized (this) {
            if (p == player) {
               reset();
            }
         }
      }
   }
}
