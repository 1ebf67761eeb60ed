/*
 * Robolectric tests for Activity_InputInfo against the StandInServer, which chooses the cart by
 * the username stored in preferences before the screen opens. zhang has three goods, two coupons
 * and invoices; li has two goods and neither coupons nor invoices; wang has an empty cart. Each
 * test waits for the loading spinner to close, then checks views, the fields receiptType,
 * needReceipt and yhNumber, the toasts, or the intent that opens the pay screen.
 */
package cn.miteren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miteren.StandIn;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.PreferenceUtil;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityInputInfoTest {
	/**
	 * A new server per test, so orders stored by one test never reach the next.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * The username is stored before the activity is built, because the test waits for the cart
	 * load as soon as setup returns.
	 */
	private Activity_InputInfo open(String username) throws Exception {
		PreferenceUtil.put(AppUtil.getContext(), "username", username);
		Activity_InputInfo activity = Robolectric.buildActivity(Activity_InputInfo.class).setup().get();
		// The spinner closes on success and on failure alike, so this wait ends either way.
		StandIn.await(() -> !activity.loadingDialog.isShowing());
		return activity;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void fill(Activity_InputInfo activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * The pay screen opens only once the order reply arrives, so the test waits for it; peek
	 * leaves the intent in place for the get that follows.
	 */
	private Intent submit(Activity_InputInfo activity) throws Exception {
		activity.findViewById(R.id.order_commit).performClick();
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void loadsTheCartWithGoodsCouponsInvoicesAndTotal() throws Exception {
		Activity_InputInfo activity = open("zhang");
		ListView goods = activity.findViewById(R.id.lv_goods_list);
		assertEquals(3, goods.getAdapter().getCount());
		View first = goods.getAdapter().getView(0, null, goods);
		// The first good's name is expected to show exactly 30 characters.
		assertEquals(30, text(first.findViewById(R.id.item_buy_linear_tv_name)).length());
		Spanned oldPrice = (Spanned) ((TextView) first.findViewById(R.id.item_buy_linear_tv_discount)).getText();
		assertEquals("68.0", oldPrice.toString());
		// The old price 68.0 is struck through across its four characters, while the current price
		// below it carries the ¥ sign.
		assertEquals(1, oldPrice.getSpans(0, 4, StrikethroughSpan.class).length);
		assertEquals("¥49.5", text(first.findViewById(R.id.item_buy_linear_tv_money)));
		ImageView image = first.findViewById(R.id.item_myorder_linear_iv);
		// The first good's image loads asynchronously, so the test waits for a bitmap; the second
		// good has none and shows u_default.
		StandIn.await(() -> image.getDrawable() != null);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		ImageView placeholder = goods.getAdapter().getView(1, null, goods).findViewById(R.id.item_myorder_linear_iv);
		assertEquals(R.mipmap.u_default, shadowOf(placeholder.getDrawable()).getCreatedFromResId());

		assertEquals("共3件商品", text(activity.findViewById(R.id.total_thing_havebuy)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.coupon_info_ll).getVisibility());
		assertEquals(2, ((ListView) activity.findViewById(R.id.coupon_list)).getAdapter().getCount());
		assertTrue(activity.findViewById(R.id.person_invoice).isEnabled());
		assertTrue(activity.findViewById(R.id.unit_invoice).isEnabled());
		// The cart total for zhang is ¥108.5.
		assertEquals("¥108.5", text(activity.findViewById(R.id.total_money)));
	}

	@Test
	public void smallAndEmptyCartsAndAFailedLoad() throws Exception {
		Activity_InputInfo activity = open("li");
		assertEquals("共2件商品", text(activity.findViewById(R.id.total_thing_havebuy)));
		assertEquals(View.GONE, activity.findViewById(R.id.coupon_info_ll).getVisibility());
		assertFalse(activity.findViewById(R.id.person_invoice).isEnabled());
		assertFalse(activity.findViewById(R.id.unit_invoice).isEnabled());

		// open builds a second screen for wang; the earlier activity keeps li's data and is reused
		// below.
		open("wang");
		assertEquals("购物车里还没有商品", ShadowToast.getTextOfLatestToast());

		// With the server stopped the connection fails, HttpRequestTask sends FAIL, and the screen
		// toasts msg_load_fail.
		standIn.server.stop();
		activity.loadOrders();
		StandIn.await(() -> !activity.loadingDialog.isShowing());
		assertEquals(activity.getString(R.string.msg_load_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void invoiceChoiceShowsTheTitleFieldOnlyForACompany() throws Exception {
		Activity_InputInfo activity = open("zhang");
		View titleField = activity.findViewById(R.id.invoice_title_ll);
		// unit_invoice sets receiptType to 1 and shows the company title field; person_invoice
		// sets it to 0 and hides the field; no_invoice hides it and sets needReceipt to 0.
		activity.findViewById(R.id.unit_invoice).performClick();
		assertEquals(View.VISIBLE, titleField.getVisibility());
		assertEquals(1, activity.receiptType);
		activity.findViewById(R.id.person_invoice).performClick();
		assertEquals(View.GONE, titleField.getVisibility());
		assertEquals(0, activity.receiptType);
		activity.findViewById(R.id.no_invoice).performClick();
		assertEquals(View.GONE, titleField.getVisibility());
		assertEquals(0, activity.needReceipt);
	}

	@Test
	public void tappedCouponIsTakenOffTheOrderAndAPaidOrderClosesTheScreen() throws Exception {
		Activity_InputInfo activity = open("zhang");
		ListView coupons = activity.findViewById(R.id.coupon_list);
		// Clicking row 0 selects the first coupon and puts its code, YH-0010, into yhNumber.
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		assertEquals("YH-0010", activity.yhNumber);
		fill(activity, R.id.commit_user_address, "北京市朝阳区");
		fill(activity, R.id.commit_user_username, "张三");
		fill(activity, R.id.commit_user_tel, "13800000001");
		Intent pay = submit(activity);
		// 108.5 minus the coupon gives 98.5, so the coupon takes 10 off the order price.
		assertEquals("98.5", pay.getStringExtra("orderPrice"));
		// A result code of 100 from the pay screen makes this screen finish with the same code.
		shadowOf(activity).receiveResult(pay, 100, null);
		assertTrue(activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
	}

	@Test
	public void submitChecksEachFieldInTurnThenOpensPayInfo() throws Exception {
		Activity_InputInfo activity = open("zhang");
		activity.findViewById(R.id.unit_invoice).performClick();
		// Each click on commit with the next field empty toasts that field's prompt, and the test
		// then fills the field. The order checked is company title (required only because
		// unit_invoice was chosen), then address, name and phone.
		String[][] steps = { { "请输入发票抬头内容...", "" + R.id.input_company_et, "某某公司" },
				{ "请输入完整的收货地址...", "" + R.id.commit_user_address, "北京市朝阳区" },
				{ "请输入收件人姓名...", "" + R.id.commit_user_username, "张三" },
				{ "请输入联系方式...", "" + R.id.commit_user_tel, "13800000001" } };
		for (String[] step : steps) {
			activity.findViewById(R.id.order_commit).performClick();
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			fill(activity, Integer.parseInt(step[1]), step[2]);
		}

		// With every field filled, commit places the order and opens Activity_PayInfo with the
		// total, the three goods, the order's number and id, and invoice type 1.
		Intent pay = submit(activity);
		assertEquals(Activity_PayInfo.class.getName(), pay.getComponent().getClassName());
		assertEquals("108.5", pay.getStringExtra("orderPrice"));
		assertEquals(3, ((List<?>) pay.getSerializableExtra("list")).size());
		assertEquals("NO00000001", pay.getStringExtra("order"));
		assertEquals("1", pay.getStringExtra("orderId"));
		assertTrue(pay.getStringExtra("orderDate").startsWith("20"));
		assertEquals(1, pay.getIntExtra("type", 0));
		// The server's stored order carries the company title as nameReceiptTitle.
		assertEquals("某某公司", standIn.server.db.getAsJsonArray("orders").get(0).getAsJsonObject()
				.get("nameReceiptTitle").getAsString());

		// The back image in the title bar finishes the screen.
		activity.findViewById(R.id.imageview_title_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
