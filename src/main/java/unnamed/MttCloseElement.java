package unnamed;

/** mttclose comment tag (307): when chosen, the owner leaves the page. */
public final class MttCloseElement extends MttCommandElement
{

  public MttCloseElement()
  {

  }
}
