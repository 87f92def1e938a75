/*
 * Image helpers built on Android's Bitmap, Canvas and Paint. They cover sampled decoding from a
 * file, scaling to an exact size, three-copy diagonal text watermarks, and turning an icon
 * drawable into a bitmap. decodeSampledBitmap depends on calculateInSampleSize, and both watermark
 * methods size their text from the image width through DensityUtils.sp2px.
 */
package com.galvenia.librarycommon.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.galvenia.librarycommon.LibraryCommonManager;

public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	public static Bitmap decodeSampledBitmap(String file, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels. If the file
		// cannot be decoded they are set to -1, so the sample size stays 1 and the second decode
		// returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * 计算采样率：取宽高缩放比中较小者，3~6 取 4，7 取 8
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height, width of bitmap
		final int height = options.outHeight, width = options.outWidth;
		int inSampleSize = 1;

		// Ratios are rounded, so a 1400 px height against 1000 gives 1 and no reduction, while
		// 1500 gives 2.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			// Example: a 4000x3000 image for a 1000x1000 target gives ratios 4 and 3; the minimum
			// is 3, which becomes 4 below.
			inSampleSize = Math.min(heightRatio, widthRatio);

			if (inSampleSize >= 3 && inSampleSize < 6.5) {
				inSampleSize = 4;
			}

			if (inSampleSize >= 6.5 && inSampleSize < 8) {
				inSampleSize = 8;
			}

		}
		return inSampleSize;
	}

	/**
	 * 缩放Bitmap
	 * @param bm
	 *            原图
	 * @param newWidth
	 *            新宽度
	 * @param newHeight
	 *            新高度
	 * @return 新位图
	 */
	public static Bitmap zoomBitmap(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		// Width and height get separate factors, so aspect ratio is not kept: 200x100 scaled to
		// 100x100 uses 0.5 by 1.0.
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * 在图片上叠加半透明黑色，并沿对角线绘制三处文字水印
	 * 
	 * @param bitmap 原图
	 * @param str 水印文字
	 * @return 带水印的新位图
	 * 
	 */
	public static Bitmap drawBitMapWaterMark(Bitmap bitmap, String str) {  
		  
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
  
        Bitmap bmp = Bitmap.createBitmap(w, h, bitmap.getConfig());  
        Canvas canvas = new Canvas(bmp);  
        Paint p = new Paint();  
        canvas.drawBitmap(bitmap, 0, 0, p);
        
        // 叠加黑色透明半透明的图
        canvas.drawColor(Color.parseColor("#20000000"));
        
        canvas.save();
        
        p.setColor(Color.parseColor("#d2d1d1"));  
        p.setAntiAlias(true);// 消除锯齿  
        // Text scales with image width: a 1280 px wide image gets 1280/640*13 = 26 sp, converted
        // to pixels.
        p.setTextSize(DensityUtils.sp2px(LibraryCommonManager.appContext, (float)w/640 * 13));
       
        // 图片宽度减去文字宽度后的剩余宽度
        int spaceWidth = (int) (w - p.measureText(str)); 
        
        canvas.drawText(str, spaceWidth/10, h/10, p);
        canvas.drawText(str, spaceWidth/2, h/2, p);
        canvas.drawText(str, spaceWidth*9/10, h*9/10, p);
        
		canvas.restore();

		return bmp;
	}

	public static void drawTextToBitMap(Canvas canvas, String str) {

		// 在画布可见区域内沿对角线绘制三处文字水印
		Rect bounds = canvas.getClipBounds();

		// Offsets come from the clip bounds, so on a clipped or translated canvas the watermark
		// lands in the visible region rather than at the origin.
		int w = bounds.right - bounds.left;
		int h = bounds.bottom - bounds.top;

		Paint p = new Paint();

		canvas.save();

		p.setColor(Color.parseColor("#d2d1d1"));
		p.setAntiAlias(true);// 消除锯齿
		p.setAlpha(90);// 0~255;
		p.setTextSize(DensityUtils.sp2px(LibraryCommonManager.appContext, (float) w / 640 * 10));

		float spaceWidth = w - p.measureText(str);

		canvas.drawText(str, (int) (bounds.left + spaceWidth / 10f), bounds.top + h / 10, p);
		canvas.drawText(str, (int) (bounds.left + spaceWidth / 2f), bounds.top + h / 2, p);
		canvas.drawText(str, (int) (bounds.left + spaceWidth * 9f / 10f), bounds.top + h * 9 / 10, p);

		canvas.restore();
	}

	/**
	 * Drawable转换成Bitmap
	 *
	 * @param drawable：drawable
	 * @return
	 */
	public static Bitmap getAppIconBitmap(Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
			// Adaptive icons are drawn into a new ARGB_8888 bitmap at their intrinsic size rather
			// than read from a backing bitmap.
			Bitmap mBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return mBitmap;
		} else {
			// Any other drawable must be a BitmapDrawable; otherwise the cast throws
			// ClassCastException.
			return ((BitmapDrawable) drawable).getBitmap();
		}

	}

}
