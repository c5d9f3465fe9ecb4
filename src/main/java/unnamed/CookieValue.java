package unnamed;

public final class CookieValue extends DefaultForm
{

  public String label;
  public String value = "";
  
  public CookieValue()
  {

  }
}
