package unnamed;

/** Base of the mtt comment tags that PageView draws as links and BrowserEngine hands to its owner when chosen. */
public class MttCommandElement extends TextElement {
}
