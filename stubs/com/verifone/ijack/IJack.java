// Stand-in for the Verifone IJack SDK (com.verifone), not served: the E105 reader is a device. Members that the embedded files call.
package com.verifone.ijack;

import android.media.AudioManager;

public class IJack {
    public IJack() {}
    public void Stop() {}
    public int SearchLinkConfig(String a0, String a1) { return 0; }
    public void SetLinkConfig(IJackLinkConfig a0, boolean a1) {}
    public boolean HasLinkConfig() { return false; }
    public void Init(AudioManager a0, IJackMessageListener a1, Object a2) {}
    public int Start() { return 0; }
    public void Deinit() {}
    public int SendMessage(Object a0) { return 0; }
}
