/*
 * Shows a three-page swipeable intro of full-size background images in a ViewPager. A page
 * listener records the current page. A touch listener on the pager watches for a leftward swipe on
 * the last page, which opens the login screen through the user UI module, stores that the app has
 * started before, and closes the activity.
 */
package com.galvenia.mjt.view.others;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.mjt.R;
import com.galvenia.mjt.sp.FullAppSpUtil;
import com.galvenia.moduleuserui.ModuleUserUIManager;

@Route(path = "/app/guide/")
public class GuideActivity extends AppCompatActivity {

	private ViewPager viewPager;  //屏幕管理者

	private ImageView[] mImageViews;  //图片组

	private int[] imgIdArray;  //图片id

	/**
	 * Set once the exit swipe has fired, so the login screen is opened and finish() called only
	 * once.
	 */
	private boolean isDone = false;
	/**
	 * endX is reset to startX on ACTION_DOWN, so until ACTION_UP their difference is 0 and the
	 * exit check cannot pass mid-gesture.
	 */
	private float startX, endX;  //初始与结束坐标
	private int currentIndex = 0;

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		viewPager = (ViewPager) findViewById(R.id.viewpager_launcher);

		//图片资源id
		imgIdArray = new int[]{R.drawable.bg_guide_1, R.drawable.bg_guide_2, R.drawable.bg_guide_3};

		//初始化引导页视图列表
		mImageViews = new ImageView[imgIdArray.length];
		// One ImageView per drawable, created up front and reused by the adapter for the life of
		// the activity.
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setBackgroundResource(imgIdArray[i]);
		}

		//设置Adapter
		viewPager.setAdapter(new MyAdapter());
		//设置监听，记录当前页
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentIndex = position;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//viewPager滑动到最后一页手指点击时事件响应
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						endX = startX;
						break;
					case MotionEvent.ACTION_UP:
						endX = event.getX();
						break;
				}

				// Fires only on the last page for a left swipe of at least 200 px, e.g. startX 500
				// and endX 250 gives -250, which is negative with magnitude 250 >= 200, so it
				// passes; a 150 px swipe or a rightward one does not.
				if (currentIndex == mImageViews.length - 1 && ((endX - startX) < 0) && (Math.abs(endX - startX) >= 200) && !isDone) {
					isDone = true;

					ModuleUserUIManager.userViewTransferService.transferToLoginView(GuideActivity.this);
					FullAppSpUtil.getInstanse().setFirstStart(false);
					finish();
				}

				// Returning false leaves the event to the ViewPager, so normal paging still works
				// alongside this check.
				return false;
			}
		});
		//设置当前view在ViewPager的位置
		viewPager.setCurrentItem(0);
	}

	//适配器
	private class MyAdapter extends PagerAdapter {

		public int getCount() {
			return mImageViews.length;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page's ImageView itself, so identity comparison matches
			// a view to its page.
			return arg0 == arg1;
		}

		/**
		 * getCount equals the array length, so position is already in range and the modulo maps
		 * each page to the image at the same index.
		 */
		public void destroyItem(View container, int position,

								Object object) {
			((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);

			return mImageViews[position % mImageViews.length];
		}
	}
}
