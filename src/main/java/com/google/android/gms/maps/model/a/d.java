/*
 * Client-side proxy for b under the IBitmapDescriptorFactoryDelegate descriptor: the int argument
 * is written into the parcel from d_() and the reply's binder becomes the result.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.ad;

public final class d extends ad implements b {
    d(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.a.a a(int i) throws RemoteException {
        Parcel data = d_();
        data.writeInt(i);
        data = a(1, data);
        // The reply holds a binder, which is converted through Stub.a before the parcel is
        // recycled.
        com.google.android.gms.a.a result = com.google.android.gms.a.a.Stub.a(data.readStrongBinder());
        data.recycle();
        return result;
    }
}
