// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.errors.util;

import android.graphics.Bitmap;

public class ImageBytesConverter {
    public static Bitmap toBytes(Bitmap a0) { return null; }
}
