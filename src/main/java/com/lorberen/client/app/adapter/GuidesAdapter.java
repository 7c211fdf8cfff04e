/*
 * Builds one Fresco image view per guide background when the adapter is created, and hands those
 * same cached views to a ViewPager page by page. The pager adds a cached view to its container
 * when a page is needed and removes it when the page goes away. The view stays in the list for
 * reuse, so each page object is the view itself.
 */
package com.lorberen.client.app.adapter;

import android.app.Activity;
import android.graphics.PointF;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.util.FrescoUtil;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

public class GuidesAdapter extends PagerAdapter {
    public static final String TAG = "GuidesAdapter";
	private int[] guidesImgRes = new int[] {
			R.drawable.guide_bg1,
			R.drawable.guide_bg2,
			R.drawable.guide_bg3,
			R.drawable.guide_bg4,
			R.drawable.guide_bg5
	};
	
	private List<SimpleDraweeView> guideImgs = new ArrayList<>();

    public GuidesAdapter(Activity activity)
    {
        SimpleDraweeView guideImg;
        // One focus point is shared by every image: 0.5 centres it horizontally, and 0.6 sits a
        // little below the vertical middle, as fractions of width and height.
        PointF focusPoint = new PointF(0.5f, 0.6f);
        for (int res : guidesImgRes) {
            guideImg = new SimpleDraweeView(activity);
            guideImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            FrescoUtil.setImageLocalResource(guideImg, res);
            guideImgs.add(guideImg);
        }
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Returning the view as the page key lets isViewFromObject match pages by identity.
		container.addView(guideImgs.get(position));
		return guideImgs.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the list still holds it, so the next instantiateItem for this
		// position re-adds the same instance.
		container.removeView(guideImgs.get(position));
	}
	
	@Override
	public int getCount() {
		return guideImgs.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
        L.i(TAG, "in isViewFromObject view: " + view + " object: " + object
                + " equal: " + (view == (View) object));
        return view == (View) object;
	}
}
