/*
 * Keeps a ConfigList of strings, with reload refilling it with fixed entries chosen by type, and
 * save and load writing and reading one binary layout. reload marks the list modified and resets
 * startTime and endTime to -1. Types 0, 1 and 13 get socket addresses, types 4 and 5 get fixed
 * text lines, and every other type ends up empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextList extends ConfigList {
    public TextList(short id, byte type) {
        super(id, type);
    }

    public final void reload() {
        setModified(true);
        startTime = -1L;
        endTime = -1L;

        entries.removeAllElements();
        switch (type) {
            case 0:
                entries.addElement("socket://203.0.113.1:14000");
                entries.addElement("socket://203.0.113.2:14000");
                break;
            case 1:
                entries.addElement("socket://203.0.113.3:14000");
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                break;
            case 5:
                entries.addElement("尊贵的超级QQ用户：您上升QQ等级可以比别人快哦。");
                entries.addElement("尊贵的超级QQ用户：移动在线功能让您全天24小时在线。");
                entries.addElement("尊贵的超级QQ用户：设置关注好友，一上线就有短信通知您哦。");
                entries.addElement("尊贵的超级QQ用户：您可以用短信查找在线好友聊天。");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                entries.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                break;
            case 13:
                entries.addElement("socket://203.0.113.4:14000");
                break;
        }
    }

    /**
     * Any index out of range gives "" instead of throwing.
     */
    public final String getEntry(int i) {
        if (i >= 0 && i < entries.size()) {
            return (String) entries.elementAt(i);
        }
        return "";
    }

    public final void removeEntry(String entry) {
        // Only types 0 and 13 allow removal, and then only the first equal entry is removed.
        if ((type != 0) && (type != 13)) return;
        entries.removeElement(entry);
    }

    public final void save(DataOutputStream stream) throws IOException {
        // Writes nothing for a transient or empty list. Otherwise the layout is: short id, long
        // version, long startTime, long endTime, byte type, int count, then one UTF string per
        // entry. load reads the same fields in this order.
        if (!isTransient()) {
            if (getCount() > 0) {
                stream.writeShort(listId);
                stream.writeLong(version);
                stream.writeLong(startTime);
                stream.writeLong(endTime);
                stream.writeByte(type);
                stream.writeInt(entries.size());
                for (int i = 0; i < entries.size(); i++) {
                    stream.writeUTF((String) entries.elementAt(i));
                }
            }
        }
    }

    public final void load(DataInputStream stream) throws IOException {
        // Entries are cleared before reading and the list is marked unmodified. A truncated stream
        // throws EOFException and leaves the entries partly filled.
        setModified(false);
        entries.removeAllElements();
        listId = stream.readShort();
        version = stream.readLong();
        startTime = stream.readLong();
        endTime = stream.readLong();
        type = stream.readByte();
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            entries.addElement(stream.readUTF());
        }
    }
}
