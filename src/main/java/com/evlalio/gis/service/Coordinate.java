/*
 * Converts points between WGS84, the GCJ-02 offset system, Web Mercator metres and ECEF metres,
 * and gives great-circle distance and bearing between two points. All three GCJ-02 methods share
 * delta, which evaluates the offset polynomials and scales them from metres to degrees on the
 * Krasovsky ellipsoid. outOfChina gates each of them, so points outside its box pass through
 * unchanged.
 */
package com.evlalio.gis.service;

/**
 * 坐标转换工具: WGS84 / GCJ-02 (火星坐标) / Web 墨卡托 / ECEF, 以及两点间距离和方位角。
 * Argument and result orders follow the callers: the GCJ-02 pair takes and returns {lat, lon};
 * Mercator2lonLat and ECEFtoLLA return longitude first; distance and azimuth take (lon1, lat1, lon2, lat2).
 */
public class Coordinate {

    /** 克拉索夫斯基椭球长半轴 (GCJ-02 偏移所用) */
    private static final double KRASOVSKY_A = 6378245.0;
    /** 克拉索夫斯基椭球第一偏心率平方 */
    private static final double KRASOVSKY_EE = 0.00669342162296594323;

    /** WGS84 椭球长半轴 */
    private static final double WGS84_A = 6378137.0;
    /** WGS84 扁率 */
    private static final double WGS84_F = 1 / 298.257223563;
    /** WGS84 短半轴 */
    private static final double WGS84_B = WGS84_A * (1 - WGS84_F);
    /** WGS84 第一偏心率平方 */
    private static final double WGS84_E2 = WGS84_F * (2 - WGS84_F);

    /** 平均地球半径 (米), 用于球面距离 */
    private static final double EARTH_RADIUS = 6371008.8;

    /** Web 墨卡托 (EPSG:3857) 半周长 */
    private static final double MERCATOR_HALF = 20037508.342789244;

    private Coordinate() {
    }

