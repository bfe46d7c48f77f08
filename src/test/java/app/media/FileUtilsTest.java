/*
 * Tests how FileUtils finds a content type over HTTP and a MIME type from a file name. A small
 * loopback HTTP server answers each route with a fixed status and one header, so chains of
 * redirects can be set up by hand. The test expects 301, 302 and 303 hops to be followed through
 * to the final 200. A 307, a 500 or a malformed link must give null.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private HttpServer server;

    /**
     * A web server on 127.0.0.1; each route is "path status value": the value is the Content-Type of a 200,
     * else the Location (a "/path" is made absolute on this server).
     */
    public static HttpServer serve(String... routes) throws IOException {
        // Port 0 makes the system pick a free port; the base URL is built from the port it chose.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (String route : routes) {
            // Routes are split on spaces, so neither a path nor a value can contain one.
            String[] part = route.split(" ");
            int status = Integer.parseInt(part[1]);
            server.createContext(part[0], exchange -> {
                // A non-200 route puts its value in Location, so even the 500 route sends a
                // Location of "x".
                exchange.getResponseHeaders().add(status == 200 ? "Content-Type" : "Location",
                        part[2].startsWith("/") ? base + part[2] : part[2]);
                // -1 sends the headers with no response body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
        }
        server.start();
        return server;
    }

    @After
    public void tearDown() {
        // setFollowRedirects is a JVM-wide static setting, so it is put back to true for later
        // tests.
        HttpURLConnection.setFollowRedirects(true);
        if (server != null) server.stop(0);
    }

    @Test
    public void contentTypeFollows301To303ByLocationButNot307OrErrors() throws Exception {
        // the JVM's own redirect following off, so the app's rules are the ones that act
        HttpURLConnection.setFollowRedirects(false);
        server = serve("/moved 301 /found", "/found 302 /other", "/other 303 /clip.mp4", "/clip.mp4 200 video/mp4",
                "/temporary 307 /clip.mp4", "/broken 500 x");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Goes /moved → /found → /other → /clip.mp4, three hops through 301, 302 and 303, and ends
        // with the Content-Type of the 200.
        assertEquals("video/mp4", FileUtils.getUrlContentType(base + "/moved"));
        assertNull(FileUtils.getUrlContentType(base + "/temporary"));
        assertNull(FileUtils.getUrlContentType(base + "/broken"));
        assertNull(FileUtils.getUrlContentType("not a link"));
    }

    @Test
    public void mimeTypeByExtensionThenByTheNamesLastDotElseAnything() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("video/mp4", FileUtils.getMimeType(new File("/media/clip.mp4"), context));
        // Spaces and '#' in the name do not matter; the extension after the last dot decides.
        assertEquals("audio/mpeg", FileUtils.getMimeType(new File("/media/Night Song #2.mp3"), context));
        assertEquals("*/*", FileUtils.getMimeType(new File("/media/data.qqz"), context));
        assertEquals("*/*", FileUtils.getMimeType(new File("/media/README"), context));
    }
}
