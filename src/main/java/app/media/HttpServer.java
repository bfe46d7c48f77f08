/*
 * A small HTTP/1.1 server base: start() binds a listening socket and runs an accept loop on a
 * daemon thread. Each accepted connection gets its own daemon worker that parses one request,
 * hands it to the subclass's serve(...), writes the returned Response and closes the socket.
 * openSockets tracks live client connections so that stop() can close them after closing the
 * listener and joining the accept thread. A Response carries either a stream or a UTF-8 text body.
 * send() takes Content-Length from a header the code set, from the text length, or from the bytes
 * left in a FileInputStream.
 */
package app.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A small HTTP/1.1 server: listens on every interface at the given port, serves each request on its
 * own thread through serve(...), and closes the connection after each answer (no keep-alive).
 * Header names reach serve(...) in lower case.
 */
public abstract class HttpServer {

    private final int port;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    /**
     * Workers add and remove their sockets while stop() iterates the set, so the set is
     * synchronized and the iteration also locks it.
     */
    private final Set<Socket> openSockets = Collections.synchronizedSet(new HashSet<Socket>());

    public HttpServer(int port) {
        this.port = port;
    }

    /**
     * Gets the decoded path, the method, the request headers, the query parameters and an empty
     * files map. Returning null or throwing a RuntimeException produces a 500 answer.
     */
    public abstract Response serve(String uri, Session session, Map headers, Map params, Map files);

