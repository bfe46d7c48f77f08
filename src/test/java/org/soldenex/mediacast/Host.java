package org.soldenex.mediacast;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.media.RemoteConfig;
import backend.BackendServer;
import backend.MediaStoreProvider;

/** What the phone and the outside world give the app, set up the way the start and the tests share. */
public final class Host {

    private Host() {
    }

    /** Starts the backend stand-in and points the app's config setting at it. */
    public static BackendServer startBackend(File catalog) throws IOException {
        BackendServer server = new BackendServer(catalog);
        server.start();
        System.setProperty("mediacast.config.url", server.configUrl());
        return server;
    }

    /** Fetches the remote config the way the splash does and waits for its answer. */
    public static void fetchConfig() {
        boolean[] done = {false};
        new RemoteConfig(error -> done[0] = true).fetchRemoteConfig(RuntimeEnvironment.getApplication());
        waitFor(() -> done[0]);
    }

    /** Registers the media-store stand-in and fills it from the files under the folder. */
    public static void fillMediaStore(File folder) {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication(), folder);
    }

    /** Storage access, granted as a user would in the permission dialog. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A small MP4 (its mvhd gives the duration) with some payload, so its movie hash reads real bytes. */
    public static File writeVideo(File dir, String name, int durationMs) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0); // version 0, no flags
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000); // timescale
        d.writeInt(durationMs);
        d.write(new byte[80]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(16);
        o.writeBytes("ftypisom");
        o.writeInt(0x200);
        o.writeInt(8 + mvhd.size());
        o.writeBytes("moov");
        o.write(mvhd.toByteArray());
        byte[] payload = new byte[150000];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 31 + name.length());
        o.writeInt(8 + payload.length);
        o.writeBytes("mdat");
        o.write(payload);
        return write(new File(dir, name), out.toByteArray());
    }

    /** A silent 16-bit mono WAV of the given length. */
    public static File writeAudio(File dir, String name, int durationMs) throws IOException {
        int rate = 8000;
        int data = rate * 2 * durationMs / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeBytes("RIFF");
        o.writeInt(Integer.reverseBytes(36 + data));
        o.writeBytes("WAVEfmt ");
        o.writeInt(Integer.reverseBytes(16));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeShort(Short.reverseBytes((short) 1));
        o.writeInt(Integer.reverseBytes(rate));
        o.writeInt(Integer.reverseBytes(rate * 2));
        o.writeShort(Short.reverseBytes((short) 2));
        o.writeShort(Short.reverseBytes((short) 16));
        o.writeBytes("data");
        o.writeInt(Integer.reverseBytes(data));
        o.write(new byte[data]);
        return write(new File(dir, name), out.toByteArray());
    }

    /** A picture file (its bytes only; the host decodes no real image). */
    public static File writePicture(File dir, String name) throws IOException {
        return write(new File(dir, name), "picture".getBytes(StandardCharsets.US_ASCII));
    }

    /** A subtitle in the service's catalog, under the movie hash and the language name. */
    public static File addSubtitle(File catalog, String hash, String language, String name, String text)
            throws IOException {
        File dir = new File(new File(catalog, hash), language);
        dir.mkdirs();
        return write(new File(dir, name), text.getBytes(StandardCharsets.UTF_8));
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
