package unnamed;

/** WML select (216): name, value, the chosen option and the first one shown in the open list. */
public final class SelectElement extends PageElement {
    public String name;
    public String value;
    public int selectedIndex = -1;
    public int firstVisible = 0;
}
