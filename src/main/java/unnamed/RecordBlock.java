package unnamed;

public final class RecordBlock extends Message3
{

  public byte flags;
  public short count;
  
  public long[] keys;
  public byte[] data;

  public long[] hashes;
  public byte[] payload;
  
  public RecordBlock()
  {
    
  }
}
