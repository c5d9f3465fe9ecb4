package unnamed;

public final class SimpleEntity extends BaseEntity {
    // Class doesn't need members
}
