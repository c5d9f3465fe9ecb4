package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class ConfigTest {
   @Before
   public void emptyRms() {
      new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
   }

   @Test
   public void urlTable() {
      new Config(null, null);
      assertTrue(Config.getBase((byte) 37).endsWith("/activeQQ/browser_log.jsp"));
      assertEquals("QQ\u7A7A\u95F4", Config.getUrlTitle((byte) 7));
      assertEquals("http://mobile.service.example/forward.jsp?bid=126&from=4&uin=5",
            Config.buildRequest((byte) 40, 4, "uin=5"));
      assertEquals("http://media.service.example/?sb=1", Config.wrap("http://media.service.example/", -1, "&sb=1"));
      assertEquals(12, Config.count(6));
      assertTrue(Config.usesBuiltInIcons(6));
   }

   @Test
   public void savedServerListAndPropertyOverride() throws Exception {
      TextList saved = new TextList((short) 1, (byte) 0);
      saved.entries.addElement("socket://127.0.0.1:8000");
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      saved.save(new DataOutputStream(bytes));
      RecordStore.openRecordStore("config", true).addRecord(bytes.toByteArray(), 0, bytes.size());
      new Config(null, null).load();
      System.clearProperty("KQQ-Server");
      assertEquals("socket://127.0.0.1:8000", Config.defaultUrl());
      System.setProperty("KQQ-Server", "socket://127.0.0.1:9000");
      try {
         assertEquals("socket://127.0.0.1:9000", Config.defaultUrl());
      } finally {
         System.clearProperty("KQQ-Server");
      }
   }

   @Test
   public void downloadedImageIsWrittenAndLoaded() throws Exception {
      new Config(null, null);
      ResponseItemList notices = (ResponseItemList) Config.lists[7];
      ((ResponseItem) notices.entries.elementAt(0)).imageUrl = "http://x/n.png";
      notices.onDownloaded(new HttpRequest("http://x/n.png", null, notices), new HttpRequest("", new byte[] {1, 2}, null));
      for (int i = 0; i < 100 && notices.modified; i++) {
         Thread.sleep(100);
      }
      new Config(null, null).load();
      assertArrayEquals(new byte[] {1, 2}, ((ResponseItem) Config.lists[7].entries.elementAt(0)).imageData);
   }
}
