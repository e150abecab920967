package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class CloseIconView extends View {
	public Paint paint;
	public int lineColor;
	public int circleColor;
	public int strokeWidth;

	public CloseIconView(Context context) {
		super(context);
		this.strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1.0F, context.getResources()
						.getDisplayMetrics());
		this.lineColor = Color.GRAY;
		this.circleColor = Color.WHITE;
		initPaint();
	}

	public final void initPaint() {
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		this.paint.setColor(this.circleColor);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAlpha(255);
		int x = width / 2;
		int y = height / 2;
		int radius = width > height ? y : x;
		canvas.drawCircle(x, y, radius, this.paint);

		this.paint.setColor(this.lineColor);
		this.paint.setAlpha(255);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.strokeWidth);
		canvas.drawLine(getPaddingLeft(), getPaddingTop(), width
				- getPaddingRight(), height - getPaddingBottom(), this.paint);
		canvas.drawLine(width - getPaddingRight(), getPaddingTop(),
				getPaddingLeft(), height - getPaddingBottom(), this.paint);
	}
}
