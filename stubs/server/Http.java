/*
 * Part of the stand-in for the tracker platform's server (PlatformServer, per the protocol in api.md):
 * the wire helpers it needs with the JDK alone — query and multipart/form-data parsing, and a small
 * JSON writer.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    private Http() {
    }

    // ---------------------------------------------------------------- requests and answers

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** URL-decodes UTF-8; IllegalArgumentException on a malformed escape. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's parameters, decoded; the first of repeated names wins. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---------------------------------------------------------------- multipart/form-data

    /** The named part of a multipart/form-data body, or null when the body is not one or lacks it. */
    static Part formPart(String contentType, byte[] body, String wanted) {
        String boundary = contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data") ? null
                : match(contentType, "boundary=\"?([^\";]+)\"?");
        if (boundary == null) {
            return null;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
                break;                                       // the closing delimiter
            }
            int headEnd = indexOf(body, blank, headStart);
            int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = match(headers, "content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"");
            if (wanted.equals(part.name)) {
                part.filename = match(headers, "filename=\"([^\"]*)\"");
                part.contentType = match(headers, "content-type:([^\r\n]*)");
                part.bytes = new byte[end - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, part.bytes, 0, part.bytes.length);
                return part;
            }
            pos = end + 2;
        }
        return null;
    }

    /** The first group of regex (case-insensitive) in text, trimmed, or null. */
    private static String match(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    /** A JSON object from name, value, name, value, ... in that order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON text of null, String, Number, Boolean, Map (object) or List (array), nested. */
    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Double) {
            double d = (Double) v;
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            sb.append(isMap ? '{' : '[');
            int n = 0;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                sb.append(n++ > 0 ? "," : "");
                if (isMap) {
                    writeString(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    sb.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                writeJson(sb, o);
            }
            sb.append(isMap ? '}' : ']');
        } else {
            writeString(sb, v.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
