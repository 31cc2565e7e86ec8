/*
 * A vertical picker that draws a list of strings rotated by -90 degrees, so the text runs along
 * the view's height, with the selected item centred in a larger blue paint. A vertical drag
 * changes scrollOffset and picks the item nearest the centre. A touch that never leaves a 20 px
 * box around its down point counts as a tap and picks an item by its distance from the centre. On
 * release, setSelectPositionInside snaps scrollOffset to the chosen item and notifies the
 * listener. When VersionChecker.isFirmwareCompatible() is false, positions exchanged with callers
 * are shifted by one.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callback.OnIndexChangedListener;
import app.util.DensityUtil;
import app.util.VersionChecker;
import app.widget.ChooseView;

import java.util.ArrayList;

public class ItemChooseLandView extends View implements ChooseView {

	public Paint selectedTextPaint; // selected paint

	public Paint normalTextPaint; // normal paint

	/**
	 * Gap in pixels left between the text of neighbouring items.
	 */
	public float itemSpacing = 100; // Space between any two items

	public int selectedIndex = 0; // Index selected

	/**
	 * Distance along the text axis from the first item to the centre; after a snap it is the sum
	 * of spacing plus width for every item before the selected one.
	 */
	public float scrollOffset;

	public Rect textBounds = new Rect(); // text bound rect

	public int highlightColor = Color.parseColor("#026dff"); // Highlight color

	public ArrayList<Integer> itemWidths = new ArrayList<>();//each item width which will be measured

	public boolean scrolling = false;//the flag whether it was scrolling

	public boolean moveEnabled = true;

	public ArrayList<String> data;

	public OnIndexChangedListener onSelectedListener;

	public Paint leftGradientPaint;

	public Paint rightGradientPaint;

	/**
	 * A 20 by 20 px box around the down point; a move outside it turns the gesture into a scroll.
	 */
	public Rect clickArea = new Rect(); // click area for judge scroll

	/**
	 * Last index reported to the listener, used to skip repeats; it starts at 0, so a first
	 * selection of index 0 is not reported.
	 */
	public int notifiedPosition;

	public float lastTouchY;

	/**
	 * Holds the down timestamp, and on release is replaced by the press duration.
	 */
	public long touchTime;

	public ItemChooseLandView(Context context) {

		this(context, null);
	}

	public ItemChooseLandView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public ItemChooseLandView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);

		// Makes sure onDraw runs for this view.
		setWillNotDraw(false);

		setClickable(true);

		initPaints(context);
	}

	private void measureItemWidths() {

		itemWidths.clear();

		for (int i = 0; i < data.size(); i++) {

			String text = data.get(i);

			// The selected item is measured with its larger paint, so its width matches how it is
			// drawn.
			if (selectedIndex == i) {

				selectedTextPaint.getTextBounds(text, 0, text.length(), textBounds);
			} else {

				normalTextPaint.getTextBounds(text, 0, text.length(), textBounds);
			}

			itemWidths.add(textBounds.width());
		}
	}

	public void initPaints(Context context) {

		selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// The selected text is 8 px larger than the 15 sp normal text.
		selectedTextPaint.setTextSize(DensityUtil.spToPx(context, 15.0F) + 8);
		selectedTextPaint.setStrokeWidth(2);
		selectedTextPaint.setColor(highlightColor);

		normalTextPaint = new Paint();
		normalTextPaint.setColor(Color.WHITE);
		normalTextPaint.setTextSize(DensityUtil.spToPx(context, 15.0F));

		Shader sh = new LinearGradient(-1080, 0, -900, 0, new int[]{Color.TRANSPARENT, Color.WHITE}, null, Shader.TileMode.CLAMP);
		leftGradientPaint = new Paint();
		leftGradientPaint.setColor(Color.WHITE);
		leftGradientPaint.setShader(sh);
		leftGradientPaint.setTextSize(DensityUtil.spToPx(context, 15.0F));

		Shader sh2 = new LinearGradient(-180, 0, 0, 0, new int[]{Color.WHITE, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
		rightGradientPaint = new Paint();
		rightGradientPaint.setColor(Color.WHITE);
		rightGradientPaint.setShader(sh2);
		rightGradientPaint.setTextSize(DensityUtil.spToPx(context, 15.0F));
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Widths are measured lazily on the first draw after setData cleared them.
		if (itemWidths.size() < 1) {

			measureItemWidths();
		}

		int totalOffset = 0;

		// After rotating about the origin, canvas x points up the screen and canvas y points
		// right, so text drawn at negative x lands inside the view and item i sits at screen y =
		// height/2 + scrollOffset - spacing*i - widths before i.
		canvas.rotate(-90, 0, 0);

		for (int i = 0; i < data.size(); i++) {

			String text = data.get(i);

			Paint.FontMetricsInt fontMetricsInt = selectedTextPaint.getFontMetricsInt();

			Paint paint = selectedIndex == i ? selectedTextPaint : normalTextPaint;

			// Baseline along the view's width: half the width plus half the line height of the
			// selected paint, used for every item.
			float v = getWidth() / 2.0f + (fontMetricsInt.bottom - fontMetricsInt.top) / 2.0f;

			float startX = -(getHeight() / 2.0f) - scrollOffset + itemSpacing * (i) + totalOffset;

			// Every item is shifted back by half the selected item's width, which centres the
			// selected text on the middle.
			float width_half = itemWidths.get(selectedIndex) / 2.0f;

			canvas.drawText(text, startX - width_half, v, paint);

			totalOffset += itemWidths.get(i);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		switch (action) {

			case MotionEvent.ACTION_UP:

				//just perform click,when not moved
				touchTime = System.currentTimeMillis() - touchTime;

				// velocityY holds the release Y position, not a speed.
				float velocityY = event.getY();

				if (!scrolling) {

					//move to the perform area

					if (getHeight() / 2.0f - velocityY > 0) {   //Up half

						int i;

						float totalOffset = itemSpacing / 2 + itemWidths.get(selectedIndex) / 2.0f;

						for (i = selectedIndex; i < data.size(); i++) {

							if (velocityY > getHeight() / 2.0f - totalOffset) {

								selectedIndex = i;

								break;
							} else if (i + 1 < data.size()) {

								totalOffset += itemSpacing + itemWidths.get(i + 1);
							}
						}
					} else {    //Under half

						int i;

						float totalOffset = itemSpacing / 2 + itemWidths.get(selectedIndex) / 2.0f;

						// Mirror case for a tap below the centre, walking toward lower indexes.
						for (i = selectedIndex; i > -1; i--) {

							if (velocityY < getHeight() / 2.0f + totalOffset) {

								selectedIndex = i;

								break;
							} else if (i - 1 > -1) {

								totalOffset += itemSpacing + itemWidths.get(i - 1);
							}
						}
					}
				} else {

					// Applies the last drag step, then picks the first item whose end plus half a
					// gap is past scrollOffset; with widths of 80 and spacing of 100, item 0
					// covers offsets up to 130 and item 1 up to 310.
					float offset = event.getY() - lastTouchY;

					scrollOffset += offset;

					lastTouchY = event.getY();

					int totalOffset = 0;

					for (int i = 0; i < data.size(); i++) {

						if (scrollOffset < totalOffset + itemSpacing * i + itemWidths.get(i) + itemSpacing / 2.0f) {

							selectedIndex = i;

							break;
						}

						totalOffset += itemWidths.get(i);
					}
				}

				// Snaps to the chosen item by recomputing scrollOffset and notifies the listener
				// if the index changed.
				setSelectPositionInside(selectedIndex);
				performClick();
				break;

			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				touchTime = System.currentTimeMillis();
				scrolling = false;
				//set the perform range
				clickArea.left = (int) (event.getX() - 10);
				clickArea.top = (int) (lastTouchY - 10);
				clickArea.right = (int) (event.getX() + 10);
				clickArea.bottom = (int) (lastTouchY + 10);
				break;

			case MotionEvent.ACTION_MOVE:

				// When moves are disabled, scrolling is never set, so taps still select items but
				// drags do not.
				if (moveEnabled) {

					//Movement threshold
					if (!clickArea.contains((int) event.getX(), (int) event.getY())) {
						scrolling = true;
					}

					// Dragging down raises scrollOffset, which moves the items down and brings
					// higher indexes to the centre.
					float offset = event.getY() - lastTouchY;

					scrollOffset += offset;

					lastTouchY = event.getY();

					int totalOffset = 0;

					for (int i = 0; i < data.size(); i++) {

						if (scrollOffset < totalOffset + itemSpacing * i + itemWidths.get(i) + itemSpacing / 2.0f) {

							selectedIndex = i;

							break;
						}

						totalOffset += itemWidths.get(i);
					}

					invalidate();
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public int getCurrentPosition() {

		int i = selectedIndex;

		// Converts the internal index to the caller's numbering.
		if (!VersionChecker.isFirmwareCompatible()) {

			i += 1;
		}

		return i;
	}

	public ArrayList<String> getData() {

		return data;
	}

	@Override
	public void setData(ArrayList<String> data) {

		this.data = data;

		// Clearing the widths makes the next onDraw measure the new strings.
		itemWidths.clear();

		invalidate();
	}

	@Override
	public void setMoveEventAbility(boolean moveEnabled) {

		this.moveEnabled = moveEnabled;
	}

	@Override
	public void setOnSelectedListener(OnIndexChangedListener onSelectedListener) {

		this.onSelectedListener = onSelectedListener;
	}

	@Override
	public void setSelectPosition(final int selectedIndex) {

		int position = selectedIndex;

		// Converts the caller's numbering to the internal index, the inverse of
		// getCurrentPosition.
		if (!VersionChecker.isFirmwareCompatible()) {

			position = selectedIndex - 1;
		}

		setSelectPositionInside(position);
	}

	private void setSelectPositionInside(int selectedIndex) {

		// The listener receives the index as given, before the clamping below.
		if (notifiedPosition != selectedIndex) {

			notifiedPosition = selectedIndex;

			if (!VersionChecker.isFirmwareCompatible()) {

				onSelectedListener.onIndexChanged(selectedIndex + 1);
			} else {

				onSelectedListener.onIndexChanged(selectedIndex);
			}
		}

		if (selectedIndex > data.size() - 1) {

			selectedIndex = data.size() - 1;
		} else if (selectedIndex < 0) {

			selectedIndex = 0;
		}

		this.selectedIndex = selectedIndex;

		// Remeasures because the selected item now uses the larger paint.
		measureItemWidths();

		scrollOffset = 0;

		// With the selected index at 2 and earlier widths of 80 and 60, scrollOffset becomes (100
		// + 80) + (100 + 60) = 340.
		for (int i = 1; i <= selectedIndex; i++) {

			scrollOffset += itemSpacing + itemWidths.get(i - 1);
		}

		invalidate();
	}
}
