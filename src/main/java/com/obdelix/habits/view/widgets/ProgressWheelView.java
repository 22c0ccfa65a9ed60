/*
 * Draws a ring-shaped progress wheel: a light grey track and, once start has given a non-negative
 * day count, a gradient arc from the top ending in a small white arrowhead. start sets the arc
 * from the day count and launches a thread that posts a message every 20 ms to the view's Handler.
 * The handler speeds up and then slows the growth of angle toward max_angle and invalidates, so
 * onDraw repaints each step. When angle passes max_angle the handler clears display, which ends
 * the thread's loop.
 */
package com.obdelix.habits.view.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ProgressWheelView extends View {
	private Integer day;
	private float density;
	private double a = 0;
	/**
	 * Sweep of the arc in degrees, clockwise from the top; start sets it from the day count.
	 */
	private double angle = 1;
	/**
	 * Degrees of arc per day, so each day shown adds 51 degrees.
	 */
	private int angle_change = 51;
	private int max_angle =1;
	private float velocity = 0;
	private boolean display =true;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DisplayMetrics metric = new DisplayMetrics();
		Activity activity = this.getActivity();
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			density = metric.density;
		} else {
			density = 1.0f;
		}

		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;

		canvas.drawColor(Color.argb(0, 255, 255, 255));
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.argb(255, 230, 233, 233));
		p.setStyle(Paint.Style.STROKE); // 设置空心
		p.setStrokeWidth(strokeWidth * density);
		// Track radius in pixels: half the width minus half the scaled stroke, so the stroke fits
		// inside the view.
		float r = centreX  - strokeWidth*density/2;
		canvas.drawCircle(centreX, centreY, r, p);
		//签到的天数转换成进度
		if(day!=null && day >=0 ){
			float startRound = 270;
			//下面是竖直方向的渐进色
			Shader mShader = new LinearGradient(0, 0, 0, 2*centreY, new int[] {
					Color.argb(255, 76, 201, 180),
					Color.argb(255, 12, 232, 239),
					Color.argb(255, 12, 174, 239)
			}, null, Shader.TileMode.REPEAT);


			RectF oval = new RectF(centreX - r, centreY - r, centreX
					+ r, centreY + r);
			Paint paint = new Paint();
			paint.setShader(mShader); // 设置渐变色
			paint.setColor(Color.argb(255, 76, 203, 183));// 设置画笔颜色

			paint.setStrokeWidth(strokeWidth * density); // 设置笔触宽度
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			// Arc and track share radius and stroke width, so the arc exactly covers the track.
			canvas.drawArc(oval, startRound, (float) angle, false, paint);
			//画箭头
			if(angle<90&&angle>=0) {
				a = 360 +angle-90+3;
			}else if (angle >=90&&angle<=360){
				a = angle +3-90;}            //转换角度
			// Integer division: strokeWidth 22 gives 11, so at density 2 the long stroke is 22 px
			// and the two short ones 13.2 px.
			int x = strokeWidth/2;
			//每次画箭头 截取一个角度为a的点的坐标(x0,y0)，以及画箭头的三个点的坐标(x1,y1),(x2,y2),(x3,y3)
			//画法是从初始点(x0,y0)依次画到这三个点
			double x0 = centreX + r * Math.cos(Math.toRadians(a));
			double y0 = centreY + r * Math.sin(Math.toRadians(a));
			// A direction (sin θ, -cos θ) at θ = a is tangent to the ring, pointing back along the
			// arc; the long stroke at a - 5 runs near it, and the short ones at a - 55 and a + 45
			// fan out 50 degrees on either side.
			double x1 = x0 + x * density * Math.sin(Math.toRadians(a-5));
			double y1 = y0 - x * density * Math.cos(Math.toRadians(a-5));
			double x2 = x0 + x * 0.6 * density * Math.sin(Math.toRadians(a-55));
			double y2 = y0 - x * 0.6 * density * Math.cos(Math.toRadians(a-55));
			double x3 = x0 + x * 0.6 * density * Math.sin(Math.toRadians(a+45));
			double y3 = y0 - x * 0.6 * density * Math.cos(Math.toRadians(a+45));
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			paint2.setStrokeCap(Paint.Cap.ROUND);
			// Line width is a fifth of half the stroke, scaled: 4.4 px for stroke 22 at density 2.
			paint2.setStrokeWidth((float) (x * 0.2 * density));
			paint2.setStyle(Paint.Style.STROKE);
			paint2.setColor(Color.WHITE);
			Path path2 = new Path();
			// Each moveTo restarts at the ring point, so the path is three separate strokes
			// sharing one end.
			path2.moveTo((float) x0, (float) y0);
			path2.lineTo((float) x1, (float) y1);
			path2.moveTo((float) x0, (float) y0);
			path2.lineTo((float) x2, (float) y2);
			path2.moveTo((float) x0, (float) y0);
			path2.lineTo((float) x3, (float) y3);
			path2.moveTo((float) x0, (float) y0);
			path2.close();
			canvas.drawPath(path2, paint2);

		}

	}
	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
	private Context context;
	public ProgressWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Accelerates by 0.05 per tick until within 25.5 degrees, half a day's arc, of
			// max_angle, then decelerates by 0.048 per tick until angle passes max_angle.
			if(msg.what == 1&&angle <=(max_angle -25.5)){
				velocity+=0.05;
				angle+=velocity;
			}   else if(msg.what == 1&&angle <=max_angle){
				velocity-=0.048;
				angle+=velocity;
			}else{
				display=false;
			}
			invalidate();
		}
	};

	public void start(int number_day_count){
		if(number_day_count >=0){
			day = number_day_count;
			angle = angle_change *number_day_count +1;
			// e.g. 2 days gives angle 103 and max_angle 154, so the animation adds one day's 51
			// degrees.
			max_angle= (number_day_count+1)*angle_change +1;
			display = true;
			new Thread(sendable).start();
		}

	}

	/**
	 * Sets the sweep without animating; nothing is drawn until start has set day.
	 */
	public void value(int number_day_count){
		angle = angle_change *number_day_count +1;
	}
	Runnable sendable = new Runnable() {
		@Override
		public void run() {

			// Each message makes the handler take one animation step; the loop ends once the
			// handler clears display.
			while(!Thread.currentThread().isInterrupted()&&display){
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}

			}
		}
	};
	private int strokeWidth=22;

	public int getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
