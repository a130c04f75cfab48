/*
 * Client for a coordinate transformation service in another app, reached through a binder
 * interface. bindService must run first, and every call returns false until onServiceConnected
 * stores the interface. Each parameter setter caches its arguments before calling the service. The
 * connection callback replays all four cached sets, so parameters given before or during binding
 * still reach the service. The two conversions forward straight to the service, and any remote
 * call that throws becomes a false result.
 */
package com.evlalio.south.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.garnovex.ICoordTransformManager;

import java.util.List;

public class CoordTransformManager {

    /**
     * bindService sets this as the intent's action, overwriting the action passed to the Intent
     * constructor.
     */
    final String GNSS_COORDTRANSFORM = "COM.GARNOVEX.COORDTRANSFORM";

    ICoordTransformManager mService = null;
    Context mContext = null;

    /**
     * Cached copies of the last arguments given to each setter, which onServiceConnected sends on
     * connection. Arrays are stored by reference, so later edits to a caller's array show up in
     * the replay. If no setter has run yet, the replay sends zeros, false and null.
     */
    private int mnType = 0;
    private double mdSemiMajor = 0;
    private double mdInvFlattening = 0;
    private double[] mprojPar = null;

    private boolean mbUseSevenPar = false;
    private double[] mSevenPar = null;

    private boolean mbUseFourPar = false;
    private double[] mFourPar = null;

    private boolean mbUseFitParm = false;
    private double[] mFitParmPar = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void  onServiceDisconnected(ComponentName name) {

            // Clearing the interface makes later calls return false until a new connection
            // arrives.
            mService = null;
        }

        public void onServiceConnected  (ComponentName name, IBinder service) {

            mService = ICoordTransformManager.Stub.asInterface(service);
            if(mService == null)
                return;

            // Each replayed call has its own try, so one failing setting does not stop the rest.
            // The order is projection, seven, four, then fit parameters.
            try {
                mService.setProjectionTransformPar(mnType,mdSemiMajor,mdInvFlattening,mprojPar);
            } catch (Exception e) {
            }


            try {
                mService.setSevenPar(mbUseSevenPar,mSevenPar);
            } catch (Exception e) {
            }

            try {
                mService.setFourPar(mbUseFourPar,mFourPar);
            } catch (Exception e) {
            }

            try {
                mService.setFitParm(mbUseFitParm,mFitParmPar);
            } catch (Exception e) {
            }
        }
    };

    public void bindService(Context context) {

        mContext = context;

        // A null context returns early, and nothing is bound.
        if(mContext == null)
            return;


        // When the service package is missing, the context is cleared, so a later unbindService
        // does nothing.
        if(!isAppInstalled(mContext,"com.garnovex.southgnssserver")) {
            mContext = null;
            return;
        }

        Intent i = new Intent("com.garnovex.GarnoVexService");

        i.setAction(GNSS_COORDTRANSFORM);//这里要和服务中定义的一致

        // Setting the package makes the intent explicit, which bindService requires on current
        // Android versions. BIND_AUTO_CREATE starts the service if it is not already running.
        i.setPackage("com.garnovex.southgnssserver");

        mContext.bindService(i,serviceConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * Matches by substring: any installed package whose name contains packagename counts, so a
     * longer name that includes it also returns true.
     */
    public boolean   isAppInstalled(Context context,String packagename) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                if(packName.contains(packagename))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless exactly one service resolves the intent. When one does, it returns a
     * copy of the intent pointed at that service's component.
     */
    public Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,serviceInfo.serviceInfo.name);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public void unbindService( ) {
        // Acts only when bindService got past its checks and kept the context.
        if(mContext != null)
            mContext.unbindService(serviceConnection);
    }


    /**
     * 设置投影转换参数
     * @param nType 0表示高斯，1表示UTM
     * @param dSemiMajor 长半轴
     * @param dInvFlattening 扁率的倒数，如果等于0表示用speroid
     * @param proj_par 当dInvFlattening等于0时，表示使用sphroid，并把proj_par[0]作为radius
     * @return true表示设置成功
     */
    public boolean setProjectionTransformPar(int nType, double dSemiMajor, double dInvFlattening, double[] proj_par) {

        // Values are stored before the connection check, so they are kept for the replay in
        // onServiceConnected even when this call returns false.
        mnType = nType;
        mdSemiMajor = dSemiMajor;
        mdInvFlattening = dInvFlattening;
        mprojPar = proj_par;

        if(mService == null)
            return false;

        try {
            return mService.setProjectionTransformPar(nType, dSemiMajor, dInvFlattening, proj_par);
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * 七参数坐标转换
     * @param bUseSevenPar 当使用七参数时，对x,y,h坐标做七参数转换
     * @param sevenpar 七参数，要求为长度为7的数组
     * @return true表示成功
     */
    public boolean setSevenPar(boolean bUseSevenPar, double[] sevenpar) {

        // Follows the same order as setProjectionTransformPar: cache first, then forward if
        // connected.
        mbUseSevenPar = bUseSevenPar;
        mSevenPar = sevenpar;

        if(mService == null)
            return false;

        try {
            return mService.setSevenPar(bUseSevenPar,sevenpar);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 四参数坐标转换
     * @param bUseFourPar 当使用四参数时，对x,y,h坐标做四参数转换
     * @param fourpar 四参数，要求为长度为4的数组
     * @return true表示成功
     */
    public boolean setFourPar(boolean bUseFourPar, double[] fourpar) {
        // Cached even without a connection, for the replay on connect.
        mbUseFourPar = bUseFourPar;
        mFourPar = fourpar;

        if(mService == null)
            return false;

        try {
            return mService.setFourPar(bUseFourPar,fourpar);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 使用拟合方式做坐标转换，拟合参数里面可以包括七参数和四参数参数，转换顺序为高斯-四参数-七参数
     * @param bUse 当使用拟合参数时，对x,y,h坐标做拟合转换
     * @param parm 拟合参数，要求为长度为11的数组
     * 第一个参数，UTM中央子午线或者高斯投影带号，如果为国家80坐标系投影高斯-克吕格投影，第一个参数为UTM中央子午线
     * 第二个参数，中央子午线偏差
     * 第3-6个参数，A,B,C,D四参数
     * 第7-11个参数，dx,dy,dz,k ux七参数
     * @return true表示成功
     */
    public boolean setFitParm(boolean bUse, double[] parm) {
        // Cached even without a connection, for the replay on connect.
        mbUseFitParm = bUse;
        mFitParmPar = parm;


        if(mService == null)
            return false;

        try {
            return mService.setFitParm(bUse,parm);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 经纬高转x,y坐标
     * @param b 纬度
     * @param l 经度
     * @param h 高程
     * @return true表示成功
     */
    public boolean BLHtoxyh(double b, double l,double h,double [] x,double [] y,double [] h1){
        // The caller's arrays are passed to the service along with the inputs. A false result
        // covers both a missing connection and a remote call that threw.
        if(mService == null)
            return false;

        try {
            return mService.BLHtoxyh(b,l,h,x,y,h1);
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * x,y转经纬高
     * @param x x坐标
     * @param y y坐标
     * @param h 高程
     * @return true表示成功
     */
    public boolean xyhtoBLH(double x, double y, double h,double [] b,double [] l,double [] h1){
        // Same pattern as BLHtoxyh, in the reverse direction: a false result covers both a missing
        // connection and a failed remote call.
        if(mService == null)
            return false;

        try {
            return  mService.xyhtoBLH(x,y,h,b,l,h1);
        } catch (Exception e) {
        }
        return false;

    }
}
