package unnamed;

public final class ShortRecord extends Message3
{

  public short code;
  
  public ShortRecord()
  {
    
  }
}
