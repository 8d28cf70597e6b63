// Stands in for the Weibo live IM SDK's Parcelable creator of PushPacket (same package; not in this tree).
// Kind: working replacement (reads a PushPacket back from a Parcel).
package com.sina.sinalivesdk.refactor.push;

import android.os.Parcel;
import android.os.Parcelable;

final class PushPacketRegistry implements Parcelable.Creator<PushPacket> {
    @Override
    public PushPacket createFromParcel(Parcel source) {
        return new PushPacket(source);
    }

    @Override
    public PushPacket[] newArray(int size) {
        return new PushPacket[size];
    }
}
