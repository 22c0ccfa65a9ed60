/*
 * Text field that draws a thin grey line along its bottom edge after its normal drawing.
 */
package com.obdelix.habits.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
    private Paint mPaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();//以下是paint的一些样式
        // A STROKE paint with the default zero width draws a one-pixel hairline.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#c8c8c8"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);//在底部画线，四个参数的意义分别是：起始点X坐标，起始点Y坐标，终点X坐标，终点Y坐标
        // Drawn after super.onDraw so the line lies over the field's own content; height - 1 keeps
        // it inside the view's bounds.
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
                this.getHeight() - 1, mPaint);
    }
}
