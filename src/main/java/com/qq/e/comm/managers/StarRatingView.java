package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class StarRatingView extends View {
    public int width;
    public int height;
    public Paint.Style style = Paint.Style.STROKE;
    public Paint paint;
    public boolean chosen;
    public int chosenColor = -26317;
    public int noChooseColor = -26317;
    public int attrColor = Color.WHITE;
    public int centerX;

    public StarRatingView(Context context) {
        super(context);
        initPaint();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = 50;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = 50;
                break;
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
    }

    public void setAttributes(AttributeSet attrs) {
        chosenColor = attrColor;
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5);
        paint.setDither(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chosen) {
            Paint.Style style = this.chosen ? Paint.Style.FILL : Paint.Style.STROKE;
            this.paint.setStyle(style);
            this.paint.setColor(this.chosenColor);
        } else {
            this.paint.setColor(this.noChooseColor);
            this.paint.setStyle(this.style);
        }

        double arc = 2.0F * Math.PI / 10.0F;
        centerX = width / 2;

        float diamond = (float) ((float) (centerX * Math.sin(arc)) / Math.cos(arc));
        float outerOffset = (float) (Math.sin(arc / 2.0F) * diamond + diamond);
        float armHeight = (float) (Math.sin(arc) * diamond);
        float r = (float) (diamond * Math.sin(arc / 2.0F));
        float upperY = (float) (Math.cos(arc / 2.0F) * diamond);
        float lowerX = (float) (Math.cos(arc) * diamond);
        float middleY = armHeight + upperY;
        float starHeight = middleY + upperY;
        //星形在视图内垂直居中
        float top = (height - starHeight) / 2.0F;

        Path path = new Path();
        path.moveTo(centerX, top);
        path.lineTo(centerX - r, upperY + top);
        path.lineTo(centerX - outerOffset, upperY + top);
        path.lineTo(centerX - outerOffset + lowerX, middleY + top);
        path.lineTo(centerX - outerOffset + lowerX - r, starHeight + top);
        path.lineTo(centerX, upperY + upperY + top);
        path.lineTo(centerX + lowerX, starHeight + top);
        path.lineTo(centerX + lowerX - r, middleY + top);
        path.lineTo(width - (centerX - outerOffset), upperY + top);
        path.lineTo(centerX + r, upperY + top);
        path.lineTo(centerX, top);
        canvas.drawPath(path, this.paint);
    }

    public void setNoChooseColor(int color) {
        this.noChooseColor = color;
    }

    public void setNoChooseFill(boolean isfull) {
        this.style = isfull ? Paint.Style.FILL : Paint.Style.STROKE;
    }

    public void setColor(int color) {
        this.chosenColor = color;
    }

    public interface ClickCallback {
    }

    public void setClickCallBack(ClickCallback clickCallBack) {
    }

    public void setIndex(int i) {
    }
}
