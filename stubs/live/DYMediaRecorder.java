// Stands in for the Douyu native media recorder (live.DYMediaRecorder), which no registry serves.
// Kind: plain stand-in: its licence check of the native library refuses (the library is not
// shipped), and nothing is recorded.
package live;

import tv.douyu.uavsdk.bean.CopyRight;

public class DYMediaRecorder {

    public DYMediaRecorder() {
    }

    /** @return 0 when the native library accepts the app, -1 here (no native library) */
    public int soAuthentication(String packageName, CopyRight copyRight) {
        return -1;
    }
}
