// Stand-in for the Play services binder proxy base that the proxies in
// com.google.android.gms.maps.model.a extend (stubs/, see README): it writes the interface token,
// transacts on the IBinder it was given and hands back the reply.
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ad implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected ad(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A new request parcel that starts with the interface token. */
    protected final Parcel d_() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends the request and returns the reply, its exception already checked; the caller recycles it. */
    protected final Parcel a(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** Sends the request and reads only the reply's exception. */
    protected final void b(int code, Parcel data) throws RemoteException {
        a(code, data).recycle();
    }
}
