package com.motorola.motofmradio.start;

import android.app.Service;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/**
 * The phone's activity manager for a service that stops itself: stopSelf() ends the service's
 * start, as stopService does, so that ShadowPhoneContext destroys it once it is not bound either.
 */
@Implements(Service.class)
public class ShadowPhoneService extends ShadowService {

    @RealObject
    private Service service;

    @Implementation
    @Override
    protected void stopSelf() {
        super.stopSelf();
        ShadowPhoneContext.stopSelf(service);
    }
}
