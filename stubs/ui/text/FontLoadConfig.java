/* Stand-in for Material's TextAppearanceConfig: whether text appearances load their fonts synchronously
   (off unless set). */
package ui.text;

public class FontLoadConfig {

    private static boolean loadSynchronously;

    public static void setShouldLoadSynchronously(boolean value) {
        loadSynchronously = value;
    }

    public static boolean shouldLoadSynchronously() {
        return loadSynchronously;
    }
}
