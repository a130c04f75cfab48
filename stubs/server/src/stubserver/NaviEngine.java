// Stand-in for the AMap Navi engine (native, and needing Gaode's servers) for test runs; see the class comment.
package stubserver;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for AMap's navigation engine: the served SDK's AMapNavi reaches its native engine (ARM
 * libraries only, which cannot load on the JVM) and Gaode's route servers, neither of which is here.
 * A Robolectric shadow of AMapNavi (a test names it with instrumentedPackages "com.amap.api.navi"):
 * getInstance gives one engine until destroy; each request the app makes is kept in calls as text
 * ("drive lon,lat lon,lat strategy", "walk ...", "ride ...", "select id", "broadcast mode",
 * "start type", "stop", "say text"); getNaviPaths / getNaviGuideList give what the run put in paths
 * and guides. The engine's answers go to the app's listener, kept in listener.
 */
@Implements(AMapNavi.class)
public final class NaviEngine {
    public static AMapNaviListener listener;
    public static final List<String> calls = new ArrayList<>();
    public static final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    public static final List<AMapNaviGuide> guides = new ArrayList<>();
    private static AMapNavi instance;

    @Resetter
    public static void reset() {
        listener = null;
        instance = null;
        calls.clear();
        paths.clear();
        guides.clear();
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected static AMapNavi getInstance(Context context) {
        if (instance == null) instance = Shadow.newInstance(AMapNavi.class, new Class<?>[]{Context.class}, new Object[]{context});
        return instance;
    }

    @Implementation
    protected static void destroy() {
        instance = null;
    }

    @Implementation
    protected void addAMapNaviListener(AMapNaviListener l) {
        listener = l;
    }

    @Implementation
    protected void removeAMapNaviListener(AMapNaviListener l) {
        listener = null;
    }

    @Implementation
    protected void setUseInnerVoice(boolean inner, boolean callback) {
    }

    @Implementation
    protected int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean prioritiseHighway, boolean multiple) {
        return 12;
    }

    @Implementation
    protected boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> via, int strategy) {
        return calls.add("drive " + at(from.get(0)) + " " + at(to.get(0)) + " " + strategy);
    }

    @Implementation
    protected boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return calls.add("walk " + at(from) + " " + at(to));
    }

    @Implementation
    protected boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        return calls.add("ride " + at(from) + " " + at(to));
    }

    @Implementation
    protected HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    @Implementation
    protected List<AMapNaviGuide> getNaviGuideList() {
        return guides;
    }

    @Implementation
    protected boolean selectRouteId(int id) {
        return calls.add("select " + id);
    }

    @Implementation
    protected boolean setBroadcastMode(int mode) {
        return calls.add("broadcast " + mode);
    }

    @Implementation
    protected boolean startNavi(int type) {
        return calls.add("start " + type);
    }

    @Implementation
    protected void stopNavi() {
        calls.add("stop");
    }

    @Implementation
    protected boolean playTTS(String text, boolean force) {
        return calls.add("say " + text);
    }

    private static String at(NaviLatLng p) {
        return p.getLongitude() + "," + p.getLatitude();
    }
}
