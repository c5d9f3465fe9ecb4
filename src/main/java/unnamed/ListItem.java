package unnamed;

public final class ListItem extends BaseEntity {
    public String name;
    public String value;
    public int selectedIndex = -1;
    public int firstVisible = 0;
}
