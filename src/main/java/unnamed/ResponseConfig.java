package unnamed;

public final class ResponseConfig extends BaseEntity {

    public String label;
    public String suffix = "";

    public String url;
    
    public boolean enabled = false;

    public String name;

    public long maxSize = 256;

    public long timestamp;
    
    public String content;
}
