package unnamed;

public final class ListItem extends BaseEntity {
    public String label;
    public String detail;
    public int index = -1;
    public int count = 0;
}
