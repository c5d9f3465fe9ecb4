package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class WmlParserTest {
   private PageState page;

   @BeforeClass
   public static void device() throws Exception {
      TestDevice.start();
   }

   private PageState parse(String deck) {
      new WmlParser(new BrowserEngine((short) 0, (short) 0, (short) 100, (short) 100, null, 10, 5, null, 0) {
         public void onPageParsed(PageState p) {
            page = p;
         }
      }).parse(deck);
      return page;
   }

   @Test
   public void parsesCardWithLinkInputAndSelect() {
      PageState p = parse("<?xml version=\"1.0\"?><!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"x\">"
            + "<wml><card title=\"Home\" ontimer=\"/t.wml\"><p>Hi &amp; welcome <a href=\"/b.wml\">Next</a><br/>"
            + "Name:<input name=\"n\" value=\"Tom\" type=\"password\" maxlength=\"10\"/>"
            + "<select name=\"s\" value=\"2\"><option value=\"1\">One</option><option value=\"2\">Two</option></select>"
            + "<!--mttsms defaultvalue=\"SMS\" value=\"addr=10086\" href=\"/done.wml\"/--></p></card></wml>");
      assertEquals("Home", p.title);
      PageElement card = p.getDeck().getChild(0);
      assertEquals(201, card.getType());
      assertSame(card, p.eventList.getItem(0)); // ontimer card goes to the event list
      PageElement para = card.getChild(0);
      assertEquals("Hi & welcome", ((TextElement) para.getChild(0)).text);
      AnchorElement a = (AnchorElement) para.getChild(1);
      assertEquals("/b.wml", a.href);
      assertEquals("Next", ((TextElement) a.getChild(0)).text);
      assertSame(a, a.getChild(0).getParent().getParent().getChild(1));
      assertEquals(220, para.getChild(2).getType());
      InputElement input = (InputElement) para.getChild(4);
      assertEquals("n", input.name);
      assertEquals("Tom", input.defaultValue);
      assertEquals("password", input.type);
      assertEquals(10, input.maxLength);
      SelectElement select = (SelectElement) para.getChild(5);
      assertEquals("2", select.value);
      assertEquals(2, select.children.size());
      assertEquals("2", ((OptionElement) select.getChild(1)).value);
      assertSame(input, p.inputList.getItem(0));
      assertSame(select, p.inputList.getItem(1));
      MttSmsElement sms = (MttSmsElement) para.getChild(6);
      assertEquals(305, sms.getType());
      assertEquals("SMS", sms.text);
      assertEquals("addr=10086", sms.value);
      assertEquals("/done.wml", sms.href);
   }

   // an mtt app tag for an application the host lacks is left out, and the text after it stays in its paragraph
   @Test
   public void unsupportedAppTagKeepsTheFollowingTextInItsParagraph() {
      PageState p = parse("<wml><card><p><!--mttapp defaultvalue=\"Add\" app=\"2\" cmd=\"addfriend\" value=\"uin=10002\"/-->"
            + "Welcome</p><p>End</p></card></wml>");
      PageElement card = p.getDeck().getChild(0);
      assertEquals(2, card.children.size());
      assertEquals("Welcome", ((TextElement) card.getChild(0).getChild(0)).text);
   }

   @Test
   public void clearEmptiesAPageNotYetParsed() {
      PageState p = new PageState();
      p.addElement(new TextElement());
      p.clear();
      assertEquals(0, p.selectables.size());
   }
}
