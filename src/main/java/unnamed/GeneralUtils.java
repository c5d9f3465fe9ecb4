/*
 * Static helpers for string splitting and replacing, query-string parameter lookup, wrapping and
 * drawing text with MIDP Graphics, saving and restoring the clip, two-pass image scaling, reading
 * a whole stream, reading image dimensions from header bytes, formatting sizes and
 * percent-encoding. It also recolours one PNG chunk in place, backed by a CRC-32 table built once
 * in the static initializer. The methods are independent except that drawWrappedText uses
 * wrapText, convertPngToGray uses crc32, getImageArea uses getJpegArea, and every saveClip call
 * hands out the same shared Rect.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//////////////////////////////////////////////////////////////////////////////
/// 通用工具类
//////////////////////////////////////////////////////////////////////////////

public final class GeneralUtils {

	private GeneralUtils() {
	}

	// ===== 字符串工具方法 =====

	public static String[] split(String input, String separator) {
		// Splits on every occurrence of the separator and keeps empty tokens, so "a,,b" with ","
		// gives ["a","","b"], a trailing separator yields a trailing empty string, and input
		// without the separator comes back as one element.
		Vector parts = new Vector();
		int startPos = 0, len = separator.length();
		for (int tokenStart; ( tokenStart = input.indexOf(separator, startPos) ) != -1; startPos = tokenStart + len) {
			parts.addElement(input.substring(startPos, tokenStart));
		}
		parts.addElement(input.substring(startPos, input.length()));
		String[] result = new String[parts.size()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = (String) parts.elementAt(i);
		}
		return result;
	}

	/**
	 * Replaces every occurrence found in the unmodified input while editing a copy; offset is the
	 * total shift from earlier replacements and maps input positions to buffer positions. Example:
	 * "aXbX" with "X" to "YY" gives lengthDiff 1, so the first match at 1 edits buffer index 1,
	 * the second at input index 3 edits buffer index 4, giving "aYYbYY".
	 */
	public static String replaceAll(String input, String searchStr, String replaceStr) {
		int searchLen = searchStr.length();
		int replaceLen = replaceStr.length();
		int lengthDiff = replaceLen - searchLen;
		int matchPos = 0;
		int offset = 0;
		StringBuffer buffer = new StringBuffer(input);
		// Searching the original input rather than the buffer means text inserted by a replacement
		// is never matched again.
		for (int found; ( found = input.indexOf(searchStr, matchPos) ) != -1; offset += lengthDiff) {
			matchPos = found + searchLen;
			buffer.delete(found + offset, matchPos + offset);
			buffer.insert(found + offset, replaceStr);
		}
		return buffer.toString();
	}

	// ===== 绘制相关方法 =====

	public static void drawWrappedText(Graphics g, String text, Font font, int color, int x, int y, int totalWidth, int height, int padding) {
		// Null text draws nothing and leaves the graphics state untouched.
		if (text == null) return;
		Font oldFont = g.getFont();
		Font textFont = font == null ? oldFont : font;
		if (font != null) {
			g.setFont(textFont);
		}
		g.setColor(color);
		// Each line takes the font height plus two pixels of spacing.
		int lineHeight = textFont.getHeight() + 2;
		// Padding is taken from both sides for wrapping, while drawing still starts at x.
		Vector lines = wrapText(text, textFont, totalWidth - (padding << 1));
		int lineCount = lines.size();
		// Lines that do not fit fully are dropped; e.g. height 50 with a 14-pixel font gives
		// lineHeight 16 and at most 3 lines.
		int maxLines = height / lineHeight;
		if (lineCount > maxLines) lineCount = maxLines;
		for (int i = 0; i < lineCount; i++) {
			String s = new String((char[]) lines.elementAt(i));
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			TextRenderer.drawText(s, x, y + i * lineHeight, 20, g);
		}
		g.setFont(oldFont);
	}

	/**
	 * Splits text into char[] lines no wider than maxWidth, breaking at '\n', before a printable
	 * ASCII word that would overflow, and at any character otherwise, so non-ASCII text wraps per
	 * character. Empty text gives an empty Vector.
	 */
	public static Vector wrapText(String text, Font font, int maxWidth) {
		Vector lines = new Vector(5);
		char[] chars = text.toCharArray();
		int lineWidth = 0;
		int lineStart = 0;
		int charCount = chars.length;
		for (int pos = 0; pos < charCount; ++pos) {
			if (chars[pos] == '\n') {
				lineWidth = 0;
				// A newline ends the line without being included, and a trailing newline adds no
				// empty line after it.
				char[] line = new char[pos - lineStart];
				System.arraycopy(chars, lineStart, line, 0, line.length);
				lines.addElement(line);
				lineStart = pos + 1;
			} else {
				char ch = chars[pos];
				int charWidth = font.charWidth(ch);
				if ((lineWidth + charWidth > maxWidth) && (ch > ' ' && ch < 127)) {
					// Looks back for the last space, control or non-ASCII character after
					// lineStart and restarts just past it, moving the partial word to the next
					// line; if none exists the word is cut at the overflow point.
					for (int look = pos - 1; look > lineStart; --look) {
						if (chars[look] <= ' ' || chars[look] >= 127) {
							pos = look + 1;
							break;
						}
					}
				}
				// After a look-back the width still includes the overflowing character, so the
				// check below ends the line at the new pos.
				lineWidth += charWidth;
				if (lineWidth > maxWidth) {
					lineWidth = 0;
					char[] line = new char[pos - lineStart];
					System.arraycopy(chars, lineStart, line, 0, line.length);
					lines.addElement(line);
					lineStart = pos;
					// Stepping pos back makes the loop measure this character again as the first
					// of the new line.
					--pos;
				} else if (pos == charCount - 1) {
					char[] line = new char[pos + 1 - lineStart];
					System.arraycopy(chars, lineStart, line, 0, line.length);
					lines.addElement(line);
					break;
				}
			}
		}
		return lines;
	}

	// ===== IO 工具方法 =====

	public static byte[] readAllBytes(InputStream in) throws IOException {
		// Reads until read returns 0 or -1, doubling the buffer from 128 bytes; e.g. 300 bytes
		// fill 128, grow to 256 then 512, and the result is trimmed to 300. Stream exceptions
		// propagate.
		byte[] buffer = null;
		int totalRead = 0;
		int bytesRead;
		do {
			if (buffer == null) {
				buffer = new byte[128];
			} else if (totalRead == buffer.length) {
				byte[] expanded = new byte[buffer.length << 1];
				System.arraycopy(buffer, 0, expanded, 0, buffer.length);
				buffer = expanded;
			}
			if ((bytesRead = in.read(buffer, totalRead, buffer.length - totalRead)) > 0) {
				totalRead += bytesRead;
			}
		} while (bytesRead > 0);
		byte[] result = new byte[totalRead];
		System.arraycopy(buffer, 0, result, 0, totalRead);
		return result;
	}

	// ===== PNG 处理方法 =====

	public static void convertPngToGray(byte[] data) {
		// Skips the 8-byte PNG signature, then walks chunks laid out as 4-byte big-endian length,
		// 4-byte type, data and 4-byte CRC, hence the step of length plus 12.
		int offset = 8;
		int end = data.length;
		while (offset + 12 < end) {
			int chunkLen = (data[offset] & 0xFF) << 24 |
					(data[offset + 1] & 0xFF) << 16 |
					(data[offset + 2] & 0xFF) << 8 |
					data[offset + 3] & 0xFF;
			// Only the first chunk whose type bytes equal these four values is changed; the method
			// returns right after it.
			if (data[offset + 4] == 80 && data[offset + 5] == 76 &&
					data[offset + 6] == 84 && data[offset + 7] == 69) {
				int pixelsEnd = offset + chunkLen + 8;
				for (int i = offset + 8; i < pixelsEnd; i += 3) {
					// Weights 38+75+15 sum to 128, so the >>> 7 brings the weighted sum back to
					// 0..255; white 255,255,255 stays 255.
					byte gray = (byte) ((data[i] & 0xFF) * 38 + (data[i + 1] & 0xFF) * 75 + (data[i + 2] & 0xFF) * 15 >>> 7);
					data[i + 2] = gray;
					data[i + 1] = gray;
					data[i] = gray;
				}
				// The CRC covers type and data, so it must be recomputed after the data changes or
				// decoders will reject the chunk.
				int crc = crc32(data, offset + 4, chunkLen + 4);
				data[offset + chunkLen + 8] = (byte) (crc >> 24);
				data[offset + chunkLen + 9] = (byte) (crc >> 16);
				data[offset + chunkLen + 10] = (byte) (crc >> 8);
				data[offset + chunkLen + 11] = (byte) crc;
				return;
			}
			offset += chunkLen + 12;
		}
	}

	/**
	 * Table for the standard reflected CRC-32 polynomial 0xEDB88320, filled once by the static
	 * initializer.
	 */
	private static int[] crcTable = new int[256];
	/**
	 * Single Rect reused by every saveClip call.
	 */
	private static Rect clipCache = new Rect();

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int j = 0; j < 8; ++j) {
				if ((crc & 0x01) != 0) {
					crc = crc >>> 1 ^ 0xEDB88320;
				} else {
					crc >>>= 1;
				}
			}
			crcTable[i] = crc;
		}
	}

	/**
	 * Table-driven CRC-32 over len bytes from offset, with all-ones start and final inversion, the
	 * checksum PNG chunks carry.
	 */
	public static int crc32(byte[] buf, int offset, int len) {
		int crc = 0xFFFFFFFF;
		for (int i = offset; i < offset + len; ++i) {
			crc = crc >>> 8 ^ crcTable[(crc ^ buf[i]) & 0xFF];
		}
		return crc ^ 0xFFFFFFFF;
	}

	// ===== 绘制对齐方法 =====

	public static void drawAligned(Image img, int x, int y, int w, int h, int areaW, int areaH, int align, Graphics g) {
		// Draws a window of the image: the clip is narrowed to an areaW by areaH box and the image
		// is drawn w pixels left of the box, so columns from w onward show. Align 3 centres the
		// box on x,y, 17 centres it horizontally with its top at y, others put its top-left at
		// x,y; e.g. x 10, w 32 draws at -22 with the clip from 10. The caller's clip is restored.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int drawX, drawY;
		switch (align) {
			case 3:
				drawX = x - w - areaW / 2;
				drawY = y - areaH / 2;
				g.clipRect(x - areaW / 2, y - areaH / 2, areaW, areaH);
				break;
			case 17:
				drawX = x - w - areaW / 2;
				drawY = y;
				g.clipRect(x - areaW / 2, y, areaW, areaH);
				break;
			default:
				drawX = x - w;
				drawY = y;
				g.clipRect(x, y, areaW, areaH);
		}
		g.drawImage(img, drawX, drawY, 20);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	// ===== 图片缩放方法 =====

	public static Image scaleImage(Image src, int targetWidth, int targetHeight) {
		// Nearest-neighbour scaling in two passes, horizontal into an intermediate image then
		// vertical, using 16.16 fixed-point steps; returns src itself when the size already
		// matches.
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		if (srcWidth == targetWidth && srcHeight == targetHeight) return src;
		Image scaledW = Image.createImage(targetWidth, srcHeight);
		Graphics g = scaledW.getGraphics();
		// Example: 100 columns to 50 gives stepX 2<<16 and offsetX starting at 1.0, so target
		// columns 0 and 1 show source columns 1 and 3, the centre of each span.
		int stepX = ( srcWidth << 16 ) / targetWidth;
		int offsetX = stepX / 2;
		for (int x = 0; x < targetWidth; ++x) {
			g.setClip(x, 0, 1, srcHeight);
			// With a one-pixel clip, drawing the source shifted left by the sampled column copies
			// exactly that column to x.
			g.drawImage(src, x - (offsetX >> 16), 0, 20);
			offsetX += stepX;
		}
		Image result = Image.createImage(targetWidth, targetHeight);
		g = result.getGraphics();
		int stepY = ( srcHeight << 16 ) / targetHeight;
		int offsetY = stepY / 2;
		for (int y = 0; y < targetHeight; ++y) {
			g.setClip(0, y, targetWidth, 1);
			g.drawImage(scaledW, 0, y - (offsetY >> 16), 20);
			offsetY += stepY;
		}
		return result;
	}

	// ===== ID/参数解析方法 =====

	public static int parseId(String input) {
		// Returns the id only when it parses and lies in 10001..2147483647; -1 means out of range
		// and -2 means not a number, null included. E.g. "10000" gives -1, "abc" gives -2.
		try {
			long id = Long.parseLong(input);
			if (id <= 10000L || id > 2147483647L) {
				return -1;
			}
			return (int) id;
		} catch (NumberFormatException e) {
			return -2;
		}
	}

	/**
	 * Looks for name= after "?", then after "&", then at the start, in that order, and returns the
	 * text up to the next '&' or the end; missing or null input gives "". Example: "a?id=5&x=1"
	 * with "id" finds "?id=" at 1, so the value starts at 1+1+2+1 = 5 and is "5".
	 */
	public static String getQueryParam(String paramName, String queryString) {
		if (paramName == null || queryString == null || paramName.length() == 0 || queryString.length() == 0) {
			return "";
		}
		int len = paramName.length();
		int sepPos = queryString.indexOf("?" + paramName + "=");
		int paramPos = queryString.indexOf("&" + paramName + "=");
		boolean isFirst = queryString.startsWith(paramName + "=");
		int valueStart;
		if (sepPos != -1) {
			valueStart = sepPos + 1 + len + 1;
		} else if (paramPos != -1) {
			valueStart = paramPos + 1 + len + 1;
		} else if (isFirst) {
			valueStart = len + 1;
		} else {
			return "";
		}
		int valueEnd = queryString.indexOf('&', valueStart);
		String value;
		if (valueEnd == -1) {
			value = queryString.substring(valueStart);
		} else {
			value = queryString.substring(valueStart, valueEnd);
		}
		return value;
	}

	/**
	 * Splits on '&' keeping empty pieces, so "a&&b" gives "a", "", "b"; null gives an empty Vector
	 * and "" gives one empty string.
	 */
	public static Vector splitParams(String queryString) {
		Vector params = new Vector();
		if (queryString == null) return params;
		int sepPos = queryString.indexOf('&');
		if (sepPos == -1) {
			params.addElement(queryString);
			return params;
		}
		params.addElement(queryString.substring(0, sepPos));
		String remaining = queryString.substring(sepPos + 1);
		int nextSep;
		while (( nextSep = remaining.indexOf('&') ) != -1) {
			params.addElement(remaining.substring(0, nextSep));
			remaining = remaining.substring(nextSep + 1);
		}
		params.addElement(remaining);
		return params;
	}

	/**
	 * Takes the last "name=" occurrence, so a repeated parameter resolves to its final value; e.g.
	 * "id=1&id=2" gives "2".
	 */
	public static String getLastParam(String paramName, String queryString) {
		if (paramName == null || queryString == null) {
			return "";
		}
		String search = paramName + "=";
		int searchLen = search.length();
		int qsLen = queryString.length();
		if (qsLen == 0) return "";
		if (searchLen == 0) return "";
		int lastPos = queryString.indexOf(search);
		int found = lastPos;
		if (found == -1) return "";
		while (found != -1) {
			lastPos = found;
			found = queryString.indexOf(search, lastPos + 1);
		}
		int endPos = queryString.indexOf('&', lastPos);
		String value;
		if (endPos == -1) {
			value = queryString.substring(lastPos + searchLen);
		} else {
			value = queryString.substring(lastPos + searchLen, endPos);
		}
		return value;
	}

	// ===== 剪切区域保存/恢复方法 =====

	public static Rect saveClip(Graphics g) {
		// Returns the shared clipCache, so a second saveClip before restoreClip overwrites the
		// first saved clip.
		Rect rect = clipCache;
		int x = g.getClipX();
		int y = g.getClipY();
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		rect.set(x, y, width, height);
		return rect;
	}

	public static void restoreClip(Rect clip, Graphics g) {
		g.setClip(clip.x, clip.y, clip.width, clip.height);
	}

	// ===== 工具方法 =====

	public static String formatSize(long bytes) {
		// Values are truncated: 0 or less gives "0KB", 500 gives "500B", 1536 gives "1.4KB" since
		// 512/103 is 4, 200000 gives "195KB", 1572864 gives "1.49MB" with hundredths zero-padded
		// below 10MB, and from 10MB one decimal is shown.
		StringBuffer result = new StringBuffer();
		if (bytes <= 0L) {
			result.append("0KB");
		} else if (bytes < 1024L) {
			result.append(bytes).append("B");
		} else if (bytes < 102400L) {
			result.append(bytes / 1024L).append('.').append(bytes % 1024L / 103L).append("KB");
		} else if (bytes < 1048576L) {
			result.append(bytes / 1024L).append("KB");
		} else if (bytes < 10485760L) {
			result.append(bytes / 1048576L).append('.').append(bytes % 1048576L / 10486L < 10L ? "0" : "").append(bytes % 1048576L / 10486L).append("MB");
		} else {
			result.append(bytes / 1048576L).append('.').append(bytes % 1048576L / 104858L).append("MB");
		}
		return result.toString();
	}

	/**
	 * Percent-encodes each byte from HttpRequest.encodeUtf8, keeping ASCII letters, digits and
	 * -_./?&#:= as they are; every other byte becomes %XX in uppercase hex, e.g. a space becomes
	 * "%20".
	 */
	public static String urlEncode(String input) {
		StringBuffer sb = new StringBuffer();
		byte[] data = HttpRequest.encodeUtf8(input);
		int len = data.length;
		for (int i = 0; i < len; i++) {
			char ch = (char) (data[i] & 0xFF);
			if ((ch >= '0' && ch <= '9') || ( ch >= 'a' && ch <= 'z' ) || ( ch >= 'A' && ch <= 'Z' )) {
				sb.append(ch);
			} else if ("-_./?&#:=".indexOf(ch) >= 0) {
				sb.append(ch);
			} else {
				sb.append('%');
				sb.append(toHexDigit(( ch & 0xF0 ) >> 4));
				sb.append(toHexDigit(ch & 0x0F));
			}
		}
		return sb.toString();
	}

	/**
	 * Maps 0..15 to '0'..'9' then 'A'..'F'.
	 */
	private static char toHexDigit(int value) {
		if (value < 10) {
			return (char) (value + '0');
		}
		return (char) (65 + ( value - 10 ));
	}

	/**
	 * Reads only header bytes and returns width times height, or -1 for null, an unmatched
	 * signature or an exception. The first byte picks a branch, later bytes confirm the signature,
	 * and each branch skips to the fixed offset holding the dimensions and reads them in that
	 * layout's byte order.
	 */
	public static long getImageArea(InputStream in) {
		if (in == null) return -1L;
		try {
			int b1 = in.read();
			if (b1 == 255) {
				int b2 = in.read();
				if (b2 == 216) {
					return getJpegArea(in);
				}
				return -1L;
			} else if (b1 == 71) {
				int b2 = in.read();
				if (b2 == 73) {
					int b3 = in.read();
					if (b3 == 70) {
						in.skip(3L);
						int w = in.read() | in.read() << 8;
						int h = in.read() | in.read() << 8;
						return w * h;
					}
					return -1L;
				}
				return -1L;
			} else if (b1 == 66) {
				int b2 = in.read();
				if (b2 == 77) {
					in.skip(16L);
					int w = in.read() | in.read() << 8 | in.read() << 16 | in.read() << 24;
					int h = in.read() | in.read() << 8 | in.read() << 16 | in.read() << 24;
					return (long) w * h;
				}
				return -1L;
			} else if (b1 == 137) {
				int b2 = in.read();
				if (b2 == 80) {
					int b3 = in.read();
					if (b3 == 78) {
						in.skip(13L);
						int w = in.read() << 24 | in.read() << 16 | in.read() << 8 | in.read();
						int h = in.read() << 24 | in.read() << 16 | in.read() << 8 | in.read();
						return (long) w * h;
					}
					return -1L;
				}
				return -1L;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	/**
	 * Scans for 255 marker bytes; a marker 192..195 carries the frame size, read after three
	 * skipped bytes as big-endian height then width. Markers 0, 216 and 217 are passed over, any
	 * other segment is skipped by its length field, which counts its own two bytes, and end of
	 * stream gives -1.
	 */
	private static long getJpegArea(InputStream in) {
		try {
			int value;
			while (( value = in.read() ) != -1) {
				if (value == 255) {
					int marker = in.read();
					if (marker >= 192 && marker <= 195) {
						in.skip(3L);
						int h = in.read() << 8 | in.read();
						int w = in.read() << 8 | in.read();
						return w * h;
					}
					if (marker == 0 || marker == 217 || marker == 216) {
						if (marker == -1) {
							return -1L;
						}
					} else {
						int length = in.read() << 8 | in.read();
						in.skip(length - 2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	/**
	 * Returns text from fromIndex onward with every later target replaced, dropping what precedes
	 * fromIndex, recursing once per match; e.g. "abcabc", 1, "b", "X" gives "XcaXc".
	 */
	public static String replaceFrom(String text, int fromIndex, String target, String replacement) {
		int index = text.indexOf(target, fromIndex);
		if (index == -1) return text.substring(fromIndex);
		int targetLen = target.length();
		StringBuffer buffer = new StringBuffer();
		buffer.append(text.substring(fromIndex, index)).append(replacement)
				.append(replaceFrom(text, index + targetLen, target, replacement));
		return buffer.toString();
	}

}
