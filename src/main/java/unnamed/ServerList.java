package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ServerList extends BaseMenu {
    public ServerList(short id, byte type) {
        super(id, type);
    }

    public final void loadDefaults() {
        setDirty(true);
        key2 = -1L;
        key3 = -1L;

        items.removeAllElements();
        switch (type) {
            case 0:
                items.addElement("socket://203.0.113.1:14000");
                items.addElement("socket://203.0.113.2:14000");
                break;
            case 1:
                items.addElement("socket://203.0.113.3:14000");
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                break;
            case 5:
                items.addElement("尊贵的超级QQ用户：您上升QQ等级可以比别人快哦。");
                items.addElement("尊贵的超级QQ用户：移动在线功能让您全天24小时在线。");
                items.addElement("尊贵的超级QQ用户：设置关注好友，一上线就有短信通知您哦。");
                items.addElement("尊贵的超级QQ用户：您可以用短信查找在线好友聊天。");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                items.addElement("本版由ExampleGroup破解分享！ＱＱ-交流:100000000");
                break;
            case 13:
                items.addElement("socket://203.0.113.4:14000");
                break;
        }
    }

    public final String getEntry(int i) {
        if (i >= 0 && i < items.size()) {
            return (String) items.elementAt(i);
        }
        return "";
    }

    public final void removeEntry(String entry) {
        if ((type != 0) && (type != 13)) return;
        items.removeElement(entry);
    }

    public final void writeState(DataOutputStream stream) throws IOException {
        if (!isHidden()) {
            if (getCount() > 0) {
                stream.writeShort(id);
                stream.writeLong(key1);
                stream.writeLong(key2);
                stream.writeLong(key3);
                stream.writeByte(type);
                stream.writeInt(items.size());
                for (int i = 0; i < items.size(); i++) {
                    stream.writeUTF((String) items.elementAt(i));
                }
            }
        }
    }

    public final void readState(DataInputStream stream) throws IOException {
        setDirty(false);
        items.removeAllElements();
        id = stream.readShort();
        key1 = stream.readLong();
        key2 = stream.readLong();
        key3 = stream.readLong();
        type = stream.readByte();
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            items.addElement(stream.readUTF());
        }
    }
}
