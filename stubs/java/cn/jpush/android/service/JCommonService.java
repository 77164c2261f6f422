/*
 * Stand-in for JPush's common service (a push service that no registry here serves): a service
 * the app subclasses and declares; it binds to nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
