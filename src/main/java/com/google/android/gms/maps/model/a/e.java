/*
 * Declares a five-call remote interface, including an equality check against another e and two
 * String getters.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

public interface e extends IInterface {
    boolean a(e other) throws RemoteException;

    int d() throws RemoteException;

    String b() throws RemoteException;

    String a() throws RemoteException;

    void c() throws RemoteException;
}
