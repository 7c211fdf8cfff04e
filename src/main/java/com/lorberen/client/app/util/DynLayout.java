/*
 * Fills a ViewGroup with one inflated view per data item. _addViews picks each item's layout
 * through the ItemDataSetter, inflates it without attaching it, lets onSetData bind it, applies
 * the margin that matches that layout, then adds the view and an optional divider. The public
 * methods only choose the arguments: the list variants clear the parent first and then append,
 * while addView inserts one item at a given index without clearing. The layouts and margins arrays
 * are parallel, so margins[i] belongs to layouts[i].
 */
package com.lorberen.client.app.util;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据数据动态生成布局
 */
public class DynLayout {

	public static final String TAG = "DynLayout";

	private DynLayout() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Linear search that returns -1 when the id is absent; _addViews uses the result as an array
	 * index, so getLayoutId must return an entry of layouts whenever margins are given.
	 */
	private static int indexOf(int layoutId, Integer[] layouts) {
		for (int i = 0; i < layouts.length; i++) {
			if (layoutId == layouts[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Callers subclass this: the default getLayoutId picks the first layout, an override chooses
	 * among several per item, and onSetData binds the item into the inflated view.
	 */
	public static abstract class ItemDataSetter<T> {
		/**
		 * @return the layout id to inflate for this data
		 */
		protected int getLayoutId(Integer[] layouts, T data) {
			return layouts[0];
		}

		protected abstract void onSetData(int layoutId, View view, T data);
	}

	private static void setLayoutWidthHeight(View view, int width, int height) {
		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	private static <T> void _addViews(ViewGroup parentView, Integer[] layouts,
			Rect[] margins, List<T> dataList,
			ItemDataSetter<T> itemDataSetter, boolean removeAllViewFirst,
			int index, int dividerBackground, int dividerHeight, Rect dividerMargin) {
		LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
		if (removeAllViewFirst) {
			parentView.removeAllViews();
		}

		int currPos = 0;
		// Generated ids start at 1 on every call, so they are distinct only within one batch.
		int viewId = 1;
		for (T data : dataList) {
			int layoutId = itemDataSetter.getLayoutId(layouts, data);
			// Inflating against the parent without attaching gives the view the parent's layout
			// params, which the margin cast below relies on.
			View view = inflater.inflate(layoutId, parentView, false);
			// Ids set in the layout XML are kept.
			if (View.NO_ID == view.getId()) {
				view.setId(viewId++);
			}
			itemDataSetter.onSetData(layoutId, view, data);

			if (!CollectionUtil.isEmpty(margins)) {
				Rect margin = margins[indexOf(layoutId, layouts)];
				if (null != margin) {
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
					layoutParams.leftMargin = margin.left;
					layoutParams.topMargin = margin.top;
					layoutParams.rightMargin = margin.right;
					layoutParams.bottomMargin = margin.bottom;
					view.setLayoutParams(layoutParams);
				}
			}

			// a divider goes after every item but the last
			View divider = null;
			// A dividerBackground of 0 turns dividers off; currPos counts the items seen, so with
			// 3 items dividers follow only the first and the second.
			if (dividerBackground > 0) {
				currPos++;
				if (currPos < dataList.size()) {
					divider = new View(parentView.getContext());

					// The divider copies the item's width.
					int width = view.getLayoutParams().width;
					setLayoutWidthHeight(divider, width, dividerHeight);
					CompatUtil.setBackground(divider, WidgetUtil.getDrawable(
							parentView.getContext(), dividerBackground));
				}
			}

			parentView.addView(view, index);
			if (null != divider) {
				// With index -1 both views are appended; otherwise the divider goes right after
				// the view, at index + 1.
				parentView.addView(divider, index == -1 ? index : index + 1);
			}

			// The divider margin is set only after addView: the divider was created with plain
			// ViewGroup.LayoutParams, and adding it lets the parent convert them to its own type,
			// which the MarginLayoutParams cast needs.
			if (null != divider && null != dividerMargin) {
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)divider.getLayoutParams();
				layoutParams.leftMargin = dividerMargin.left;
				layoutParams.topMargin = dividerMargin.top;
				layoutParams.rightMargin = dividerMargin.right;
				layoutParams.bottomMargin = dividerMargin.bottom;
				divider.setLayoutParams(layoutParams);
			}
		}
	}

	public static <T> void addViewsMultiLayout(ViewGroup parentView, Integer[] layouts,
	                                           Rect[] margins /* left, top, right, bottom */, List<T> dataList,
											   ItemDataSetter<T> itemDataSetter) {
		// Margins are given per layout, and no dividers are drawn.
		_addViews(parentView, layouts, margins, dataList, itemDataSetter, true, -1, 0, 0, null);
	}

	/**
	 * Note: it's not append!! new view remove old
	 * @param margin left, top, right, bottom
	 */
	public static <T> void addViews(ViewGroup parentView, int layout,
	                                List<T> dataList, Rect margin,
									ItemDataSetter<T> itemDataSetter,
	                                int dividerBackground, int dividerHeight, Rect dividerMargin) {
		_addViews(parentView, new Integer[] { layout }, new Rect[] { margin }, dataList,
				itemDataSetter, true, -1, dividerBackground, dividerHeight, dividerMargin);
	}

	/**
	 * Note: it's not append!! new view remove old
	 * @param margin left, top, right, bottom
	 */
	public static <T> void addViews(ViewGroup parentView, int layout,
	                                List<T> dataList, Rect margin,
									ItemDataSetter<T> itemDataSetter) {
		_addViews(parentView, new Integer[] { layout }, new Rect[] { margin }, dataList,
				itemDataSetter, true, -1, 0, 0, null);
	}

	/**
	 * @param margin left, top, right, bottom
	 */
	public static <T> void addView(ViewGroup parentView, int layout,
	                               T data, Rect margin,
								   ItemDataSetter<T> itemDataSetter, int index) {
		// The item is wrapped in a one-element list so the shared loop can handle it;
		// removeAllViewFirst is false, so existing children stay.
		List<T> dataList = new ArrayList<T>(1);
		dataList.add(data);
		_addViews(parentView, new Integer[] { layout }, new Rect[] { margin }, dataList,
				itemDataSetter, false, index, 0, 0, null);
	}
}
