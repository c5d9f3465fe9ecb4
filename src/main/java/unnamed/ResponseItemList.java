/*
 * Keeps a configurable list of ResponseItem entries (id, title, image URL, image bytes, content
 * string) that can reset to built-in defaults, persist to a data stream and fetch entry images
 * over HTTP. reload fills the defaults by list type, and load reads saved entries, queuing an
 * image download for each entry with no stored bytes. A download passes acceptDownload first;
 * onDownloaded then matches its URL to an entry by prefix, stores the bytes and schedules a save
 * through ConfigSaver. The index accessors return null, "" or 0 for an index out of range.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResponseItemList extends ConfigList implements HttpListener {
    public ResponseItemList(final short id, final byte type) {
        super(id, type);
    }
    
    /**
     * Creates an entry without adding it; source 3 makes getImage decode the stored bytes, which
     * start out null until onDownloaded fills them.
     */
    public final ResponseItem newItem(final long id, final String title, final String imageUrl, final byte[] imageData, final String content) {
        final ResponseItem item;
        (item = new ResponseItem(this)).id = id;
        item.title = title;
        item.imageUrl = imageUrl;
        item.imageData = null;
        item.content = content;
        item.source = 3;
        return item;
    }
    
    /**
     * Marks the list modified, resets the time window to -1, empties it and adds the defaults:
     * twelve entries with ids -1 to -12 for type 6, one for type 7, none for other types. Their
     * image URLs are empty, so no downloads start and getImage returns null for them.
     */
    public void reload() {
        this.setModified(true);
        this.startTime = -1L;
        this.endTime = -1L;
        this.entries.removeAllElements();
        switch (this.type) {
            case 6: {
                this.entries.addElement(this.newItem(-1L, "\u817e\u8baf\u7f51", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=0&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-2L, "\u6e38\u620f", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?bid=4%26g_q=1%26cid=mq08&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-3L, "\u793e\u533a", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=61&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-4L, "\u8d44\u8baf", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=6&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-5L, "QQ", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=LOCAL&RESPDEST=1&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-6L, "\u97f3\u4e50", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=LOCAL&RESPDEST=4&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-7L, "\u90ae\u4ef6", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=41&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-8L, "\u7a7a\u95f4", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=LOCAL&RESPDEST=5&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-9L, "\u5f71\u9662", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=12&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-10L, "\u5ba0\u7269", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=81&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-11L, "\u80a1\u7968", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=49&RESPCONTENTS="));
                this.entries.addElement(this.newItem(-12L, "\u4e66\u57ce", "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?g_q=1%26bid=13&RESPCONTENTS="));
                return;
            }
            case 7: {
                this.entries.addElement(this.newItem(-1L, Strings.getString(518), "", null, "SUBJECT=&DESC=&RESPCONDITION=AUTO&RESPDESC=&RESPCONTENTTYPES=TMTWAPI&RESPDEST=http://3g.qq.com/forward.jsp?from=QQ_tx_UA_2008b1_0%26bid=0"));
                break;
            }
            default: {}
        }
    }
    
    /**
     * Kind 1 adds a leading slash ("a.png" becomes "/a.png"). Kind 3 turns an http URL without
     * ".png" into "<url>_<size>.png", with the platform tag before the size for type 6. Other
     * kinds, and URLs already ending in ".png", are returned unchanged.
     */
    public final String resolveUrl(String url, final byte kind) {
        switch (kind) {
            case 1: {
                if (!url.startsWith("/")) {
                    url = "/" + url;
                    break;
                }
                break;
            }
            case 3: {
                if (url.startsWith("http://") && !url.endsWith(".png")) {
                    if (this.type == 6) {
                        url = url + "_" + Config.platformTag + "_" + Config.sizeTag + ".png";
                        break;
                    }
                    url = url + "_" + Config.sizeTag + ".png";
                }
            }
        }
        return url;
    }
    
    public final void requestImage(final String url) {
        // Only absolute http URLs ending in ".png" are queued, with this list as listener; an
        // empty or relative URL is never fetched.
        if (url != null && url.startsWith("http://") && url.endsWith(".png")) {
            Config.downloader.enqueue(new HttpRequest(url, null, this, true));
        }
    }
    
    /**
     * Gives the bytes to the first entry whose non-empty imageUrl is a prefix of the downloaded
     * URL; a save is scheduled even when no entry matches.
     */
    public final void onDownloaded(final HttpRequest request, final HttpRequest response) {
        if (request == null || response == null) {
            return;
        }
        final String url = request.getUrl();
        final byte[] body = response.getBody();
        if (body == null || body.length <= 0 || url == null || url.length() <= 0) {
            return;
        }
        int index = -1;
        ResponseItem item = null;
        for (int i = 0; i < this.entries.size(); ++i) {
            item = (ResponseItem)this.entries.elementAt(i);
            if (item.imageUrl.length() > 0 && url.startsWith(item.imageUrl)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            item.imageData = body;
        }
        ConfigSaver.saveLater(this);
    }
    
    public final void onFailed(final HttpRequest request, final HttpRequest response) {
    }
    
    public final boolean acceptDownload(final HttpRequest request, final HttpRequest response, final int phase) {
        // Accepts only at phase 3, and only when the Content-Type contains "image" and the length
        // is unknown (0 or less) or at most 12288 bytes; every other phase is refused.
        if (phase == 3) {
            final String contentType = response.getHeader("Content-Type");
            if (contentType != null && contentType.toLowerCase().indexOf("image") != -1 && (response.getContentLength() <= 0L || response.getContentLength() <= 12288L)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes nothing for a transient or empty list. Layout: short id, long version, start time,
     * end time, byte type, int count, then for each entry a long id, title, URL and content as
     * UTF, and an int length followed by the image bytes (0 when there are none). load reads
     * fields back in this same order.
     */
    public void save(final DataOutputStream dataOutputStream) throws IOException {
        if (this.isTransient() || this.getCount() <= 0) {
            return;
        }
        dataOutputStream.writeShort(this.listId);
        dataOutputStream.writeLong(this.version);
        dataOutputStream.writeLong(this.startTime);
        dataOutputStream.writeLong(this.endTime);
        dataOutputStream.writeByte(this.type);
        dataOutputStream.writeInt(this.entries.size());
        for (int i = 0; i < this.entries.size(); ++i) {
            final ResponseItem item = (ResponseItem)this.entries.elementAt(i);
            dataOutputStream.writeLong(item.id);
            dataOutputStream.writeUTF(item.title);
            dataOutputStream.writeUTF(item.imageUrl);
            dataOutputStream.writeUTF(item.content);
            if (item.imageData != null && item.imageData.length > 0) {
                dataOutputStream.writeInt(item.imageData.length);
                dataOutputStream.write(item.imageData);
            }
            else {
                dataOutputStream.writeInt(0);
            }
        }
    }
    
    public void load(final DataInputStream dataInputStream) throws IOException {
        // Freshly loaded data matches the store, so the list starts unmodified.
        this.setModified(false);
        this.entries.removeAllElements();
        this.listId = dataInputStream.readShort();
        this.version = dataInputStream.readLong();
        this.startTime = dataInputStream.readLong();
        this.endTime = dataInputStream.readLong();
        this.type = dataInputStream.readByte();
        for (int count = dataInputStream.readInt(), i = 0; i < count; ++i) {
            final ResponseItem item;
            (item = new ResponseItem(this)).id = dataInputStream.readLong();
            item.title = dataInputStream.readUTF();
            item.imageUrl = dataInputStream.readUTF();
            item.content = dataInputStream.readUTF();
            final int length;
            if ((length = dataInputStream.readInt()) > 0) {
                item.imageData = new byte[length];
                dataInputStream.read(item.imageData);
            }
            else {
                // no stored image: fetch it again
                this.requestImage(item.imageUrl);
            }
            this.entries.addElement(item);
        }
    }
    
    /**
     * Source 1 loads imageUrl as an application resource; source 3 decodes the stored bytes. A
     * failure prints its trace and yields null.
     */
    public final Image getImage(final int index) {
        if (index >= 0 && index < this.entries.size()) {
            Image image = null;
            final ResponseItem item = (ResponseItem)this.entries.elementAt(index);
            switch (item.source) {
                case 1: {
                    try {
                        image = Image.createImage(item.imageUrl);
                        break;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
                case 3: {
                    final byte[] data;
                    if ((data = item.imageData) != null && data.length > 0) {
                        try {
                            image = Image.createImage(data, 0, data.length);
                            break;
                        }
                        catch (Throwable t) {
                            t.printStackTrace();
                            break;
                        }
                    }
                    break;
                }
            }
            return image;
        }
        return null;
    }
    
    public final String getTitle(final int index) {
        if (index >= 0 && index < this.entries.size()) {
            return ((ResponseItem)this.entries.elementAt(index)).title;
        }
        return "";
    }
    
    public final String getContent(final int index) {
        if (index >= 0 && index < this.entries.size()) {
            return ((ResponseItem)this.entries.elementAt(index)).content;
        }
        return "";
    }
    
    public final long getItemId(final int index) {
        if (index >= 0 && index < this.entries.size()) {
            long itemId = 0L;
            final ResponseItem item = (ResponseItem)this.entries.elementAt(index);
            switch (this.type) {
                case 7:
                case 8:
                case 9: {
                    // Puts listId in the high 32 bits and the item id's low 32 bits below it; for
                    // example, listId 5 with id -1 gives 0x00000005FFFFFFFF. Types 6 and 10 return
                    // the raw id, and other types return 0.
                    itemId = (item.id & 0xFFFFFFFFL | (long) this.listId << 32);
                    break;
                }
                case 6:
                case 10: {
                    itemId = item.id;
                    break;
                }
            }
            return itemId;
        }
        return 0L;
    }
}
