package com.drabetec.doelsumbangberkah;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself (local binding, same process).
 */
public class ServiceBinder<T extends Service> extends Binder {

    private final T mService;

    public ServiceBinder(T service) {
        mService = service;
    }

    public T getService() {
        return mService;
    }
}
