package unnamed;

public final class CookieValue extends DefaultForm
{

  public String href;
  public String value = "";
  
  public CookieValue()
  {

  }
}
