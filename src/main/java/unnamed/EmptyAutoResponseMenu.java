package unnamed;

public final class EmptyAutoResponseMenu extends BaseEntity
{
    public EmptyAutoResponseMenu() {
        super();
    }
}
