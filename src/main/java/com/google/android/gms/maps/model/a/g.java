/*
 * Client-side proxy for e under the IMarkerDelegate descriptor; every method builds a parcel with
 * d_(), passes it to a or b with a fixed code, reads at most one value from the reply and recycles
 * it.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.ad;
import com.google.android.gms.b.af;

public final class g extends ad implements e {
    g(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final String b() throws RemoteException {
        // b() and a() differ only in the code they pass, 6 versus 2.
        Parcel reply = a(6, d_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final String a() throws RemoteException {
        Parcel reply = a(2, d_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean a(e other) throws RemoteException {
        Parcel data = d_();
        // The other e is written into the parcel before the call, and the boolean is read back
        // from the reply.
        af.a(data, other);
        data = a(16, data);
        boolean result = af.a(data);
        data.recycle();
        return result;
    }

    @Override
    public final void c() throws RemoteException {
        // c() goes through b instead of a and reads no reply.
        b(11, d_());
    }

    @Override
    public final int d() throws RemoteException {
        Parcel reply = a(17, d_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }
}
