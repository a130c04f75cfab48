/*
 * Shows a dialog where the user either picks a string from a list or types one, and hands the
 * choice to AccessPointTransfer after the dialog is dismissed. The dialog toggles between list
 * mode and input mode with the access_input icon, and it starts in list mode. Refresh shows the
 * progress bar and calls AccessRefreshListener. The dialog never hides the bar itself, so the
 * caller updates the adapter from getDialogAdapter and then calls hideProgressBar. View fields are
 * set only in onCreate, so the view methods require the dialog to be created first.
 */
package com.evlalio.serial.cors;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.adapter.AccessPointAdapter;
import com.evlalio.until.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AccessPointDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	private AccessPointAdapter mTaskAdapter;
	private AccessPointTransfer mAccessPointTransfer;
	private AccessRefreshListener mAccessRefreshListener;
	private EditText mAccessInputContent;
	private Button mAccessInputConfirm;
	private Button mAccessInputCancel;

	private FrameLayout mTaskListContainer;
	private LinearLayout mTaskInputContainer;
	private LinearLayout mTaskRefreshContainer;
	private ListView mTaskListView;
	private ProgressBar mTaskProgressBar;
	private TextView mtaskRefresh;
	private ImageView mAccessInputIcon;
	/**
	 * The same list the adapter was built with; search filters over it.
	 */
	private List<String> mDataResource;
	private Context mContext;
	/**
	 * True while list mode is shown; it must stay in step with initLayout, which the access_input
	 * click keeps paired.
	 */
	private boolean isShowList = true;

	public AccessPointDialog(Context context, List<String> dataList, AccessPointTransfer accessPointTransfer,
			AccessRefreshListener accessRefreshListener) {
		super(context, R.style.date_picker_dialog);
		mContext = context;
		mDataResource = dataList;
		mAccessPointTransfer = accessPointTransfer;
		mAccessRefreshListener = accessRefreshListener;
		mTaskAdapter = new AccessPointAdapter(context, dataList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_access_point);
		initView();
		initData();
	}

	/**
	 * Caps the window at 60% of screen height only when the laid-out decor view reaches that
	 * height. For example, on a 2000px screen a 1500px dialog becomes 1200px and a 900px one is
	 * left alone.
	 */
	private void setHeight() {
		Window win = getWindow();
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = win.getAttributes();
		if (win.getDecorView().getHeight() >= (int) (dm.heightPixels * 0.6)) {
			lp.height = (int) (dm.heightPixels * 0.6); // 设置屏幕高度为百分比
		}
		win.setAttributes(lp);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on focus gain because the decor view has no measured height until layout is done,
		// so onCreate would be too early.
		if (!hasFocus) {
			return;
		}
		setHeight();
	}

	private void initView() {
		mTaskListView = (ListView) findViewById(R.id.task_list);
		mTaskListView.setOnItemClickListener(this);
		mTaskListView.setDivider(null);
		mTaskProgressBar = (ProgressBar) findViewById(R.id.task_pb);
		mtaskRefresh = (TextView) findViewById(R.id.task_refresh);
		mTaskInputContainer = (LinearLayout) findViewById(R.id.task_input_container);
		mTaskListContainer = (FrameLayout) findViewById(R.id.task_list_container);
		mTaskRefreshContainer = (LinearLayout) findViewById(R.id.task_refresh_container);
		mtaskRefresh.setOnClickListener(this);

		mAccessInputIcon = (ImageView) findViewById(R.id.access_input);
		mAccessInputIcon.setOnClickListener(this);

		mAccessInputContent = (EditText) findViewById(R.id.task_input_content);
		mAccessInputConfirm = (Button) findViewById(R.id.task_input_confirm);
		mAccessInputCancel = (Button) findViewById(R.id.task_input_cancel);

		mAccessInputConfirm.setOnClickListener(this);
		mAccessInputCancel.setOnClickListener(this);
	}

	/**
	 * Case-insensitive substring match that keeps the source order, e.g. key "AB" matches "xabc".
	 * An empty key or empty data gives an empty list rather than everything.
	 */
	private ArrayList<String> seach(String key) {
		ArrayList<String> mList = new ArrayList<String>();
		if (TextUtils.isEmpty(key)) {
			return mList;
		}
		if (mDataResource == null || mDataResource.size() == 0) {
			return mList;
		}
		key = key.toLowerCase();

		for (int i = 0; i < mDataResource.size(); i++) {
			if (mDataResource.get(i).toLowerCase().contains(key)) {
				mList.add(mDataResource.get(i));
			}
		}

		return mList;
	}

	private void initData() {
		mTaskListView.setAdapter(mTaskAdapter);
		// Starts in list mode to match the initial isShowList value of true.
		initLayout(false);

	}

	public AccessPointAdapter getDialogAdapter() {
		if (mTaskAdapter != null) {
			return mTaskAdapter;
		}
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissing first means the callback runs with the dialog already closed.
		dismiss();
		// position indexes the adapter's own list, which is what the ListView displays.
		mAccessPointTransfer.transferAccessPoint((String) mTaskAdapter.getList().get(position));
	}

	public void showProgressBar() {
		mTaskProgressBar.setVisibility(View.VISIBLE);
		mTaskListView.setVisibility(View.GONE);
	}

	public void hideProgressBar() {
		mTaskProgressBar.setVisibility(View.GONE);
		mTaskListView.setVisibility(View.VISIBLE);
	}

	public interface AccessRefreshListener {
		void refresh();
	}

	public interface AccessPointTransfer {
		void transferAccessPoint(String accessPoint);
	}

	public void refreshMountPointList() {
		showProgressBar();
		mAccessRefreshListener.refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.task_refresh) {
			refreshMountPointList();
		} else if (v.getId() == R.id.access_input) {
			if (isShowList) {
				initLayout(true);
				isShowList = false;
			} else {
				initLayout(false);
				isShowList = true;
			}
		} else if (v.getId() == R.id.task_input_confirm) {
			String tempMount = mAccessInputContent.getText().toString();
			// Empty input shows a toast and keeps the dialog open; otherwise the text is passed as
			// typed, without trimming.
			if (TextUtils.isEmpty(tempMount)) {
				ToastUtils.showShort(mContext,"输入不能为空");
				return;
			}
			dismiss();
			mAccessPointTransfer.transferAccessPoint(tempMount);
		} else if (v.getId() == R.id.task_input_cancel) {
			// Cancel closes the dialog without calling the transfer callback.
			dismiss();
		}
	}

	public void initLayout(boolean isShowInput) {
		// 展示输入框
		if (isShowInput) {
			// Input mode hides both the refresh row and the list, so refresh is unreachable until
			// list mode returns.
			mTaskRefreshContainer.setVisibility(View.GONE);
			mTaskListContainer.setVisibility(View.GONE);
			mTaskInputContainer.setVisibility(View.VISIBLE);
		} else {
			mTaskRefreshContainer.setVisibility(View.VISIBLE);
			mTaskListContainer.setVisibility(View.VISIBLE);
			mTaskInputContainer.setVisibility(View.GONE);
		}

	}
}
