/*
 * Stand-in for the multipart/form-data reading of the app's backend (stubs/server). It parses the
 * bodies that Spring's FormHttpMessageConverter writes for registerUploadImg,
 * registerAuthstrUploadImg and updateDriverImg (and those of curl -F).
 */
package stubserver;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parts of one multipart/form-data body: text fields by name, and file parts by name.
 */
final class MultipartForm {

	/** One file part: its file name, its declared content type and its bytes. */
	static final class FilePart {
		final String fileName;
		final String contentType;
		final byte[] bytes;

		FilePart(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	final Map<String, String> fields = new LinkedHashMap<String, String>();
	final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	/**
	 * Parses a body of the given Content-Type. Returns null when the type is not multipart/form-data
	 * or carries no boundary, or when the body is not framed by that boundary.
	 */
	static MultipartForm parse(String contentType, byte[] body) {
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			return null;
		}
		String boundary = parameter(contentType, "boundary");
		if (boundary == null || boundary.isEmpty()) {
			return null;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] innerDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			return null;
		}
		MultipartForm form = new MultipartForm();
		pos += delimiter.length;
		while (true) {
			// After a delimiter: "--" closes the body, CRLF opens a part.
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return form;
			}
			pos = skipLineEnd(body, pos);
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headerEnd < 0) {
				return null;
			}
			String headerText = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
			int contentStart = headerEnd + 4;
			int contentEnd = indexOf(body, innerDelimiter, contentStart);
			if (contentEnd < 0) {
				return null;
			}
			form.addPart(headerText, Arrays.copyOfRange(body, contentStart, contentEnd));
			pos = contentEnd + innerDelimiter.length;
		}
	}

	private void addPart(String headerText, byte[] content) {
		String disposition = null;
		String partType = null;
		for (String line : headerText.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = line.substring(colon + 1).trim();
			if (name.equals("content-disposition")) {
				disposition = value;
			} else if (name.equals("content-type")) {
				partType = value;
			}
		}
		if (disposition == null) {
			return;
		}
		String name = parameter(disposition, "name");
		if (name == null) {
			return;
		}
		String fileName = parameter(disposition, "filename");
		if (fileName != null) {
			files.put(name, new FilePart(fileName, partType, content));
		} else {
			fields.put(name, new String(content, charsetOf(partType)));
		}
	}

	/** The charset parameter of a part's Content-Type, UTF-8 when absent or unknown. */
	private static Charset charsetOf(String partType) {
		String charset = partType == null ? null : parameter(partType, "charset");
		if (charset != null) {
			try {
				return Charset.forName(charset);
			} catch (RuntimeException e) {
				// unknown charset: fall back to UTF-8
			}
		}
		return StandardCharsets.UTF_8;
	}

	/** A parameter of a header value such as {@code form-data; name="file"; filename="a.jpg"}. */
	static String parameter(String headerValue, String parameterName) {
		String[] pieces = headerValue.split(";");
		for (int i = 1; i < pieces.length; i++) {
			String piece = pieces[i].trim();
			int eq = piece.indexOf('=');
			if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(parameterName)) {
				continue;
			}
			String value = piece.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			return value;
		}
		return null;
	}

	private static int skipLineEnd(byte[] body, int pos) {
		while (pos < body.length && (body[pos] == ' ' || body[pos] == '\t')) {
			pos++;
		}
		if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
			return pos + 2;
		}
		if (pos < body.length && body[pos] == '\n') {
			return pos + 1;
		}
		return pos;
	}

	private static int indexOf(byte[] haystack, byte[] needle, int from) {
		outer: for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (haystack[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
