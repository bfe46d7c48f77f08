package utils;

import java.util.Random;

public class PortUtils {

    private static final Random RANDOM = new Random();

    /** A random port in [min, max]. */
    public static int randomPort(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** A random port in [min, max] other than the given ones. */
    public static int randomPortExcluding(int min, int max, int... ports) {
        int start = randomPort(min, max);
        // walks on from a random start, so a free port is found whenever the range has one
        for (int i = 0; i <= max - min; i++) {
            int port = min + (start - min + i) % (max - min + 1);
            if (!contains(ports, port)) {
                return port;
            }
        }
        throw new IllegalArgumentException("no free port in " + min + "-" + max);
    }

    private static boolean contains(int[] ports, int port) {
        for (int p : ports) {
            if (p == port) {
                return true;
            }
        }
        return false;
    }
}
