// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.shared.helper;

import java.io.File;

public class CacheHelper {
    public File getLocation(boolean a0) { return null; }
    public static CacheHelper getInstance() { return null; }
}
