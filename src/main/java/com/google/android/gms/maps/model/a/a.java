/*
 * Declares a two-call binder interface under the IPolylineDelegate descriptor; Stub.a turns a raw
 * IBinder into an a, returning either the same-process object or an h that wraps the binder.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.ae;

public interface a extends IInterface {

    public abstract class Stub extends ae implements a {
        /* Returns the local implementation when available, otherwise a proxy for the binder */
        public static a a(IBinder binder) {
            // A null binder gives null rather than a wrapper.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
            return local instanceof a ? (a) local : new h(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            throw new NoSuchMethodError();
        }
    }

    boolean a(a other) throws RemoteException;

    int a() throws RemoteException;
}
