package unnamed;

public final class MenuFrame extends BaseEntity
{

}