    /**
     * 是否在中国境外 (境外不做偏移)
     */
    public static boolean outOfChina(double lat, double lon) {
        // A plain latitude/longitude rectangle, not a border outline, so any point inside it is
        // shifted.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * Returns the northward offset in metres for x = longitude − 105 and y = latitude − 35.
     * Changing any coefficient shifts every converted point.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Takes the same inputs as transformLat and returns the eastward offset in metres.
     */
    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /** GCJ-02 相对 WGS84 的偏移量 {dLat, dLon} */
    private static double[] delta(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic = 1 − e² sin²φ. It is shared by two radii: the meridian radius a(1 − e²)/magic^1.5
        // used for latitude, and the parallel radius a·cosφ/√magic used for longitude. Dividing
        // the metre offsets by these radii gives the offsets in degrees.
        magic = 1 - KRASOVSKY_EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((KRASOVSKY_A * (1 - KRASOVSKY_EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (KRASOVSKY_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLon};
    }

    /**
     * WGS84 转 GCJ-02
     *
     * @return {lat, lon}
     */
    public static double[] wgs84_to_gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double[] d = delta(lat, lon);
        return new double[]{lat + d[0], lon + d[1]};
    }

    /**
     * GCJ-02 转 WGS84 (一次近似, 误差约 1-2 米)
     *
     * @return {lat, lon}
     */
    public static double[] gcj02_to_wgs84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        // delta is evaluated at the GCJ-02 point rather than at the unknown WGS84 one. The offset
        // varies slowly, so the result is close but not exact.
        double[] d = delta(lat, lon);
        return new double[]{lat - d[0], lon - d[1]};
    }

    /**
     * GCJ-02 转 WGS84 (二分迭代, 误差小于 1e-9 度)
     *
     * @return {lat, lon}
     */
    public static double[] gcj02_to_wgs84_exact(double gcjLat, double gcjLon) {
        if (outOfChina(gcjLat, gcjLon)) {
            return new double[]{gcjLat, gcjLon};
        }
        // Bisection over ±0.01° around the GCJ-02 point on each axis; an answer outside that
        // bracket can only end at its edge.
        final double initDelta = 0.01;
        final double threshold = 0.000000001;
        double dLat = initDelta, dLon = initDelta;
        double mLat = gcjLat - dLat, mLon = gcjLon - dLon;
        double pLat = gcjLat + dLat, pLon = gcjLon + dLon;
        double wgsLat = gcjLat, wgsLon = gcjLon;
        // The 0.02° bracket halves each pass and is about 6e-10° wide after 25 passes, so the
        // threshold normally ends the loop far below the 10000 cap. If the cap is reached, the
        // last midpoint is returned.
        for (int i = 0; i < 10000; i++) {
            wgsLat = (mLat + pLat) / 2;
            wgsLon = (mLon + pLon) / 2;
            double[] tmp = wgs84_to_gcj02(wgsLat, wgsLon);
            dLat = tmp[0] - gcjLat;
            dLon = tmp[1] - gcjLon;
            if ((Math.abs(dLat) < threshold) && (Math.abs(dLon) < threshold)) {
                break;
            }
            // A positive difference means the midpoint maps too far north or east, so the upper
            // bound moves down; each axis is bisected on its own.
            if (dLat > 0) pLat = wgsLat; else mLat = wgsLat;
            if (dLon > 0) pLon = wgsLon; else mLon = wgsLon;
        }
        return new double[]{wgsLat, wgsLon};
    }

    /**
     * 经纬度转 Web 墨卡托 (EPSG:3857)
     *
     * @return {x, y}
     */
    public static double[] lonLat2Mercator(double lon, double lat) {
        double x = lon * MERCATOR_HALF / 180.0;
        // Computes ln(tan(45° + lat/2)) in degrees; latitude 0 gives y = 0, and y grows without
        // bound toward ±90°.
        double y = Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) / (Math.PI / 180.0);
        y = y * MERCATOR_HALF / 180.0;
        return new double[]{x, y};
    }

    /**
     * Web 墨卡托 (EPSG:3857) 转经纬度
     *
     * @return {lon, lat}
     */
    public static double[] Mercator2lonLat(double x, double y) {
        double lon = x / MERCATOR_HALF * 180.0;
        double lat = y / MERCATOR_HALF * 180.0;
        // Inverse of lonLat2Mercator: y is scaled back to degrees, then lat = 2·atan(e^y) − 90°.
        lat = 180.0 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180.0)) - Math.PI / 2);
        return new double[]{lon, lat};
    }

    /**
     * 两点间球面距离 (米, haversine)
     */
    public static double GetDistanceTwo(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine of the latitude difference a and the longitude difference b. One degree of
        // latitude gives s ≈ 0.0174533 rad, about 111195 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * 点1 到点2 的方位角 (度, 正北为 0, 顺时针, 取值 [0, 360))
     */
    public static double GetAzimuth(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(radLat2);
        double x = Math.cos(radLat1) * Math.sin(radLat2) - Math.sin(radLat1) * Math.cos(radLat2) * Math.cos(dLon);
        double deg = Math.toDegrees(Math.atan2(y, x));
        // Maps atan2's −180..180 onto [0, 360), so due west (−90°) becomes 270°. Identical points
        // give atan2(0, 0) = 0.
        return (deg + 360.0) % 360.0;
    }

    /**
     * 地心地固坐标 (ECEF, 米) 转 WGS84 经纬度高程 (Bowring 公式)
     *
     * @return {lon, lat, height}
     */
    public static double[] ECEFtoLLA(double x, double y, double z) {
        double ep2 = (WGS84_A * WGS84_A - WGS84_B * WGS84_B) / (WGS84_B * WGS84_B);
        double p = Math.sqrt(x * x + y * y);
        // One-step Bowring solution with no iteration: ep2 is the second eccentricity squared and
        // th is an auxiliary angle.
        double th = Math.atan2(WGS84_A * z, WGS84_B * p);
        double lon = Math.atan2(y, x);
        double lat = Math.atan2(z + ep2 * WGS84_B * Math.pow(Math.sin(th), 3),
                p - WGS84_E2 * WGS84_A * Math.pow(Math.cos(th), 3));
        double sinLat = Math.sin(lat);
        double n = WGS84_A / Math.sqrt(1 - WGS84_E2 * sinLat * sinLat);
        double h;
        // p/cosφ − N divides by nearly zero at the poles, so there the height is |z| minus the
        // polar radius b.
        if (Math.abs(Math.cos(lat)) > 1e-10) {
            h = p / Math.cos(lat) - n;
        } else {
            h = Math.abs(z) - WGS84_B;
        }
        return new double[]{Math.toDegrees(lon), Math.toDegrees(lat), h};
    }
}
