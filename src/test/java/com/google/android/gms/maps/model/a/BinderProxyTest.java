/*
 * Tests binder proxies against an in-process Binder that stands in for the remote side. Each test
 * wraps a Delegate, calls the proxy, and checks both the decoded answers and the transaction codes
 * the Delegate recorded, in order. The Delegate's descriptor sets the interface token it demands
 * and how it reads code 16.
 */
package com.google.android.gms.maps.model.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {
    private static final String POLYLINE = "com.google.android.gms.maps.model.internal.IPolylineDelegate";
    private static final String MARKER = "com.google.android.gms.maps.model.internal.IMarkerDelegate";
    private static final String FACTORY = "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate";

    /** A remote delegate: checks the interface token, records each call and answers it. */
    static class Delegate extends Binder {
        final String descriptor;
        final List<Integer> calls = new ArrayList<>();
        final List<IBinder> binders = new ArrayList<>();
        final IBinder wrapped = new Binder();

        Delegate(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Parcel.enforceInterface throws when the token the proxy wrote differs from
            // descriptor, so a proxy sending the wrong descriptor fails here before any code is
            // recorded.
            data.enforceInterface(descriptor);
            calls.add(code);
            reply.writeNoException();
            // The MARKER case is tested first because code 16 reads a binder argument for MARKER
            // but only answers a number for the other descriptors.
            if (code == 15 || (code == 16 && descriptor.equals(MARKER))) {
                binders.add(data.readStrongBinder());
                reply.writeInt(1);
            } else if (code == 16 || code == 17) {
                reply.writeInt(40 + code);
            } else if (code == 2 || code == 6) {
                reply.writeString("answer " + code);
            } else if (code == 1) {
                assertEquals(7, data.readInt());
                reply.writeStrongBinder(wrapped);
            }
            // Every code is reported as handled, so a code with no branch, such as 11, still gets
            // a reply holding just the no-exception header.
            return true;
        }
    }

    @Test
    public void polylineProxyTransactsOnItsBinder() throws Exception {
        Delegate remote = new Delegate(POLYLINE);
        a polyline = a.Stub.a(remote);
        // Code 16 on a POLYLINE delegate takes the 40 + code branch, so the reply is 56.
        assertEquals(56, polyline.a());
        Delegate other = new Delegate(POLYLINE);
        assertTrue(polyline.a(a.Stub.a(other)));
        assertEquals(List.of(16, 15), remote.calls);
        assertSame(other, remote.binders.get(0));
    }

    @Test
    public void localPolylineIsReturnedAsItIs() {
        Binder binder = new Binder();
        a local = new a.Stub() {
            @Override
            public boolean a(a other) {
                return false;
            }

            @Override
            public int a() {
                return 0;
            }
        };
        binder.attachInterface(local, POLYLINE);
        // With local attached under POLYLINE, the lookup must return that same object rather than
        // a proxy around the binder.
        assertSame(local, a.Stub.a(binder));
        assertNull(a.Stub.a((IBinder) null));
    }

    @Test
    public void markerProxyTransactsOnItsBinder() throws Exception {
        Delegate remote = new Delegate(MARKER);
        g marker = new g(remote);
        assertEquals("answer 2", marker.a());
        assertEquals("answer 6", marker.b());
        marker.c();
        // The reply to code 17 is 40 + 17 = 57, the value asserted here.
        assertEquals(57, marker.d());
        assertTrue(marker.a((e) null));
        // Code 16 on MARKER stores the null argument in binders and answers 1, which is why the
        // call above returns true.
        assertEquals(List.of(2, 6, 11, 17, 16), remote.calls);
        assertNull(remote.binders.get(0));
    }

    @Test
    public void bitmapFactoryProxyWrapsTheAnsweredBinder() throws Exception {
        Delegate remote = new Delegate(FACTORY);
        IInterface wrapper = new d(remote).a(7);
        // Code 1 requires the argument 7 and replies with wrapped, so the returned interface must
        // be built around that exact binder.
        assertSame(remote.wrapped, wrapper.asBinder());
        assertEquals(List.of(1), remote.calls);
        assertFalse(wrapper instanceof a);
    }
}
