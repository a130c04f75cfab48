/*
 * Builds the screen's views in onCreate, then initGnss binds the transform manager, pushes the
 * default projection and parameter sets, and registers a listener with the shared GarnoVexManager.
 * onResume calls initialize again so a failed location request is retried, and onDestroy removes
 * the listener. Views are kept in index-ordered arrays, and setFourPar and setSevenPar copy their
 * text into the double arrays handed to the transform manager with the current enable flag.
 */
package com.evlalio.south.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.activity.BaseActivity;
import com.evlalio.fragment.CompassFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen that shows the live fix from the shared GarnoVexManager, converts it to plane
 * coordinates through CoordTransformManager and lets the user edit an offset and the four- and
 * seven-parameter sets. One instance handles the spinner, all three check boxes and both apply
 * buttons, so each callback dispatches on the position or the view id.
 */
public class GnssActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Created and bound in initGnss; every projection and parameter change and each fix conversion
     * goes through it.
     */
    private CoordTransformManager mCoordTransformManager = null;

    private GarnoVexManager mGPSManager;
    private TextView[] info =new TextView[7];//0:B,1:L,2:H,3:时间,4:correctX,5:correctY,6:correctH

    private EditText[] correctInfo =new EditText[3];//0,1,2;dN,dE,dZ
    private EditText[] four =new EditText[4];//dX,dY,da,ds
    private EditText[] seven =new EditText[7];//X,Y,Z,a,b,r,k 7参数

    /**
     * correct toggles the plane-coordinate offset. checkBoxes[0] is the seven-parameter box and
     * checkBoxes[1] the four-parameter box, in the same order as sures.
     */
    private CheckBox correct, checkBoxes[] = new CheckBox[2];

    /**
     * Passed unchanged, together with projPar, on every setProjectionTransformPar call.
     */
    private double dA = 6378245.0, dF = 298.3;
    private double[] projPar = new double[6];// 投影坐标系

    /**
     * Filled from the edit texts by setSevenPar and setFourPar; an empty or unparsable field
     * becomes 0.
     */
    double[] sevenPar = new double[7];
    double[] fourPar = new double[4];

    /**
     * isUseCorrect is read on each fix. isUseFour and isUseSeven are sent with the parameter
     * arrays by the apply buttons.
     */
    private  boolean isUseCorrect=false,isUseFour=false,isUseSeven=false;

    private  Button[] sures=new Button[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnss_layout_main);
        initTitleBar();
        // initUI must run before initGnss, which reads the four and seven edit texts through
        // setSevenPar and setFourPar.
        initUI();
        initGnss();
        addFragment(CompassFragment.newInstance(1,0,0,true), R.id.compass_chart, CompassFragment.TAG);
    }


    private void initTitleBar() {
        Toolbar toolbar = findViewById(R.id.gnss_toolbar);
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setTitle("RTK参数配置");
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    private void initUI() {
        info[0]=findViewById(R.id.B);
        info[1]=findViewById(R.id.L);
        info[2]=findViewById(R.id.H);
        info[3]=findViewById(R.id.timer);
        info[4]=findViewById(R.id.N);
        info[5]=findViewById(R.id.E);
        info[6]=findViewById(R.id.Z);


        correctInfo[0] =findViewById(R.id.dN);
        correctInfo[1] =findViewById(R.id.dE);
        correctInfo[2] =findViewById(R.id.dZ);

        four[0] =findViewById(R.id.dX);
        four[1] =findViewById(R.id.dY);
        four[2]=findViewById(R.id.da);
        four[3] =findViewById(R.id.ds);

        seven[0]=findViewById(R.id.X);
        seven[1]=findViewById(R.id.Y);
        seven[2] =findViewById(R.id.Z1);
        seven[3]=findViewById(R.id.a);
        seven[4]=findViewById(R.id.b);
        seven[5]=findViewById(R.id.r);
        seven[6]=findViewById(R.id.k);


        correct=findViewById(R.id.correct);
        correct.setOnCheckedChangeListener(this);

        checkBoxes[0]=findViewById(R.id.seven);
        checkBoxes[1]=findViewById(R.id.four);
        // Both parameter boxes start disabled; only spinner position 1 enables them.
        for (CheckBox checkBox:checkBoxes){
            checkBox.setEnabled(false);
            checkBox.setOnCheckedChangeListener(this);
        }
        sures[0] =findViewById(R.id.buttonSeven);
        sures[1]=findViewById(R.id.buttonFour);
        for(Button button:sures){
            button.setOnClickListener(this);
        }
        Spinner spinner =findViewById(R.id.spinner);
        String[] moshi = getResources().getStringArray(R.array.gnss_projection_mode);
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, moshi));
        spinner.setOnItemSelectedListener(this);

    }

    private void initGnss() {
        mCoordTransformManager = new CoordTransformManager();
        mCoordTransformManager.bindService(this);
        // Any earlier caller may already have created the instance, in which case its stored
        // application context is kept.
        mGPSManager = GarnoVexManager.getInstence(this);
        mGPSManager.initialize();
        // Adding the same listener twice is ignored, so a repeated initGnss does not double the
        // updates.
        mGPSManager.addListener(mLocationListener);
        projPar[0] = 0.0;
        projPar[1] = 500000.0;
        projPar[2] = 87.0;
        projPar[3] = 0.0;
        projPar[4] = 1.0;
        projPar[5] = 0.0;
        // Mode 0 matches the spinner's first position.
        mCoordTransformManager.setProjectionTransformPar(0, dA, dF, projPar);
        // 四七参数初始化
        setSevenPar();
        setFourPar();
        // Both sets are pushed with the flag true at start-up; with empty fields each array holds
        // only zeros.
        mCoordTransformManager.setSevenPar(true, sevenPar);
        mCoordTransformManager.setFourPar(true, fourPar);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Without this the singleton would keep calling a listener that writes into this destroyed
        // activity's views.
        GarnoVexManager.getInstence(this).removeListener(mLocationListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Does nothing once a request has succeeded. Otherwise it retries, for example after a
        // permission grant or after the GPS provider is switched on.
        mGPSManager.initialize();
        super.onResume();
    }

    /**
     * Maps a solution code to a label: 0 invalid, 1 single point, 2 differential, 4 fixed, 5
     * float, 7 base station. Any other code, such as 3, is shown as its digits, "3".
     */
    private String GetnSolutionState(int nSolutionState) {
        String sSolutionState="";
        switch (nSolutionState) {
            case 0:
                sSolutionState += "无效解";
                break;
            case 1:
                sSolutionState += "单点解";
                break;
            case 2:
                sSolutionState += "差分解";
                break;
            case 4:
                sSolutionState += "固定解";
                break;
            case 5:
                sSolutionState += "浮点解";
                break;
            case 7:
                sSolutionState += "基站";
                break;
            default:
                sSolutionState += String.valueOf(nSolutionState);
                break;
        }
        return sSolutionState;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_gnss_demo, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Start results are ignored; a missing server app leads to the install from DownLoad.
        // Every item, known or not, returns true.
        switch (item.getItemId()) {
            case R.id.menu_gps_info:
                mGPSManager.startGnssInfo();
                break;
            case R.id.menu_open:
                mGPSManager.startGnss();
                break;
            case R.id.menu_settings:
                mGPSManager.startGnssSetting();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The mode passed on equals the spinner position. Disabling the check boxes does not
        // uncheck them, so four- and seven-parameter flags set earlier stay in force in the
        // transform manager.
        switch (position) {
            case 0:
                mCoordTransformManager.setProjectionTransformPar(0, dA, dF, projPar);
                for(CheckBox checkBox:checkBoxes){
                    checkBox.setEnabled(false);
                }
                for(EditText editText:four){
                    editText.setEnabled(false);
                }
                for(EditText editText:seven){
                    editText.setEnabled(false);
                }
                break;
            case 1:
                mCoordTransformManager.setProjectionTransformPar(1, dA, dF, projPar);
                for(CheckBox checkBox:checkBoxes){
                    checkBox.setEnabled(true);
                }
                for(EditText editText:four){
                    editText.setEnabled(true);
                }
                for(EditText editText:seven){
                    editText.setEnabled(true);
                }
                break;
            case 2:
                mCoordTransformManager.setProjectionTransformPar(2, dA, dF, projPar);
                for(CheckBox checkBox:checkBoxes){
                    checkBox.setEnabled(false);
                }
                for(EditText editText:four){
                    editText.setEnabled(false);
                }
                for(EditText editText:seven){
                    editText.setEnabled(false);
                }
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Example: "12.5" gives 12.5. Empty text gives 0, and unparsable text such as "1,5" prints the
     * exception and also gives 0.
     */
    private double  StringToDouble(String string) {
        double data = 0;
        if (string.length()<=0)
            return data;
        else
            try {
                data= Double.parseDouble(string);
            } catch (Exception e) {
                e.printStackTrace();
            }
          return data;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The offset box only changes the flag and visibility, since offsets are read on each fix.
        // The parameter boxes re-read their fields and push the set with the new flag straight
        // away.
        switch(buttonView.getId()){
            case R.id.correct:
                isUseCorrect=isChecked;
                if (isChecked){
                    findViewById(R.id.layoutCorrect).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.layoutCorrect).setVisibility(View.GONE);
                }
                break;
            case R.id.four:
                isUseFour=isChecked;
                setFourPar();
                if (isChecked){
                    findViewById(R.id.layoutFour).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.layoutFour).setVisibility(View.GONE);
                }
                mCoordTransformManager.setFourPar(isChecked, fourPar);
                break;
            case R.id.seven:
                isUseSeven=isChecked;
                setSevenPar();
                if (isChecked){
                    findViewById(R.id.layoutSeven).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.layoutSeven).setVisibility(View.GONE);
                }
                mCoordTransformManager.setSevenPar(isChecked, sevenPar);
                break;
        }
    }

    /**
     * Uses the index order X, Y, Z, a, b, r, k from the seven field's comment; values are not
     * range-checked.
     */
    public void setSevenPar() {
        for (int i = 0; i < 7; i++) {
           sevenPar[i]=StringToDouble(seven[i].getText().toString());
        }
    }
    public void setFourPar() {
        for (int i = 0; i < 4; i++) {
            fourPar[i]=StringToDouble(four[i].getText().toString());
        }
    }

    @Override
    public void onClick(View v) {
        // The apply buttons send the current fields with the current flag, so with the box
        // unchecked the values go out with false.
        switch (v.getId()){
            case R.id.buttonSeven:
                setSevenPar();
                mCoordTransformManager.setSevenPar(isUseSeven, sevenPar);
                break;
            case R.id.buttonFour:
                setFourPar();
                mCoordTransformManager.setFourPar(isUseFour, fourPar);
                break;
        }
    }
    LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc == null) {
                return;
            }
            // Single-element arrays serve as output parameters that BLHtoxyh fills.
            double[] x = new double[1];
            double[] y = new double[1];
            double[] h = new double[1];
            // Latitude, longitude and altitude go in as B, L, H; the displayed B, L, H are the raw
            // fix values, not the converted ones.
            mCoordTransformManager.BLHtoxyh(loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), x, y, h);
            info[0].setText(String.format("%.8f", loc.getLatitude()));
            info[1].setText(String.format("%.8f", loc.getLongitude()));
            info[2].setText(String.format("%.8f", loc.getAltitude()));
            // Formats the fix time in milliseconds as hours, minutes and seconds in the device's
            // default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            String timeString = simpleDateFormat.format(new Date(loc.getTime()));
            info[3].setText(String.format("%s", timeString));

            // Offsets are added after conversion and re-read on every fix. Example: x 3500000.0
            // with dN "0.25" shows 3500000.250000.
            if (isUseCorrect) {
                x[0] = x[0] + StringToDouble(correctInfo[0].getText().toString());
                y[0] = y[0] + StringToDouble(correctInfo[1].getText().toString());
                h[0] = h[0] + StringToDouble(correctInfo[2].getText().toString());
            }
            info[4].setText(String.format("%.6f", x[0]));
            info[5].setText(String.format("%.6f", y[0]));
            info[6].setText(String.format("%.6f", h[0]));
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }


        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
            // 111 equals GarnoVexManager.GARNOVEX_EVENT_FIX. Any other status, or null extras,
            // is ignored, and missing keys read as 0 or "".
            if (extras != null && status == 111) {
                int nSatInView = extras.getInt(GarnoVexManager.GARNOVEXSatInView, 0);
                int nSatInLock = extras.getInt(GarnoVexManager.GARNOVEXSatInLock, 0);
                int nGpsInLock = extras.getInt(GarnoVexManager.GARNOVEXGpsInLock, 0);
                int nBdInLock = extras.getInt(GarnoVexManager.GARNOVEXBdInLock, 0);
                int nGlonassInLock = extras.getInt(GarnoVexManager.GARNOVEXGlonassInLock, 0);
                int nGaileoInLock = extras.getInt(GarnoVexManager.GARNOVEXGaileoInLock, 0);
                int nSolutionState = extras.getInt(GarnoVexManager.GARNOVEXSolutionState, 0);
                String otherInfo = extras.getString(GarnoVexManager.GARNOVEXOtherInfo, "");
            }
        }
    };
}
