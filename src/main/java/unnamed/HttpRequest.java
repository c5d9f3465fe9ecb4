/*
 * Carries the state of one HTTP request (target and current URL, method, body, headers, priority,
 * timeout and response code) alongside static string, byte and image helpers. The body is copied
 * when the request is built, by setBody and by getBody, so a caller never holds the array the
 * request keeps. The url field keeps the address as given, while currentUrl starts equal to it and
 * can then be changed on its own with setCurrentUrl. The helpers build on each other: urlEncode
 * uses encodeUtf8, and urlDecode rebuilds UTF-8 bytes and hands them to decodeUtf.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * HTTP request descriptor that wraps a target URL, optional request body,
 * HTTP headers, and associated listener.
 */
public class HttpRequest {

	private int priority;
	private int timeout;

	private String contentType;
	private String url;
	private String currentUrl;
	private String method;
	private HttpListener listener;
	private byte[] body;
	private int responseCode;
	/**
	 * Keyed by header name, so putHeader with an existing name replaces its value; Hashtable
	 * throws NullPointerException for a null name or value.
	 */
	private Hashtable headers;
	private boolean aborted;
	private int bufferSize;
	private OutputStream outputStream;
	public int requestId;
	long contentLength;
	long endTime;
	private String lastError;
	/**
	 * True only when the four-argument constructor is given true; the other constructors pass
	 * false.
	 */
	boolean followRedirects;

	public HttpRequest(String url, byte[] body, HttpListener listener) {
		this(url, body, listener, false);
	}

	public HttpRequest(String url, byte[] body, HttpListener listener, boolean follow) {
		priority = 1;
		timeout = 50;
		contentType = null;
		method = "GET";
		responseCode = 0;
		headers = new Hashtable();
		aborted = false;
		bufferSize = 16384;
		outputStream = null;
		requestId = -1;
		contentLength = 0;
		endTime = 0;
		lastError = null;
		this.url = url;
		if (url != null) {
			// currentUrl starts equal to url, and a null url leaves both null.
			currentUrl = url.substring(0, url.length());
		} else {
			currentUrl = null;
		}
		this.listener = listener;
		if (body == null) {
			this.body = null;
		} else {
			this.body = new byte[body.length];
			System.arraycopy(body, 0, this.body, 0, this.body.length);
		}
		followRedirects = follow;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String value) {
		url = value;
		// Needs a non-null value, because url.length() is called; currentUrl is reset to the new
		// url, so any value set earlier through setCurrentUrl is lost.
		currentUrl = url.substring(0, url.length());
	}

	public final void setCurrentUrl(String value) {
		currentUrl = value;
	}

	public final String getCurrentUrl() {
		return currentUrl;
	}

	public final HttpListener getListener() {
		return listener;
	}

	/**
	 * A fresh copy is returned each time, so changes a caller makes to the result never reach the
	 * stored body.
	 */
	public final byte[] getBody() {
		byte[] copy;
		if (body == null) {
			copy = null;
		} else {
			copy = new byte[body.length];
			System.arraycopy(body, 0, copy, 0, copy.length);
		}
		return copy;
	}

	public final void setBody(byte[] value) {
		body = null;
		if (value != null) {
			body = new byte[value.length];
			System.arraycopy(value, 0, body, 0, body.length);
		}
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final void setResponseCode(int value) {
		responseCode = value;
	}

	public final int getTimeout() {
		return timeout;
	}

	public final void setTimeout(int value) {
		timeout = value;
	}

	public final void setContentType(String value) {
		contentType = value;
	}

	public final String getContentType() {
		return contentType;
	}

	public final String getMethod() {
		return method;
	}

	public final void setMethod(String value) {
		method = value;
	}

	public final void setPriority(int value) {
		priority = value;
	}

	public final int getPriority() {
		return priority;
	}

	public final long getContentLength() {
		return contentLength;
	}

	public final void putHeader(String key, String value) {
		headers.put(key, value);
	}

	public final String getHeader(String key) {
		return (String) headers.get(key);
	}

	public final Enumeration getHeaderNames() {
		return headers.keys();
	}

	public final int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Gives a request with no URL, body or listener, and followRedirects set to false.
	 */
	public HttpRequest() {
		this(null, null, null);
	}

	/**
	 * Each char is encoded on its own: below 128 it takes one byte, below 2048 two, and any other
	 * char three. For example 'é' (233) gives 0xC3 0xA9. A null string throws
	 * NullPointerException.
	 */
	public static byte[] encodeUtf8(String string) {
		int length;
		// Four bytes per char is the most any branch writes, so the scratch buffer cannot
		// overflow.
		byte[] buffer = new byte[((length = string.length()) << 2)];

		int len = 0;
		for (int i = 0; i < length; i++) {
			char character;
			if ((character = string.charAt(i)) < 128) {
				buffer[len++] = (byte) character;
			} else if (character < 2048) {
				buffer[len++] = (byte) (192 | (character >> 6 & 31));
				buffer[len++] = (byte) (128 | (character & 63));
			} else if (character < 65536) {
				buffer[len++] = (byte) (224 | (character >> 12 & 15));
				buffer[len++] = (byte) (128 | (character >> 6 & 63));
				buffer[len++] = (byte) (128 | (character & 63));
			} else if (character < 2097152) {
				buffer[len++] = (byte) (240 | (character >> 18 & 7));
				buffer[len++] = (byte) (128 | (character >> 12 & 63));
				buffer[len++] = (byte) (128 | (character >> 6 & 63));
				buffer[len++] = (byte) (128 | (character & 63));
			}
		}

		// Only the len bytes actually written are copied out, so the result is exactly as long as
		// the encoding.
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = buffer[i];
		}
		return result;
	}

