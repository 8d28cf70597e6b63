// Stands in for the Weibo live IM SDK's base of the app constants (com.sina.sinalivesdk.refactor.services.AbstractConstant).
// Kind: working replacement (an abstract base; AuthConstants supplies the values).
package com.sina.sinalivesdk.refactor.services;

import android.content.Context;

abstract class AbstractConstant implements IConstant {
    /** The byte only sets this constructor apart; the provider is kept by the subclass. */
    AbstractConstant(DefaultAuthProvider auth, byte unused) {
    }

    protected abstract void loadDeviceId(Context context);
}
