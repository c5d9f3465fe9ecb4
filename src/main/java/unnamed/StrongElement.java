package unnamed;

public final class StrongElement extends BaseEntity {

}
