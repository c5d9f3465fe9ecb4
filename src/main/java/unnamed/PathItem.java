package unnamed;

public final class PathItem extends DefaultForm
{

  public PathItem()
  {

  }
}
