/*
 * Client-side proxy for a under the IPolylineDelegate descriptor, and the object that Stub.a
 * returns when the binder has no local implementation.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.ad;
import com.google.android.gms.b.af;

public final class h extends ad implements a {
    h(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final int a() throws RemoteException {
        Parcel reply = a(16, d_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean a(a other) throws RemoteException {
        Parcel data = d_();
        // This follows the same pattern as the int getter, but uses code 15 and writes the other a
        // into the parcel first.
        af.a(data, other);
        data = a(15, data);
        boolean result = af.a(data);
        data.recycle();
        return result;
    }
}
