package unnamed;

/** WML input (207): name, type, initial and entered value, size, format and maxlength. */
public final class InputElement extends BaseEntity {

    public String label;
    public String suffix = "";

    public String url;
    
    public boolean enabled = false;

    public String name;

    public long maxSize = 256;

    public long timestamp;
    
    public String content;
}
