/*
 * Image view that draws its bitmap as a rounded card of three stacked rounded rectangles: a border
 * fill, a background fill in bgColor and the bitmap through a BitmapShader. onDraw calls
 * loadBitmap to refresh image, then drawCorners paints the layers in order, each covering the
 * middle of the one before. setup, run by every constructor, creates the paints and sets the
 * border to white.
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

public class RoundedImageView extends ImageView {
	private Bitmap image;
	private Paint paint, paintBorder;
	private BitmapShader shader;
	/**
	 * Initialized after the super constructor returns, so getResources works; density 2.0 gives 4
	 * px and 20 px.
	 */
	private float borderWidth = 2 * getResources().getDisplayMetrics().density;
	private float cornerRadius = 10 * getResources().getDisplayMetrics().density;
	public Paint paintBackground;

	public RoundedImageView(Context context) {
		super(context);
		setup();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	/**
	 * 0 by default, which is transparent; setting it does not request a redraw.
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
	 * Non-BitmapDrawable content throws ClassCastException, which is swallowed. With no drawable
	 * or such content, image is null and nothing is drawn.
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

	private int viewWidth;
	private int viewHeight;

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		loadBitmap();

		drawCorners(canvas);
	}

	public void drawCorners(Canvas canvas) {
		if (image != null) {
			shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setAntiAlias(true);
			paint.setShader(shader);

			// Border outermost, background inset by one border width, image by two
			RectF rect_img = new RectF(borderWidth * 2, borderWidth * 2,
					canvas.getWidth() - (borderWidth * 2),
					canvas.getHeight() - (borderWidth * 2));
			RectF rect_bg = new RectF(borderWidth, borderWidth,
					canvas.getWidth() - borderWidth, canvas.getHeight()
							- (borderWidth));
			RectF rect_border = new RectF(borderWidth / 2, borderWidth / 2,
					canvas.getWidth() - borderWidth / 2, canvas.getHeight()
							- (borderWidth / 2));
			// Paint's default FILL style makes the border a solid shape; with an opaque bgColor it
			// shows as a ring half a border width wide. Example at density 2.0 on a 100x60 view:
			// border (2,2,98,58), background (4,4,96,56), image (8,8,92,52).
			canvas.drawRoundRect(rect_border, cornerRadius, cornerRadius,
					paintBorder);
			paintBackground.setColor(getBgColor());
			canvas.drawRoundRect(rect_bg, cornerRadius, cornerRadius,
					paintBackground);
			canvas.drawRoundRect(rect_img, cornerRadius, cornerRadius, paint);
		}
	}

}
