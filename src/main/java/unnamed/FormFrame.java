package unnamed;

public final class FormFrame extends BaseEntity
{

}
