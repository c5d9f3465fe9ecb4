package unnamed;

public final class RecordBlock extends QqFrame
{

  public byte kind;
  public short count;
  
  public long[] ids;
  public byte[] types;

  public long[] values;
  public byte[] states;
  
  public RecordBlock()
  {
    
  }
}