    public synchronized void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        // Must be set before bind; it lets a restart bind the port again while old connections
        // still linger.
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        serverSocket = socket;
        // The loop watches the local socket rather than the field, so it ends when that socket
        // closes even after stop() has cleared the field.
        acceptThread = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    // accept can return just as stop() closes the listener; such a client is
                    // dropped instead of being served.
                    if (socket.isClosed()) {
                        closeQuietly(client);
                        break;
                    }
                    openSockets.add(client);
                    Thread worker = new Thread(() -> handle(client), "HttpServer-" + port + "-request");
                    // Daemon workers do not keep the process alive once other threads end.
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // the server socket was closed by stop()
                }
            }
        }, "HttpServer-" + port);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Stops listening (the port is free when this returns) and drops the connections still open. */
    public synchronized void stop() {
        closeQuietly(serverSocket);
        serverSocket = null;
        // A stop() called from the accept thread would wait on itself, so the join is skipped
        // then; otherwise it waits at most 2 seconds.
        if (acceptThread != null && acceptThread != Thread.currentThread()) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }
        synchronized (openSockets) {
            for (Socket s : openSockets) {
                closeQuietly(s);
            }
            openSockets.clear();
        }
    }

    private void handle(Socket client) {
        Response response = null;
        try {
            // A client silent for 30 seconds makes a read throw SocketTimeoutException, an
            // IOException, and the connection is closed without an answer.
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            // "GET /a%20b?x=1 HTTP/1.1" splits into three parts. A line with fewer than two parts
            // ends the connection with no response.
            String[] requestLine = readLine(in).split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            // Header lines are read up to the first empty line. A later header with the same name
            // replaces the earlier one, and lines without a colon, or starting with one, are
            // skipped.
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String method = requestLine[0].toUpperCase(Locale.US);
            String target = requestLine[1];
            int q = target.indexOf('?');
            // "+" becomes "%2B" first so the path keeps a literal plus: "/a+b" decodes to "/a+b",
            // not "/a b". Query values get no such step, so "q=a+b" gives "a b".
            String uri = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8");
            Map<String, String> params = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    // Empty pairs, as in "a=1&&b=2", are skipped; a pair without "=" such as
                    // "flag" maps to "".
                    if (pair.length() > 0) {
                        params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            try {
                // The request body is never read, so serve always gets an empty files map.
                response = serve(uri, new Session(method, uri), headers, params, new HashMap<String, String>());
            } catch (RuntimeException e) {
                response = null;
            }
            if (response == null) {
                response = new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Internal error");
            }
            // A HEAD request gets the same status line and headers but no body.
            send(response, client.getOutputStream(), "HEAD".equals(method));
        } catch (IOException | RuntimeException e) {
            // the client went away or sent a broken request
        } finally {
            // The body stream is closed even when sending failed part way.
            if (response != null) {
                closeQuietly(response.data);
            }
            closeQuietly(client);
            openSockets.remove(client);
        }
    }

    private static void send(Response response, OutputStream rawOut, boolean headOnly) throws IOException {
        long length = -1;
        String setLength = response.getHeader("Content-Length");
        if (setLength != null) {
            // A Content-Length header set by the code wins and also limits the bytes sent. A value
            // that is not a number throws, which ends the connection with nothing sent.
            length = Long.parseLong(setLength.trim());
        } else if (response.textLength >= 0) {
            length = response.textLength;
        } else if (response.data instanceof FileInputStream) {
            FileInputStream fis = (FileInputStream) response.data;
            // Counts only the bytes after the stream's current position: a 10000-byte file
            // positioned at 4000 gives 6000, which fits a stream skipped ahead for a range.
            length = Math.max(0, fis.getChannel().size() - fis.getChannel().position());
        }
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status.code).append(' ').append(response.status.reason).append("\r\n");
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        if (response.getHeader("Content-Type") == null && response.mimeType != null) {
            head.append("Content-Type: ").append(response.mimeType).append("\r\n");
        }
        // Added only when none was set, so the header is never sent twice; with an unknown length
        // there is no header and the body runs until the socket closes.
        if (setLength == null && length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        // Matches the server closing every connection after one answer.
        if (response.getHeader("Connection") == null) {
            head.append("Connection: close\r\n");
        }
        head.append("\r\n");
        OutputStream out = new java.io.BufferedOutputStream(rawOut, 65536);
        // The head is encoded as ISO-8859-1, one byte per character.
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly && response.data != null) {
            byte[] buffer = new byte[65536];
            // An unknown length means streaming to the end of the data.
            long remaining = length < 0 ? Long.MAX_VALUE : length;
            int read;
            // Never reads past the declared length: for 100000 bytes it reads 65536, then 34464.
            while (remaining > 0 && (read = response.data.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, read);
                remaining -= read;
            }
        }
        out.flush();
    }

    /**
     * Reads one line up to LF and drops every CR. End of stream after some bytes returns them as
     * the last line.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        // End of stream before any byte throws, so a truncated request ends the header loop
        // instead of looping on empty lines.
        if (c == -1 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString("ISO-8859-1");
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** The request being served. */
    public static class Session {
        private final String method;
        private final String uri;

        public Session(String method, String uri) {
            this.method = method;
            this.uri = uri;
        }

        public String getMethod() { return method; }
        public String getUri() { return uri; }
    }

    public static class Response {

        public enum Status {
            OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), NOT_FOUND(404, "Not Found"),
            RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"), INTERNAL_ERROR(500, "Internal Server Error");

            final int code;
            final String reason;

            Status(int code, String reason) {
                this.code = code;
                this.reason = reason;
            }
        }

        private final Status status;
        private final String mimeType;
        private final InputStream data;
        /**
         * -1 marks a stream body whose length send() must find another way.
         */
        private final long textLength;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Response(Status status, String mimeType, InputStream data) {
            this.status = status;
            this.mimeType = mimeType;
            this.data = data;
            this.textLength = -1;
        }

        public Response(Status status, String mimeType, String text) {
            // Null text gives an empty body with Content-Length 0.
            byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            this.status = status;
            this.mimeType = mimeType;
            this.data = new ByteArrayInputStream(bytes);
            this.textLength = bytes.length;
        }

        public void addHeader(String name, String value) {
            // Names are stored as given: the same name in another case becomes a second entry, and
            // getHeader returns the first added.
            headers.put(name, value);
        }

        /** The header the code added under this name (any case), or null. */
        public String getHeader(String name) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name)) {
                    return h.getValue();
                }
            }
            return null;
        }
    }
}
