// Stand-in for the Play services binder stub base (stubs/, see README): a local Binder that is its
// own interface.
package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class ae extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
