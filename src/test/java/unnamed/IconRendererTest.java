package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IconRendererTest {
   @Test
   public void plainTextDropsEmoticonCodes() {
      assertEquals("hi you", IconRenderer.toPlainText("hi\u0014\u0005 you\u0014\u0000"));
   }
}
