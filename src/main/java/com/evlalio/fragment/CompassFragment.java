/*
 * Shows either a plain compass or a stake-out (放样) compass pointing toward a target coordinate,
 * chosen by the "from" argument that newInstance stores. The sensor listener keeps the latest
 * accelerometer and magnetic arrays; while resumed, a Handler reruns run every 200 ms, turning
 * them into heading, pitch and roll for the level view and the active compass view. MyReceiver
 * parses location broadcasts into the current longitude and latitude and, in stake-out mode, the
 * bearing and distance to the target. Submit combines a typed distance with the current position
 * and heading to show a computed coordinate.
 */
package com.evlalio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.gis.service.Coordinate;
import com.evlalio.until.ToastUtils;
import com.evlalio.until.Utils;
import com.evlalio.until.log.YLog;
import com.evlalio.until.view.CompassView;
import com.evlalio.until.view.FangyangCompassView;
import com.evlalio.until.view.LevelView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用加速度和磁场传感器计算当前的方向
 */
public class CompassFragment extends BaseFragment implements Runnable,View.OnClickListener{
	public static String TAG  = CompassFragment.class.getName();

	private LevelView levelView;//倾斜度view

	/**
	 * 加载不同的布局
	 */
	private ViewStub viewStub;

	/**
	 * 指南针布局
	 */
	private LinearLayout instructionLy;
	/**放样布局*/
	private LinearLayout fangyangLy;
	/**
	 * from takes one of these two values; setupLayout and calculateOrientation pick the layout and
	 * compass view by it.
	 */
	public static final int FROM_FANGYANG = 0;//放样页
	public static final int FROM_INSTRUCTION = 1;//指南针页

	private SensorManager mSensorManager = null;//传感器管理

	/**
	 * Set in findViews; run only recalculates and reposts itself when this is true.
	 */
	private boolean isSupportSensor = false;//是否支持传感器功能，默认不支持

	private FangyangCompassView fangyangCompassView= null;//放样页指南针
	private CompassView compassView = null;//指南针

	private TextView longitudeTv = null;//经度
	private TextView latitudeTv = null;//纬度

	private TextView desLongitudeTv=null;//目标经度
	private TextView desLatitudeTv = null;//目标纬度
	private TextView desDistanceTv = null;//目标距离

	private TextView desPositionTv=null;//目标定位的经纬度
	private TextView locationTypeTv = null;//当前的定位方式
	private ImageView instructionIv = null;//帮助

	private EditText inputEt = null;//输入值
	private Button submitBtn = null;//计算
	private Button confirmBtn=null;//确定，放样页

	/**
	 * Latest heading in degrees, 0 to 360, written by calculateOrientation and read by
	 * compauteSubmit.
	 */
	private Float value = 0f;//定位的方向角

	/**放样使用的数据范围0-360*/
	private float azimuthDegree = 0f;
	/**目标位置的距离*/
	private float azimuthDistance = 0f;


	private int from;//放样计算页和指南针页

	/**
	 * Both stay 0 until a location broadcast sets them, and the stake-out bearing is only computed
	 * once both are positive.
	 */
	private double latitude = 0f;//纬度
	private double longitude = 0f;//经度

	private double desLatitude = 0f;//目标纬度
	private double desLongitude = 0f;//目标经度

	private boolean isEdit=false;//是否能编辑，默认是false，不能编辑

	/**
	 * The listener replaces these with the event's own values array rather than copying into them.
	 */
	private float[] accelerometerValues = new float[3];//加速度传感器值
	private float[] magneticFieldValues = new float[3];//磁场强度传感器值



	/**
	 * Filled by SensorManager.getOrientation as azimuth, pitch and roll in radians.
	 */
	private float values[] = new float[3];//用来保存最终的结果

	/**
	 * 3x3 rotation matrix in row-major order, produced by getRotationMatrix from the two sensor
	 * arrays.
	 */
	private float[] rotate=new float[9];

	private Handler mHandler = null;//定时刷新

	/**
	 * True stops the refresh loop; findViews sets it so nothing is drawn before onResume clears
	 * it.
	 */
	private boolean mStopDrawing = false;;

	/**
	 * 200 ms between refreshes, about five per second.
	 */
	private long delayMillis = 200;

