package unnamed;

public final class ShortRecord extends QqFrame
{

  public short code;
  
  public ShortRecord()
  {
    
  }
}
