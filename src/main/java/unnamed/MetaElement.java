package unnamed;

/** WML meta (208). */
public final class MetaElement extends BaseEntity {
    // Class doesn't need members
}
