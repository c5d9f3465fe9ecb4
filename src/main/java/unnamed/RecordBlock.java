package unnamed;

/** Reply 131: kind 1 ids with types, states and values; kind 2 ids with states. */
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
