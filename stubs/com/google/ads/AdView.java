// Stand-in: the AdMob banner view; the ad service is not rebuilt.
package com.google.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob banner view (the ad service is not rebuilt). Layouts can hold it; it
 * loads nothing and shows a plain grey placeholder box labelled "Ad", banner-high (50dp) unless
 * the layout gives it an exact height.
 */
public class AdView extends View {
	private static final int BANNER_HEIGHT_DP = 50;

	private final Paint boxPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		boxPaint.setColor(Color.LTGRAY);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * density);
	}

	/**
	 * Loads nothing; the placeholder stays as it is.
	 */
	public void loadAd(AdRequest request) {
	}

	/**
	 * Empty here because this stub holds no ad; the SDK's destroy releases the ad view's
	 * resources.
	 */
	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText("Ad", getWidth() / 2f, baseline, textPaint);
	}
}
