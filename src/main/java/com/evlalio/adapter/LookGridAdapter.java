/*
 * Shows a read-only grid of server images. Each string in mNameList is turned into a URL under the
 * SSO host's /image_view/ path and loaded into a recycled cell through GlideLoadUtil.
 * setListViewHeightBasedOnChildren gives a GridView a fixed height, found by measuring sample
 * cells from its adapter, so the grid can sit inside a scrolling parent.
 */
package com.evlalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.glide.GlideLoadUtil;
import com.evlalio.until.Contants;
import com.evlalio.until.log.YLog;

import java.util.List;

public class LookGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mNameList;
    private LayoutInflater mInflater;//类的对象

    public LookGridAdapter(Context context, List<String> list) {
        mContext = context;
        mNameList = list;
        mInflater = LayoutInflater.from(context);
    }

    public class ViewHolder {//内部类
        ImageView im_gridView;
    }

    @Override
    public int getCount() {
        // A null list is shown as an empty grid.
        if (mNameList != null)
            return mNameList.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return mNameList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position itself serves as the item id.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        YLog.writeLog("LookGridAdapter: getView() excute");
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_grid, null);
            holder = new ViewHolder();
            holder.im_gridView = (ImageView) convertView.findViewById(R.id.iv_itemPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, the name "a.jpg" becomes the SSO host followed by "/image_view/a.jpg".
        String imgUrl = Contants.getSSOHost() + "/image_view/" + mNameList.get(position);

        GlideLoadUtil.setImage2Glide(imgUrl, R.drawable.icon_error, holder.im_gridView);
        return convertView;
    }

    /**
     * 将GridView放置到ListView中的设置
     */
    public void setListViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        // With no adapter there is nothing to measure, and the current height is kept.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;

        // 每隔5个item测量一次高度并累加
        for (int i = 0; i < listAdapter.getCount(); i += 5) {
            View listItem = listAdapter.getView(i, null, gridView);
            // A measure spec of 0 means UNSPECIFIED with size 0, so each cell reports its natural
            // size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The summed height replaces the old one, and setLayoutParams makes the grid lay out again
        // at that size.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }
}
