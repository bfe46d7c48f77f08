/*
 * Static helpers for copying a file, converting a text file between charsets, guessing a local
 * file's MIME type, and reading a URL's Content-Type with HTTP HEAD requests that follow
 * redirects. getUrlContentType uses isRedirectCode to decide whether to recurse, and copyFile uses
 * rethrow to pass I/O failures on unchecked.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    public static void  copyFile(File src, File dst)
    {
        int BUFFER_SIZE = 1024;

        // try-with-resources closes out before in, even when a read or write throws.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst))
        {
            // Transfer bytes from in to out
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (Throwable e)
        {
            // pass the failure on to the caller without a throws clause
            throw rethrow(e);
        }
    }

    public static String getUrlContentType(String input) {
        try {
            URL siteURL = new URL(input);
            HttpURLConnection connection = (HttpURLConnection) siteURL
                    .openConnection();
            // A HEAD request returns only the status line and headers, so Content-Type is read
            // without downloading the body.
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK
                   || isRedirectCode(responseCode)) {
                // A redirect is followed by recursion, so a chain of redirects is walked until a
                // 200 or another code ends it; a missing Location header makes the recursive call
                // fail inside its own catch and return null.
                if (isRedirectCode(responseCode)) {
                    String movedUrl = connection.getHeaderField("Location");
                    Log.e("url", "Original request URL: " + input + " redirected to: " + movedUrl);
                    return getUrlContentType(movedUrl);
                } else {
                    return connection.getContentType();
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Any other status code, or any exception, gives null.
        return null;
    }

    public static String getMimeType(File file, Context context) {
        // Up to three lookups run in order: the extension map, the ContentResolver, and then the
        // text after the last dot in the name. Each is wrapped in its own catch, so a failure only
        // passes on to the next lookup.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());
        String mime = null;
        if (extension != null) {
            try {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            if (mime == null || mime.length() == 0 && mime.equals("*/*")) {
                Uri intentPath = Uri.fromFile(file);
                ContentResolver cR = context.getContentResolver();
                mime = cR.getType(intentPath);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            // For "clip.final.MKV", lastIndexOf finds the last dot, so the key looked up is "MKV";
            // a name without a dot skips this step.
            if((mime == null || mime.length() == 0 && mime.equals("*/*")) && file.getName().lastIndexOf(".")!=-1)
                mime = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(
                                file.getName()
                                        .substring(
                                                file.getName()
                                                        .lastIndexOf(
                                                                ".") + 1));
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if (mime == null) mime = "*/*";
        Log.d("FileUtils", mime);
        return mime;
    }

    /**
     * True only for 302, 301 and 303; 307 and 308 are not treated as redirects here.
     */
    public static boolean isRedirectCode(int code) {
        return code != HttpURLConnection.HTTP_OK &&
                (code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_SEE_OTHER);
    }

    /**
     * Copies the file in 16384-char chunks, decoding with inCharset and encoding with outCharset.
     * An unknown charset name or an I/O error is printed, and the method returns normally.
     */
    public static void convertFileEncoding(File input, String inCharset, File output, String outCharset) {

        BufferedReader in = null;
        BufferedWriter out = null;
        try {
            try {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(input), inCharset));
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), outCharset));
                char[] buffer = new char[16384];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } finally {
                // The nested finally blocks close the writer even if closing the reader throws;
                // closing the BufferedWriter also flushes any characters still buffered.
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast to T is unchecked and erased at run time, so any Throwable, checked or not, is
     * thrown unchanged; callers write "throw rethrow(e)" so the compiler sees that the branch
     * ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
