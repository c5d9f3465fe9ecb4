/*
 * Static helpers build POST requests for HttpRequest (a URL-encoded form, an empty body, a
 * multipart JPEG upload) and parse text replies into string arrays. Each builder sets the method
 * and headers and returns the request unsent. The constructor only stores a callback entry
 * (action, arg, target and a delay in ticks). The parsers decode the reply as UTF-8, pull named
 * values with GeneralUtils.getLastParam, and return null for a reply they cannot use.
 */
package unnamed;

/**
 * Builds the journal and photo requests of the space tab and reads their answers; an instance is an entry queued on
 * CallbackScheduler (the action 1-3 to call on its target with arg once delay ticks of 500 ms have run out).
 */
public class ApiClient {
    char action;
    int arg;
    ScheduledCallback target;
    int delay;

    public ApiClient(int arg, char action, int delayMillis, ScheduledCallback target) {
        this.action = '\0';
        this.arg = 0;
        this.target = null;
        delay = 0;
        this.action = action;
        this.arg = arg;
        // Converts milliseconds to whole 500 ms ticks, rounding down, with a floor of one tick:
        // 1200 ms gives 2, and 300 ms gives 0, which is raised to 1. The zero assignments above
        // are all overwritten.
        delay = delayMillis / 500;
        if(delay < 1) {
            delay = 1;
        }
        this.target = target;
    }

    private ApiClient() { }  // Default constructor

    /**
     * Form fields go in the fixed order cat, title, sign, content, each value passed through
     * HttpRequest.urlEncode. A null text sends no body at all, even when the other arguments are
     * set.
     */
    public static HttpRequest buildPostRequest(String url, String text, String title, String group, String category, HttpListener listener) {
        byte[] reqData;
        if(text == null) {
            reqData = null;
        } else {
            StringBuffer tmp = new StringBuffer();
            tmp.append("cat=");
            tmp.append(HttpRequest.urlEncode(category));
            tmp.append("&title=");
            tmp.append(HttpRequest.urlEncode(title));
            tmp.append("&sign=");
            tmp.append(HttpRequest.urlEncode(group));
            tmp.append("&content=");
            tmp.append(HttpRequest.urlEncode(text));
            reqData = HttpRequest.encodeUtf8(tmp.toString());
        }
        HttpRequest req = new HttpRequest(url, reqData, listener, true);
        req.setMethod("POST");
        req.putHeader("User-Agent", System.getProperty("microedition.platform"));
        // Content-Length is the byte count of the UTF-8 body, not its character count, and is 0
        // when reqData is null.
        req.putHeader("Content-Length", (new StringBuffer()).append(reqData == null ? 0 : reqData.length).toString());
        req.putHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        return req;
    }

    /**
     * Sends a zero-byte body with an explicit Content-Length of 0 and, unlike buildPostRequest, no
     * Content-Type.
     */
    public static HttpRequest buildEmptyPost(String url, HttpListener listener) {
        byte[] reqData = new byte[0];
        HttpRequest req = new HttpRequest(url, reqData, listener, true);
        req.setMethod("POST");
        req.putHeader("User-Agent", System.getProperty("microedition.platform"));
        req.putHeader("Content-Length", "0");
        return req;
    }

