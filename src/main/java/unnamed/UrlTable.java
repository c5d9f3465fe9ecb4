/*
 * Keeps a list of numbered URL entries on top of the ConfigList base, filling its entries vector
 * and header fields; each entry is an id byte with parallel title and URL arrays. reload fills in
 * a built-in set of 45 entries with ids 1 to 45 in order, so an entry's position is its id minus
 * one. load and save move the same list through data streams in one matching layout. Callers look
 * entries up by that zero-based position, and pickUrl chooses among an entry's several URLs for
 * three positions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * A list of numbered URL entries with optional titles,
 * persisted through data streams.
 */
public final class UrlTable extends ConfigList {

    /**
     * Both arguments are ignored, so every table passes list id 9 and type 11 to the base.
     */
    public UrlTable(short id, byte type) {
        super((short) 9, (byte) 11);
    }

    /**
     * Puts the entry at position id minus one, so id 1 replaces the first element; an id of zero,
     * or one past the list size, is silently dropped rather than appended.
     */
    public final void updateEntry(Object obj) {
        int slot = ((UrlEntry) obj).id - 1;

        if (slot >= 0 && slot < entries.size()) {
            entries.setElementAt(obj, slot);
        }
    }

    /**
     * Builds an entry owned by this table and stores the arrays as given; save expects titles to
     * be at least as long as urls.
     */
    public final UrlEntry createEntry(
        byte code,
        String[] titles,
        String[] urls) {
        UrlEntry entry = new UrlEntry(this);
        entry.id = code;
        entry.titles = titles;
        entry.urls = urls;
        return entry;
    }

    public final void onReady() {}

    /**
     * Layout: short list id, long version, long start and end times, byte type and int entry
     * count. Then, per entry, a byte id, an int URL count and that many title/URL pairs written as
     * UTF. load reads exactly this order back.
     */
    public final void save(DataOutputStream out) throws IOException {
        // A transient or empty table writes nothing at all, not even the header.
        if (!isTransient() && getCount() > 0) {
            out.writeShort(listId);
            out.writeLong(version);
            out.writeLong(startTime);
            out.writeLong(endTime);
            out.writeByte(type);
            out.writeInt(entries.size());

            for (int i = 0; i < entries.size(); i++) {
                UrlEntry entry = (UrlEntry) entries.elementAt(i);
                out.writeByte(entry.id);
                // The pair count comes from urls and each title is read at the same index, so a
                // titles array shorter than urls makes this loop throw
                // ArrayIndexOutOfBoundsException.
                out.writeInt(entry.urls.length);

                for (int j = 0; j < entry.urls.length; j++) {
                    out.writeUTF(entry.titles[j]);
                    out.writeUTF(entry.urls[j]);
                }
            }
        }
    }

    /**
     * Replaces the whole list with what the stream holds, in the layout save writes. Entries keep
     * the stream's order, so position and id line up only if the stored ids ran 1, 2, 3 in order.
     */
    public final void load(DataInputStream in) throws IOException {
        // Marked unmodified because the contents now match what was stored.
        setModified(false);
        entries.removeAllElements();
        listId = in.readShort();
        version = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        type = in.readByte();
        int count = in.readInt();

        for (int i = 0; i < count; i++) {
            byte id = in.readByte();
            int length = in.readInt();
            String[] titles = new String[length];
            String[] urls = new String[length];

            // Title and URL alternate in the stream, matching the pair order save uses.
            for (int j = 0; j < length; j++) {
                titles[j] = in.readUTF();
                urls[j] = in.readUTF();
            }

            entries.addElement(createEntry(id, titles, urls));
        }
    }

