/*
 * Declares one remote call that takes an int and returns com.google.android.gms.a.a.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {
    com.google.android.gms.a.a a(int i) throws RemoteException;
}
