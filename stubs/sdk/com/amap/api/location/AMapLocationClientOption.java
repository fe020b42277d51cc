// Stand-in for the location SDK's options: once-only or repeated at an interval; the other options change nothing here.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean onceLocation, onceLocationLatest;
    private long interval = 2000;

    /**
     * This setter and the next three are ignored here, unlike the SDK, which applies each option
     * to how fixes are taken.
     */
    public void setLocationMode(AMapLocationMode locationMode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    boolean once() {
        return onceLocation || onceLocationLatest;
    }

    long interval() {
        return interval;
    }
}
