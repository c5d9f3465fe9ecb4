package unnamed;

import java.util.Vector;

/** Receives QQ group messages, the lists the server sends (kind = reply command: 120 search, 12 group members) and
 * changes of the QQ group list. */
public interface GroupListener {
   boolean onGroupMessage(Group group, QueuedMessage message);

   void onItems(int kind, Vector items);

   void onGroupsChanged();
}
