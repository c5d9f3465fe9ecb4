package unnamed;

public final class ConfigRecord extends Message3 {
}
