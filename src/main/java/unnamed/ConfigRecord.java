package unnamed;

public final class ConfigRecord extends QqFrame {
}
