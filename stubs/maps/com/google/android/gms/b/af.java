// Stand-in for the Play services parcel helpers (stubs/, see README): booleans travel as ints,
// interfaces as their binders.
package com.google.android.gms.b;

import android.os.IInterface;
import android.os.Parcel;

public final class af {
    private af() {
    }

    public static boolean a(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
