// Stand-in for the Baidu location SDK's LocationClient (a device service): delivers the fix given by system properties.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is stored but never read, so its settings change nothing in this stub.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Reads location.latitude, location.longitude, location.city and location.address; without
     * both coordinates (or with unreadable ones) nothing is delivered.
     */
    public void start() {
        String lat = System.getProperty("location.latitude");
        String lon = System.getProperty("location.longitude");
        if (lat == null || lon == null) {
            return;
        }
        final BDLocation location = new BDLocation();
        try {
            location.setLatitude(Double.parseDouble(lat.trim()));
            location.setLongitude(Double.parseDouble(lon.trim()));
        } catch (NumberFormatException e) {
            return;
        }
        location.setCity(System.getProperty("location.city"));
        location.setAddrStr(System.getProperty("location.address"));
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
