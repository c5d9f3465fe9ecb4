package unnamed;

public final class TextItem extends DefaultForm
{

  public TextItem()
  {

  }
}
