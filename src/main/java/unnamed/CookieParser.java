/*
 * Static helpers for cookie-style header strings: pulling a host or domain out of a URL, turning
 * three date layouts into epoch milliseconds, and splitting text into tokens. nextToken and
 * parseCookie both leave the unparsed tail in the static remainder field. parseCookie itself reads
 * that field straight after calling nextToken, and getRemainder exposes it. The field is shared by
 * every caller, so its value only holds until the next parsing call.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class CookieParser
{

  /**
   * These are three-letter month names, and each one's index is the Calendar month number, with 0
   * for January.
   */
  private static String[] MONTH_NAMES = { "Jan", "Feb", "Mar", "Apr", "May",
      "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

  // Unparsed rest of the string after the last call to nextToken or parseCookie
  private static String remainder;
  
  public CookieParser()
  {

    this.MONTH_NAMES[0] = "Jan";
    this.MONTH_NAMES[1] = "Feb";
    this.MONTH_NAMES[2] = "Mar";
    this.MONTH_NAMES[3] = "Apr";
    this.MONTH_NAMES[4] = "May";
    this.MONTH_NAMES[5] = "Jun";
    this.MONTH_NAMES[6] = "Jul";
    this.MONTH_NAMES[7] = "Aug";
    this.MONTH_NAMES[8] = "Sep";
    this.MONTH_NAMES[9] = "Oct";
    this.MONTH_NAMES[10] = "Nov";
    this.MONTH_NAMES[11] = "Dec";
  }
  
  public static String extractHost(String s)
  {
    int start = -1;
    int end = -1;
    int query = -1;
    if (s == null || s.length() <= 0)
    {
      return null;
    }
    if ((start = s.indexOf("//")) < 0)
    {
      if (s.charAt(0) == '.')
      {
        start = 1;
      } else
      {
        start = 0;
      }
    } else
    {
      start = start + 2;
    }
    if ((end = s.indexOf('/', start)) < 0)
    {
      end = s.length();
    }
    if ((query = s.indexOf('?', start)) < 0)
    {
      query = s.length();
    }
    if (query < end)
    {
      end = query;
    }
    return s.substring(start, end);
  }
  
  public static String extractDomain(String host)
  {
    int start = -1;
    int end = -1;
    int dot = -1;
    if (host == null || host.length() <= 0)
    {
      return null;
    }
    if ((start = host.indexOf("//")) < 0)
    {
      start = 0;
    } else
    {
      start = start + 2;
    }
    if ((end = host.indexOf('/', start)) < 0)
    {
      end = host.length();
    }
    if (end - start <= 0)
    {
      return null;
    }
    if (start > 0 || end != host.length())
    {
      host = host.substring(start, end);
    }
    if ((dot = host.indexOf('.')) > 0)
    {
      return host.substring(dot + 1);
    }
    return null;
  }

  /**
   * Matches case-insensitively through HttpRequest.equalsIgnoreCase. An unknown name gives -1,
   * which the range check in parseDate later turns into a result of 0.
   */
  private static int monthIndex(String s)
  {
    for (int i = 0; i < MONTH_NAMES.length; i++)
    {
      if (HttpRequest.equalsIgnoreCase(s, MONTH_NAMES[i]))
      {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Returns GMT epoch milliseconds, or 0 for empty, too short or out-of-range input. A comma
   * selects the "Wdy, DD Mon YYYY HH:MM:SS" layout, with ' ' or '-' separators. Without a comma, a
   * non-digit start selects "Wdy Mon DD HH:MM:SS YYYY". Digits without a 'T' are returned as the
   * parsed long unchanged, and digits with a 'T' are read as "YYYY.MM.DDTHH:MM:SS".
   */
  public static long parseDate(String s)
  {
    char sep = ' ';
    int start = 0;
    int end = -1;
    int mon = 0;
    int day = 0;
    int hour = 0;
    int min = 0;
    int sec = 0;
    int year = 0;
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

    if (s == null || s.length() <= 0)
    {
      return 0L;
    }
    s = s.trim();
    if ((start = s.indexOf(',', 0)) < 0)
    {
      char ch;
      if ((ch = s.charAt(0)) < '0' || ch > '9')
      {
        if (s.length() < 24)
        {
          return 0L;
        }
        start = s.indexOf(' ', 0) + 1;
        end = s.indexOf(' ', start);
        mon = monthIndex(s.substring(start, end).trim());
        start = end + 1;
        end = s.indexOf(' ', start + 1);
        day = Integer.parseInt(s.substring(start, end).trim());
        start = end + 1;
        end = s.indexOf(':', start);
        hour = Integer.parseInt(s.substring(start, end).trim());
        start = end + 1;
        end = s.indexOf(':', start);
        min = Integer.parseInt(s.substring(start, end).trim());
        start = end + 1;
        end = start + 2;
        sec = Integer.parseInt(s.substring(start, end).trim());
        year = Integer.parseInt(s.substring(end).trim());
      } else
      {
        if (s.indexOf('T') <= 0)
        {
          return Long.parseLong(s);
        } else
        {
          if (s.length() < 21)
          {
            return 0L;
          }
          end = s.indexOf('.', 0);
          // Unlike the comma branch, this branch and the one above do not catch parse errors, so a
          // malformed number reaches the caller as an exception.
          year = Integer.parseInt(s.substring(0, end).trim());
          start = end + 1;
          end = s.indexOf('.', start);
          mon = Integer.parseInt(s.substring(start, end).trim()) - 1;
          start = end + 1;
          end = s.indexOf('T', start);
          day = Integer.parseInt(s.substring(start, end).trim());
          start = end + 1;
          end = s.indexOf(':', start);
          hour = Integer.parseInt(s.substring(start, end).trim());
          start = end + 1;
          end = s.indexOf(':', start);
          min = Integer.parseInt(s.substring(start, end).trim());
          start = end + 1;
          end = start + 2;
          sec = Integer.parseInt(s.substring(start, end).trim());
        }
      }
    } else
    {
      end = start + 1;
      // The 18-char minimum counts only text after the comma. The search below starts at end+1,
      // which steps over the space that follows the comma.
      if (s.length() - end < 18)
      {
        return 0L;
      }
      if (s.indexOf('-', end) > 0)
      {
        sep = '-';
      }
      // Trace of "Sun, 06 Nov 1994 08:49:37 GMT" with sep ' ': day " 06"→6, month "Nov"→10, year
      // 1994, then 8:49:37. If no separator is found, the fields stay 0, and day 0 makes the range
      // check return 0.
      if ((start = s.indexOf(sep, end + 1)) > 0)
      {
        try
        {
          day = Integer.parseInt(s.substring(end, start).trim());
          end = start + 1;
          start = s.indexOf(sep, end);
          mon = monthIndex(s.substring(end, start).trim());
          end = start + 1;
          start = s.indexOf(' ', end);
          year = Integer.parseInt(s.substring(end, start).trim());
          end = start + 1;
          start = s.indexOf(':', end);
          hour = Integer.parseInt(s.substring(end, start).trim());
          end = start + 1;
          start = s.indexOf(':', end);
          min = Integer.parseInt(s.substring(end, start).trim());
          start = start + 1;
          end = start + 2;
          sec = Integer.parseInt(s.substring(start, end).trim());
        }
        catch (NumberFormatException ex)
        {
          ex.printStackTrace();
          return 0L;
        }
      }
    }

    // This rejects an unknown month (-1) and any field left at 0 by a missing part. A two-digit
    // year such as "94" fails the year < 1970 test and gives 0. Day is only bounded by 31, so 31
    // Feb passes and the lenient default Calendar rolls it into March.
    if (sec < 0 || sec > 59 || min < 0 || min > 59 || hour < 0 || hour > 23
        || day < 1 || day > 31 || mon < 0 || mon > 11 || year < 1970)
    {
      return 0L;
    }
    c.set(Calendar.YEAR, year);
    c.set(Calendar.MONTH, mon);
    c.set(Calendar.DAY_OF_MONTH, day);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, min);
    c.set(Calendar.SECOND, sec);
    // getInstance starts from the current time, so milliseconds must be zeroed or the current
    // instant's milliseconds would leak into the result.
    c.set(Calendar.MILLISECOND, 0);
    c.getTime().toString();
    return c.getTime().getTime();
  }
  
  /**
   * Skips whitespace, ',', ';', '=' and any "(...)" comments, then returns one token. A token in
   * double quotes or angle brackets comes back without its delimiters; a backslash only stops the
   * next character from closing it and stays in the text. An unquoted token ends at ';' or '=',
   * and also at ',' unless includeComma is true. The text after the terminator goes to remainder,
   * so "a=b; c" gives "a" with remainder "b; c". Returns null, leaving remainder unchanged, when
   * only separators are left.
   */
  public static String nextToken(String s, boolean includeComma)
  {
    if (s == null || s.length() <= 0)
    {
      return null;
    }
    s = s.trim();
    int start = 0;
    int i = 0;
    int end = s.length();
    // The loop only repeats after a parenthesised comment; every other case breaks out with start
    // and i bounding the token.
    while (true)
    {
      for (; i < end && ((((s.charAt(i) == ' ') || (s.charAt(i) == '\t') || (s
          .charAt(i) == '\r') || (s.charAt(i) == '\n')))
          || (s.charAt(i) == ',') || (s.charAt(i) == ';') || (s.charAt(i) == '=')); i++)
      {
        ;
      }
      if (i >= end)
      {
        return null;
      }
      if (s.charAt(i) == '"')
      {
        start = ++i;
        for (; i < end; i++)
        {
          if (s.charAt(i) == '"')
          {
            break;
          }
          if (s.charAt(i) == '\\' && i + 1 < end)
          {
            i++;
          }
        }
        break;
      }
      if (s.charAt(i) == '<')
      {
        start = ++i;
        for (; i < end; i++)
        {
          if (s.charAt(i) == '>')
          {
            break;
          }
          if (s.charAt(i) == '\\' && i + 1 < end)
          {
            i++;
          }
        }
        break;
      }
      if (s.charAt(i) == '(')
      {
        // Skip a parenthesised comment
        for (; ++i < end;)
        {
          if (s.charAt(i) == ')')
          {
            break;
          }
          if (s.charAt(i) == '\\' && i + 1 < end)
          {
            i++;
          }
        }
      } else
      {
        start = i;
        if (includeComma)
        {
          for (; i < end; i++)
          {
            if (s.charAt(i) == ';' || s.charAt(i) == '=')
            {
              break;
            }
          }
        } else
        {
          for (; i < end; i++)
          {
            if (s.charAt(i) == ',' || s.charAt(i) == ';' || s.charAt(i) == '=')
            {
              break;
            }
          }
        }
        break;
      }
    }
    String p = s.substring(start, i);
    // When i < end, i sits on the terminating character, which is skipped. An unclosed quote or an
    // untruncated last token leaves i at end and an empty remainder.
    if (i < end)
    {
      remainder = s.substring(i + 1, end);
    } else
    {
      remainder = "";
    }
    return p;
  }
  
  /**
   * Reads one pair up to the next ';' outside quotes or brackets. The name is its first token, and
   * the value is the trimmed text after '=', or the quoted content if that text starts with a
   * quote. The header's tail goes to remainder, so "id=42; Path=/" gives name "id", value "42" and
   * remainder " Path=/". Returns null for empty input, input made only of ';', or an empty name.
   */
  static Cookie parseCookie(String s)
  {
    if (s == null || s.length() <= 0)
    {
      return null;
    }
    s = s.trim();
    int start = 0;
    int i = 0;
    int end = s.length();
    while (true)
    {
      // Only ';' is skipped here; leading spaces stay in the pair until nextToken trims them.
      for (; i < end && s.charAt(i) == ';'; i++)
      {
        ;
      }
      if (i >= end)
      {
        return null;
      }
      if (s.charAt(i) == '"')
      {
        start = ++i;
        for (; i < end; i++)
        {
          if (s.charAt(i) == '"')
          {
            break;
          }
          if (s.charAt(i) == '\\' && i + 1 < end)
          {
            i++;
          }
        }
        break;
      }
      if (s.charAt(i) == '<')
      {
        start = ++i;
        for (; i < end; i++)
        {
          if (s.charAt(i) == '>')
          {
            break;
          }
          if (s.charAt(i) == '\\' && i + 1 < end)
          {
            i++;
          }
        }
        break;
      }
      if (s.charAt(i) == '(')
      {
        // Skip a parenthesised comment
        for (; ++i < end;)
        {
          if (s.charAt(i) == ')')
          {
            break;
          }
          if (s.charAt(i) == '\\' && i + 1 < end)
          {
            i++;
          }
        }
      } else
      {
        start = i;
        for (; i < end; i++)
        {
          if (s.charAt(i) == ';')
          {
            break;
          }
        }
        break;
      }
    }
    String p = s.substring(start, i);
    Cookie c = new Cookie();
    if (p.length() > 0)
    {
      c.name = nextToken(p, false);
      if (c.name == null || c.name.length() <= 0)
      {
        return null;
      }
      // remainder must be read right after nextToken, because the lines below overwrite it with
      // the rest of the header.
      c.value = remainder.trim().startsWith("\"") ? nextToken(remainder, true) : remainder.trim();
    }
    if (i < end)
    {
      remainder = s.substring(i + 1, end);
    } else
    {
      remainder = "";
    }
    return c;
  }

  public static String getRemainder() {
  	return remainder;
  }
}
