/*
 * Wraps an item click listener and forwards only clicks spaced at least timems apart. Clicks that
 * come too soon go to an optional IAgain callback instead.
 */
package com.galvenia.librarycommon.utils;

import android.view.View;
import android.widget.AdapterView;

/**
 * 防止控件被快速点击
 */
public class ClickAdapterViewItemProxy implements AdapterView.OnItemClickListener {
	private AdapterView.OnItemClickListener origin; // 委托类
	private long timems; // 间隔时间，默认1000毫秒
	private long lastclick; // 最后一次点击的时间
	private IAgain mIAgain;


	/**
	 * 构造方法
	 *
	 * @param origin 委托类
	 */
	public ClickAdapterViewItemProxy(AdapterView.OnItemClickListener origin) {
		// A lastclick of 0 lets the first click through, since the current time far exceeds
		// timems.
		this.lastclick = 0;
		this.timems = 1000;
		this.origin = origin;
	}

	public ClickAdapterViewItemProxy(AdapterView.OnItemClickListener origin, long timems, IAgain mIAgain) {
		this.lastclick = 0;
		this.origin = origin;
		this.timems = timems;
		this.mIAgain = mIAgain;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if ((System.currentTimeMillis() - lastclick) >= timems) {
			origin.onItemClick(adapterView, view, position, id);
			// The window starts after origin returns, and rejected clicks do not move it: with
			// 1000 ms, clicks at 0, 500 and 1000 ms run, skip, run.
			lastclick = System.currentTimeMillis(); // 跟新最后点击时间
		} else {
               if(mIAgain != null){
				   mIAgain.onAgain();
			   }
		}
	}


	public interface IAgain {
		public void onAgain();
	}
}
