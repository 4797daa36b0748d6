/*
 * Animated loading spinner: a background thread posts a redraw about every 10 ms, and each onDraw
 * advances the rotation angle and two wave radii kept in fields. Each frame draws, at the view
 * center, a ring whose gradient fades from opaque red, a dot at its opaque end, and two thin
 * circles that move outward while fading. The thread starts on construction and exits after
 * onDestroy clears the flag.
 */
package com.telsano.naerguang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.telsano.naerguang.tools.DensityUtil;

public class DoughnutProgress extends View {

	private final int DEFAULT_MIN_WIDTH = 80; // 最小的宽和高,单位dp
	private final int RED = 232;// 红
	private final int GREEN = 45;// 绿
	private final int BLUE = 58;// 蓝
	private final int MIN_ALPHA = 30;// 圆环两边透明度
	private final int MAX_ALPHA = 255;// 圆环中间透明度

	private final float doughnutRadiusPercent = 0.65f;// 圆环的半径占总半径的比例
	private final float doughnutWidthPercent = 0.12f;// 圆环的厚度占总半径的比例

	private final float MIDDLE_WAVE_RADIUS_PERCENT = 0.9f;// 中间过渡波圆半径占总半径的比例
	private final float WAVE_WIDTH = 3;// 波圆的厚度 单位px

	/**
	 * With null positions the stops fall at zero, half and a full turn, so the ring fades over its
	 * first half turn.
	 */
	private int[] doughnutColors = { Color.argb(MAX_ALPHA, RED, GREEN, BLUE),
					Color.argb(MIN_ALPHA, RED, GREEN, BLUE),
					Color.argb(MIN_ALPHA, RED, GREEN, BLUE) };
	private Paint paint;

	private float width, height;// 控件的宽和高
	private float radius;// 控件的最小边长的一半
	private float currentAngle;// 要显示的角度(修改来实现动画效果)

	private float firstWaveRadius;// 外层波圆半径
	private float secondWaveRadius;// 内层波圆半径

	private MyThread thread;// 控制圆环转动的线程
	/**
	 * Volatile since onDestroy writes it and the animation thread reads it.
	 */
	private volatile boolean running = true;// thread的控制变量

	public DoughnutProgress(Context context) {
		super(context);
		init();
	}

