package unnamed;

/** mttmms comment tag (306): label text, MMS parameters (value) and follow-up page (href). */
public final class MttMmsElement extends MttCommandElement {
   public String value;
   public String href;
}
