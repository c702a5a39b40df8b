// Stand-in for Baidu location's BDLocation: one fix (or failure) with its type, as LocationClient reports
// it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String locTypeDescription;
    private final double latitude;
    private final double longitude;

    /**
     * This stub fixes all values at construction, whereas Baidu's BDLocation starts empty and is
     * filled by setters such as setLatitude.
     */
    public BDLocation(int locType, String locTypeDescription, double latitude, double longitude) {
        this.locType = locType;
        this.locTypeDescription = locTypeDescription;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
