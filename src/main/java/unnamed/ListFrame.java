package unnamed;

public final class ListFrame extends BaseEntity
{

}
