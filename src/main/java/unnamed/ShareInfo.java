package unnamed;

public final class ShareInfo extends BaseEntity {
    public String title;
    public String url;
}
