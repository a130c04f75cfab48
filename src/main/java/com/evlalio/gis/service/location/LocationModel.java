/*
 * Mutable holder for one fix. Setters store values as given with no checks, and every field keeps
 * Java's default (0 or null) until set. GPSService reads the fields back to feed the upload
 * managers and to build its broadcast.
 */
package com.evlalio.gis.service.location;

/**
 * 定位结果: one fix as the location sources deliver it.
 * longitude/latitude are WGS84 degrees; rawLongitude/rawLatitude are the values exactly as the
 * SDK gave them. speed is km/h × 10. locationType: 0 网络定位, 1 GPS, 2 RTK.
 */
public class LocationModel {
    private String name;
    private double longitude;
    private double latitude;
    private double rawLongitude;
    private double rawLatitude;
    private double altitude;
    private float accuracy;
    private String provider;
    private long locationTime;
    /**
     * GPSService broadcasts this unchanged as "speed".
     */
    private float speed;
    /**
     * Defaults to 0, so a model never given a type counts as a network fix and isAccuracyLoction
     * reports it as not accurate. GPSService flags type 2 as RTK in its broadcast.
     */
    private int locationType;
    private String extralMsg;
    /**
     * May stay null; GPSService then sends an empty string.
     */
    private String address;

    /**
     * The only constructor; fields are filled afterwards through the setters.
     */
    public LocationModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getRawLongitude() {
        return rawLongitude;
    }

    public void setRawLongitude(double rawLongitude) {
        this.rawLongitude = rawLongitude;
    }

    public double getRawLatitude() {
        return rawLatitude;
    }

    public void setRawLatitude(double rawLatitude) {
        this.rawLatitude = rawLatitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getExtralMsg() {
        return extralMsg;
    }

    public void setExtralMsg(String extralMsg) {
        this.extralMsg = extralMsg;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 是否是卫星(精确)定位: a network fix (type 0) is not accurate; GPS and RTK fixes are.
     */
    public boolean isAccuracyLoction() {
        // Any type other than 0 counts as accurate, including values outside 0–2.
        return locationType != 0;
    }

    @Override
    public String toString() {
        // Leaves out rawLongitude, rawLatitude, extralMsg and address, so text built from it does
        // not show them.
        return "LocationModel{" +
                "name='" + name + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", provider='" + provider + '\'' +
                ", locationTime=" + locationTime +
                ", speed=" + speed +
                ", locationType=" + locationType +
                '}';
    }
}
