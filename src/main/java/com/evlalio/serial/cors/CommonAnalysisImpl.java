/*
 * Decodes NMEA sentences and a REFSTATIONA log line, one string per call, into a single shared
 * GnssInfo. decode appends each raw line to a buffer and dispatches it by sentence tag. GSV, GSA,
 * ZDA, GST and RMC update satellite and location fields. A GGA line closes an epoch: the buffered
 * raw text is attached and the same GnssInfo object is handed to the registered receiver. A
 * $devicename line makes the device request REFSTATIONA, whose ECEF base coordinates are compared
 * with the position taken from the most recent GGA.
 */
package com.evlalio.serial.cors;

import android.text.TextUtils;

import com.evlalio.gis.service.Coordinate;
import com.evlalio.gis.service.location.gd.rtk.RTKCommon;
import com.evlalio.serial.satellite.data.GnssInfo;
import com.evlalio.serial.satellite.data.SatelliteInfo;
import com.evlalio.serial.satellite.data.SatelliteStatus;
import com.evlalio.serial.satellite.data.SatelliteType;
import com.evlalio.until.DateUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CommonAnalysisImpl implements DataAnalysis {

    //归算高
    private static float GNSS_HEIGHT_STICK = 0.0f;

    /**
     * Stays null until regGnssChangeisten is called; while it is null, GGA sentences are still
     * decoded but nothing is delivered and dataSource is not reset.
     */
    protected GnssInfoReceiver gnssInfoReceiver;

    /**
     * utcSdf reads the hhmmss field in UTC, and btcSdf rewrites it in the device zone; for example
     * "123519.00" becomes "20:35:19" in a UTC+8 zone, because parse(String) ignores the trailing
     * ".00".
     */
    protected final SimpleDateFormat utcSdf = new SimpleDateFormat("HHmmss", Locale.getDefault());
    protected final SimpleDateFormat btcSdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * doublef keeps three decimals (12.3456 gives "12.346"); doubleffffff keeps eight, for
     * degrees.
     */
    protected final DecimalFormat doublef = new DecimalFormat("#########0.000");
    protected final DecimalFormat doubleffffff = new DecimalFormat("#########0.00000000");

    protected boolean isStatelliteView = false;
    protected GnssInfo gnssInfo;

    /**
     * Holds the raw lines received since the last delivered GGA.
     */
    protected StringBuffer dataSource;

    public CommonAnalysisImpl() {
        gnssInfo = new GnssInfo();
        dataSource = new StringBuffer();

        // Without UTC here the NMEA time would be read as local time, and the conversion to btcSdf
        // would shift nothing.
        utcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        btcSdf.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public void regGnssChangeisten(GnssInfoReceiver receiver) {
        this.gnssInfoReceiver = receiver;
    }

    @Override
    public void decode(String data) throws Exception {
        // An empty string passes this check; it matches no tag in dataAnalysis and is only
        // buffered.
        if (data == null) {
            throw new IllegalArgumentException("NMEA语句不正确");
        }

        // The line is buffered before dispatch so that the closing GGA is included in the text
        // delivered with its epoch.
        dataSource.append(data);
        dataAnalysis(data);
    }

    protected void dataAnalysis(String data) throws ParseException {
        isStatelliteView = false;

        // Each tag test uses indexOf > 0, so the tag must follow a prefix such as "$GP"; the tests
        // run in this order and only the first match is decoded, with trim removing CR/LF so the
        // checksum suffix sits at the very end.
        if (data.startsWith("$devicename")) {
            YLog.writeLog("发送查询基站信息" + DeviceManager.getInstance().sendCommand("LOG REFSTATIONA ONTIME 1\r\n".getBytes()));
        } else if (data.startsWith("#REFSTATIONA")) {
            decodeStation(data.trim());
        } else if (data.indexOf("GSV") > 0) {
            decodeGSV(data.trim());
        } else if (data.indexOf("GSA") > 0) {
            decodeGSA(data.trim());
        } else if (data.indexOf("ZDA") > 0) {
            decodeZDA(data.trim());
        } else if (data.indexOf("GST") > 0) {
            decodeGST(data.trim());
        } else if (data.indexOf("RMC") > 0) {
            decodeRMC(data.trim());
        } else if (data.indexOf("GGA") > 0) {
            decodeGGA(data.trim());

            // Delivery happens even when decodeGGA rejected the checksum, so the receiver then
            // gets the values left from earlier sentences.
            if (gnssInfoReceiver != null) {
                gnssInfo.setDataSource(dataSource.toString());
                gnssInfo.resetStatelliteViewTemp();
                gnssInfoReceiver.onGnssReceive(gnssInfo);
                dataSource.setLength(0);
            }
        }
    }

    /**
     * 计算可视卫星
     *
     * @param gsvstr
     */
    protected void decodeGSV(String gsvstr) {
        // Slicing drops the leading '$' and the trailing "*hh"; after splitting, field 0 is the
        // talker tag such as "GPGSV", fields 1 to 3 are message counts, and satellite groups start
        // at field 4.
        if (validation(gsvstr)) {
            String[] starra = gsvstr.substring(1, gsvstr.length() - 3).split(",");

            if (starra.length < 7) {
                return;
            }

            int maxlen = starra.length - 1;
            SatelliteInfo sinfo;

            // 收集可视卫星的信息, 从第4个字段起每4个字段一组: PRN, 仰角, 方位角, 信噪比
            for (int i = 4; i <= maxlen; i += 4) {
                // split drops trailing empty strings, so a last group with an empty signal value
                // shortens the array and fails the bounds test; either way satellites without a
                // signal value are not added.
                if (i + 3 > maxlen || starra[i + 3].isEmpty()) {
                    continue;
                }

                // Satellites are keyed by their PRN text, so a repeated PRN updates the existing
                // entry instead of adding another.
                if (gnssInfo.getSatelliteInfos().containsKey(starra[i])) {
                    sinfo = gnssInfo.getSatelliteInfos().get(starra[i]);
                } else {
                    sinfo = new SatelliteInfo();
                    sinfo.setPrn(starra[i]);
                }

                sinfo.setStateStatus(SatelliteStatus.SATSTA_VISIBLE);
                int prn = Utils.toInt(starra[i], 0);

                // 按PRN区分卫星系统
                if (prn >= 193 && prn <= 197) {
                    // Outside the QZSS and SBAS PRN ranges, the system is taken from the talker
                    // tag in field 0.
                    sinfo.setStateType(SatelliteType.SATSYS_QZSS);
                } else if ((prn >= 120 && prn <= 141) || (prn >= 183 && prn <= 187)) {
                    sinfo.setStateType(SatelliteType.SATSYS_SBAS);
                } else {
                    sinfo.setStateType(starra[0]);
                }

                sinfo.setElevation(starra[i + 1]);
                sinfo.setAzimuth(starra[i + 2]);
                sinfo.setSignal(starra[i + 3]);

                // 新增卫星.
                gnssInfo.addSatelliteInfo(sinfo);
            }
        }
    }

    /**
     * 计算锁定卫星
     *
     * @param gsastr
     */
    protected void decodeGSA(String gsastr) {
        if (validation(gsastr)) {
            // Field 1 is the mode and field 2 is the fix type, fields 3 onward hold PRN slots, and
            // the last three fields are PDOP, HDOP and VDOP.
            String[] gsarray = gsastr.substring(1, gsastr.length() - 3).split(",");

            if (gsarray.length < 17) {
                return;
            }

            SatelliteInfo sinfo = null;

            // The loop stops before the three DOP fields, so it visits every PRN slot; a PRN that
            // GSV has not yet recorded is not marked as locked.
            for (int i = 3; i < gsarray.length - 3; i++) {
                if (gsarray[i].isEmpty()) {
                    continue;
                }

                // 已存在的卫星标记为锁定.
                if (gnssInfo.getSatelliteInfos().containsKey(gsarray[i])) {
                    sinfo = gnssInfo.getSatelliteInfos().get(gsarray[i]);
                    sinfo.setStateStatus(SatelliteStatus.SATSTA_LOCK);
                }

                gnssInfo.addSatelliteInfo(sinfo);
            }

            // PDOP、HDOP、VDOP
            gnssInfo.getLocationInfo().setPDop(gsarray[gsarray.length - 3]);
            gnssInfo.getLocationInfo().setHDop(gsarray[gsarray.length - 2]);
            gnssInfo.getLocationInfo().setVDop(gsarray[gsarray.length - 1]);
        }
    }

    protected void decodeZDA(String zdastr) throws ParseException {
        if (validation(zdastr)) {
            String[] zdaarray = zdastr.substring(1, zdastr.length() - 3).split(",");

            // Fields 2, 3 and 4 are day, month and year; they are joined as year-month-day, and an
            // empty time field leaves only a trailing space after the date.
            if (zdaarray.length < 5) {
                return;
            }

            String timestr = zdaarray[1].isEmpty() ? "" : btcSdf.format(utcSdf.parse(zdaarray[1]));
            String datestr = zdaarray[4] + "-" + zdaarray[3] + "-" + zdaarray[2];

            gnssInfo.getLocationInfo().setTime(datestr + " " + timestr);
        }
    }

    /**
     * GST 误差统计
     *
     * @param gststr
     */
    protected void decodeGST(String gststr) {
        if (validation(gststr)) {
            String[] gstarray = gststr.substring(1, gststr.length() - 3).split(",");

            if (gstarray.length < 8) {
                return;
            }

            // Field 8 is the altitude error; when it is missing or empty it becomes 0 and is
            // formatted as "0.000".
            Double vdop = gstarray.length < 9 || gstarray[8].isEmpty() ? 0 : Double.valueOf(gstarray[8]).doubleValue();

            Double hdop = 0.0;
            // Fields 6 and 7 are the latitude and longitude errors; for example 0.3 and 0.4
            // combine to sqrt(0.09+0.16)=0.5, which is stored as "0.500".
            if (!TextUtils.isEmpty(gstarray[6]) && !TextUtils.isEmpty(gstarray[7])) {
                hdop = Math.sqrt(Math.pow(Double.valueOf(gstarray[6]).doubleValue(), 2) + Math.pow(Double.valueOf(gstarray[7]).doubleValue(), 2));
            }

            // VRMS
            gnssInfo.getLocationInfo().setVRms(doublef.format(vdop));

            // HRMS为纬度和经度误差的合成
            gnssInfo.getLocationInfo().setHRms(doublef.format(hdop));

            // RMS
            gnssInfo.getLocationInfo().setRms(gstarray[2]);
        }
    }

    protected void decodeRMC(String rmcstr) throws ParseException {
        if (validation(rmcstr)) {
            // Only fields 7 (speed in knots) and 8 (course) are used, each defaulting to "0" when
            // empty; the rest of the sentence is only checked for length.
            String[] rmcarray = rmcstr.substring(1, rmcstr.length() - 3).split(",");

            if (rmcarray.length < 12) {
                return;
            }

            // SPEED, 单位Knots
            String spd = rmcarray[7].isEmpty() ? "0" : rmcarray[7];

            String direvalue = rmcarray[8].isEmpty() ? "0" : rmcarray[8];

            gnssInfo.getLocationInfo().setSpeed(spd);

            // 航向
            gnssInfo.getLocationInfo().setDirection(direvalue);
        }
    }

    protected void decodeGGA(String ggastr) throws ParseException {
        // The stored height is field 9 plus field 11 minus GNSS_HEIGHT_STICK, which is 0.0; for
        // example 50.0 and -10.5 give "39.500", and field 11 is also kept unchanged as the ball
        // height.
        if (validation(ggastr)) {
            gnssInfo.setGgaSource(ggastr);
            saveGPGGA(gnssInfo.getGgaSource());
            String[] ggarray = ggastr.substring(1, ggastr.length() - 3).split(",");

            // A short sentence resets the position to zero values and solution state 0 rather than
            // leaving stale values in place.
            if (ggarray.length < 11) {
                gnssInfo.getLocationInfo().setLat("0.0");
                gnssInfo.getLocationInfo().setLng("0.0");
                gnssInfo.getLocationInfo().setNorth("0.0");
                gnssInfo.getLocationInfo().setEast("0.0");
                gnssInfo.getLocationInfo().setState(RTKCommon.GetnSolutionState(0));
                gnssInfo.getLocationInfo().setUse("0");
                gnssInfo.getLocationInfo().setHigh("0");
                gnssInfo.getLocationInfo().setBallHigh("0");

                return;
            }

            // South and west give negative degrees.
            double tmplat = ggarray[2].isEmpty() ? 0 : ("S".equals(ggarray[3]) ? -1 : 1) * Double.parseDouble(ggarray[2]);

            // The sign is applied before conversion, so "3107.0" with "W" becomes -3107.0, and
            // analyzeCoordinate handles the negative value.
            double tmplng = ggarray[4].isEmpty() ? 0 : ("W".equals(ggarray[5]) ? -1 : 1) * Double.parseDouble(ggarray[4]);

            // 设备状态标示.
            int slnstate = ggarray[6].isEmpty() ? 0 : Integer.valueOf(ggarray[6]);

            // 使用卫星的信息.
            gnssInfo.getLocationInfo().setValidSatellites(ggarray[7]);

            // North and east receive the same decimal-degree strings as latitude and longitude; no
            // projection is applied here.
            gnssInfo.getLocationInfo().setLat(analyzeCoordinate(tmplat, 1));

            gnssInfo.getLocationInfo().setLng(analyzeCoordinate(tmplng, 1));

            gnssInfo.getLocationInfo().setNorth(analyzeCoordinate(tmplat, 1));

            gnssInfo.getLocationInfo().setEast(analyzeCoordinate(tmplng, 1));

            // 状态
            gnssInfo.getLocationInfo().setState(RTKCommon.GetnSolutionState(slnstate));

            // 使用卫星数量.
            gnssInfo.getLocationInfo().setUse(Utils.toInteger(ggarray[7], 0).toString());

            // 高程
            gnssInfo.getLocationInfo().setHigh(doublef.format(Utils.toDouble(ggarray[9], 0.0) + Utils.toDouble(ggarray.length > 11 ? ggarray[11] : "", 0.0) - GNSS_HEIGHT_STICK));

            // 大地高
            gnssInfo.getLocationInfo().setBallHigh(ggarray.length > 11 ? ggarray[11] : "");

            // Only the empty branch yields the literal "", so the reference comparison on the next
            // line separates an absent time from a parsed one.
            String timestr = ggarray[1].isEmpty() ? "" : btcSdf.format(utcSdf.parse(ggarray[1]));
            if (timestr != "") {

                gnssInfo.getLocationInfo().setTime(" " + timestr);
                // The date comes from the device clock, not from the sentence, and is joined with
                // the converted local time.
                String datestr = DateUtils.getCurrentTime("yyyy-MM-dd");
                String datetstr = datestr + " " + timestr;
                gnssInfo.getLocationInfo().setTime(datetstr);
            }
        }
    }

    private void saveGPGGA(String gpgga_str) {
    }

    private void decodeStation(String stationstr) {
        // The header and body are separated by ';'; body fields 1 to 3 are read as ECEF X, Y and
        // Z, and this line gets no checksum check.
        String[] star_station = stationstr.split(";");

        if (star_station.length < 2) {
            return;
        }

        String[] statarray = star_station[1].split(",");

        if (statarray.length < 4) {
            return;
        }

        // These values are the strings set by the last GGA, so the station data stays unset until
        // a position exists; a zero in any coordinate also skips it.
        double tmplat = Utils.toDouble(gnssInfo.getLocationInfo().getLat(), 0.0);
        double tmplng = Utils.toDouble(gnssInfo.getLocationInfo().getLng(), 0.0);

        double staX = Utils.toDouble(statarray[1], 0.0);
        double staY = Utils.toDouble(statarray[2], 0.0);
        double staZ = Utils.toDouble(statarray[3], 0.0);

        if (tmplat == 0 || tmplng == 0 || staX == 0 || staY == 0 || staZ == 0) {
            return;
        }

        //计算基站相关数据
        //1、ECEF转LLA
        double[] lla = Coordinate.ECEFtoLLA(staX, staY, staZ);
        // lla[0] is used as longitude and lla[1] as latitude, matching the argument order of the
        // distance and azimuth calls below.
        gnssInfo.getStationInfo().setLongtitude(doubleffffff.format(lla[0]));
        gnssInfo.getStationInfo().setLatitude(doubleffffff.format(lla[1]));
        gnssInfo.getStationInfo().setAltitude(doublef.format(lla[2]));
        //2、求基站经纬度和当前经纬度的距离
        double distance = Coordinate.GetDistanceTwo(tmplng, tmplat, lla[0], lla[1]);
        gnssInfo.getStationInfo().setDistance(doublef.format(distance));
        //3、求基站相对当前经纬度的方位角
        double angel = Coordinate.GetAzimuth(tmplng, tmplat, lla[0], lla[1]);
        gnssInfo.getStationInfo().setAzimuth(doublef.format(angel));
    }

    /**
     * NMEA 度分格式坐标转换: mode 为 1 时转为十进制度, 否则转为度分秒
     */
    protected final String analyzeCoordinate(double coodstr, int mode) {
        String cood = "";

        if (1 == mode) {
            if (coodstr == 0) {
                return "0.0";
            }

            // The whole degrees are the value divided by 100; for example 3107.5 gives 31 + 7.5/60
            // = "31.12500000", and the int cast truncates toward zero so -3107.0 gives
            // -31.11666667.
            int ddd = (int) (coodstr / 100);
            cood = doubleffffff.format(ddd + ((coodstr - ddd * 100) / 60.0d)); // 10进制
        } else {
            if (coodstr == 0) {
                return "0°0′0″";
            }

            // 3107.5 splits into 31 degrees and 7.5 minutes, giving 31°7′30.00000000″.
            int ddd = (int) (coodstr / 100);
            double c = coodstr - ddd * 100;
            int ff = (int) c;
            cood = ddd + "°" + ff + "′" + doubleffffff.format((c - ff) * 60) + "″";
        }

        return cood;
    }

    /**
     * NMEA校验和是否正确
     *
     * @param nmea NMEA语句
     * @return true为正确
     */
    protected final boolean validation(String nmea) {
        if (nmea == null || nmea.isEmpty()) {
            return false;
        }

        // This assumes a leading '$' and a trailing "*hh"; the checksum covers only the text
        // between them.
        String n = nmea.substring(1, nmea.length() - 3);
        String code = nmea.substring(nmea.length() - 2);

        byte[] subBytes = n.getBytes();
        if (subBytes.length < 2) {
            return false;
        }

        int ck1 = verifyCode(subBytes);

        // A suffix that is not hex makes Integer.valueOf throw NumberFormatException, which
        // propagates out of decode.
        return ck1 == Integer.valueOf(code, 16);
    }

    /**
     * 计算NMEA 语句本身的校验码
     *
     * @param nmea NMEA语句
     * @return 校验码
     */
    protected final int verifyCode(byte[] nmea) {
        // 异或校验
        int x = nmea[0];
        // Every byte is XORed in turn; for example "AB" gives 0x41 ^ 0x42 = 0x03, which is
        // compared with the two hex digits after '*'.
        for (int i = 1; i < nmea.length; i++) {
            x = x ^ nmea[i];
        }

        return x;
    }
}
