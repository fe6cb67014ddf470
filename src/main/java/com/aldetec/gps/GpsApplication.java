/*
 * Application entry point that initializes the image pipeline, the font helper and the network
 * services once, in that order, when the process starts.
 */
package com.aldetec.gps;

import android.app.Application;

import com.aldetec.gps.net.NetServices;
import com.aldetec.gps.widget.FontHelper;
import com.facebook.drawee.backends.pipeline.Fresco;

public class GpsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FontHelper.init(this);
        NetServices.init(this);
    }
}
