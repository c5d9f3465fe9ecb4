package unnamed;

public final class DefaultEntity extends BaseEntity {

    public DefaultEntity() {}  // Default constructor
}
