/*
 * Classifies a path as an image by its lower-cased extension; any other path, videos included,
 * returns false. Locale.US keeps the lower-casing the same whatever the device locale.
 */
package com.melranex.removemark.utils;

import java.util.Locale;

public class MediaUtils {

    public static boolean isImageFile(String path) {
        String name = path.toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".bmp") || name.endsWith(".webp") || name.endsWith(".gif");
    }
}
