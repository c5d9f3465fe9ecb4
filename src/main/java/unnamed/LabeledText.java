package unnamed;

public final class LabeledText extends DefaultForm {
    public String title = "";
    public String href;
}
