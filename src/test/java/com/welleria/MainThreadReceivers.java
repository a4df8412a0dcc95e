package com.welleria;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host fix: Android runs a receiver registered from another thread on the main thread, while
 * Robolectric hands it the sticky intent at once on the registering thread. Such a registration
 * is moved to the main looper here, so the receiver runs where Android runs it.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class MainThreadReceivers extends ShadowContextImpl {

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Looper.myLooper() == Looper.getMainLooper()) return super.registerReceiver(receiver, filter);
        new Handler(Looper.getMainLooper()).post(() -> super.registerReceiver(receiver, filter));
        return null;
    }
}
