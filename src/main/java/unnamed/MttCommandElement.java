package unnamed;

/** Base of the mtt comment tags that PageView draws as links and ParserHost hands to its owner when chosen. */
public class MttCommandElement extends TextElement {
}
