// Stand-in for the location SDK's client: delivers the position set in system properties ttc.location.lat / ttc.location.lng.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The context is ignored here, and each fix comes from system properties rather than from the
 * device's location providers.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            String lat = System.getProperty("ttc.location.lat");
            String lng = System.getProperty("ttc.location.lng");
            // Without both properties, each delivery reports error 12, standing in for missing
            // location permission; real fixes are not read at all.
            AMapLocation location = lat == null || lng == null
                    ? new AMapLocation(12, "缺少定位权限", 0, 0)
                    : new AMapLocation(0, "success", Double.parseDouble(lat), Double.parseDouble(lng));
            if (option.once()) {
                started = false;
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (started) {
                handler.postDelayed(this, option.interval());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(deliver);
        started = true;
        handler.post(deliver);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }
}
