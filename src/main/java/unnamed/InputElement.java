package unnamed;

/** WML input (207): name, type, initial (value or defaultvalue) and entered value, size, format and maxlength; editing draws it with a caret. */
public final class InputElement extends PageElement {

    public String type;
    public String defaultValue = "";

    public String value;
    
    public boolean editing = false;

    public String name;

    public long maxLength = 256;

    public long size;
    
    public String format;
}
