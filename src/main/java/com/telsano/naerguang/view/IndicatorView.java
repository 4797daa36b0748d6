/*
 * Page indicator that draws a row of outlined dots plus one filled dot that follows a scroll
 * offset. setIndicatorsCount stores the dot count and resizes the view through its existing layout
 * params, so those must be set first. move maps an offset to the filled dot's x, wraps it within
 * the view width and redraws. Sizes come from XML attributes in pixels, or from dp defaults.
 */
package com.telsano.naerguang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telsano.naerguang.R;
import com.telsano.naerguang.tools.DensityUtil;

public class IndicatorView extends View {
    private float mSlidingCircleX;//移动的距离

    private Paint paint;
    private int normalStrokeColor = 0xFFFFFFFF;//描边颜色
    private int slidingCircleColor = 0xFFFF0000;//实心颜色
    /**
     * Converted to pixels in init only when attributes are given; otherwise these numbers are
     * drawn as pixels.
     */
    private Integer circleDiameter = 8;//圆点的直径
    private Integer circleMargin = 8;//圆点之间的间距
    private Integer topMargin = 6;
    private Integer bottomMargin = 6;
    private int indicatorsCount;//圆点个数
    private Integer strokeWidth = 2;

    RectF rectF = new RectF();

    public IndicatorView(Context context) {
        super(context);
        init(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        if (attrs !=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.IndicatorView);
            // Read by position in R.styleable.IndicatorView, so each index must match the
            // attribute it feeds.
            circleDiameter = typedArray.getDimensionPixelOffset(0,dp2Px(circleDiameter));
            circleMargin = typedArray.getDimensionPixelOffset(1,dp2Px(circleMargin));
            topMargin = typedArray.getDimensionPixelOffset(2,dp2Px(topMargin));
            bottomMargin = typedArray.getDimensionPixelOffset(3,dp2Px(bottomMargin));
            strokeWidth = typedArray.getDimensionPixelOffset(4,dp2Px(strokeWidth));
            normalStrokeColor = typedArray.getColor(5,normalStrokeColor);
            slidingCircleColor = typedArray.getColor(6,slidingCircleColor);
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(normalStrokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < indicatorsCount; i++) {
            // Boxes step by diameter+margin and shift right by strokeWidth; e.g. with diameter 16,
            // margin 16 and stroke 4, dot 2 spans 68..84.
            rectF.left = (circleDiameter + circleMargin) * i + strokeWidth;//设置圆点每个的位置
            rectF.top = topMargin;
            rectF.right = circleDiameter + (circleDiameter + circleMargin) * i + strokeWidth;
            rectF.bottom = topMargin + circleDiameter;
            canvas.drawArc(rectF, 0, 360, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(slidingCircleColor);

        //draw sliding circle
        canvas.drawCircle(mSlidingCircleX + circleDiameter / 2f + strokeWidth, topMargin + circleDiameter / 2f, circleDiameter / 2f, paint);
        // Past the right edge, a second copy is drawn one view width to the left, so the dot seems
        // to re-enter from the left.
        if (mSlidingCircleX > getWidth() - circleDiameter) {//if mSlidingCircleX>getWidth()-circleDiameter draw another sliding circle
            canvas.drawCircle(mSlidingCircleX + circleDiameter / 2f - getWidth() + strokeWidth, topMargin + circleDiameter / 2f, circleDiameter / 2f, paint);
        }
    }

    private int dp2Px(int size){
        return DensityUtil.dip2px(getContext(),size);
    }

    public void setIndicatorsCount(int count) {
        this.indicatorsCount = count;
        // E.g. 3 dots with diameter 16 and margin 16 give a width of 96 px; getLayoutParams must
        // be non-null here.
        int width = count * (circleDiameter + circleMargin);
        int height = topMargin + circleDiameter + bottomMargin;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void move(float positionOffset, int width) {
        // Scales a page-sized offset to one dot step, e.g. 540 of 1080 with step 32 gives 16 px.
        // The remainder and the add-back keep it in 0..width, e.g. -10 in a 96 px view becomes 86.
        mSlidingCircleX = positionOffset * (circleDiameter + circleMargin) / width;
        mSlidingCircleX %= getWidth();
        if (mSlidingCircleX < 0) {
            mSlidingCircleX = getWidth() + mSlidingCircleX;
        }
        invalidate();
    }
}
