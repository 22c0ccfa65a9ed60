/*
 * Draws a ring-shaped progress wheel: a pale track with a white glow, a white disk inside it, and,
 * once start has given a non-negative day count, a gradient arc from the top plus a dot at its
 * end. start sets the arc from the day count and launches a thread that posts a message every 20
 * ms to the view's Handler. The handler grows angle, first speeding up and then slowing down
 * toward max_angle, and invalidates, so onDraw repaints each step. When angle passes max_angle the
 * handler clears display, which ends the thread's loop.
 */
package com.obdelix.habits.view.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BigProgressWheelView extends View {
	private Integer day;
	private float density;
	private float radius;
	private double dotAngle = 0;
	/**
	 * Sweep of the arc in degrees, measured clockwise from the top.
	 */
	private double angle = 1;
	/**
	 * Degrees of arc per day: start(1) gives angle 52 and max_angle 103.
	 */
	private int angle_change = 51;
	private int max_angle =1;
	private float velocity = 0; //速度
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
		p.setColor(Color.argb(255, 177, 219, 209));
		p.setStyle(Paint.Style.STROKE); // 设置空心
		p.setStrokeWidth(strokeWidth * density);
		// Ring radius in pixels: half the width minus half the scaled stroke minus scaled padding,
		// e.g. width 400, density 2 gives 200 - 9 - 36 = 155.
		radius = centreX  - strokeWidth*density/2 -padding*density;
		p.setShadowLayer(strokeWidth*density, 0,0,Color.WHITE);
		canvas.drawCircle(centreX, centreY, radius, p);
		Paint pp = new Paint();
		//白色背景
		pp.setColor(Color.WHITE);
		pp.setStyle(Paint.Style.FILL);
		pp.setAntiAlias(true);
		// Shrinking by half the stroke makes the disk meet the track's inner edge; the extra 0.5
		// px makes it overlap slightly.
		canvas.drawCircle(centreX,centreY, radius-strokeWidth*density/2+0.5f, pp);
		//签到的天数转换成进度
		if(day!=null && day >=0 ){
			float startRound = 270;
			//下面是竖直方向的渐进色
			Shader mShader = new LinearGradient(0, 0, 0, 2*centreY, new int[] {
					Color.argb(255, 196, 208, 50),
					Color.argb(255, 128, 200, 107),
					Color.argb(255, 128, 200, 107)
			}, null, Shader.TileMode.REPEAT);


			RectF oval = new RectF(centreX - radius, centreY - radius, centreX
					+ radius, centreY + radius);
			Paint paint = new Paint();
			paint.setShader(mShader); // 设置渐变色
			paint.setColor(Color.argb(255, 76, 203, 183));// 设置画笔颜色

			// The arc is drawn 1.5 times as thick as the track, so it covers the track fully.
			paint.setStrokeWidth(strokeWidth * density*3/2); // 设置笔触宽度
			paint.setShadowLayer(strokeWidth*density/2, 0,0,Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, startRound, (float) angle, false, paint);
			// drawArc starts at 270 (the top) while cos and sin count from the right, so the arc
			// end angle + 270 becomes angle - 90 modulo 360, plus 3 degrees ahead; e.g. angle 52
			// gives 325. Above 360 neither branch runs and dotAngle keeps its last value.
			if(angle<90&&angle>=0) {
				dotAngle = 360 +angle-90+3;
			}else if (angle >=90&&angle<=360){
				dotAngle = angle +3-90;}            //转换角度
			//进度末端的圆点
			double theta1 = dotAngle ;
			double x1_1 = centreX + radius * Math.cos(Math.toRadians(theta1));
			double y1_1 = centreY + radius * Math.sin(Math.toRadians(theta1));
			Paint pp2 = new Paint();
			pp2.setColor(Color.argb(255, 128, 200, 107));
			pp2.setStyle(Paint.Style.FILL);
			pp2.setAntiAlias(true);
			pp2.setShadowLayer(strokeWidth*density/2, 0,0,Color.argb(255, 128, 200, 107));
			// The dot's radius is 1.25 scaled stroke widths, wider than the arc itself.
			canvas.drawCircle((float) x1_1, (float) y1_1, strokeWidth*density*5/4, pp2);

		}

	}
	/**
	 * Walks the chain of wrapped contexts until it finds an Activity; null makes onDraw fall back
	 * to density 1.
	 */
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
	public BigProgressWheelView(Context context, AttributeSet attrs) {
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
			// e.g. 2 days gives angle 103 and max_angle 154, so the animation adds one day's 51
			// degrees on top of the days already shown.
			angle = angle_change *number_day_count +1;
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

			// Each message makes the handler take one animation step; the loop stops once the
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
	private int strokeWidth=9;
	private float padding = 18f;
	public int getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
