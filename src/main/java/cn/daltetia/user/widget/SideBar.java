/*
 * Draws a vertical strip of the letters A to Z plus # and turns a finger's position on it into a
 * letter. onDraw splits the height into equal slots, one per letter, and colours the chosen slot
 * differently. dispatchTouchEvent maps the touch's Y to the same slots, keeps the choice in
 * mChoose and redraws. Each new letter under the finger goes to the listener and to the optional
 * TextView. Lifting or cancelling clears the choice and hides that view.
 */
package cn.daltetia.user.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlero.xchell.user.R;

/**
 * 右侧字母索引条，A-Z和#
 */
public class SideBar extends View {

	/** 索引字母 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	/** 触摸字母的监听 */
	private OnTouchingLetterChangedListener mListener;

	/** 当前选中的字母，-1表示没有 */
	private int mChoose = -1;

	/**
	 * Shared by all the letters; its colour is set again for each letter before it is drawn.
	 */
	private Paint mPaint = new Paint();

	/** 触摸时显示当前字母的TextView */
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 12sp is turned into pixels for the current display, so the letter size follows the
		// density and the font-scale setting.
		mPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources()
						.getDisplayMetrics()));
	}

	/**
	 * 设置触摸时显示字母的TextView
	 * 
	 * @param textDialog
	 */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each letter gets an equal slot of the height and is centred in it.
		float singleHeight = (float) height / LETTERS.length;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == mChoose) {
				mPaint.setColor(getResources().getColor(R.color.yyc_blue));
			} else {
				mPaint.setColor(getResources().getColor(R.color.yyc_b5));
			}
			float xPos = (width - mPaint.measureText(LETTERS[i])) / 2;
			// Puts the baseline so the glyphs sit centred in their slot: ascent is negative, so
			// (slot - ascent - descent) / 2 is the offset. For example, slot 20, ascent -11 and
			// descent 3 give 20*i + (20 + 11 - 3) / 2 = 20*i + 14.
			float yPos = singleHeight * i + (singleHeight - fm.ascent - fm.descent) / 2;
			canvas.drawText(LETTERS[i], xPos, yPos, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// The letter under the finger, by its share of the height.
		int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);

		// Lifting or cancelling ends the touch. mChoose goes back to -1, so the next touch reports
		// its first letter again even if it is the same letter.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			// Down and every move event set the pressed background again.
			setBackgroundResource(R.drawable.sidebar_background);
			// Reported only when the finger moves onto another letter inside the bar.
			if (mChoose != letterIndex && letterIndex >= 0 && letterIndex < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[letterIndex]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[letterIndex]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				// Remembering the index stops repeated reports while the finger stays in one slot.
				// For example, with height 540 and 27 letters, Y = 45 gives 45 / 540 * 27 = 2.25,
				// so index 2, "C".
				mChoose = letterIndex;
				invalidate();
			}
		}
		// Always true, so the rest of a gesture that starts on the bar keeps coming to it, and the
		// parent doesn't handle those events.
		return true;
	}

	/**
	 * 设置触摸字母的监听
	 * 
	 * @param listener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	/**
	 * 触摸字母改变的接口
	 */
	public interface OnTouchingLetterChangedListener {
		/**
		 * Called with the letter itself, such as "#", once for each change of letter during a
		 * touch.
		 */
		public void onTouchingLetterChanged(String s);
	}
}
