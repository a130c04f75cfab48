/*
 * Gives fragments a shared lifecycle skeleton: every lifecycle callback logs its class name
 * through YLog, onCreateView inflates the layout from getLayoutId, and onActivityCreated then
 * calls findViews and initViews. Requests go to the HttpHelper singleton with this fragment as the
 * ICallBack. The what code passed to a request comes back in onSuccess or onFailure, which wrap
 * the reply in a Message and hand it to handleMsg for subclasses to read. Progress dialogs are
 * shown and hidden through the HHTipUtils singleton.
 */
package com.evlalio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evlalio.activity.BaseActivity;
import com.evlalio.until.http.HttpHelper;
import com.evlalio.until.http.ICallBack;
import com.evlalio.until.log.YLog;
import com.weldalia.common.utils.HHTipUtils;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements ICallBack {

	/** 请求类型：GET */
	public static final int GET = 0;
	/** 请求类型：POST */
	public static final int POST = 1;
	/** 请求类型：POST JSON */
	public static final int POST_JSON = 2;

	/**
	 * Both are filled in onAttach from getActivity() and stay null until the fragment is attached.
	 */
	protected BaseActivity mParentAty;
	protected Context mContext;

	/** 指定布局 */
	public abstract int getLayoutId();

	/** 查找控件 */
	public abstract void findViews();

	/** 初始化view */
	public abstract void initViews();

	@Override
	public void onAttach(Context context) {
		YLog.writeLog(getClass().getName() + ".onAttach():");
		// The cast throws ClassCastException unless the host activity extends BaseActivity.
		mParentAty = (BaseActivity) getActivity();
		mContext = getActivity();
		super.onAttach(mContext);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YLog.writeLog(getClass().getName() + ".onCreate()");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		YLog.writeLog(getClass().getName() + ".onCreateView()");
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; passing true would add it twice.
		View contentView = inflater.inflate(getLayoutId(), container, false);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		YLog.writeLog(getClass().getName() + ".onActivityCreated()");
		// By this point onCreateView has returned, so getView() is non-null and the findViewById
		// helper below can resolve widgets; findViews runs first so initViews can use the fields
		// it sets.
		findViews();
		initViews();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		YLog.writeLog(getClass().getName() + ".onViewCreated()");
	}

	@Override
	public void onStart() {
		super.onStart();
		YLog.writeLog(getClass().getName() + ".onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		YLog.writeLog(getClass().getName() + ".onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		YLog.writeLog(getClass().getName() + ".onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		YLog.writeLog(getClass().getName() + ".onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		YLog.writeLog(getClass().getName() + ".onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		YLog.writeLog(getClass().getName() + ".onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		YLog.writeLog(getClass().getName() + ".onDetach()");
	}

	/**
	 * 请求后台加密服务
	 * 
	 * @param what
	 *            Handler 请求的处理标记
	 * @param method
	 *            请求方法 @see BaseFragment.GET , BaseFragment.POST
	 * @param url
	 *            接口地址
	 * @param params
	 *            请求参数
	 */
	public void requestData(int what, int method, String url,
			Map<String, Object> params) {
		// Any method value other than GET or POST, POST_JSON included, falls to default and sends
		// nothing.
		switch (method) {
		case GET:
			HttpHelper.getInstance().get(what, url, params, this);
			break;
		case POST:
			HttpHelper.getInstance().post(what, url, params, this);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求不加解密
	 */
	public void requestDataNotEncrypt(int what, int method, String url,
			Map<String, Object> params) {
		HttpHelper.getInstance().post(what, url, params, this,false);
	}

	/**
	 * 返回数据后不进行解密
	 */
	public void responseDataNotEncrypt(int what, int method, String url,
			Map<String, Object> params) {
		HttpHelper.getInstance().post(what, url, params, this,true,false);
	}

	/**
	 * 请求后台服务
	 * 
	 * @param what
	 *            Handler 请求的处理标记
	 * @param method
	 *            请求方法 @see BaseFragment.POST_JSON
	 * @param url
	 *            接口地址
	 * @param json
	 *            请求参数
	 */
	public void requestData(int what, int method, String url, String json) {
		// Only POST_JSON sends the raw JSON string; GET or POST passed here fall to default and
		// send nothing.
		switch (method) {
		case POST_JSON:
			HttpHelper.getInstance().postJsonStr(what, url, json, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing by default; subclasses override it and read msg.what plus the "json" and "flag"
	 * strings from msg.getData().
	 */
	protected void handleMsg(Message msg) {
	}

	@Override
	public void onSuccess(int what, String content) {
		// Replies are dropped while isDetached() is true; otherwise handleMsg is called directly,
		// on whatever thread HttpHelper calls back from, not through a Handler.
		if (!isDetached()) {
			Message msg = new Message();
			msg.what = what;
			Bundle data = new Bundle();
			data.putString("json", content);
			// flag "0" marks success and onFailure puts "-1", so handleMsg can tell the two apart
			// even when both carry the same what.
			data.putString("flag", "0");
			msg.setData(data);
			handleMsg(msg);
		}
	}

	@Override
	public void onFailure(int what, String content) {
		if (!isDetached()) {
			Message msg = new Message();
			msg.what = what;
			Bundle data = new Bundle();
			data.putString("json", content);
			data.putString("flag", "-1");
			msg.setData(data);
			handleMsg(msg);
		}
	}

	/**
	 * 获取一个子View
	 */
	protected final View findViewById(int id) {
		// getView() is null before onCreateView and after onDestroyView, so lookups then return
		// null.
		if (getView() != null) {
			return getView().findViewById(id);
		}
		return null;
	}

	/**
	 * 进度等对话框
	 * @param msg 显示信息
     */
	public void showLoadingDialog(String msg) {
		// Uses getContext(), while showDialog below uses mContext captured in onAttach.
		HHTipUtils.getInstance().showProgressDialog(getContext(), msg);
	}

	public void dismissLoadingDialog() {
		HHTipUtils.getInstance().dismissProgressDialog();
	}

	public void showDialog() {
		// Falls back to a fixed loading message.
		showDialog("数据加载中，请稍后...");
	}

	public void showDialog(String msg) {
		HHTipUtils.getInstance().showProgressDialog(mContext, msg);
	}

	public void dismissDialog() {
		HHTipUtils.getInstance().dismissProgressDialog();
	}

}
