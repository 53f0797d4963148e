// Stand-in server helper (not part of the app): a tiny JSON reader and writer for StubServer.
// It keeps everything in JDK types (Map, List, String, Long, Double, Boolean), so the server state
// can be read from any class loader.
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String text;
	private int position;

	private Json(String text) {
		this.text = text;
	}

	/** Parses a JSON text into Map (objects), List (arrays), String, Long, Double, Boolean or null. */
	static Object parse(String text) {
		Json reader = new Json(text);
		Object value = reader.value();
		reader.skipSpace();
		if (reader.position != text.length()) {
			throw reader.error("trailing text");
		}
		return value;
	}

	/** Writes Map, Iterable, String, Number, Boolean and null; byte[] as Base64. */
	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) out.append(',');
				first = false;
				writeString(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof Iterable) {
			out.append('[');
			boolean first = true;
			for (Object item : (Iterable<?>) value) {
				if (!first) out.append(',');
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			// Numbers are written with toString, so Long 3 is written as 3 and Double 3.0 as 3.0.
			out.append(value);
		} else if (value instanceof byte[]) {
			writeString(Base64.getEncoder().encodeToString((byte[]) value), out);
		} else {
			writeString(value.toString(), out);
		}
	}

	private static void writeString(String value, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		out.append('"');
	}

	private Object value() {
		skipSpace();
		if (position >= text.length()) throw error("unexpected end");
		char c = text.charAt(position);
		if (c == '{') {
			position++;
			Map<String, Object> map = new LinkedHashMap<>();
			skipSpace();
			// An empty object returns at once; otherwise pairs are read for as long as a comma
			// follows.
			if (peek('}')) return map;
			do {
				skipSpace();
				String key = string();
				skipSpace();
				expect(':');
				map.put(key, value());
				skipSpace();
			} while (peek(','));
			expect('}');
			return map;
		}
		if (c == '[') {
			position++;
			List<Object> list = new ArrayList<>();
			skipSpace();
			if (peek(']')) return list;
			do {
				list.add(value());
				skipSpace();
			} while (peek(','));
			expect(']');
			return list;
		}
		if (c == '"') return string();
		if (text.startsWith("true", position)) { position += 4; return Boolean.TRUE; }
		if (text.startsWith("false", position)) { position += 5; return Boolean.FALSE; }
		if (text.startsWith("null", position)) { position += 4; return null; }
		int start = position;
		while (position < text.length() && "+-0123456789.eE".indexOf(text.charAt(position)) >= 0) position++;
		String number = text.substring(start, position);
		if (number.isEmpty()) throw error("unexpected character");
		// A dot or an exponent makes a Double and anything else a Long: "1e3" gives 1000.0 and
		// "42" gives 42.
		if (number.contains(".") || number.contains("e") || number.contains("E")) return Double.valueOf(number);
		return Long.valueOf(number);
	}

	private String string() {
		expect('"');
		StringBuilder out = new StringBuilder();
		while (true) {
			if (position >= text.length()) throw error("unterminated string");
			char c = text.charAt(position++);
			if (c == '"') return out.toString();
			if (c != '\\') {
				out.append(c);
				continue;
			}
			char escaped = text.charAt(position++);
			switch (escaped) {
				case 'n': out.append('\n'); break;
				case 'r': out.append('\r'); break;
				case 't': out.append('\t'); break;
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'u':
					out.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
					position += 4;
					break;
				// Escapes not listed above keep the escaped character itself, which covers \", \\
				// and \/.
				default: out.append(escaped);
			}
		}
	}

	private boolean peek(char c) {
		if (position < text.length() && text.charAt(position) == c) {
			position++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) throw error("expected '" + c + "'");
	}

	private void skipSpace() {
		while (position < text.length() && Character.isWhitespace(text.charAt(position))) position++;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("JSON " + message + " at " + position);
	}
}
