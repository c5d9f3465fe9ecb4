/*
 * Sorts Contact objects by comparing rank, then a packed priority score, then a time key. Null
 * arguments compare as equal.
 */
package unnamed;

// Orders contacts: online before offline; then mobile-online, online, away, the rest; then those with flag 4 set first;
// then by their newest message, newest first.
final class ContactComparator implements Comparator
{

  public final int compare(Object o1, Object o2)
  {
    if (o1 == null || o2 == null)
    {
      return 0;
    }
    Contact a = (Contact)o1;
    Contact b = (Contact)o2;
    
    // A lower rank sorts first.
    if (a.getRank() < b.getRank())
    {
      return -1;
    } else if (a.getRank() > b.getRank())
    {
      return 1;
    } else if (a.getRank() == b.getRank())
    {
      // Type and flags are packed into one score so that a single integer comparison settles the
      // tie. Type 0 gives 16, type 10 gives 8, type 30 gives 4 and any other type 0; being online
      // adds 2 and flag bit 4 adds 1. Because 16 exceeds 8+2+1, type outweighs the other bits: an
      // offline type 0 contact (16) beats an online, flagged type 10 contact (11).
      int aBits = 0;
      int bBits = 0;
      short aType = a.getType();
      short bType = b.getType();
            
      switch(aType)
      {
        case 0: aBits = (1 << 4); break;
        case 10: aBits = (1 << 3); break;
          
        case 30: aBits = (1 << 2); break;

        default: break;
      }
          
      switch(bType)
      {
        case 0: bBits = (1 << 4); break;
        case 10: bBits = (1 << 3); break;
            
        case 30: bBits = (1 << 2); break;
            
        default: break;
      }
      if (a.isOnline())
      {
        aBits |= (1 << 1);
      }
      if (b.isOnline())
      {
        bBits |= (1 << 1);
      }
      if ((a.getFlags() & 4L) != 0)
      {
        aBits |= 1;
      }
      if ((b.getFlags() & 4L) != 0)
      {
        bBits |= 1;
      }
      // A higher score sorts first, the opposite direction to rank.
      if (aBits > bBits)
      {
        return -1;
      } else if (aBits < bBits)
      {
        return 1;
      }
      else if (aBits == bBits)
      {
        // Equal scores fall back to the time key, with the smaller key first.
        if (a.getTimeKey() < b.getTimeKey())
        {
          return -1;
        } else if (a.getTimeKey() > b.getTimeKey())
        {
          return 1;
        } else if (a.getTimeKey() == b.getTimeKey())
        {
          return 0;
        }
      }
    }
    
    return 0;
  }
}
