package unnamed;

public final class NamedRecord extends BaseEntity {
    public String value;
}
