package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class ArrowView extends View {

	public int viewWidth;
	public int viewHeight;

	public Paint strokePaint;
	public Paint fillPaint;
	public float strokeWidth;
	public int strokeColor = Color.WHITE;
	public float arrowOffset;
	public float arrowLength;
	public int arrowStyle;
	public Path arrowPath;

	public ArrowView(Context context) {
		super(context);
		this.strokeColor = Color.WHITE;
		this.strokeWidth = dpToPx(context, 3);
		this.arrowStyle = 2;

		strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
	}

	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();

		this.fillPaint.setColor(Color.parseColor(StringDecoder
				.decode("RVRXNmxsYA==")));
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAlpha(255);
		int x = width / 2;
		int y = height / 2;
		int radius = width > height ? y : x;
		canvas.drawCircle(x, y, radius, this.fillPaint);

		canvas.translate(viewWidth / 1.3f - arrowOffset, viewHeight / 2);
		canvas.rotate(225);
		if (arrowPath == null) {
			arrowPath = new Path();
		}
		Path arrow = arrowPath;
		arrow.reset();
		arrow.lineTo(0, -arrowLength - strokeWidth / 2);
		arrow.moveTo(0, 0);
		arrow.lineTo(arrowLength, 0);
		if (this.arrowStyle == 1) {
			arrow.moveTo(0, 0);
			arrow.lineTo(arrowLength, -arrowLength);
		}
		arrow.close();
		canvas.drawPath(arrow, this.strokePaint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureSize(widthMeasureSpec);
		int height = measureSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	public final int measureSize(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.EXACTLY:
			result = size;
			break;
		case MeasureSpec.AT_MOST:
			result = Math.min(50, size);
			break;
		default:
			result = 50;
		}
		return result;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
		int min = Math.min(w, h);
		float radius = min / 2f;
		if (this.arrowStyle == 1) {
			this.arrowOffset = (radius / 3f);
		} else if (this.arrowStyle == 2) {
			this.arrowOffset = (radius / 4f);
		}
		this.arrowLength = (radius * 0.63f);
	}
}
