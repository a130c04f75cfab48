// Stand-in for the external GNSS app com.garnovex.southgnssserver (a host program not here); see the class comment.
package stubserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.garnovex.ICoordTransformManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the external GNSS app com.garnovex.southgnssserver, a host program that is not here:
 * install() makes Robolectric's package manager list it and answers bindService for its coordinate
 * service (action COM.GARNOVEX.COORDTRANSFORM) with this binder. Its activities are only started,
 * so nothing stands in for them. The service projects B/L to x/y with a transverse Mercator
 * projection (Gauss-Krueger, or UTM with scale 0.9996) on the ellipsoid and central meridian it was
 * given (projPar: 0 false northing, 1 false easting, 2 central meridian, 4 scale); h passes through.
 * The four- and seven-parameter sets are kept as received, for a run to read back.
 */
public final class GnssServerApp extends ICoordTransformManager.Stub {
    public static final String PACKAGE = "com.garnovex.southgnssserver";

    public int type;
    public double semiMajor, invFlattening;
    public double[] projPar;
    public boolean useSeven, useFour;
    public double[] seven, four;

    public static GnssServerApp install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        GnssServerApp service = new GnssServerApp();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("COM.GARNOVEX.COORDTRANSFORM").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".CoordTransformService"), service);
        return service;
    }

    @Override
    public boolean setProjectionTransformPar(int type, double semiMajor, double invFlattening, double[] projPar) {
        this.type = type;
        this.semiMajor = semiMajor;
        this.invFlattening = invFlattening;
        this.projPar = projPar.clone();
        return true;
    }

    @Override
    public boolean setSevenPar(boolean use, double[] par) {
        useSeven = use;
        seven = par.clone();
        return true;
    }

    @Override
    public boolean setFourPar(boolean use, double[] par) {
        useFour = use;
        four = par.clone();
        return true;
    }

    @Override
    public boolean setFitParm(boolean use, double[] par) {
        return false;
    }

    @Override
    public boolean BLHtoxyh(double b, double l, double h, double[] x, double[] y, double[] h1) {
        if (projPar == null) return false;
        double k0 = type == 1 ? 0.9996 : projPar[4];
        double f = 1 / invFlattening, e2 = f * (2 - f), ep2 = e2 / (1 - e2);
        double lat = Math.toRadians(b), sin = Math.sin(lat), cos = Math.cos(lat);
        double n = semiMajor / Math.sqrt(1 - e2 * sin * sin);
        double t = Math.tan(lat) * Math.tan(lat), c = ep2 * cos * cos;
        double a = Math.toRadians(l - projPar[2]) * cos;
        double m = semiMajor * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * lat
                - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * lat)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * lat)
                - 35 * e2 * e2 * e2 / 3072 * Math.sin(6 * lat));
        x[0] = projPar[0] + k0 * (m + n * Math.tan(lat) * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(a, 6) / 720));
        y[0] = projPar[1] + k0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(a, 5) / 120);
        h1[0] = h;
        return true;
    }

    @Override
    public boolean xyhtoBLH(double x, double y, double h, double[] b, double[] l, double[] h1) {
        return false;
    }
}
