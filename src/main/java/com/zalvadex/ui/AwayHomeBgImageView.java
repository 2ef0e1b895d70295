/*
 * Image view that replaces the standard image drawing with a rounded rectangle. On each draw,
 * loadBitmap pulls the bitmap out of the current BitmapDrawable, then drawCorners fills a rounded
 * rectangle with bgColor and paints the bitmap into the same shape through a BitmapShader. setup
 * creates the paints from every constructor, and drawCorners works only with what loadBitmap has
 * just left in image.
 */
package com.zalvadex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AwayHomeBgImageView extends ImageView {
	private Bitmap image;
	private Paint paint, paintBorder;
	private BitmapShader shader;
	/**
	 * Field initializers run after the super constructor returns, so getResources is available
	 * here.
	 */
	private float borderWidth = 2*getResources().getDisplayMetrics().density;
	private float cornerRadius = 10*getResources().getDisplayMetrics().density;
	public Paint paintBackground;

	public AwayHomeBgImageView(Context context) {
		super(context);
		setup();
	}

	public AwayHomeBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public AwayHomeBgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	
	
	/**
	 * Defaults to 0, a fully transparent fill; setBgColor does not invalidate, so a new color
	 * appears on the next draw.
	 */
	public int bgColor;
	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setColor(int color) {
	}
	
 private void setup() {
		paint = new Paint();
		paint.setAntiAlias(true);	
		paintBorder = new Paint();
		setBorderColor(Color.WHITE);
		paintBorder.setAntiAlias(true);
		paintBackground = new Paint();
		paintBackground.setAntiAlias(true);
	
	}

	public void setBorderColor(int borderColor) {
		if (paintBorder != null)
			paintBorder.setColor(borderColor);

		this.invalidate();
	}

	/**
	 * Only a BitmapDrawable is read. With no drawable or another drawable type (its
	 * ClassCastException is swallowed), image is null and nothing is drawn.
	 */
	private void loadBitmap() {
		image = null;
		try {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();

			if (bitmapDrawable != null)
				image = bitmapDrawable.getBitmap();
		} catch (Exception e) {
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		loadBitmap();
		
		drawCorners(canvas);
	}

	public void drawCorners(Canvas canvas) {
		if (image != null){
			shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setAntiAlias(true);
			paint.setShader(shader);
			// Example: at density 2.0 the inset is 4 px and the radius 20 px, so a 100x60 px view
			// draws in (4,4,96,56).
			RectF rect_img = new RectF(borderWidth, borderWidth, canvas.getWidth() - (borderWidth), canvas.getHeight() - (borderWidth));
			

			
			paintBackground.setColor(getBgColor());
			canvas.drawRoundRect(rect_img, cornerRadius, cornerRadius, paintBackground);
			canvas.drawRoundRect(rect_img, cornerRadius, cornerRadius, paint);
		}
	}

}
