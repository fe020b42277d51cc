// Stand-in for the location SDK's fix: a position, or an error code with its text.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final double latitude, longitude;

    AMapLocation(int errorCode, String errorInfo, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * On success this always reports type 1, whatever the source, unlike the SDK, which reports
     * how the fix was made.
     */
    public int getLocationType() {
        return errorCode == 0 ? 1 : 0;
    }

    /**
     * Always 0 here, unlike the SDK, which gives the fix's accuracy in meters.
     */
    public float getAccuracy() {
        return 0f;
    }
}