	/**
	 * Non-null exactly while the receiver is registered; registMyReceiver and unRegistMyReceiver
	 * use this as their guard.
	 */
	private MyReceiver myReceiver=null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments from stays 0, which equals FROM_FANGYANG, and the target coordinates
		// stay 0.
		if(getArguments()!=null){
			Bundle bundle = getArguments();
			from=bundle.getInt("from");
			desLongitude = Utils.formateScale(bundle.getDouble("desLon"),7);//目标经度
			desLatitude = Utils.formateScale(bundle.getDouble("desLat"),7);//目标纬度
			isEdit=bundle.getBoolean("isEdit");

		}
	}

	/**
	 * The bundle keys written here are the ones onCreate reads back.
	 */
	public static CompassFragment newInstance(int from,double desLon,double desLat,boolean isEdit) {
		CompassFragment compassFragment = new CompassFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("from", from);
		bundle.putDouble("desLon",desLon);//目标经度
		bundle.putDouble("desLat",desLat);//目标纬度
		bundle.putBoolean("isEdit",isEdit);
		compassFragment.setArguments(bundle);
		return compassFragment;
	}

	@Override
	public void findViews() {
		viewStub = (ViewStub) findViewById(R.id.view_sub);
		levelView = (LevelView) findViewById(R.id.levelView);
		latitudeTv = (TextView) findViewById(R.id.tv_latitude);
		longitudeTv = (TextView) findViewById(R.id.tv_longitude);
		locationTypeTv = (TextView) findViewById(R.id.tv_location_type);
		instructionIv = (ImageView) findViewById(R.id.iv_instruction);

		desLatitudeTv = (TextView) findViewById(R.id.tv_des_latitude);
		desLongitudeTv = (TextView) findViewById(R.id.tv_des_longitude);
		desDistanceTv = (TextView) findViewById(R.id.tv_des_distance);

		instructionLy = (LinearLayout) findViewById(R.id.instruction_layout);
		fangyangLy = (LinearLayout) findViewById(R.id.fangyang_layout);

		desPositionTv = (TextView) findViewById(R.id.tv_desPosition);

		inputEt = (EditText) findViewById(R.id.et_input);
		submitBtn = (Button) findViewById(R.id.submit);
		confirmBtn = (Button) findViewById(R.id.confirm);

		submitBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		instructionIv.setOnClickListener(this);

		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// getRotationMatrix needs both magnetic and accelerometer readings, so if either sensor is
		// missing the buttons are disabled and a notice dialog is shown.
		if (null != mSensorManager && mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null&&mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!=null) {
			isSupportSensor=true;
		} else{
			isSupportSensor=false;
			createSensorEnableDialog();
		}
		YLog.writeLog("isSupportSensor "+isSupportSensor);
		checkMenue(isSupportSensor);
		mStopDrawing = true;
		// Created in onActivityCreated on the main thread, so run executes on the main looper and
		// may update views directly.
		mHandler=new Handler();
	}

	@Override
	public void initViews() {
		mParentAty.set_Title_Text_Center("放样");
		setupLayout();
	}

	private void setupLayout() {
		// Returns early when the fragment is not attached to an activity.
		if(!isAdded()){
			return;
		}
		if(from==FROM_FANGYANG){
			instructionLy.setVisibility(View.GONE);
			fangyangLy.setVisibility(View.VISIBLE);
			desLongitudeTv.setText(""+desLongitude);
			desLatitudeTv.setText(""+desLatitude);
			// The null check ensures the stub is inflated only once; ViewStub.inflate removes the
			// stub from its parent, so a second call would throw.
			if(fangyangCompassView==null){
				viewStub.setLayoutResource(R.layout.viewsub_compass_fangyang);
				View inflate = viewStub.inflate();
				// Both stub layouts give their compass view the id ccv.
				fangyangCompassView = (FangyangCompassView) inflate.findViewById(R.id.ccv);
			}
		}else if(from==FROM_INSTRUCTION){
			instructionLy.setVisibility(View.VISIBLE);
			fangyangLy.setVisibility(View.GONE);
			if(compassView==null){
				viewStub.setLayoutResource(R.layout.viewsub_compass);
				View inflate = viewStub.inflate();
				compassView = (CompassView) inflate.findViewById(R.id.ccv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.submit){
			compauteSubmit();
		}else if(v.getId()==R.id.confirm){

		}else if(v.getId()==R.id.iv_instruction){
			showInstructionDialog();
		}
	}

	AlertDialog helpDialog = null;

	private void showInstructionDialog() {
		// The help dialog is built on first use and reused afterwards.
		if (helpDialog==null){
			helpDialog = new AlertDialog.Builder(mContext)
					.setTitle(com.weldalia.common.R.string.tip)
					.setMessage(R.string.dialog_sensor_help)
					.setNegativeButton(com.weldalia.common.R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
		}

		helpDialog.show();
	}

	/**
	 * 不支持传感器的提示窗口
	 */
	private void createSensorEnableDialog(){
		new AlertDialog.Builder(mContext)
				.setTitle(com.weldalia.common.R.string.tip)
				.setMessage(R.string.dialog_sensor_not_fuc)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton(com.weldalia.common.R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	}


	private void checkMenue(boolean isSupportSensor){
		if(isSupportSensor){

			submitBtn.setEnabled(true);
			confirmBtn.setEnabled(true);
		}else{

			submitBtn.setEnabled(false);
			confirmBtn.setEnabled(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before posting so the first run goes ahead; it fires 200 ms after
		// resume.
		mStopDrawing = false;
		if(mHandler!=null){
			mHandler.postDelayed(this, delayMillis);
		}
		// registMyReceiver returns at once if already registered, so repeated resumes do not
		// register twice.
		registMyReceiver();//设置广播
		registerSensor();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A run already queued still fires once but sees the flag and neither draws nor reposts,
		// ending the loop.
		mStopDrawing = true;
		unRegisterSensor();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mHandler!=null){
			// Passing null removes every pending run; nulling the field also stops run from
			// reposting.
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;
		}
		// The receiver lives from the first onResume until onDestroy, so location updates keep
		// arriving while paused.
		unRegistMyReceiver();//取消广播
	}

	private void compauteSubmit() {
		String text = inputEt.getText().toString();

		YLog.writeLog("输入内容："+text);
		YLog.writeLog("输入方向角："+value);
		// Empty input only shows a toast. Text that does not parse also shows a toast.
		if(!TextUtils.isEmpty(text)){
			double desDistance=0;
			try{
				// For example "100" gives 100.0, while "abc" throws, shows the toast and returns
				// without changing the result text.
				desDistance = Double.parseDouble(text);
			}catch (Exception e){
				ToastUtils.showShort(mContext,"请输入数字");
				return;
			}
			// With value 90 and input 100 this passes (longitude, latitude, 90, 100) and shows the
			// returned string as is.
			String lonLatResult = Utils.computerThatLonLat(longitude, latitude, value, desDistance);
			desPositionTv.setText(lonLatResult);

		}else{
			ToastUtils.showShort(mContext,"不能为空");
		}

	}

	@Override
	public void run() {
		if (!mStopDrawing) {
			// If sensors are unsupported, the first run neither draws nor reposts, so the loop
			// ends there.
			if(isSupportSensor){
				calculateOrientation();
				if(mHandler!=null){
					mHandler.postDelayed(this, delayMillis);
				}

			}

		}
	}

	/**
	 * 根据加速传感器和磁场传感的值计算
	 */
	private void calculateOrientation() {
		SensorManager.getRotationMatrix(rotate, null, accelerometerValues, magneticFieldValues);
		// values[0] is the azimuth in radians, about -π to π, so toDegrees gives -180 to 180
		// before normalizing.
		SensorManager.getOrientation(rotate, values);
		value = normalizeDegree((float)Math.toDegrees(values[0]));
		Log.i("refreshSouceNodes", "定位角度是：value" +value );
		float pitch = values[1];
		// Roll is negated before it goes to the level view, together with pitch unchanged.
		float roll = -values[2];
		levelView.setAngle(roll,pitch);

		// Only the compass view matching from is updated, and only after setupLayout has inflated
		// it.
		if(from==FROM_FANGYANG){
			if(fangyangCompassView!=null){
				fangyangCompassView.setVal(value,azimuthDegree,azimuthDistance);
			}

		}else if(from == FROM_INSTRUCTION){
			if(compassView!=null){
				compassView.setVal(value);
			}
		}
	}

	private void registerSensor() {
		if (null != mSensorManager) {
			// The same listener is registered for the accelerometer and then the magnetometer,
			// both at SENSOR_DELAY_GAME.
			Sensor magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (null != magneticSensor) {
				mSensorManager.registerListener(mOrientationSensorEventListener, magneticSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}

			magneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (null != magneticSensor) {
				mSensorManager.registerListener(mOrientationSensorEventListener, magneticSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * 取消传感器的监听
	 */
	private void unRegisterSensor() {
		if (null != mSensorManager) {
			if (null != mOrientationSensorEventListener) {
				// The one-argument form removes the listener from every sensor it was registered
				// for.
				mSensorManager.unregisterListener(mOrientationSensorEventListener);
			}
		}
	}

	/**
	 * 传感器
	 * 注册监听器
	 */
	private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// The sensor type of each event decides which of the two arrays it replaces.
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values;
			}
			if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				magneticFieldValues = event.values;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};


	/**
	 * 注册定位的广播
     */
	private void registMyReceiver() {
		// 已注册时不再重复注册
		if(myReceiver!=null){
			return;
		}
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.evlalio.gis.service.broad.locationModel");
		// From API 33 the receiver is registered as not exported, so it takes only broadcasts from
		// this app; older versions use the two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(myReceiver, intentFilter);
		}
	}

	/**
	 * 取消定位广播
	 */
	void unRegistMyReceiver() {
		if(myReceiver!=null){
			mContext.unregisterReceiver(myReceiver);
			// Reset so that the next registMyReceiver call registers a new receiver.
			myReceiver=null;
		}
	}

	/**
	 * 画方位文本
	 */
	private String drawText(float degree) {
		String text = "";
		if (degree <= 15 || degree >= 345) {
			text = "北";
		} else if (degree > 15 && degree <= 75) {
			text = "东北";
		} else if (degree > 75 && degree <= 105) {
			text = "东";
		} else if (degree > 105 && degree <= 165) {
			text = "东南";
		} else if (degree > 165 && degree <= 195) {
			text = "南";
		} else if (degree > 195 && degree <= 255) {
			text = "西南";
		} else if (degree > 255 && degree <= 285) {
			text = "西";
		} else if (degree > 285 && degree < 345){
			text = "西北";
		}
		return text;
	}

	/**
	 * 将角度换算到0-360范围
	 */
	private float normalizeDegree(float angle) {
		// Adding 720 keeps Java's remainder non-negative for angles from -720 up: -90 gives 630 %
		// 360 = 270, and 370 gives 1090 % 360 = 10.
		return (angle+720)%360;

	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			YLog.writeLog("收到action："+action);

			if (action.equals("com.evlalio.gis.service.broad.locationModel")) {

				Bundle bundle = intent.getExtras();
				if(bundle!=null){
					// The data extra is a JSON string read for the keys Lat, Lon, accuracy and
					// type.
					String data = bundle.get("data").toString(); // 传递String类型的消息
					try {
						JSONObject jsonObject = new JSONObject(data);
						String lat = jsonObject.opt("Lat").toString();
						String lon= jsonObject.opt("Lon").toString();
						String accuracy = jsonObject.opt("accuracy").toString();

						// If either value is empty or fails to parse, the previous coordinates are
						// kept.
						if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
							try {
								longitude = Utils.formateScale(Double.parseDouble(lon),7);
								latitude = Utils.formateScale(Double.parseDouble(lat),7);
							} catch (Exception e) {

							}
						}

						// locationType stays 0 without an isRtk extra, becomes 2 when isRtk is
						// true, and otherwise takes the JSON "type" value.
						int locationType = 0;
						if(intent.hasExtra("isRtk")){
							boolean booleanExtra = intent.getBooleanExtra("isRtk", false);//是否是RTK
							if(booleanExtra){
								locationType=2;
							}else{
								locationType = (Integer) jsonObject.opt("type");
							}
						}

						longitudeTv.setText(""+longitude);
						latitudeTv.setText(""+latitude);
						// Shown as type and accuracy joined by a comma, for example "2,0.5".
						locationTypeTv.setText(locationType+","+accuracy);


						if(from== FROM_FANGYANG){
							if(latitude>0&&longitude>0){
								double azimuth = Coordinate.GetAzimuth(longitude, latitude, desLongitude, desLatitude);
								// The bearing is normalized to 0 to 360 and stored for
								// calculateOrientation to pass to the stake-out compass.
								azimuthDegree = normalizeDegree((float)azimuth);
								//计算距离
								double distance = Coordinate.GetDistanceTwo(longitude, latitude, desLongitude, desLatitude);
								if(desDistanceTv!=null){
									// azimuthDistance is only updated when the distance text view
									// exists, and the same value is shown and drawn.
									azimuthDistance = (float) Utils.formateScale(distance,2);
									desDistanceTv.setText(""+azimuthDistance);
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.compass_layout;
	}
}
