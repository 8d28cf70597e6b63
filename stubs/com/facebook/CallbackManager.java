// Stands in for the Facebook Android SDK 4.x (com.facebook), whose published AARs do not resolve.
// Kind: plain stand-in (carries activity results to the SDK's callbacks; none come here).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike Facebook's: no request code is handled here.
                    return false;
                }
            };
        }
    }
}
