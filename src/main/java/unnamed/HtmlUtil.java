/*
 * unescapeHtml walks the text once as a small state machine. State 0 copies characters, 1 follows
 * '&', 2 follows "&#", 3, 4 and 5 collect hex, decimal and octal digits, and 6 swallows a
 * whitespace run. Named references amp, lt, gt, apos, quot and nbsp are matched
 * case-insensitively; numeric ones must end in ';' and fit in a char. Malformed references are
 * copied back as written. Instances only carry a byte array handed to the constructor.
 */
package unnamed;

/** Decodes HTML character references (unescapeHtml); an instance holds an image's bytes in DualCache. */
public final class HtmlUtil {

    byte[] data;

    public HtmlUtil(byte[] arr)
    {
        data = arr;
    }

    public HtmlUtil()
    {
    }

    /**
     * Returns null for null input. Every run of spaces, tabs, CR and LF becomes one space,
     * including at the ends, since nothing is trimmed.
     */
    public static String unescapeHtml(String s)
    {
        if(s == null)
            return null;
        int state = 0;
        StringBuffer stringbuffer = new StringBuffer();
        char ac[] = s.toCharArray();
        int digits = 0;
        int code = 0;
        int m = 0; // where the reference being read starts (its '&')
        for(int l = 0; l < ac.length; l++)
            switch(state)
            {
            default:
                break;

            case 0: // '\0'
                switch(ac[l])
                {
                case 10: // '\n'
                case 13: // '\r'
                case 32: // ' '
                case 9: // '\t'
                    // The first whitespace character becomes a plain space, and state 6 drops the
                    // rest of the run.
                    stringbuffer.append(' ');
                    state = 6;
                    break;

                case 38: // '&'
                    m = l;
                    state = 1;
                    break;

                default:
                    stringbuffer.append(ac[l]);
                    break;
                }
                break;

            case 1: // '\001'
                if(ac[l] == '#')
                {
                    state = 2;
                    digits = 0;
                    code = 0;
                    break;
                }
                // Each named check first tests that enough characters remain, so a reference cut
                // off by the end of the string is not matched, and the ';' must be present. l then
                // skips the name and its ';', and the loop adds one more.
                if(l + 4 <= ac.length && (ac[l] == 'a' || ac[l] == 'A') && (ac[l + 1] == 'm' || ac[l + 1] == 'M') && (ac[l + 2] == 'p' || ac[l + 2] == 'P') && ac[l + 3] == ';')
                {
                    stringbuffer.append("&");
                    l += 3;
                } else
                if(l + 3 <= ac.length && (ac[l] == 'l' || ac[l] == 'L') && (ac[l + 1] == 't' || ac[l + 1] == 'T') && ac[l + 2] == ';')
                {
                    stringbuffer.append("<");
                    l += 2;
                } else
                if(l + 3 <= ac.length && (ac[l] == 'g' || ac[l] == 'G') && (ac[l + 1] == 't' || ac[l + 1] == 'T') && ac[l + 2] == ';')
                {
                    stringbuffer.append(">");
                    l += 2;
                } else
                if(l + 5 <= ac.length && (ac[l] == 'a' || ac[l] == 'A') && (ac[l + 1] == 'p' || ac[l + 1] == 'P') && (ac[l + 2] == 'o' || ac[l + 2] == 'O') && (ac[l + 3] == 's' || ac[l + 3] == 'S') && ac[l + 4] == ';')
                {
                    stringbuffer.append("'");
                    l += 4;
                } else
                if(l + 5 <= ac.length && (ac[l] == 'q' || ac[l] == 'Q') && (ac[l + 1] == 'u' || ac[l + 1] == 'U') && (ac[l + 2] == 'o' || ac[l + 2] == 'O') && (ac[l + 3] == 't' || ac[l + 3] == 'T') && ac[l + 4] == ';')
                {
                    stringbuffer.append("\"");
                    l += 4;
                } else
                if(l + 5 <= ac.length && (ac[l] == 'n' || ac[l] == 'N') && (ac[l + 1] == 'b' || ac[l + 1] == 'B') && (ac[l + 2] == 's' || ac[l + 2] == 'S') && (ac[l + 3] == 'p' || ac[l + 3] == 'P') && ac[l + 4] == ';')
                {
                    stringbuffer.append(" ");
                    l += 4;
                } else
                {
                    // State 1 is entered only right after '&', so ac[l - 1] is that '&'. It and
                    // the current character are emitted and scanning resumes in state 0, so "&foo"
                    // stays "&foo". A second '&' here is copied, not read as a new reference.
                    stringbuffer.append(ac[l - 1]);
                    stringbuffer.append(ac[l]);
                }
                state = 0;
                break;

            case 2: // '\002'
                if(ac[l] == 'x' || ac[l] == 'X')
                {
                    state = 3;
                    break;
                }
                if(ac[l] == 'o' || ac[l] == 'O')
                {
                    state = 5;
                    break;
                }
                // A decimal digit is stepped back over with l-- so that state 4 reads it as its
                // first digit.
                if(ac[l] <= '9' && ac[l] >= '0')
                {
                    state = 4;
                    l--;
                } else
                {
                    // Any other character after "&#" causes the reference to be copied unchanged,
                    // from its '&' through this character.
                    stringbuffer.append(ac, m, l + 1 - m);
                    state = 0;
                }
                break;

            case 3: // '\003'
                // At most four hex digits count. A fifth fails the digits++ test and falls to the
                // else branch, so "&#x10000;" is copied literally, while "&#x41;" gives 0x41 = 65,
                // 'A'.
                if(ac[l] <= '9' && ac[l] >= '0' && digits++ < 4)
                {
                    code = (code << 4) + (ac[l] - 48);
                    break;
                }
                if(ac[l] <= 'F' && ac[l] >= 'A' && digits++ < 4)
                {
                    code = (code << 4) + (10 + (ac[l] - 65));
                    break;
                }
                if(ac[l] <= 'f' && ac[l] >= 'a' && digits++ < 4)
                {
                    code = (code << 4) + (10 + (ac[l] - 97));
                    break;
                }
                if(ac[l] == ';')
                {
                    // Values above 65535 are dropped without output. With no digits at all, as in
                    // "&#x;", code is 0 and a char 0 is appended.
                    if(code <= 65535)
                        stringbuffer.append((char)code);
                    state = 0;
                } else
                {
                    stringbuffer.append(ac, m, l + 1 - m);
                    state = 0;
                }
                break;

            // Decimal allows five digits: "&#65;" gives 'A', while "&#99999;" exceeds 65535 and
            // vanishes.
            case 4: // '\004'
                if(ac[l] <= '9' && ac[l] >= '0' && digits++ < 5)
                {
                    code = 10 * code + (ac[l] - 48);
                    break;
                }
                if(ac[l] == ';')
                {
                    if(code <= 65535)
                        stringbuffer.append((char)code);
                    state = 0;
                } else
                {
                    stringbuffer.append(ac, m, l + 1 - m);
                    state = 0;
                }
                break;

            // Entered through "&#o" or "&#O", this state takes up to eight octal digits, so
            // "&#o101;" gives 65, 'A'.
            case 5: // '\005'
                if(ac[l] <= '7' && ac[l] >= '0' && digits++ < 8)
                {
                    code = (code << 3) + (ac[l] - 48);
                    break;
                }
                if(ac[l] == ';')
                {
                    if(code <= 65535)
                        stringbuffer.append((char)code);
                    state = 0;
                } else
                {
                    stringbuffer.append(ac, m, l + 1 - m);
                    state = 0;
                }
                break;

            case 6: // '\006'
                if(ac[l] != ' ' && ac[l] != '\r' && ac[l] != '\n' && ac[l] != '\t')
                {
                    // The first non-whitespace character is re-read in state 0 through l--, so a
                    // '&' right after whitespace still starts a reference.
                    l--;
                    state = 0;
                }
                break;
            }

        // Input that ends inside a reference is copied from its '&' to the end, as with a trailing
        // "&#12".
        if(state >= 1 && state <= 5)
            stringbuffer.append(ac, m, ac.length - m);
        return stringbuffer.toString();
    }
}
