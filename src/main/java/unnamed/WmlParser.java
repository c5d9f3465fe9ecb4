/*
 * Turns a WML markup string into a tree of page elements held by a PageState and hands the
 * finished page to the BrowserEngine host. parse runs a character-level state machine that
 * collects text runs, tag names and attributes, and calls handleTag once for each complete tag.
 * handleTag builds one element per start tag, attaches it to the element on top of elementStack
 * and pushes it; end tags pop. The stack, currentParent, page and four element lists are shared by
 * these methods across calls. An opening wml tag creates a fresh page and lists, and finishDeck,
 * reached from the closing wml tag or from parse's exception handler, stores the lists on the page
 * and calls host.onPageParsed. A second parse call made while one is running flags the running
 * call to stop at its next tag, then waits on the lock.
 */
package unnamed;

import java.util.Stack;

/**
 * Parses WML content into a deck of cards.<br>
 */
public final class WmlParser {
  /**
   * Page being built. It is replaced only when a wml start tag arrives and stays in place after
   * parse returns, so elements added before any wml tag go to whatever page this field already
   * holds.
   */
  private PageState page;
  /**
   * Open elements, innermost on top. Every start tag pushes exactly one element, and each end tag
   * pops one while more than one remain, so the top is the parent for the next element or text
   * run. parse empties the stack when it ends.
   */
  private Stack elementStack = new Stack();
  /**
   * Zero-length array used only as the monitor that keeps parse calls from running at the same
   * time.
   */
  private int[] lock = new int[0];
  /**
   * Set by a parse call that finds another call already running. The running call tests it only
   * after each tag and then abandons its input.
   */
  private volatile boolean resetPending = false;
  /**
   * True while a parse call is inside the lock. It is volatile so that a second thread sees it
   * before that thread blocks.
   */
  private volatile boolean parsing = false;
  /**
   * Element that new children attach to. handleTag re-reads it from the stack top at every start
   * tag, so an assignment made right after a push lasts only until then.
   */
  private PageElement currentParent;
  /**
   * Holds the img elements of the current page. It is created at the wml start tag, then handed to
   * the page and nulled by finishDeck.
   */
  private ElementList imageList;
  /**
   * Holds the input and select elements of the current page.
   */
  private ElementList inputList;
  /**
   * Holds the onevent elements plus every card whose ontimer attribute is non-empty.
   */
  private ElementList eventList;
  /**
   * Holds the timer elements of the current page.
   */
  private ElementList timerList;
  /**
   * Receives the finished page and supplies supportedApps, the bitmask that decides whether an
   * mttapp element is attached.
   */
  private BrowserEngine host;
  /**
   * These three values are copied into each new PageState when a wml start tag is seen, so they
   * must hold the right values before parse reaches that tag.
   */
  String baseUrl = null;
  String requestUrl = null;
  byte[] requestBody = null;

  public WmlParser(BrowserEngine host) {
    this.host = host;
  }

  /**
   * Finish the page parsing.<br>
   */
  private void finishDeck() {
    // Pops the last remaining element, normally the deck. End tags leave it on the stack because
    // handleTag pops only while more than one element remains.
    synchronized (elementStack) {
      if (elementStack.size() > 0) {
        elementStack.pop();
      }
    }
    // With the stack empty, a tag that arrives next keeps this null parent, so it is not attached
    // to the delivered deck.
    currentParent = null;

    // Gives each list to the page under its own code (1 images, 6 inputs, 7 events, 8 timers) and
    // drops the parser's reference to it.
    page.setElementList(imageList, (short) 1);
    imageList = null;
    page.setElementList(inputList, (short) 6);
    inputList = null;
    page.setElementList(eventList, (short) 7);
    eventList = null;
    page.setElementList(timerList, (short) 8);
    timerList = null;

    // Delivers the page. This point is reached only from the wml end tag or from parse's exception
    // handler.
    host.onPageParsed(page);
  }

