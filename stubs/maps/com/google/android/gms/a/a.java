// Stand-in for the Play services object wrapper interface (stubs/, see README) that the
// proxy com.google.android.gms.maps.model.a.d returns: a.Stub.a wraps a binder.
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.b.ad;
import com.google.android.gms.b.ae;

public interface a extends IInterface {

    abstract class Stub extends ae implements a {
        static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        /** The local implementation when the binder has one, otherwise a proxy for it. */
        public static a a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof a ? (a) local : new Proxy(binder);
        }

        private static final class Proxy extends ad implements a {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
