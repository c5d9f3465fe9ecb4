package unnamed;

/** Reply 92: a code. */
public final class ShortRecord extends QqFrame
{

  public short code;
  
  public ShortRecord()
  {
    
  }
}
