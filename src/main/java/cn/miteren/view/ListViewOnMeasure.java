/*
 * Shows every row at once instead of scrolling, so the list can be nested in a scroll view.
 */
package cn.miteren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView measured to its full height, to sit inside a ScrollView */
public class ListViewOnMeasure extends ListView {

	public ListViewOnMeasure(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec beside its two
		// mode bits, so with AT_MOST the list measures all its rows and takes their full height.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