    /**
     * Resets the list to the built-in defaults, marks the table modified so it differs from
     * whatever was stored, and sets both start and end times to -1.
     */
    public final void reload() {
        setModified(true);
        startTime = -1L;
        endTime = -1L;
        entries.removeAllElements();
        // Ids run 1 to 45 in order with no gaps, which is what updateEntry's id-minus-one slot
        // rule relies on.
        entries.addElement(createEntry((byte) 1, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=39"}));
        entries.addElement(createEntry((byte) 2, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=43"}));
        entries.addElement(createEntry((byte) 3, new String[]{""}, new String[]{"http://media.service.example/"}));
        entries.addElement(createEntry((byte) 4, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=42"}));
        entries.addElement(createEntry((byte) 5, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=40"}));
        entries.addElement(createEntry((byte) 6, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=101"}));
        entries.addElement(createEntry((byte) 7, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=0"}));
        entries.addElement(
            createEntry(
                (byte) 8,
                new String[]{"QQ\u7A7A\u95F4"},
                new String[]{"http://mobile.service.example/forward.jsp?bid=33&autoReg=true"}));
        entries.addElement(
            createEntry(
                (byte) 9,
                new String[]{"\u5A31\u4E50"},
                new String[]{"http://mobile.service.example/forward.jsp?bid=56&g_f=393"}));
        entries.addElement(
            createEntry(
                (byte) 10,
                new String[]{""},
                new String[]{"http://203.0.113.1:8080/mqq/upload_action.jsp"}));
        entries.addElement(createEntry((byte) 11, new String[]{""}, new String[]{"http://journal.space.service.example/mqq/blog_type.jsp"}));
        entries.addElement(
            createEntry(
                (byte) 12,
                new String[]{""},
                new String[]{"http://journal.space.service.example/mqq/add_blog_action.jsp"}));
        entries.addElement(
            createEntry((byte) 13, new String[]{""}, new String[]{"http://photos.space.service.example/album/album_browser.jsp"}));
        entries.addElement(
            createEntry((byte) 14, new String[]{""}, new String[]{"http://journal.space.service.example/mqq/blog_getsum.jsp"}));
        entries.addElement(createEntry((byte) 15, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=44"}));
        entries.addElement(createEntry((byte) 16, new String[]{""}, new String[]{"http://journal.space.service.example/blog_type.jsp"}));
        entries.addElement(createEntry((byte) 17, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=77"}));
        // Entry 18 carries five titled URLs in parallel, while most other entries have one URL
        // with an empty title.
        entries.addElement(
            createEntry(
                (byte) 18,
                new String[]{"\u4F53\u80B2\u76F4\u64AD\u5BA4", "\u65B0\u95FB", "QQ\u5BA0\u7269", "\u4FBF\u6C11\u670D\u52A1", "\u4EA4\u53CB\u793E\u533A"},
                new String[]{
                    "http://mobile.service.example/forward.jsp?bid=87",
                    "http://mobile.service.example/forward.jsp?bid=1",
                    "http://mobile.service.example/forward.jsp?bid=84&f=08BR",
                    "http://mobile.service.example/forward.jsp?bid=45&f=08BR",
                    "http://mobile.service.example/forward.jsp?bid=61"}));
        entries.addElement(createEntry((byte) 19, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=71"}));
        entries.addElement(createEntry((byte) 20, new String[]{""}, new String[]{"http://go.mobile.service.example/g/s?aid=mqq&c"}));
        entries.addElement(createEntry((byte) 21, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=75"}));
        entries.addElement(createEntry((byte) 22, new String[]{""}, new String[]{"http://journal.space.service.example/mqq/recommend.jsp"}));
        entries.addElement(createEntry((byte) 23, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=73"}));
        entries.addElement(createEntry((byte) 24, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=74"}));
        entries.addElement(createEntry((byte) 25, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=76"}));
        // Entry 26 holds three bare host names rather than full URLs.
        entries.addElement(createEntry((byte) 26, new String[]{"", "", ""}, new String[]{"service.example", "search.example", "mail.example"}));
        entries.addElement(
            createEntry(
                (byte) 27,
                new String[]{""},
                new String[]{"http://gate.wireless.service.example/g/blackParam?g_key=0&sid=0&3g_sid=0&mz_sid=0"}));
        entries.addElement(createEntry((byte) 28, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=69"}));
        entries.addElement(createEntry((byte) 29, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=82"}));
        entries.addElement(
            createEntry(
                (byte) 30,
                new String[]{""},
                new String[]{"http://account.mobile.service.example/activeQQ/login_error.jsp"}));
        entries.addElement(
            createEntry(
                (byte) 31,
                new String[]{""},
                new String[]{"http://account.mobile.service.example/activeQQ/gkey2sid.jsp"}));
        entries.addElement(
            createEntry(
                (byte) 32,
                new String[]{""},
                new String[]{"http://account.mobile.service.example/activeQQ/verify/verify.jsp"}));
        entries.addElement(createEntry((byte) 33, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=111&g_f=749"}));
        entries.addElement(createEntry((byte) 34, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=106"}));
        entries.addElement(createEntry((byte) 35, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=104"}));
        entries.addElement(
            createEntry(
                (byte) 36,
                new String[]{""},
                new String[]{"http://account.mobile.service.example/activeQQ/mqq/msgtrans/friend_list.jsp"}));
        entries.addElement(createEntry((byte) 37, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=110&g_f=748"}));
        // Entry 38 sits at position 37, so pickUrl picks one of these four at random.
        entries.addElement(
            createEntry(
                (byte) 38,
                new String[]{"", "", "", ""},
                new String[]{
                    "http://stats.mobile.service.example/activeQQ/browser_log.jsp",
                    "http://stats2.mobile.service.example/activeQQ/browser_log.jsp",
                    "http://stats3.mobile.service.example/activeQQ/browser_log.jsp",
                    "http://stats4.mobile.service.example/activeQQ/browser_log.jsp"}));
        entries.addElement(createEntry((byte) 39, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=127"}));
        entries.addElement(createEntry((byte) 40, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=125"}));
        entries.addElement(createEntry((byte) 41, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=126"}));
        entries.addElement(createEntry((byte) 42, new String[]{""}, new String[]{"http://presence.mobile.service.example/function/monline.jsp"}));
        // Entry 43, at position 42, likewise has four base addresses for pickUrl to choose from.
        entries.addElement(
            createEntry(
                (byte) 43,
                new String[]{"", "", "", ""},
                new String[]{
                    "http://203.0.113.2/images/systemQQHead/",
                    "http://203.0.113.3/images/systemQQHead/",
                    "http://203.0.113.4/images/systemQQHead/",
                    "http://203.0.113.5/images/systemQQHead/"}));
        entries.addElement(createEntry((byte) 44, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=116"}));
        entries.addElement(createEntry((byte) 45, new String[]{""}, new String[]{"http://mobile.service.example/forward.jsp?bid=130"}));
    }

    /**
     * Look-ups take a zero-based position, so after reload position 0 is entry id 1; out-of-range
     * positions give null here and in getUrls.
     */
    public final String[] getTitles(byte itemIndex) {
        if (itemIndex >= 0 && itemIndex < entries.size())
            return ((UrlEntry) entries.elementAt(itemIndex)).titles;
        else
            return null;
    }

    /**
     * Gives only the first title, and out of range yields the empty string instead of null; an
     * entry with an empty titles array would throw.
     */
    public final String getTitle(byte itemIndex) {
        if (itemIndex >= 0 && itemIndex < entries.size())
            return ((UrlEntry) entries.elementAt(itemIndex)).titles[0];
        else
            return "";
    }

    public final String[] getUrls(byte itemIndex) {
        if (itemIndex >= 0 && itemIndex < entries.size())
            return ((UrlEntry) entries.elementAt(itemIndex)).urls;
        else
            return null;
    }

    /**
     * Returns one URL for the position: a random pick for positions 9, 37 and 42, the first URL
     * for all other positions, and the empty string when out of range.
     */
    public final String pickUrl(byte itemIndex) {
        if (itemIndex >= 0 && itemIndex < entries.size()) {
            // Position 9 is entry id 10, which reload gives only one URL, so nextInt(1) returns
            // index 0 unless loaded data holds more.
            if (itemIndex == 9) {
                UrlEntry entry = (UrlEntry) entries.elementAt(itemIndex);
                int randomIndex = new Random().nextInt(entry.urls.length);
                return entry.urls[randomIndex];
            }

            if (itemIndex == 37) {
                UrlEntry entry = (UrlEntry) entries.elementAt(itemIndex);
                // Example: nextInt() returning -7 gives abs 7, and 7 % 4 = 3, so the fourth of
                // entry 38's URLs is chosen; a new Random is made on each call.
                int randomIndex = Math.abs(new Random().nextInt()) % entry.urls.length;
                return entry.urls[randomIndex];
            }

            if (itemIndex == 42) {
                UrlEntry entry = (UrlEntry) entries.elementAt(itemIndex);
                int randomIndex = Math.abs(new Random().nextInt()) % entry.urls.length;
                return entry.urls[randomIndex];
            }

            // Every other position, including those of entries 18 and 26, which hold several URLs,
            // returns only the first URL.
            UrlEntry entry = (UrlEntry) entries.elementAt(itemIndex);
            return entry.urls[0];
        } else {
            return "";
        }
    }
}
