package com.motorola.motofmradio.start;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The phone's activity manager for the app's own services, which Robolectric leaves unmade: a
 * service is created on its first start or bind, gets onStartCommand, onBind and onUnbind, and is
 * destroyed once it is neither started nor bound (stopService, or stopSelf through
 * ShadowPhoneService). Implicit service intents pass, as Android lets them below
 * targetSdkVersion 21; other services are Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowPhoneContext extends ShadowContextImpl {

    private static final Map<String, Service> sServices = new HashMap<String, Service>();

    private static final Set<String> sStarted = new HashSet<String>();

    private static final Map<ServiceConnection, Intent> sBindings = new HashMap<ServiceConnection, Intent>();

    private static int sStartId;

    /** A new phone: no service runs. */
    static void stopAll() {
        sServices.clear();
        sStarted.clear();
        sBindings.clear();
    }

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Service service = service(intent, true);
        if (service == null) {
            return super.startService(intent);
        }
        sStarted.add(intent.getComponent().getClassName());
        service.onStartCommand(intent, 0, ++sStartId);
        return intent.getComponent();
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        if (service(intent, false) == null) {
            return super.stopService(intent);
        }
        endStart(intent.getComponent().getClassName());
        return true;
    }

    /** Service.stopSelf() of a running app service: its start ends, as with stopService. */
    static void stopSelf(Service service) {
        String name = service.getClass().getName();
        if (sServices.get(name) == service) {
            endStart(name);
        }
    }

    private static void endStart(String name) {
        sStarted.remove(name);
        destroyIfIdle(name);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        Service service = service(intent, true);
        if (service == null) {
            return super.bindService(intent, connection, flags);
        }
        final ComponentName name = intent.getComponent();
        final IBinder binder = service.onBind(intent);
        sBindings.put(connection, intent);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                connection.onServiceConnected(name, binder);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Intent intent = sBindings.remove(connection);
        if (intent == null) {
            super.unbindService(connection);
            return;
        }
        String name = intent.getComponent().getClassName();
        if (!isBound(name)) {
            sServices.get(name).onUnbind(intent);
        }
        destroyIfIdle(name);
    }

    /** The app's running service for intent, made when create is set; null for other intents. */
    private static Service service(Intent intent, boolean create) {
        ComponentName name = intent.getComponent();
        if (name == null || !name.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        Service service = sServices.get(name.getClassName());
        if (service == null && create) {
            try {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
                        intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            sServices.put(name.getClassName(), service);
        }
        return service;
    }

    private static void destroyIfIdle(String name) {
        Service service = sServices.get(name);
        if (service != null && !sStarted.contains(name)
                && !isBound(name)) {
            sServices.remove(name);
            service.onDestroy();
        }
    }

    private static boolean isBound(String name) {
        return sBindings.values().stream().anyMatch(i -> i.getComponent().getClassName().equals(name));
    }

    /** The app's running service of that class, or null. */
    public static <T extends Service> T running(Class<T> serviceClass) {
        return serviceClass.cast(sServices.get(serviceClass.getName()));
    }
}
