package unnamed;

import java.util.Vector;

/** Receives QQ group messages and the lists the server sends (kind = reply command: 120 search, 12 group members). */
public interface EventListener {
   boolean startChat(Group group, Message2 message);

   void onItems(int kind, Vector items);
}
