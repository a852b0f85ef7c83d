/*
 * Static helpers for bitmaps and image URLs. They build a mirrored, fading reflection under an
 * image, scale by a target width while keeping the aspect ratio, apply a color matrix, render a
 * view into a bitmap, convert dp to pixels, and put an image name into a fixed server path. None
 * of them keep state between calls.
 */
package com.ralleno.whhotel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

public class ImageUtils {
	@SuppressWarnings("deprecation")
	public static Bitmap createReflectedImage(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		Matrix matrix = new Matrix();
		// A vertical flip which, together with the crop below, mirrors the bottom quarter of the
		// image. For a 400x200 image the crop starts at y 150 and is 400x50, and the result canvas
		// is 400x250.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage,0, height*3/4,width, height/4, matrix, false);
		Bitmap finalReflection = Bitmap.createBitmap(width,(height + height/4), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalReflection);
		canvas.drawBitmap(originalImage, 0, 0,null);
		// The mirrored strip is drawn 10 pixels below the original, at y 210 in the 400x200
		// example.
		canvas.drawBitmap(reflectionImage,0, height+10,null);
		
		Paint shaderPaint = new Paint();
		LinearGradient shader = new LinearGradient(0,originalImage.getHeight(), 
				0, finalReflection.getHeight() + 1, 0x70ffffff,0x00ffffff, Shader.TileMode.MIRROR);
		
		shaderPaint.setShader(shader);
		// DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's
		// alpha. The area under the original therefore fades from alpha 0x70 at the top edge to
		// fully transparent at the bottom.
		shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + 1, width,finalReflection.getHeight(), shaderPaint);
		return finalReflection;
	}

	public static String getWholeUrl(String url) {
		String headUrl="http://203.0.113.10/hotelms/staticmedia/images/#";
		String result="";
		// When StringUtils.isEmpty reports url empty, the result is an empty string. Otherwise the
		// # in the base path is replaced by url.
		if(!StringUtils.isEmpty(url)){
			result = headUrl.replace("#", url);
		}
		return result;
	}
	

	/**
	 * 按给定宽度等比缩小，原图不宽于该宽度时原样返回
	 * @param bitmap 原图
	 * @param dstWidth 新图的宽
	 * @return new Bitmap
	 */
	public static Bitmap thumbnailByWidth(Bitmap bitmap, int dstWidth) {
		Bitmap bmp = null;
		if(bitmap != null) {
			float w = (float)bitmap.getWidth();
			float h = (float)bitmap.getHeight();
			if(dstWidth < w)
			{
				// Height keeps the aspect ratio. For 800x600 with dstWidth 400 the new height is
				// 400 / 800 * 600 = 300.
				int dstHeight = (int) ((float)dstWidth / w * h);
				bmp = Bitmap.createScaledBitmap(bitmap, dstWidth,dstHeight, false);
			}
			else
			{
				// An image already no wider than dstWidth is returned as the same object, not a
				// copy.
				bmp = bitmap;
			}
		}		
		return bmp;
	}
	
	
	/** 根据给定的宽度进行等比缩放
	* @param bitmap 原图
	* @param dstWidth 新图的宽
	* @return new Bitmap
	*/
	public static Bitmap scaleByWidth(Bitmap bitmap, int dstWidth) {
		Bitmap bmp = null;
		if(bitmap != null) {
			float w = (float)bitmap.getWidth();
			float h = (float)bitmap.getHeight();
			// Unlike thumbnailByWidth, this always creates a new bitmap and can also enlarge. For
			// example, 200x100 at width 400 gives 400x200.
			int dstHeight = (int) ((float)dstWidth / w * h);
			bmp = Bitmap.createScaledBitmap(bitmap, dstWidth,dstHeight, false);
		}
		return bmp;
	}

	
	/** 
	* convert Dp to Pixel 
	*/  
	public static Float dip2px(float scale, float dpValue) {  

        // The added 0.5 rounds to the nearest pixel when a caller truncates to int. Scale 1.5 and
        // 11 dp give 17.0, which truncates to 17, while 16.5 alone would truncate to 16.
        return (dpValue * scale + 0.5f);  
	}

	public static Bitmap toFilterScale(Bitmap bmpOriginal, float[] filterArray){
		int height = bmpOriginal.getHeight();
		int width = bmpOriginal.getWidth();
		// RGB_565 has no alpha channel, so any transparency in the source is lost in the result.
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newBmp);
		
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		// ColorMatrix.set takes the 20 values of a 4x5 matrix in row order, applied to each
		// pixel's RGBA components.
		colorMatrix.set(filterArray);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(filter);
		canvas.drawBitmap(bmpOriginal, 0, 0, paint);

		return newBmp;
	}

	public static Bitmap convertViewToBitmap(View view){
	    // UNSPECIFIED specs let the view choose its own desired size, and layout then places it at
	    // that size, so a view that was never laid out on screen still gets dimensions.
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
	                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
	    view.buildDrawingCache();  
	    // The drawing cache bitmap belongs to the view, which may replace or free it when the
	    // cache is rebuilt or destroyed.
	    Bitmap bitmap = view.getDrawingCache();  
	    return bitmap;  
	}
}
