package unnamed;

public final class ButtonFrame extends BaseEntity
{

}
