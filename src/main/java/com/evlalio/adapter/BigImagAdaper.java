/*
 * Pages a fixed list of ImageViews in a ViewPager: instantiateItem detaches a view from any
 * earlier parent before adding it to the container, and destroyItem removes it again.
 * notifyDataSetChanged stores the current item count in mChildCount, and getItemPosition answers
 * POSITION_NONE for that many following calls, so the pager rebuilds its pages instead of keeping
 * the old ones.
 */
package com.evlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class BigImagAdaper extends PagerAdapter {

    private List<ImageView> mImageList;
    private int mChildCount;

    public BigImagAdaper(Context context, List<ImageView> imageViewList) {
        this.mImageList = imageViewList;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so a view still attached elsewhere must be removed
        // first or addView would fail.
        ViewParent parent = mImageList.get(position).getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mImageList.get(position));
        }
        container.addView(mImageList.get(position));
        return mImageList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //notifyDataSetChanged就调用这个方法
    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    //每次notifyDataSetChanged之后都会调用这个方法，默认返回值是POSITION_UNCHANGED,代表child view位置没有变化
    //现在让它返回POSITION_NONE，告诉系统它的位置已经变化，需要做相应改变
    @Override
    public int getItemPosition(Object object) {
        // Each call uses up one unit of the count stored by notifyDataSetChanged; with 3 images,
        // the next 3 calls return POSITION_NONE and later calls fall back to the default answer.
        if ( mChildCount > 0) {
            mChildCount--;
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }
}
