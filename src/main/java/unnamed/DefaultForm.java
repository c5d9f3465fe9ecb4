package unnamed;

public class DefaultForm extends TextElement {
}