  /**
   * Scans xml one character at a time through the states named below and passes each complete tag
   * to handleTag. The loop's pos++ runs after every state, so a branch that writes --pos makes the
   * next state see the same character again. Text is flushed only when a '<' arrives, so text
   * after the last tag is never emitted. A null argument returns before the lock is taken.
   */
  public final void parse(String xml) {
    // Attributes of the tag being read. attrIndex is the index of the most recently added name,
    // and the value states write into that slot.
    AttributeList attrs = new AttributeList();
    short attrIndex = -1;
    final int stateText = 0;
    final int stateStartTag = 1;
    final int stateTagName = 2;
    final int stateBeforeAttr = 3;
    final int stateAttrName = 4;
    final int stateValueStart = 5;
    final int stateQuotedValue = 6;
    final int stateTagDone = 7;
    final int stateProcessingInstruction = 8;
    final int stateDeclaration = 9;
    final int stateComment = 10;
    if (xml == null) return;
    char[] chars = xml.toCharArray();
    int state = stateText;
    int pos = 0;
    StringBuffer sbuff = new StringBuffer();
    String tagName = null;
    // Set to 1 once an unquoted value has its first character. A quote opens a value only before
    // that point, and whitespace ends the value only after it.
    int inAttrValue = 0;
    // Stays 1 until some character follows '<!', so '--' opens a comment only when it comes
    // directly after '<!'.
    int atDeclarationStart = 1;
    char quoteChar = '"';
    // Bit 1 marks a start tag and bit 2 an end tag. The value 3 marks an empty element such as
    // <br/>, which handleTag opens and closes in one call.
    int tagType = 1;
    // Nonzero while a tag found inside a comment is being read. It makes the tag states stop
    // before a trailing '--' and return to the comment state once the tag is handled.
    int inMttComment = 0;

    // If another call is mid-parse, this asks it to stop at its next tag. This call then blocks on
    // lock until that call returns.
    if (parsing) {
      resetPending = true;
    }
    synchronized (lock) {
      try {
        parsing = true;
        while (pos < chars.length) {
          switch (state) {
            case stateText:
              switch (chars[pos]) {
                case '<':
                  state = stateStartTag;
                  // Flushes the collected text. Whitespace-only runs are dropped, and text with no
                  // open element on the stack is discarded. Other text becomes a text element
                  // under the stack top and is also registered with the page.
                  if (sbuff.length() > 0) {
                    String text = HtmlUtil.unescapeHtml(sbuff.toString());
                    if (text.trim().length() != 0) {
                      String filteredText = HttpRequest.trim(text);
                      if (!elementStack.empty()) {
                        currentParent = (PageElement) elementStack.peek();
                        if (currentParent != null) {
                          TextElement e = new TextElement();
                          e.setType(218);
                          e.text = filteredText;
                          currentParent.addChild(e);
                          page.addElement(e);
                        }
                      }
                    }
                  }
                  // A new buffer is started even when the text was dropped, so the tag name that
                  // follows begins empty.
                  sbuff = new StringBuffer();
                  break;
                default:
                  sbuff.append(chars[pos]);
                  break;
              }
              break;
            case stateStartTag:
              // Handles the first character after '<'. A name-start character (a letter, ':', '_'
              // or one of the listed Unicode ranges) is re-read by stateTagName. '/' marks an end
              // tag and waits for the name. '?' and '!' divert to skipping states. Any other
              // character, such as a space, is passed over.
              if ((chars[pos] >= 'a' && chars[pos] <= 'z') ||
                      (chars[pos] >= 'A' && chars[pos] <= 'Z') ||
                      (chars[pos] == ':') ||
                      (chars[pos] == '_') ||
                      (chars[pos] >= '\u00c0' && chars[pos] <= '\u00d6') ||
                      (chars[pos] >= '\u00d8' && chars[pos] <= '\u00f6') ||
                      (chars[pos] >= '\u00f8' && chars[pos] <= '\u00ff') ||
                      (chars[pos] >= '\u0370' && chars[pos] <= '\u037d') ||
                      (chars[pos] >= '\u037f' && chars[pos] <= '\u1fff') ||
                      (chars[pos] >= '\u200c' && chars[pos] <= '\u200d') ||
                      (chars[pos] >= '\u2070' && chars[pos] <= '\u218f') ||
                      (chars[pos] >= '\u2c00' && chars[pos] <= '\u2fef') ||
                      (chars[pos] >= '\u3001' && chars[pos] <= '\ud7ff') ||
                      (chars[pos] >= '\uf900' && chars[pos] <= '\ufdcf') ||
                      (chars[pos] >= '\ufdf0' && chars[pos] <= '\ufffd')) {
                state = stateTagName;
                --pos;
              } else if (chars[pos] == '/') {
                tagType = 2;
              } else if (chars[pos] == '?') {
                state = stateProcessingInstruction;
              } else if (chars[pos] == '!') {
                state = stateDeclaration;
              } else if (chars[pos] == '>') {
                // An empty '<>' reaches stateTagDone with tagName still unset from the previous
                // tag's reset.
                state = stateTagDone;
                --pos;
              }
              break;
            case stateTagName:
              // Whitespace ends the name and moves on to attributes. The name is kept in tagName
              // until the tag is done.
              if ((chars[pos] == ' ')
                      || (chars[pos] == '\t')
                      || (chars[pos] == '\r')
                      || (chars[pos] == '\n')) {
                state = stateBeforeAttr;
                tagName = sbuff.toString();
                sbuff = new StringBuffer();
              } else if (chars[pos] == '>') {
                state = stateTagDone;
                tagName = sbuff.toString();
                sbuff = new StringBuffer();
                // Stepping back makes stateTagDone run on this '>', and the loop then moves past
                // it.
                --pos;
                // Inside a comment tag, a name that runs into '-->' has taken in both dashes, so
                // 'mttbr--' becomes 'mttbr'. pos is wound back before the dashes so that, after
                // the tag, the comment state finds '-->' and returns to text.
                if (inMttComment != 0 && chars[pos] == '-' && chars[pos - 1] == '-') {
                  tagName = tagName.substring(0, tagName.length() - 2);
                  pos -= 3;
                }
              } else if (chars[pos] == '/' &&
                      ((chars.length > pos + 1 && chars[pos + 1] == '>')
                              ||
                              (chars.length > pos + 3 && chars[pos + 1] == '-'
                                      && chars[pos + 2] == '-' && chars[pos + 3] == '>'))) {
                // A '/' followed by '>', or by '-->' in a comment tag, marks an empty element. The
                // '/' is not kept, and the following '>' ends the tag on a later iteration.
                tagType = 3;
              } else {
                // Any other character, including a '/' not followed by a tag end, becomes part of
                // the name.
                sbuff.append(chars[pos]);
              }
              break;
            case stateBeforeAttr:
              // Between attributes only a name-start character begins an attribute. Whitespace,
              // stray quotes and the dashes of a comment ending are passed over.
              if ((chars[pos] >= 'a' && chars[pos] <= 'z')
                      || (chars[pos] >= 'A' && chars[pos] <= 'Z')
                      || (chars[pos] == ':')
                      || (chars[pos] == '_')
                      || (chars[pos] >= '\u00c0' && chars[pos] <= '\u00d6')
                      || (chars[pos] >= '\u00d8' && chars[pos] <= '\u00f6')
                      || (chars[pos] >= '\u00f8' && chars[pos] <= '\u00ff')
                      || (chars[pos] >= '\u0370' && chars[pos] <= '\u037d')
                      || (chars[pos] >= '\u037f' && chars[pos] <= '\u1fff')
                      || (chars[pos] >= '\u200c' && chars[pos] <= '\u200d')
                      || (chars[pos] >= '\u2070' && chars[pos] <= '\u218f')
                      || (chars[pos] >= '\u2c00' && chars[pos] <= '\u2fef')
                      || (chars[pos] >= '\u3001' && chars[pos] <= '\ud7ff')
                      || (chars[pos] >= '\uf900' && chars[pos] <= '\ufdcf')
                      || (chars[pos] >= '\ufdf0' && chars[pos] <= '\ufffd')) {
                state = stateAttrName;
                --pos;
              } else if (chars[pos] == '/' &&
                      ((chars.length > pos + 1 && chars[pos + 1] == '>')
                              ||
                              (chars.length > pos + 3 && chars[pos + 1] == '-'
                                      && chars[pos + 2] == '-' && chars[pos + 3] == '>'))) {
                tagType = 3;
              } else if (chars[pos] == '>') {
                state = stateTagDone;
                --pos;
                // Inside a comment tag, pos is put before the '--'. With dashes at a and a+1, pos
                // ends on a-1, the loop's ++ runs stateTagDone on a, and the comment state then
                // consumes '-->'.
                if (inMttComment != 0 && chars[pos] == '-' && chars[pos - 1] == '-') {
                  pos -= 2;
                }
              }
              break;
            case stateAttrName:
              // '=' ends the name and registers the attribute with an empty value. An empty name
              // registers nothing, so attrIndex still points at the previous attribute.
              if (chars[pos] == '=') {
                state = stateValueStart;
                inAttrValue = 0;
                String attrNameString = sbuff.toString();
                if (attrNameString != null && attrNameString.length() > 0) {
                  attrs.addAttribute("", attrNameString, "", "", "");
                  attrIndex++;
                }
                sbuff = new StringBuffer();
              } else if ((chars[pos] == ' ')
                      || (chars[pos] == '\t')
                      || (chars[pos] == '\r')
                      || (chars[pos] == '\n')
                      ) {
                // whitespace inside an attribute name is ignored
              } else {
                // This state ends only at '='. Every other non-whitespace character, '>' and '/'
                // included, is added to the name.
                sbuff.append(chars[pos]);
              }
              break;
            case stateValueStart:
              // An opening quote is accepted only before any unquoted character. The matching
              // closing quote is remembered in quoteChar.
              if ((chars[pos] == '\'' || chars[pos] == '"') && inAttrValue == 0) {
                quoteChar = chars[pos];
                state = stateQuotedValue;
              } else if (chars[pos] == '>') {
                state = stateTagDone;
                // '>' ends an unquoted or missing value. The value is stored raw, without
                // unescaping, and a missing value is stored as an empty string.
                String attrValueString = sbuff.toString();
                if (attrValueString != null && attrValueString.length() > 0) {
                  attrs.setValue(attrIndex, attrValueString);
                } else {
                  attrs.setValue(attrIndex, "");
                }
                sbuff = new StringBuffer();
                --pos;
                // This is the same rewind before a trailing '--' as in stateBeforeAttr.
                if (inMttComment != 0 && chars[pos] == '-' && chars[pos - 1] == '-') {
                  pos -= 2;
                }
              } else if (chars[pos] == '/' &&
                      ((chars.length > pos + 1 && chars[pos + 1] == '>')
                              ||
                              (chars.length > pos + 3 && chars[pos + 1] == '-'
                                      && chars[pos + 2] == '-' && chars[pos + 3] == '>'))) {
                tagType = 3;
              } else if (chars[pos] == ' ' || chars[pos] == '\t'
                      || chars[pos] == '\r' || chars[pos] == '\n') {
                // Whitespace is skipped before the value starts and ends an unquoted value after
                // it. For example, size=5 maxlength=9 stores '5', then goes on to read the next
                // name.
                if (inAttrValue != 0) {
                  state = stateBeforeAttr;
                  String attrValueString = sbuff.toString();
                  if (attrValueString != null && attrValueString.length() > 0) {
                    attrs.setValue(attrIndex, attrValueString);
                  } else {
                    attrs.setValue(attrIndex, "");
                  }
                  sbuff = new StringBuffer();
                  inAttrValue = 0;
                }
              } else {
                // Stores an unquoted value character. From here on a quote is taken literally.
                inAttrValue = 1;
                sbuff.append(chars[pos]);
              }
              break;
            case stateQuotedValue:
              // Only the same quote character closes the value, so a double-quoted value keeps any
              // apostrophes inside it. Quoted values are passed through HtmlUtil.unescapeHtml
              // before they are stored.
              if (chars[pos] == quoteChar) {
                state = stateBeforeAttr;
                String attrValueString = HtmlUtil.unescapeHtml(sbuff.toString());
                if (attrValueString != null && attrValueString.length() > 0) {
                  attrs.setValue(attrIndex, attrValueString);
                } else {
                  attrs.setValue(attrIndex, "");
                }
                sbuff = new StringBuffer();
              } else {
                sbuff.append(chars[pos]);
              }
              break;
            case stateTagDone:
              // A tag is complete: it is handed over, and then the name, type and attribute list
              // are reset for the next tag.
              handleTag(tagName, attrs, (short) tagType);

              tagName = null;
              // A tag read from inside a comment returns to the comment state on the same
              // character, so the rest of the comment, including its '-->', is still scanned.
              if (inMttComment != 0) {
                state = stateComment;
                --pos;
              } else {
                state = stateText;
              }
              tagType = 1;
              attrs = new AttributeList();
              attrIndex = -1;

              // A newer parse call is waiting, so this call drops the open elements and returns to
              // let that call take the lock. The page built so far is not delivered. The flag is
              // tested only here, so the request waits until the current tag ends.
              if (resetPending) {
                elementStack.removeAllElements();
                System.gc();
                parsing = false;
                resetPending = false;
                return;
              }
              break;
            case stateProcessingInstruction:
              // '<?...>' is skipped up to its first '>'.
              if (chars[pos] == '>') {
                state = stateText;
              }
              break;
            case stateDeclaration:
              // '<!...>' is skipped up to its '>', except that '--' directly after '<!' opens a
              // comment. For example, '<!DOCTYPE x>' is skipped and '<!--' goes to stateComment.
              if (chars[pos] == '>') {
                state = stateText;
                atDeclarationStart = 1;
              } else if (chars[pos] == '-' && chars.length > pos + 1 && chars[pos + 1] == '-'
                      && atDeclarationStart != 0) {
                state = stateComment;
                atDeclarationStart = 1;
                // Together with the loop's ++, this steps over both dashes.
                ++pos;
              } else {
                atDeclarationStart = 0;
              }
              break;
            case stateComment:
              // '-->' ends the comment and clears the comment-tag flag. pos lands on '>', and the
              // loop moves past it.
              if (chars[pos] == '-' && chars.length > pos + 2
                      && chars[pos + 1] == '-' && chars[pos + 2] == '>') {
                inMttComment = 0;
                state = stateText;
                pos += 2;
              }
              // Inside a comment, '/mtt' in any letter case starts an end tag. pos stays on '/',
              // so the loop's ++ gives stateTagName the 'm', and the whole name is read there.
              if (chars.length > pos + 3 &&
                      (chars[pos] == '/') && (chars[pos + 1] == 'm' || chars[pos + 1] == 'M') &&
                      (chars[pos + 2] == 't' || chars[pos + 2] == 'T') &&
                      (chars[pos + 3] == 't' || chars[pos + 3] == 'T')) {
                /* Close */
                state = stateTagName;
                tagType = 2;
                inMttComment = 1;
              } else if (chars.length > pos + 2 &&
                      (chars[pos] == 'm' || chars[pos] == 'M') &&
                      (chars[pos + 1] == 't' || chars[pos + 1] == 'T') &&
                      (chars[pos + 2] == 't' || chars[pos + 2] == 'T')) {
                /* Open */
                state = stateTagName;
                // 'mtt' in any letter case starts a start tag, and --pos makes stateTagName
                // re-read the 'm'. For example, '<!--mtttext defaultvalue="hi"-->' reaches
                // handleTag as an mtttext start tag carrying that attribute.
                tagType = 1;
                inMttComment = 1;
                --pos;
              }
              break;
          }
          pos++;
        }
      } catch (Exception e) {
        // Any exception, including a NumberFormatException from a numeric attribute in handleTag,
        // abandons the rest of the input. finishDeck is then called on the page built so far.
        elementStack.removeAllElements();
        System.gc();
        e.printStackTrace();
        finishDeck();
      } finally {
        // Runs on every exit, including the resetPending return. The stack is emptied so the next
        // call starts fresh. Clearing resetPending here keeps the request made by a waiting call
        // from stopping that call itself.
        elementStack.removeAllElements();
        System.gc();
        parsing = false;
        resetPending = false;
      }
    }
  }

