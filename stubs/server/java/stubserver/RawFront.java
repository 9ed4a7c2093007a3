// Part of the stand-in for the company's verification and productivity server, written for this
// project (the real server is not available). See CompanyServer.
package stubserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * The public port. It passes each connection on to the internal com.sun.net.httpserver server after
 * repairing the request line, which that server cannot be told to accept as the app sends it:
 * a raw "|" in the query (Dashboard?type=from|to) makes java.net.URI fail, and the JDK server then
 * answers 400 before any handler runs, so characters illegal in a URI are percent-encoded; and a
 * target starting with "//" (ProductivityURL + "/" + name) is read by java.net.URI as a host name,
 * so repeated slashes are collapsed. One exchange per connection: "Connection: close" both ways.
 */
final class RawFront {
    private static final String LEGAL = "-._~!$&'()*+,;=:@/?";
    private final ServerSocket listener;
    private final int backendPort;
    private final ExecutorService pool;

    RawFront(int port, int backendPort, ExecutorService pool) throws IOException {
        this.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.backendPort = backendPort;
        this.pool = pool;
        pool.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket client = listener.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException closedOrFailed) { // the loop condition tells which
                }
            }
        });
    }

    int port() { return listener.getLocalPort(); }

    void close() {
        try {
            listener.close();
        } catch (IOException alreadyClosed) {
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
            c.setSoTimeout(120_000);
            b.setSoTimeout(120_000);
            InputStream cin = new BufferedInputStream(c.getInputStream());
            String head = readHead(cin);
            if (head == null) return;
            OutputStream bout = b.getOutputStream();
            bout.write(rewrite(head, true).getBytes(StandardCharsets.ISO_8859_1));
            bout.flush();
            pool.execute(() -> copy(cin, bout)); // the request body, if any
            InputStream bin = new BufferedInputStream(b.getInputStream());
            String answer = readHead(bin); // never "100 Continue": the request goes on without its Expect header
            if (answer == null) return;
            c.getOutputStream().write(rewrite(answer, false).getBytes(StandardCharsets.ISO_8859_1));
            copy(bin, c.getOutputStream());
        } catch (IOException ignored) {
            // the client or the internal server went away: nothing left to answer
        }
    }

    /** Sets "Connection: close" in a message head, drops Expect and, for a request, repairs the target. */
    private static String rewrite(String head, boolean request) {
        String[] lines = head.split("\r\n");
        int a = lines[0].indexOf(' ');
        int z = lines[0].lastIndexOf(' ');
        StringBuilder out = new StringBuilder(request && a > 0 && z > a
                ? lines[0].substring(0, a + 1) + fixTarget(lines[0].substring(a + 1, z)) + lines[0].substring(z) : lines[0]);
        out.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].toLowerCase(Locale.ROOT);
            boolean drop = name.isEmpty() || name.matches("(connection|keep-alive|expect):.*");
            if (!drop) out.append(lines[i]).append("\r\n");
        }
        return out.append("Connection: close\r\n\r\n").toString();
    }

    /** Collapses repeated slashes in the path and percent-encodes what java.net.URI would reject. */
    static String fixTarget(String target) {
        int q = target.indexOf('?');
        String t = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/") + (q < 0 ? "" : target.substring(q));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < t.length(); i++) {
            char ch = t.charAt(i);
            boolean escape = ch == '%' && i + 2 < t.length() && Character.digit(t.charAt(i + 1), 16) >= 0
                    && Character.digit(t.charAt(i + 2), 16) >= 0;
            boolean legal = ch < 128 && (Character.isLetterOrDigit(ch) || LEGAL.indexOf(ch) >= 0);
            sb.append(legal || escape ? String.valueOf(ch) : String.format("%%%02X", (int) ch & 0xff)); // ch is an ISO-8859-1 byte
        }
        return sb.toString();
    }

    /** Reads a message head up to and including its blank line; null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int matched = 0;
        for (int ch; (ch = in.read()) >= 0; ) {
            buf.write(ch);
            matched = ch == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : ch == '\r' ? 1 : 0;
            if (matched == 4) return buf.toString("ISO-8859-1");
            if (buf.size() > 65536) throw new IOException("message head too long");
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] chunk = new byte[16384];
        try {
            for (int n; (n = in.read(chunk)) >= 0; out.flush()) out.write(chunk, 0, n);
        } catch (IOException ignored) {
            // one side closed the connection
        }
    }
}
