/*
 * Tests MainActivity.LocalFileServer over real HTTP on 127.0.0.1. A 10000-byte file must come back
 * whole with its length, and a missing path as 404. Range requests must return 206 slices with a
 * Content-Range header, or 416 when the start lies past the end.
 */
package org.soldenex.mediacast.activities;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalFileServerTest {

    private final byte[] bytes = new byte[10000];
    /**
     * Built but not set up; it only serves as the outer instance that the inner LocalFileServer
     * class needs.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
    private MainActivity.LocalFileServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        // A position-dependent pattern makes a slice read from the wrong offset fail the
        // comparison; byte 300, for example, is (byte) 2101, which is 53.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7 + i / 256);
        File file = File.createTempFile("movie", ".mp4");
        Files.write(file.toPath(), bytes);
        server = start(file.getPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servesWholeFileAndMissingFileAsNotFound() throws Exception {
        HttpURLConnection c = open(null);
        assertEquals(200, c.getResponseCode());
        assertEquals(bytes.length, c.getContentLengthLong());
        assertArrayEquals(bytes, read(c));
        server.stop();
        server = start("/no/such/file.mp4");
        assertEquals(404, open(null).getResponseCode());
    }

    @Test
    public void servesByteRanges() throws Exception {
        assertRange("bytes=100-199", 100, 199);
        assertRange("bytes=9000-", 9000, 9999);
        // Suffix form: the last 500 of 10000 bytes are 9500 to 9999. An end past the file is cut
        // to 9999, and a start of 10000 is past the last index, hence 416.
        assertRange("bytes=-500", 9500, 9999);
        assertRange("bytes=9900-20000", 9900, 9999);
        assertEquals(416, open("bytes=10000-").getResponseCode());
    }

    private MainActivity.LocalFileServer start(String path) throws IOException {
        // Binding port 0 finds a free port; the socket is closed so the server can then bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MainActivity.LocalFileServer s = main.new LocalFileServer(port, path, "video/mp4");
        s.start();
        return s;
    }

    private void assertRange(String range, int start, int end) throws IOException {
        HttpURLConnection c = open(range);
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes " + start + "-" + end + "/" + bytes.length, c.getHeaderField("Content-Range"));
        // A range is inclusive at both ends, so 100-199 is 100 bytes.
        assertEquals(end - start + 1, c.getContentLengthLong());
        assertArrayEquals(Arrays.copyOfRange(bytes, start, end + 1), read(c));
    }

    private HttpURLConnection open(String range) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
