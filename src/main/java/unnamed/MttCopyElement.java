package unnamed;

/** mttcopy comment tag (304): its text is handed to the owner, which copies it to the clipboard. */
public final class MttCopyElement extends MttCommandElement
{

  public MttCopyElement()
  {

  }
}