	/**
	 * Returns false if either string is null or the lengths differ. Otherwise chars are compared
	 * in order, and a pair counts as equal if it matches directly, after upper-casing, or after
	 * lower-casing the upper-cased forms.
	 */
	public static boolean equalsIgnoreCase(String string1, String string2) {
		if (string1 != null && string2 != null && string1.length() == string2.length()) {
			int length = string1.length();
			char[] c1 = string1.toCharArray();
			int offset1 = 0;
			char[] c2 = string2.toCharArray();
			int offset2 = 0;

			if ((offset1 < 0) | ((long) string1.length() - length < 0)) {
				return false;
			} else if ((offset2 < 0) | ((long) string2.length() - length < 0)) {
				return false;
			} else {
				while (length-- > 0) {
					char character1 = c1[offset1++];
					char character2 = c2[offset2++];
					if (character1 != character2) {
						char upper1 = Character.toUpperCase(character1);
						char upper2 = Character.toUpperCase(character2);
						if (upper1 != upper2 && Character.toLowerCase(upper1) != Character.toLowerCase(upper2)) {
							return false;
						}
					}
				}
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Nearest-neighbour scaling in 16.16 fixed point. The first pass picks source rows into temp
	 * (width by newHeight), and the second picks columns from temp into output. Equal sizes return
	 * sourceImage itself. Any exception, including the division by zero from a target size of 0,
	 * is printed and makes the result null.
	 */
	public static Image scaleImage(Image sourceImage, int newWidth, int newHeight) {
		int width = sourceImage.getWidth();
		int height = sourceImage.getHeight();
		Image image = null;

		if (width == newWidth && height == newHeight) {
			return sourceImage;
		} else {
			try {
				int[] input = new int[width * height];
				int[] output = new int[newWidth * newHeight];
				int[] temp = new int[width * newHeight];
				int initRatio = (height << 16) / newHeight;
				// Starting at half a step samples the middle of each span. For a height of 100
				// scaled to 50, initRatio is 131072 (2.0), so rows 1, 3, 5 and so on are taken.
				int sum = initRatio >> 1;
				int xpos = (width << 16) / newWidth;
				sourceImage.getRGB(input, 0, sourceImage.getWidth(), 0, 0, sourceImage.getWidth(), sourceImage.getHeight());
				for (int y = 0; y < newHeight; y++) {
					System.arraycopy(input, (sum >> 16) * width, temp, y * width, width);
					sum += initRatio;
				}
				for (int y = 0; y < newHeight; y++) {
					int offset = y * width;
					int newOffset = y * newWidth;
					int xSum = xpos >> 1;
					for (int x = 0; x < newWidth; x++) {
						output[newOffset + x] = temp[offset + (xSum >> 16)];
						xSum += xpos;
					}
				}
				// processAlpha is true, so the alpha of each copied pixel is kept.
				image = Image.createRGBImage(output, newWidth, newHeight, true);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return image;
		}
	}

	/**
	 * Strips chars with codes up to 32 (space and control chars) from both ends. The same instance
	 * is returned when nothing is removed, and an all-blank string gives "".
	 */
	public static String trim(String string) {
		int end = string.length();
		int start = 0;
		char[] value = string.toCharArray();
		while (start < end && value[start] <= 32) {
			start++;
		}
		while (start < end && value[end - 1] <= 32) {
			end--;
		}
		if ((start <= 0 && end >= string.length())) {
			return string;
		} else {
			return string.substring(start, end);
		}
	}

	/**
	 * Any failure, such as malformed bytes or an offset out of range, is swallowed and "" is
	 * returned. The two-byte prefix holds only 16 bits, so length has to fit in 0 to 65535 for
	 * readUTF to read it whole.
	 */
	public static String decodeUtf(byte[] buffer, int offset, int length) {
		String result = "";
		ByteArrayInputStream bais = null;
		DataInputStream input = null;
		try {
			// prefix the bytes with a two-byte length so readUTF can decode them
			byte[] temp = new byte[length + 2];
			temp[0] = (byte) (length >> 8);
			temp[1] = (byte) length;
			System.arraycopy(buffer, offset, temp, 2, (length));

			bais = new ByteArrayInputStream(temp);
			input = new DataInputStream(bais);
			result = input.readUTF();
			// Each stream is nulled after closing, so the finally block closes only what an
			// exception left open.
			input.close();
			input = null;
			bais.close();
			bais = null;
		} catch (IOException e) {
		} catch (Exception ex) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Keeps ASCII letters, digits and . - * _, turns a space into '+', and writes every other
	 * UTF-8 byte as %XX in upper case. For example "é b" becomes "%C3%A9+b". Bytes from 128 up are
	 * negative as Java bytes, so they always fall through to the escape branch.
	 */
	public static String urlEncode(String indata) {
		byte[] data = encodeUtf8(indata);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if ((data[i] >= 'a' && data[i] <= 'z')
					|| (data[i] >= 'A' && data[i] <= 'Z')
					|| (data[i] >= '0' && data[i] <= '9')
					|| data[i] == '.' || data[i] == '-' || data[i] == '*'
					|| data[i] == '_') {
				result.append((char) data[i]);
			} else if (data[i] == ' ') {
				result.append('+');
			} else {
				result.append('%');
				// ORing in 256 forces three hex digits, so dropping the first one keeps a leading
				// zero: 0x0A becomes "10a", then "0a", then "0A".
				result.append(Integer.toHexString((data[i] & 255) | 256).substring(1).toUpperCase());
			}
		}
		return result.toString();
	}

	/**
	 * Turns '+' into a space and each %XX into one byte, re-encodes every other char as UTF-8, and
	 * then decodes the whole byte run at once. For example "a%C3%A9+b" gives the bytes 61 C3 A9 20
	 * 62, which decode to "aé b".
	 */
	public static String urlDecode(String indata) {
		char[] data = indata.toCharArray();
		// Four bytes per input char is the most any branch writes.
		byte[] tmp = new byte[data.length << 2];
		int len = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != '%') {
				// regular data: append its UTF-8 encoding
				char character = data[i] == '+' ? ' ' : data[i];
				if (character < 128) {
					tmp[len++] = (byte) character;
				} else if (character < 2048) {
					tmp[len++] = (byte) (192 | (character >> 6 & 31));
					tmp[len++] = (byte) (128 | (character & 63));
				} else if (character < 65536) {
					tmp[len++] = (byte) (224 | (character >> 12 & 15));
					tmp[len++] = (byte) (128 | (character >> 6 & 63));
					tmp[len++] = (byte) (128 | (character & 63));
				} else if (character < 2097152) {
					tmp[len++] = (byte) (240 | (character >> 18 & 7));
					tmp[len++] = (byte) (128 | (character >> 12 & 63));
					tmp[len++] = (byte) (128 | (character >> 6 & 63));
					tmp[len++] = (byte) (128 | (character & 63));
				}
			} else {
				// A '%' without two chars after it is kept as a literal '%'.
				if (i + 2 < data.length) {
					tmp[len++] = (byte) ((hexDigitValue(data[i + 1]) << 4)
							| (hexDigitValue(data[i + 2]) & 0xF));
					i += 2;
				} else {
					tmp[len++] = '%';
				}
			}
		}
		return decodeUtf(tmp, 0, len);
	}


	/**
	 * Returns -1 for any char that is not a hex digit.
	 */
	public static int hexDigitValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		} else if (c >= 'a' && c <= 'f') {
			return (c - 'a') + 10;
		} else if (c >= 'A' && c <= 'F') {
			return (c - 'A') + 10;
		} else {
			return -1;
		}
	}

	/**
	 * Two nulls count as equal and a single null does not. Otherwise the same reference, or equal
	 * length with equal bytes at every index, means equal.
	 */
	public static boolean arraysEqual(byte[] array1, byte[] array2) {
		if (array1 == null && array2 == null) {
			return true;
		}
		if (array1 == null || array2 == null) {
			return false;
		}
		if (array1 == array2) {
			return true;
		}
		if (array1.length != array2.length) {
			return false;
		}
		boolean equal = true;
		for (int i = 0; i < array1.length; i++) {
			if (array1[i] != array2[i]) {
				equal = false;
				break;
			}
		}
		return equal;
	}
}
