package com.jalnedex.activity.lock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 九宫格手势密码控件。The dots are numbered 0-8 row by row. With status 0 (set) the first drawing
 * is handed over and the second must repeat it; with status 1 (verify) a drawing must equal the
 * indexes given by setmIndexs, and each wrong one uses up one of the allowed error times.
 */
public class CustomLockView extends View {

	public interface CompleteListener {
		/** The drawing does not match. */
		void onMismatch();

		/** The drawing is accepted, with the indexes of its dots in drawing order. */
		void onComplete(int[] indexs);
	}

	private CompleteListener completeListener;
	private int[] mIndexs;
	private int status = 0;
	private boolean show = true;
	private int errorTimes = 0;
	/** In set mode, the first drawing waiting for its repeat. */
	private int[] firstDrawing;

	private final List<Integer> selected = new ArrayList<Integer>();
	private final float[] centerX = new float[9];
	private final float[] centerY = new float[9];
	private float radius;
	private float touchX, touchY;
	private boolean drawing;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomLockView(Context context) {
		this(context, null);
	}

	public CustomLockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomLockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		dotPaint.setColor(Color.WHITE);
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(3);
		selectedPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		linePaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		linePaint.setStrokeWidth(6);
	}

	public void setOnCompleteListener(CompleteListener listener) {
		this.completeListener = listener;
	}

	/** The pattern a verify drawing must equal. */
	public void setmIndexs(int[] indexs) {
		this.mIndexs = indexs;
	}

	/** 0 = set a new pattern, 1 = verify against setmIndexs. */
	public void setStatus(int status) {
		this.status = status;
		this.firstDrawing = null;
	}

	/** Whether the track is drawn while the finger moves. */
	public void setShow(boolean show) {
		this.show = show;
	}

	public int getErrorTimes() {
		return errorTimes;
	}

	public void setErrorTimes(int errorTimes) {
		this.errorTimes = errorTimes;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float size = Math.min(w, h);
		float cell = size / 3f;
		float left = (w - size) / 2f;
		float top = (h - size) / 2f;
		radius = cell / 5f;
		for (int i = 0; i < 9; i++) {
			centerX[i] = left + cell * (i % 3) + cell / 2f;
			centerY[i] = top + cell * (i / 3) + cell / 2f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (show && !selected.isEmpty()) {
			for (int i = 1; i < selected.size(); i++) {
				int from = selected.get(i - 1);
				int to = selected.get(i);
				canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], linePaint);
			}
			if (drawing) {
				int last = selected.get(selected.size() - 1);
				canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
			}
		}
		for (int i = 0; i < 9; i++) {
			canvas.drawCircle(centerX[i], centerY[i], radius, dotPaint);
			if (show && selected.contains(i)) {
				canvas.drawCircle(centerX[i], centerY[i], radius / 2f, selectedPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selected.clear();
			drawing = true;
			addDotAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addDotAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			finishDrawing();
			break;
		case MotionEvent.ACTION_CANCEL:
			drawing = false;
			selected.clear();
			break;
		}
		invalidate();
		return true;
	}

	private void addDotAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX[i];
			float dy = y - centerY[i];
			if (dx * dx + dy * dy <= radius * radius * 2.25f && !selected.contains(i)) {
				selected.add(i);
			}
		}
	}

	private void finishDrawing() {
		if (selected.isEmpty()) {
			return;
		}
		int[] drawn = new int[selected.size()];
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = selected.get(i);
		}
		selected.clear();
		if (status == 1) {
			if (Arrays.equals(drawn, mIndexs)) {
				if (completeListener != null) completeListener.onComplete(drawn);
			} else {
				errorTimes--;
				if (completeListener != null) completeListener.onMismatch();
			}
		} else if (firstDrawing == null) {
			firstDrawing = drawn;
			if (completeListener != null) completeListener.onComplete(drawn);
		} else if (Arrays.equals(drawn, firstDrawing)) {
			firstDrawing = null;
			if (completeListener != null) completeListener.onComplete(drawn);
		} else {
			firstDrawing = null;
			if (completeListener != null) completeListener.onMismatch();
		}
	}
}
