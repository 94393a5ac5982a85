// Stand-in for the ads SDK's remote native image source.
package com.google.android.gms.internal.ads;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface n00 {
    IObjectWrapper d() throws RemoteException;

    Uri b() throws RemoteException;

    double a() throws RemoteException;

    int f() throws RemoteException;

    int c() throws RemoteException;
}
