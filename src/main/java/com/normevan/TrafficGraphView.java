/*
 * The constructor and update only store the arrays, titles and labels, then invalidate; all
 * geometry is worked out in onDraw from the current size. Both lines share one maximum so in and
 * out compare directly, which needs out to be at least as long as in. drawSamples turns samples
 * into points through y().
 */
package com.normevan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the in and out samples as two lines scaled to the largest sample, the scale down the
 * side, the labels along the bottom and the two titles as a legend.
 */
public class TrafficGraphView extends View {

	private static final int IN_COLOR = Color.rgb(0, 120, 215);
	private static final int OUT_COLOR = Color.rgb(220, 90, 0);
	private static final float TEXT_SIZE = 20f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] in, out;
	private String inTitle, outTitle;
	private String[] labels, scale;

	public TrafficGraphView(Context context, float[] in, float[] out, String inTitle, String outTitle,
			String[] labels, String[] scale) {
		super(context);
		setBackgroundColor(Color.WHITE);
		paint.setTextSize(TEXT_SIZE);
		update(in, out, inTitle, outTitle, labels, scale);
	}

	public void update(float[] in, float[] out, String inTitle, String outTitle, String[] labels, String[] scale) {
		this.in = in;
		this.out = out;
		this.inTitle = inTitle;
		this.outTitle = outTitle;
		this.labels = labels;
		this.scale = scale;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Margins are in text-size units: 4 on the left for the scale text, 2 on top for the
		// legend and 1.5 at the bottom for labels, so 80, 40 and 30 pixels at size 20.
		float left = 4 * TEXT_SIZE, top = 2 * TEXT_SIZE;
		float right = getWidth() - TEXT_SIZE, bottom = getHeight() - 1.5f * TEXT_SIZE;
		paint.setStrokeWidth(1);
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < scale.length; i++) {
			// Scale rows run evenly from top to bottom, so five entries over a 400-pixel plot sit
			// 100 apart. Math.max keeps a single entry at top instead of dividing by zero.
			float y = top + i * (bottom - top) / Math.max(1, scale.length - 1);
			canvas.drawLine(left, y, right, y, paint);
			canvas.drawText(scale[i], 0, y + TEXT_SIZE / 3, paint);
		}
		for (int i = 0; i < labels.length; i++) {
			canvas.drawText(labels[i], left + i * (right - left) / Math.max(1, labels.length - 1), getHeight() - 4, paint);
		}
		float max = 0;
		for (int i = 0; i < in.length; i++) {
			max = Math.max(max, Math.max(in[i], out[i]));
		}
		drawSamples(canvas, in, IN_COLOR, max, left, top, right, bottom);
		drawSamples(canvas, out, OUT_COLOR, max, left, top, right, bottom);
		paint.setColor(IN_COLOR);
		canvas.drawText(inTitle, left, TEXT_SIZE, paint);
		paint.setColor(OUT_COLOR);
		canvas.drawText(outTitle, left + paint.measureText(inTitle) + TEXT_SIZE, TEXT_SIZE, paint);
	}

	private void drawSamples(Canvas canvas, float[] samples, int color, float max, float left, float top,
			float right, float bottom) {
		paint.setColor(color);
		paint.setStrokeWidth(3);
		// n samples take n - 1 equal steps from left to right; fewer than two samples draw no
		// line.
		float step = (right - left) / Math.max(1, samples.length - 1);
		for (int i = 1; i < samples.length; i++) {
			canvas.drawLine(left + (i - 1) * step, y(samples[i - 1], max, top, bottom),
					left + i * step, y(samples[i], max, top, bottom), paint);
		}
	}

	private static float y(float sample, float max, float top, float bottom) {
		// 0 maps to bottom and max to top: with top 40, bottom 370 and max 200, a sample of 50
		// sits at 370 - 0.25 × 330 = 287.5. A zero max puts every point on bottom.
		return max == 0 ? bottom : bottom - sample / max * (bottom - top);
	}
}
