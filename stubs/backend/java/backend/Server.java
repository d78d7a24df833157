/*
 * Stand-in for the app's remote backend (the one service behind api.mediation.example and the other
 * placeholder hosts). JDK HttpServer, state in memory (Store), seeded from seed.json.
 * Every /api call answers HTTP 200 with {code, message, data}; "401" when a login is needed and the
 * token header is missing or unknown. It also serves uploads (/files), placeholder images (/img),
 * generated PDFs (/pdf) and the same documents as pages (/h5/doc), the signing pages (/h5/sign) and the AI robot page (/api/h5/robot/...).
 * SMS codes are printed to stdout as "sms_code <mobile> <code>".
 *
 * Seeded accounts (password 123456 for all):
 *   13800000001 张明   party (applicant), certified
 *   13800000002 李华   party (counterparty), certified
 *   13800000003 王丽   mediator of organisation 1
 *   13800000004 赵强   organisation leader (and mediator) of organisation 1
 *   13800000005 陈静   site admin
 *   13800000006 刘法官 judge of court 1
 *   13800000007 孙伟, 13800000008 周敏 mediators (organisations 2, 3); 13800000009 吴涛 judge (court 2)
 *
 * Start: java -cp <classes>:fastjson.jar backend.Server [port]   (default 8089)
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Server {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Store store = new Store();

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static Server start(int port) throws IOException {
        return new Server(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend listening on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Store.Req r = new Store.Req();
            r.base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
            r.token = ex.getRequestHeaders().getFirst("token");
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) {
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r.p);
            } else if (ct.contains("x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.p);
            } else if (body.length > 0 && new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
                r.p.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (store) {
                if (path.startsWith("/api/h5/")) {
                    send(ex, 200, "text/html; charset=utf-8", store.robotPage(r.s("q")).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/api/")) {
                    api(ex, path, r);
                } else if (path.startsWith("/h5/sign/")) {
                    String page = store.signPage(path.substring(9), "POST".equals(ex.getRequestMethod()));
                    send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", String.valueOf(page).getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/files/")) {
                    JSONObject f = store.files.get(path.split("/")[2]);
                    if (f == null) send(ex, 404, "text/plain", new byte[0]);
                    else send(ex, 200, f.getString("type"), (byte[]) f.get("bytes"));
                } else if (path.startsWith("/img/")) {
                    send(ex, 200, "image/png", png(path.substring(5)));
                } else if (path.startsWith("/pdf/") || path.startsWith("/h5/doc/")) {
                    boolean html = path.startsWith("/h5/doc/");
                    String[] lines = store.pdfLines(path.substring(html ? 8 : 5).replace(".pdf", ""));
                    if (lines == null) send(ex, 404, "text/plain", new byte[0]);
                    else if (html) send(ex, 200, "text/html; charset=utf-8", page(lines));
                    else send(ex, 200, "application/pdf", pdf(lines));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", "{\"code\":\"500\",\"message\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, Store.Req r) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            r.user = r.token == null ? null : store.users.get(store.tokens.get(r.token));
            Object data = store.api(path, r);
            out.put("code", "200");
            out.put("message", "成功");
            out.put("data", data == null ? "" : absolute(data, r.base));
        } catch (Store.ApiError e) {
            out.put("code", e.code);
            out.put("message", e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /** Server paths in *_url fields become absolute URLs on the host the client used. */
    @SuppressWarnings("unchecked")
    static Object absolute(Object o, String base) {
        if (o instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                Object v = e.getValue();
                if (v instanceof String && e.getKey().endsWith("_url") && ((String) v).startsWith("/")) e.setValue(base + v);
                else absolute(v, base);
            }
        } else if (o instanceof Iterable) {
            for (Object v : (Iterable<Object>) o) absolute(v, base);
        }
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(b);
            os.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Lenient query decoding: %xx and '+' are decoded, raw (UTF-8 or Latin-1) characters kept. */
    static void parseQuery(String q, Map<String, Object> into) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** multipart/form-data: text parts become params, file parts become {name, type, bytes}. */
    static void parseMultipart(byte[] body, String boundary, Map<String, Object> into) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String file = attr(head, "filename");
            if (file == null) {
                into.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                JSONObject f = new JSONObject();
                f.put("name", file);
                int t = head.toLowerCase().indexOf("content-type:");
                f.put("type", t < 0 ? "application/octet-stream" : head.substring(t + 13).split("\r\n")[0].trim());
                f.put("bytes", bytes);
                into.put(name, f);
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private final Map<String, byte[]> pngs = new LinkedHashMap<>();

    /** A solid placeholder image; the colour is derived from the name. */
    byte[] png(String name) throws IOException {
        byte[] b = pngs.get(name);
        if (b == null) {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < 180; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            b = bo.toByteArray();
            pngs.put(name, b);
        }
        return b;
    }

    /** The lines of a document as a plain page, for a WebView. */
    static byte[] page(String[] lines) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        for (String l : lines) h.append("<p>").append(Store.esc(l)).append("</p>");
        return h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A one-page PDF with the given lines, wrapped at 40 characters, in the standard Chinese font
     * STSong-Light (not embedded; UniGB-UCS2-H, so each string is hex UTF-16BE).
     */
    static byte[] pdf(String[] lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 788 Td 16 TL\n");
        for (String l : lines) {
            for (int start = 0; start == 0 || start < l.length(); start += 40) {
                text.append('<');
                for (byte b : l.substring(start, Math.min(l.length(), start + 40)).getBytes(StandardCharsets.UTF_16BE)) text.append(String.format("%02X", b));
                text.append("> Tj T*\n");
            }
        }
        text.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R /DW 1000 >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) out.append(String.format("%010d 00000 n \n", a));
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
