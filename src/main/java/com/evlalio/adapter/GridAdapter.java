/*
 * Feeds a photo grid from a list of ImageGridData, plus one trailing placeholder cell that shows a
 * default picture while the list is under its size limit. getCount adds that extra cell, and
 * getView uses the same count to decide whether a position is the placeholder or a real image.
 * Local images load by file path; network images load from a URL built on the SSO host, both
 * through GlideLoadUtil. Cell views are recycled through a ViewHolder kept in the view's tag.
 */
package com.evlalio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import quarelor.system.dlgk.com.arcgis_app.R;

import com.evlalio.bean.ImageGridData;
import com.evlalio.glide.GlideLoadUtil;
import com.evlalio.until.Contants;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    private Context context;
    private List<ImageGridData> mBitmapList;
    private LayoutInflater mInflater;//类的对象
    /**
     * Set to 8 by the two-argument constructor; a list of maxSizePhoto + 1 items drops the
     * placeholder cell.
     */
    private int maxSizePhoto;

    public GridAdapter(Context context, List<ImageGridData> list) {
        this(context, list, 8);
    }

    public GridAdapter(Context context, List<ImageGridData> list, int maxSize) {
        super();
        this.context = context;
        mBitmapList = list;
        mInflater = LayoutInflater.from(context);
        maxSizePhoto = maxSize;
    }

    public class ViewHolder {//内部类
        ImageView im_gridView;
    }

    @Override
    public int getCount() {
        // Examples with the default limit: an empty list gives 1 (placeholder only), 3 items give
        // 4, and 9 items (8 + 1) give 9 with no placeholder.
        int count = mBitmapList.size();
        if (count == 0) {
            return 1;
        } else if (count == maxSizePhoto + 1) {
            return count;
        }
        return mBitmapList.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {
        return mBitmapList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return mBitmapList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        Log.i("count", "getView:position " + position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_grid, null);
            holder = new ViewHolder();
            holder.im_gridView = (ImageView) convertView.findViewById(R.id.iv_itemPic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty list gives a count of 1, which shows only the placeholder. Below the limit, the
        // last position is the placeholder: with 3 items, positions 0 to 2 load images and
        // position 3 shows photo_default.
        int count = getCount();
        if (count == 1
                || (mBitmapList.size() < maxSizePhoto + 1 && position == count - 1)) {
            GlideLoadUtil.setImage2Glide("", R.mipmap.photo_default, holder.im_gridView);
        } else {
            ImageGridData bitmap = mBitmapList.get(position);
            // Only LOCAL_IMG and NETWORK_IMG start a load; any other type value leaves the
            // recycled ImageView as it was.
            if (bitmap.getIMAGE_TYPE() == ImageGridData.LOCAL_IMG) {
                GlideLoadUtil.setImage2Glide(bitmap.getFilePath(), R.drawable.icon_error, holder.im_gridView);
            } else if (bitmap.getIMAGE_TYPE() == ImageGridData.NETWORK_IMG) {
                // A network entry stores a relative name, which is appended to the host under
                // /image_view/.
                GlideLoadUtil.setImage2Glide(Contants.getSSOHost() + "/image_view/" + bitmap.getFilePath(),
                        R.drawable.icon_error, holder.im_gridView);
            }
        }
        return convertView;
    }

    /**
     * 将GridView放置到ListView中的设置
     */
    public void setListViewHeightBasedOnChildren(GridView gridView) {
        // 设置列数
        gridView.setNumColumns(3);
    }
}
