package unnamed;

/** mtttel comment tag (309): label text, call parameters (value) and follow-up page (href). */
public final class MttTelElement extends MttCommandElement
{

  public String href;
  public String value = "";
  
  public MttTelElement()
  {

  }
}
