/* Stand-in for Material's TextAppearanceConfig: whether text appearances load their fonts synchronously
   (off unless set). */
package com.google.android.material.resources;

public class TextAppearanceConfig {

    private static boolean loadSynchronously;

    public static void setShouldLoadSynchronously(boolean value) {
        loadSynchronously = value;
    }

    public static boolean shouldLoadSynchronously() {
        return loadSynchronously;
    }
}