	public DoughnutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DoughnutProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		this.currentAngle = 0;// 初始化角度
		if (thread == null) {
			// 初始化线程
			thread = new MyThread() {
				@Override
				public void run() {
					while (running) {
						try {
							// The loop ends only when running turns false. A null thread just skips
							// the sleep.
							if (thread != null) {// thread空了就结束休眠
								Thread.sleep(10);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Usable off the UI thread; each onDraw it triggers steps the animation
						// once.
						postInvalidate();// 通知主线程更新界面
					}
				}
			};
		}

		// 开启线程
		thread.start();

	}

	/**
	 * 更新参数
	 * */
	private void resetParams() {
		// 更新宽和高
		width = getWidth();
		height = getHeight();
		// 取宽和高中较小的一边的一半为半径
		radius = Math.min(width, height) / 2;
	}

	/**
	 * 重置画笔
	 * */
	private void initPaint() {
		paint.reset();// 重置画笔
		paint.setAntiAlias(true);// 抗锯齿
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {

		resetParams();// 更新参数
		canvas.translate(width / 2, height / 2);// 将原点移到view的中央

		// The frame uses the angle from before this update; the angle then grows by 2, or drops by
		// 360 once it reaches 360.
		canvas.rotate(-currentAngle, 0, 0);// 旋转画布
		// 通过控制currentAngle的变化,来控制doughnut的转动
		if (currentAngle >= 360) {
			currentAngle -= 360;// 保持currentAngle在360度范围内
		} else {
			currentAngle += 2;
		}

		float doughnutWidth = radius * doughnutWidthPercent;// 圆环的厚度

		// For a 200x200 view: radius 100, ring radius 65, thickness 12.
		RectF rectF = new RectF(-radius * doughnutRadiusPercent, -radius
						* doughnutRadiusPercent, radius * doughnutRadiusPercent, radius
						* doughnutRadiusPercent);// 圆环半径
		initPaint();
		// 中间的圆环
		paint.setStrokeWidth(doughnutWidth);
		paint.setStyle(Paint.Style.STROKE);
		// 设置不同透明度的红色
		paint.setShader(new SweepGradient(0, 0, doughnutColors, null));
		canvas.drawArc(rectF, 0, 360, false, paint);

		initPaint();
		// 小圆点
		paint.setStyle(Paint.Style.FILL);// 填充
		paint.setColor(Color.argb(255, RED, GREEN, BLUE));
		// Placed at angle 0 of the rotated frame, where the gradient is opaque; e.g. center (65,
		// 0), radius 6.
		canvas.drawCircle(radius * doughnutRadiusPercent, 0, doughnutWidth / 2,
						paint);

		initPaint();
		// 波圆
		paint.setStyle(Paint.Style.STROKE);
		// Below, the outer wave starts radius*(0.9-0.65) minus half the thickness beyond the inner
		// one, which is 19 px for radius 100.
		paint.setStrokeWidth(WAVE_WIDTH);
		// 中间过渡波圆
		secondWaveRadius = calculateWaveRadius(secondWaveRadius);
		// 外层波圆
		firstWaveRadius = calculateWaveRadius(secondWaveRadius + radius
						* (MIDDLE_WAVE_RADIUS_PERCENT - doughnutRadiusPercent)
						- doughnutWidth / 2);

		paint.setColor(Color.argb(calculateWaveAlpha(secondWaveRadius), RED,
						GREEN, BLUE));

		canvas.drawCircle(0, 0, secondWaveRadius, paint);

		initPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(WAVE_WIDTH);
		paint.setColor(Color.argb(calculateWaveAlpha(firstWaveRadius), RED,
						GREEN, BLUE));
		canvas.drawCircle(0, 0, firstWaveRadius, paint);
	}

	/**
	 * 计算波圆半径
	 * 
	 * @param currentR
	 *            当前半径
	 * */
	private float calculateWaveRadius(float currentR) {
		// 圆环的半径
		float doughnutR = radius * doughnutRadiusPercent;
		// 圆环的厚度
		float doughnutWidth = radius * doughnutWidthPercent;
		// 内侧波圆的半径范围
		float innerWaveR = doughnutR + doughnutWidth / 2;
		// 外侧波圆半径范围
		float outWaveR = radius * MIDDLE_WAVE_RADIUS_PERCENT + radius
						* (MIDDLE_WAVE_RADIUS_PERCENT - doughnutRadiusPercent)
						- doughnutWidth / 2;

		// For radius 100, waves live in 71..109. Values under 71, like the initial 0, snap to 71,
		// and values over 109 wrap back, e.g. 109.4 becomes 71.4. Then 0.6 px is added per call.
		if (currentR < innerWaveR) {
			// 在内侧波圆半径范围以内
			currentR = innerWaveR;
		}
		if (currentR > outWaveR) {
			// 在外侧波圆半径范围以外
			currentR = currentR - outWaveR + innerWaveR;
		}

		currentR = currentR + 0.6f;

		return currentR;
	}

	/**
	 * 计算波圆的透明度
	 * 
	 * @param currentR
	 *            当前半径
	 * */
	private int calculateWaveAlpha(float currentR) {
		// 圆环的半径
		float doughnutR = radius * doughnutRadiusPercent;
		// 圆环的厚度
		float doughnutWidth = radius * doughnutWidthPercent;
		// 外侧波圆的半径范围
		float outWaveR = radius;
		// 中间波圆半径范围
		float middleWaveR = (outWaveR - (doughnutR + doughnutWidth / 2));

		// Alpha falls linearly from MIN_ALPHA at the ring's outer edge to 0 at the view radius;
		// for radius 100, r=85.5 gives rate 0.5 and alpha 15.
		float rate = (currentR - doughnutR - doughnutWidth / 2) / middleWaveR;

		int alpha;
		if (rate >= 1) {
			alpha = 0;
		} else {
			alpha = (int) (MIN_ALPHA * (1 - rate));
		}

		return alpha;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measure(widthMeasureSpec);
		int height = measure(heightMeasureSpec);
		setMeasuredDimension(width, height);

	}

	/**
	 * 测量方法
	 * 
	 * */
	private int measure(int origin) {
		// UNSPECIFIED keeps the default, AT_MOST caps it at the offered size, and EXACTLY takes
		// the offered size.
		int result = DensityUtil.dip2px(getContext(), DEFAULT_MIN_WIDTH);
		int mode = MeasureSpec.getMode(origin);// 得到模式
		int val = MeasureSpec.getSize(origin);// 得到尺寸
		switch (mode) {
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(result, val);
				break;
			case MeasureSpec.EXACTLY:
				result = val;
				break;
		}
		return result;
	}

	/**
	 * The loop exits after its current pass; init is the only place the thread starts, so it
	 * cannot be restarted here.
	 */
	public void onDestroy() {
		running = false;
		if (thread != null) {
			thread = null;
		}
	}

	private static class MyThread extends Thread {

	}

}
