/*
 * Looks up the title text and the back image once, in the constructor, from the activity's current
 * layout and then hands them out. The activity must have set its content view, including
 * title_bar, before it builds this helper; otherwise both lookups return null and later calls
 * fail.
 */
package cn.miteren.helper;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miteren.jinrongzhuntiku.R;

/** The screen's title bar (layout title_bar): its title and back image */
public class TestPaperHelper {
	private final TextView titleView;
	private final ImageView backImageView;

	public TestPaperHelper(Activity activity) {
		titleView = (TextView) activity.findViewById(R.id.textview_title);
		backImageView = (ImageView) activity.findViewById(R.id.imageview_title_back);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public ImageView getBackImageView() {
		return backImageView;
	}
}
