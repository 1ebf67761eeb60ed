/*
 * Backs the coupon list from the cart reply, drawing each row as a single TextView and marking the
 * selected row with a check. Callers pass the list through setData and the chosen index through
 * setSelectedPosition; neither call notifies the list, so the caller refreshes it.
 */
package cn.miteren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.miteren.bean.UserCommitOrderBean.Data.VyhList;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

/** The user's coupons: each row shows name and value, its tag is the coupon's code */
public class CouponAdapter extends BaseAdapter {
	private List<VyhList> coupons = new ArrayList<VyhList>();
	/**
	 * -1 matches no row, so no row is checked.
	 */
	private int selectedPosition = -1;

	public CouponAdapter(Context context) {
	}

	public void setData(List<VyhList> coupons) {
		this.coupons = coupons;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the root of item_coupon must be a TextView, or the
		// cast fails.
		TextView row = (TextView) (convertView != null ? convertView : AppUtil.inflate(R.layout.item_coupon));
		VyhList coupon = coupons.get(position);
		// With Name "A" and Money 10.0 on the selected row the text is "✔ A  ¥10.0", because a
		// double is concatenated with its decimal part.
		row.setText((position == selectedPosition ? "✔ " : "") + coupon.Name + "  ¥" + coupon.Money);
		// The tag lets a click handler read the coupon's code from the row itself.
		row.setTag(coupon.YhNumber);
		return row;
	}
}
