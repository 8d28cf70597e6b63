// Stands in for Decoder.BASE64Encoder (a sun.misc.BASE64Encoder clone), which no registry serves.
// Kind: working replacement through android.util.Base64 (java.util.Base64 needs API 26, the app
// runs from API 21).
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

    /** The bytes in Base64, on one line. */
    public String encode(byte[] data) {
        // Unlike sun.misc.BASE64Encoder, which breaks its output into 76-character lines, this
        // adds no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
