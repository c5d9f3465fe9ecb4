package unnamed;

public class DefaultForm extends BaseForm {
}
