package subtitles;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

/**
 * The OpenSubtitles movie hash: the file size plus the sums of the 64-bit little-endian words of
 * the first and the last 64 KiB (both chunks are the whole file when it is smaller).
 */
public class MovieHasher {

    private static final int CHUNK_SIZE = 64 * 1024;

    /** 16 lower-case hex digits, or null when the file cannot be read. */
    public static String computeHash(File file, Context context) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long size = in.length();
            int chunk = (int) Math.min(CHUNK_SIZE, size);
            long hash = size + sumChunk(in, 0, chunk) + sumChunk(in, Math.max(0, size - CHUNK_SIZE), chunk);
            return String.format("%016x", hash);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static long sumChunk(RandomAccessFile in, long start, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.seek(start);
        in.readFully(bytes);
        LongBuffer longs = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
        long sum = 0;
        while (longs.hasRemaining()) {
            sum += longs.get();
        }
        return sum;
    }
}