    /**
     * Body layout: a multipart header naming the form field picFile, then the raw image bytes,
     * then the closing boundary. With a null imageData, reqData stays null but the multipart
     * headers are still set.
     */
    public static HttpRequest buildImageUpload(String url, byte[] imageData, HttpListener listener) {
        // This boundary string can be any random string, but shouldn't appear in the content data
        String boundary = "----------KghFcRizl283jC6kgx3EfQ";
        byte[] reqData = null;
        if(imageData != null && boundary != null) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("--");
            tmp.append(boundary);
            tmp.append("\r\n");
            tmp.append("Content-Disposition:form-data;name=\"picFile\";");
            // The file name differs per call because it is built from the current time in
            // milliseconds.
            String imageFilename = (new StringBuffer("qq")).append(System.currentTimeMillis()).append(".jpg").toString();
            tmp.append((new StringBuffer("filename=\"")).append(imageFilename).append("\"").toString());
            tmp.append("\r\n");
            tmp.append("Content-Type:image/jpg");
            tmp.append("\r\n");
            tmp.append("\r\n");
            // getBytes uses the platform default charset; the header and tail are ASCII, so their
            // byte length equals their character count.
            byte[] prepend = tmp.toString().getBytes();
            StringBuffer append = new StringBuffer();
            append.append("\r\n");
            append.append("--");
            append.append(boundary);
            append.append("--\r\n");
            byte[] tail = append.toString().getBytes();
            // The tail is CRLF, two dashes, the 32-character boundary, then two dashes and CRLF:
            // 40 bytes. A 1000-byte image therefore gives prepend.length + 1040 bytes.
            reqData = new byte[prepend.length + imageData.length + tail.length];
            ByteUtil.copyIn(reqData, 0, prepend, prepend.length);
            ByteUtil.copyIn(reqData, prepend.length, imageData, imageData.length);
            ByteUtil.copyIn(reqData, prepend.length + imageData.length, tail, tail.length);
        }
        HttpRequest req = new HttpRequest(url, reqData, listener, true);
        req.setMethod("POST");
        req.putHeader("User-Agent", System.getProperty("microedition.platform"));
        // The boundary in this header must match the one written into the body; no Content-Length
        // is set for this request.
        req.putHeader("Content-Type", (new StringBuffer("multipart/form-data;boundary=")).append(boundary).toString());
        req.putHeader("Connection", "close");
        return req;
    }

    /**
     * Returns null when result is absent or not an integer. A negative result gives {result,
     * null}. Otherwise it gives {result, url}, with the url value URL-decoded and trimmed.
     */
    public static String[] parseResultFields(byte[] data) {
        String[] rets = new String[2];
        // data must not be null, since its length is read before any check.
        String text = HttpRequest.decodeUtf(data, 0, data.length).trim();
        String resultValue = GeneralUtils.getLastParam("result", text);  // "result"
        if(resultValue.equals("")) {
            return null;
        }
        rets[0] = resultValue;
        int result;
        try {
            result = Integer.parseInt(resultValue);
        } catch(Exception exception) {
            exception.printStackTrace();
            return null;
        }
        if(result < 0) {
            return rets;
        }
        String urlValue = GeneralUtils.getLastParam("url", text);  // "url"
        rets[1] = HttpRequest.urlDecode(urlValue).trim();
        return rets;
    }

    /**
     * Returns null when result is missing, and {result} when result is a nonzero integer. It
     * returns {result, num} when num is zero or less. Otherwise it returns num + 2 entries, with
     * the names after the first two.
     */
    public static String[] parseNameList(byte[] data) {
        String[] resultArray = null;
        String text = HttpRequest.decodeUtf(data, 0, data.length).trim();

        String resultStr = GeneralUtils.getLastParam("result", text);  // "result"
        if(resultStr.equals("")) {
            return null;
        }
        int result = 0;
        int namesCount = 0;
        String namesStr = null;

        try {
            result = Integer.parseInt(resultStr);
            // If result or num fails to parse, control lands in the catch with resultArray still
            // null, so null is returned.
            if(result != 0) {
                resultArray = new String[1];
                resultArray[0] = resultStr;
                return resultArray;
            }
            namesStr = GeneralUtils.getLastParam("num", text);  // "num"
            namesCount = Integer.parseInt(namesStr);
            if(namesCount <= 0) {
                resultArray = new String[2];
                resultArray[0] = resultStr;
                resultArray[1] = namesStr;
                return resultArray;
            }
            String namesData = GeneralUtils.getLastParam("names", text);  // "names"
            String[] names = new String[namesCount];

            resultArray = new String[namesCount + 2];
            resultArray[0] = resultStr;
            resultArray[1] = namesStr;
            int nameCount = 0;
            if(names != null && namesData != null) {
                int length = namesData.length();
                // A names value of 2560 characters or more is not split, so every names slot stays
                // null before the decode loop.
                if(length < 2560) {
                    int index = namesData.indexOf(',');
                    if(index != -1) {
                        names[0] = namesData.substring(0, index);  // Skipping ','
                        nameCount++;
                        if(1 != names.length) {
                            String tmp = namesData.substring(index + 1);
                            // Splits on commas but keeps at most namesCount pieces. Count 3 with
                            // "a,b,c,d" yields a, b, c and drops d. Count 3 with "a,b" yields a
                            // and b and leaves the third slot null.
                            while(true) {
                                index = tmp.indexOf(',');
                                if(index == -1) {
                                    names[nameCount] = tmp;
                                    nameCount++;
                                    break;
                                }
                                names[nameCount] = tmp.substring(0, index);
                                nameCount++;
                                if(nameCount != names.length) {
                                    tmp = tmp.substring(index + 1);
                                } else {
                                    break;
                                }
                            }
                        }
                    } else {
                        names[0] = namesData;
                    }
                }
            }
            // Each slot, including any left null, is passed through HttpRequest.urlDecode into
            // resultArray starting at index 2.
            for(int i = 0; i < names.length; i++) {
                resultArray[i + 2] = HttpRequest.urlDecode(names[i]);
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        // All three returns hand back the same array; after an exception in the name handling,
        // that array may be only partly filled.
        if(result != 0) {
            return resultArray;
        }
        if(namesCount == 0) {
            return resultArray;
        } else {
            return resultArray;
        }
    }

}
