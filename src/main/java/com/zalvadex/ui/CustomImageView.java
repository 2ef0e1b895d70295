/*
 * Image view that draws its bitmap clipped to a rounded rectangle instead of the standard image
 * drawing. onDraw refreshes image through loadBitmap, then drawCorners paints a border shape and
 * the bitmap through a BitmapShader. setup builds the paints from every constructor and starts the
 * border as transparent.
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

public class CustomImageView extends ImageView {
	private Bitmap image;
	private Paint paint, paintBorder;
	private BitmapShader shader;
	private float borderWidth = 2*getResources().getDisplayMetrics().density;
	private float cornerRadius = 10*getResources().getDisplayMetrics().density;
	public Paint paintBackground;

	public CustomImageView(Context context) {
		super(context);
		setup();
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	
	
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
		setBorderColor(Color.TRANSPARENT);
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
	 * image is overwritten only when the drawable is a non-null BitmapDrawable. Otherwise,
	 * including a swallowed ClassCastException, the last bitmap stays and is drawn again.
	 */
	private void loadBitmap() {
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
			// The image rect spans the full width but is inset vertically by two border widths. At
			// density 2.0 a 100x60 view gives image (0,8,100,52) and border (2,2,98,58); the
			// transparent border paint shows nothing until setBorderColor changes it.
			RectF rect_img = new RectF(0, (borderWidth*2), canvas.getWidth(), canvas.getHeight() - (borderWidth*2));
			RectF rect_bg = new RectF(borderWidth, borderWidth, canvas.getWidth() - borderWidth, canvas.getHeight() - (borderWidth));
			RectF rect_border = new RectF(borderWidth/2, borderWidth/2, canvas.getWidth() - borderWidth/2, canvas.getHeight() - (borderWidth/2));			
			canvas.drawRoundRect(rect_border, cornerRadius, cornerRadius, paintBorder);
			canvas.drawRoundRect(rect_img, cornerRadius, cornerRadius, paint);
		}
	}

}
