/*
 * A dialog themed by the given style, showing a view the caller has already inflated.
 */
package cn.miteren.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog in the given style that shows the given view */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int style, View view) {
		super(context, style);
		setContentView(view);
	}
}
