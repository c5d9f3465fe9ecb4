package unnamed;

public final class ResponseFrame extends BaseEntity
{

}
