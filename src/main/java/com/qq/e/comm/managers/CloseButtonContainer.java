package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class CloseButtonContainer extends ContainerLayout {
	public CloseCrossView closeButton;
	public static float closeSizeDp = 5f;

	public CloseButtonContainer(Context context) {
		super(context);
		addView(new CircleBackgroundView(context),
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		int closeSize = dpToPx(getCloseSize());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(closeSize, closeSize);
		params.gravity = Gravity.CENTER;
		closeButton = new CloseCrossView(context);
		addView(closeButton, params);
	}

	private float getCloseSize() {
		if (closeSizeDp >= 0 && closeSizeDp < 2) {
			closeSizeDp = 6;
		}
		return closeSizeDp;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		if (closeButton == null) {
			super.setOnClickListener(listener);
		} else {
			closeButton.setOnClickListener(listener);
		}
	}

	public class CircleBackgroundView extends View {
		public Paint paint;
		public int fillColor;

		public CircleBackgroundView(Context context) {
			super(context);
			TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					1.0F,
					context.getResources().getDisplayMetrics()
			);
			fillColor = Color.parseColor(StringDecoder.decode(""));
			initPaint();
		}

		public final void initPaint() {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();

			paint.setColor(fillColor);
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(255);

			int centerX = width / 2;
			int centerY = height / 2;
			int radius = (width > height) ? centerY : centerX;
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}

	public class CloseCrossView extends View {
		public Paint paint;
		public int lineColor;
		public int strokeWidth;

		public CloseCrossView(Context context) {
			super(context);
			strokeWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					1.0F,
					context.getResources().getDisplayMetrics()
			);
			lineColor = Color.BLACK;
			initPaint();
		}

		public final void initPaint() {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			int width = getWidth();
			int height = getHeight();

			paint.setColor(lineColor);
			paint.setAlpha(255);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);

			canvas.drawLine(
					getPaddingLeft(),
					getPaddingTop(),
					width - getPaddingRight(),
					height - getPaddingBottom(),
					paint
			);
			canvas.drawLine(
					width - getPaddingRight(),
					getPaddingTop(),
					getPaddingLeft(),
					height - getPaddingBottom(),
					paint
			);
		}
	}
}