  /**
   * @param tagName   name of the tag
   * @param attrs     attributes of the tag
   * @param direction bit 1 for a start tag, bit 2 for an end tag, both for an
   *                  empty element
   */
  private void handleTag(String tagName, AttributeList attrs, short direction) {

    // For a start tag, the new element's parent is whatever is on top of the stack. With an empty
    // stack, currentParent keeps its previous value.
    if ((direction & 1) > 0) {
      if (!elementStack.empty()) {
        currentParent = (PageElement) elementStack.peek();
      }

      // wml begins a new page. The URL and body fields set on this parser are copied in, and four
      // fresh lists are created for finishDeck to hand over. For the first deck the stack is
      // empty, so the deck becomes the bottom element that end tags leave in place.
      if (HttpRequest.equalsIgnoreCase(tagName, "wml")) {
        page = null;
        System.gc();

        page = new PageState();
        page.url = baseUrl;
        page.requestUrl = requestUrl;
        page.requestBody = requestBody;

        imageList = new ElementList();
        inputList = new ElementList();
        eventList = new ElementList();
        timerList = new ElementList();

        DeckElement deck = new DeckElement();
        deck.setType(200);
        page.setDeck(deck);

        if (currentParent != null) {
          currentParent.addChild(deck);
        }
        elementStack.push(deck);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "meta")) {
        // name and content are matched but not stored. The element is still pushed so that its end
        // tag has something to pop, which holds for every branch below.
        MetaElement meta = new MetaElement();
        meta.setType(208);

        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "name")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "content")) {
              // skip
            }
          }
        }

        if (currentParent != null) {
          currentParent.addChild(meta);
        }
        elementStack.push(meta);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "onevent")) {
        // The type attribute goes into the onEvent.type field, which is separate from the numeric
        // code given to setType. The element is also listed in eventList for finishDeck.
        OnEventElement onEvent = new OnEventElement();
        onEvent.setType(210);

        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("type", attrs.getName(i))) {
              onEvent.type = attrs.getValue(i);
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(onEvent);
        }
        page.addElement(onEvent);
        elementStack.push(onEvent);
        eventList.add(onEvent);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "card")) {
        CardElement card = new CardElement();
        card.setType(201);

        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "title")) {
              // page.title keeps the first title set, so cards titled A and then B leave the page
              // titled A.
              card.title = attrs.getValue(i);
              if (page.title == null) {
                page.title = card.title;
              }
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "id")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "onenterforward")) {
              card.onEnterForward = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "onenterbackward")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "ontimer")) {
              // ontimer is trimmed. Further down, a card with a non-empty value joins eventList
              // alongside the onevent elements.
              card.onTimer = attrs.getValue(i).trim();
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(card);
        }
        if (card.onTimer != null && card.onTimer.length() > 0) {
          eventList.add(card);
        }
        elementStack.push(card);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "anchor")
              || HttpRequest.equalsIgnoreCase(tagName, "access")) {
        // anchor and access both build the same element type. title is matched but not stored.
        TaskAnchorElement access = new TaskAnchorElement();
        access.setType(203);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "title")) {
              // skip
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(access);
        }
        // Points at the element being pushed. The next start tag re-reads the same value from the
        // stack top.
        currentParent = access;
        page.addElement(access);
        elementStack.push(access);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "a")) {
        AnchorElement a = new AnchorElement();
        a.setType(202);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "href")) {
              // href is stored as given, and the anchor is registered with the page.
              a.href = attrs.getValue(i);
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(a);
        }
        page.addElement(a);
        elementStack.push(a);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "do")) {
        DoElement doElem = new DoElement();
        doElem.setType(204);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "type")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "name")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "lable")) {
              // skip
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(doElem);
        }
        elementStack.push(doElem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "go")) {
        GoElement go = new GoElement();
        go.setType(205);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "href")) {
              go.href = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "method")) {
              go.method = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "sendreferer")) {
              // sendreferer becomes true only for the value true, in any letter case, and any
              // other value sets it false. Without the attribute, the field keeps its initial
              // value.
              if (HttpRequest.equalsIgnoreCase(attrs.getValue(i), "true")) {
                go.sendReferer = true;
              } else {
                go.sendReferer = false;
              }
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(go);
        }
        page.addElement(go);
        elementStack.push(go);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "img")) {
        ImageElement img = new ImageElement();
        img.setType(206);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "src")) {
              img.src = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "alt")) {
              img.altText = attrs.getValue(i);
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(img);
        }
        // Images go only into imageList, which finishDeck passes to the page under code 1. They
        // are not registered through page.addElement.
        imageList.add(img);
        elementStack.push(img);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "input")) {
        InputElement input = new InputElement();
        input.setType(207);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "emptyok")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "name")) {
              input.name = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "value")) {
              // value and defaultvalue both set defaultValue, so whichever comes later in the tag
              // wins.
              input.defaultValue = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "size")) {
              // size and maxlength are parsed with Long.parseLong. A non-numeric value throws, and
              // parse's catch then ends the parse.
              input.size = Long.parseLong(attrs.getValue(i));
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "title")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "type")) {
              input.type = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "format")) {
              input.format = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "defaultvalue")) {
              input.defaultValue = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "maxlength")) {
              input.maxLength = Long.parseLong(attrs.getValue(i));
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "tabindex")) {
              // skip
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(input);
        }
        // Inputs go into inputList rather than through page.addElement.
        inputList.add(input);
        elementStack.push(input);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "option")) {
        OptionElement option = new OptionElement();
        option.setType(211);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "title")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "value")) {
              // Only value is stored. title and onpick are matched but ignored.
              option.value = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "onpick")) {
              // skip
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(option);
        }
        elementStack.push(option);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "p")) {
        ParagraphElement p = new ParagraphElement();
        p.setType(212);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "mode")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "aligh")) {
              // skip
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(p);
        }
        // Paragraphs are attached to the tree and also registered with the page.
        page.addElement(p);
        elementStack.push(p);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "postfield")) {
        PostfieldElement post = new PostfieldElement();
        post.setType(213);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "name")) {
              // The name and value are stored. The postfield is not registered with the page.
              post.name = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "value")) {
              post.value = attrs.getValue(i);
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(post);
        }
        elementStack.push(post);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "prev")) {
        // prev reads no attributes and is only attached to the tree.
        PrevElement prev = new PrevElement();
        prev.setType(214);
        if (currentParent != null) {
          currentParent.addChild(prev);
        }
        elementStack.push(prev);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "refresh")) {
        RefreshElement refresh = new RefreshElement();
        refresh.setType(215);
        if (currentParent != null) {
          currentParent.addChild(refresh);
        }
        // refresh reads no attributes, and it is registered with the page.
        page.addElement(refresh);
        elementStack.push(refresh);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "select")) {
        SelectElement select = new SelectElement();
        select.setType(216);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "name")) {
              select.name = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "title")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "value")) {
              select.value = attrs.getValue(i);
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(select);
        }
        // A select joins inputList together with the input elements.
        inputList.add(select);
        elementStack.push(select);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "timer")) {
        TimerElement timer = new TimerElement();
        timer.setType(217);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "name")) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase(attrs.getName(i), "value")) {
              // Only value is kept. The timer is listed in timerList for finishDeck.
              timer.value = attrs.getValue(i);
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(timer);
        }
        timerList.add(timer);
        elementStack.push(timer);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "b")) {
        // Of the formatting tags, b, small, i and strong are also registered with the page, while
        // u, big and em are only attached to the tree.
        BoldElement b = new BoldElement();
        b.setType(221);
        if (currentParent != null) {
          currentParent.addChild(b);
        }
        currentParent = b;
        page.addElement(b);
        elementStack.push(b);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "small")) {
        SmallElement small = new SmallElement();
        small.setType(222);
        if (currentParent != null) {
          currentParent.addChild(small);
        }
        currentParent = small;
        page.addElement(small);
        elementStack.push(small);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "i")) {
        ItalicElement italic = new ItalicElement();
        italic.setType(225);
        if (currentParent != null) {
          currentParent.addChild(italic);
        }
        currentParent = italic;
        page.addElement(italic);
        elementStack.push(italic);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "u")) {
        UnderlineElement underline = new UnderlineElement();
        underline.setType(226);
        if (currentParent != null) {
          currentParent.addChild(underline);
        }
        currentParent = underline;
        elementStack.push(underline);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "strong")) {
        StrongElement strong = new StrongElement();
        strong.setType(223);
        if (currentParent != null) {
          currentParent.addChild(strong);
        }
        currentParent = strong;
        page.addElement(strong);
        elementStack.push(strong);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "big")) {
        BigElement big = new BigElement();
        big.setType(224);
        if (currentParent != null) {
          currentParent.addChild(big);
        }
        currentParent = big;
        elementStack.push(big);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "em")) {
        EmphasisElement emphasis = new EmphasisElement();
        emphasis.setType(227);
        if (currentParent != null) {
          currentParent.addChild(emphasis);
        }
        currentParent = emphasis;
        elementStack.push(emphasis);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "br")) {
        // br is pushed like a container. <br/> pops in the same call, while a bare <br> stays open
        // until some end tag pops it.
        BreakElement br = new BreakElement();
        br.setType(220);
        if (currentParent != null) {
          currentParent.addChild(br);
        }
        currentParent = br;
        page.addElement(br);
        elementStack.push(br);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "setvar")) {
        // name and value are matched but not stored.
        SetvarElement var = new SetvarElement();
        var.setType(228);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("name", attrs.getName(i))) {
              // skip
            } else if (HttpRequest.equalsIgnoreCase("value", attrs.getName(i))) {
              // skip
            }
          }
        }
        if (currentParent != null) {
          currentParent.addChild(var);
        }
        elementStack.push(var);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttmore")) {
        // The mtt branches from here call currentParent.addChild with no null check, so they
        // expect an enclosing element to already be on the stack.
        MttMoreElement elem = new MttMoreElement();
        elem.setType(301);
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mtttext")) {
        TextElement elem = new TextElement();
        // This uses the same code as the text runs that parse emits.
        elem.setType(218);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttmark")) {
        MttMarkElement elem = new MttMarkElement();
        elem.setType(303);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("href", attrs.getName(i))) {
              elem.href = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("title", attrs.getName(i))) {
              elem.title = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttcopy")) {
        // The variable is declared as a TextElement but built as an MttCopyElement. Only
        // defaultvalue is read.
        TextElement elem = new MttCopyElement();
        elem.setType(304);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttsms")) {
        MttSmsElement elem = new MttSmsElement();
        elem.setType(305);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("value", attrs.getName(i))) {
              elem.value = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("href", attrs.getName(i))) {
              elem.href = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttmms")) {
        MttMmsElement elem = new MttMmsElement();
        elem.setType(306);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("value", attrs.getName(i))) {
              elem.value = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("href", attrs.getName(i))) {
              elem.href = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mtttel")) {
        MttTelElement elem = new MttTelElement();
        elem.setType(309);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("value", attrs.getName(i))) {
              elem.value = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("href", attrs.getName(i))) {
              elem.href = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttclose")) {
        TextElement elem = new MttCloseElement();
        elem.setType(307);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            }
          }
        }
        currentParent.addChild(elem);
        page.addElement(elem);
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttapp")) {
        MttAppElement elem = new MttAppElement();
        elem.setType(308);
        if (attrs != null) {
          for (int i = 0; i < attrs.size(); i++) {
            if (HttpRequest.equalsIgnoreCase("defaultvalue", attrs.getName(i))) {
              elem.text = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("value", attrs.getName(i))) {
              elem.value = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("cmd", attrs.getName(i))) {
              elem.command = attrs.getValue(i);
            } else if (HttpRequest.equalsIgnoreCase("app", attrs.getName(i))) {
              // app is parsed with Short.parseShort. A non-numeric value throws into parse's
              // catch.
              elem.app = Short.parseShort(attrs.getValue(i));
            }
          }
        }
        // only applications the host supports are added to the page
        if ((this.host.supportedApps & elem.app) != 0) {
          // For example, supportedApps 5 and app 4 give 4, so the element is attached. app 2 gives
          // 0, so it is skipped.
          currentParent.addChild(elem);
          page.addElement(elem);
        }
        // The element is pushed even when it was skipped, so its end tag still pops it.
        elementStack.push(elem);
      } else if (HttpRequest.equalsIgnoreCase(tagName, "mttbr")) {
        BreakElement elem = new BreakElement();
        // This uses the same element class and code as br.
        elem.setType(220);
        if (currentParent != null) {
          currentParent.addChild(elem);
        }
        currentParent = elem;
        page.addElement(elem);
        elementStack.push(elem);
      } else {
        // Generic, Not WML
        UnknownElement generic = new UnknownElement();
        // Unrecognised tags still push a generic element with code 0, so their end tags keep the
        // stack depth balanced.
        generic.setType(0);
        if (currentParent != null) {
          currentParent.addChild(generic);
        }
        currentParent = generic;
        elementStack.push(generic);
      }
    }

    // Handles an end tag or the closing half of an empty element. It pops the innermost element
    // without checking that its name matches, and it never pops the last one, so the bottom
    // element, normally the deck, remains for finishDeck.
    if ((direction & 2) > 0) {
      synchronized (elementStack) {
        if (elementStack.size() > 1) {
          elementStack.pop();
        }
      }
      // Only the wml end tag completes the page on the normal path.
      if (HttpRequest.equalsIgnoreCase(tagName, "wml")) {
        finishDeck();
      }
    }

    return;
  }


}
