/*
 * Order confirmation screen. On every resume it loads the user's pending order lines with a "gets"
 * request, then fills the goods list, the optional coupon list, the item count, the total and the
 * invoice options from the reply. On submit it checks the delivery form and posts an "add"
 * request. Both replies reach one Handler, which chooses its branch by the request code given to
 * HttpRequestTask (1 for load, 2 for commit). The invoice radio group and the coupon list only
 * write fields (payType, needReceipt, receiptType, yhNumber) that commitOrder reads later. A
 * successful commit opens Activity_PayInfo with request code 100, and this screen passes that
 * result up and closes when it comes back as 100.
 */
package cn.miteren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.miteren.adapter.CouponAdapter;
import cn.miteren.application.SysApplication;
import cn.miteren.bean.UserCommitOrderBean;
import cn.miteren.helper.TestPaperHelper;
import cn.miteren.jinrongzhuntiku.R;
import cn.miteren.utils.AppUtil;
import cn.miteren.utils.Constants;
import cn.miteren.utils.HttpRequestTask;
import cn.miteren.utils.LoadingDialog;
import cn.miteren.utils.MessageHelper;
import cn.miteren.utils.PreferenceUtil;
import cn.miteren.utils.ThemeHelper;
import cn.miteren.view.ListViewOnMeasure;

import com.squareup.okhttp.FormEncodingBuilder;

import net.tsz.afinal.FinalBitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: Activity_InputInfo.java
 * @Description: 确认订单，订单详情
 * 
 */

public class Activity_InputInfo extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		setContentView(R.layout.activity_commitinfo);
		// Registers with the application-wide activity list. onDestroy removes it, so the two
		// calls must stay paired.
		SysApplication.getInstance().addActivity(this);
		// Must follow setContentView because initView looks up every view with findViewById.
		initView();
	}

	public void initView() {
		titleBar = new TestPaperHelper(this);
		titleBar.setTitle("确认订单");
		titleBar.getTitleView().setVisibility(View.VISIBLE);
		titleBar.getBackImageView().setVisibility(View.VISIBLE);
		titleBar.getBackImageView().setImageResource(R.mipmap.nav_back);
		// The back image's id is matched by the imageview_title_back case in onClick, which
		// finishes the screen.
		titleBar.getBackImageView().setOnClickListener(this);

		goodsListView = (ListViewOnMeasure) findViewById(R.id.lv_goods_list);
		// The adapter starts with an empty list and stays empty until the load reply calls
		// setData.
		goodsAdapter = new GoodsAdapter(this);
		goodsListView.setAdapter(goodsAdapter);
		
		couponInfoLayout = (LinearLayout) findViewById(R.id.coupon_info_ll);
		couponAdapter = new CouponAdapter(this);
		couponListView = (ListViewOnMeasure) findViewById(R.id.coupon_list);
		couponListView.setAdapter(couponAdapter);

		invoiceTitleLayout = (LinearLayout) findViewById(R.id.invoice_title_ll);
		addressEt = (EditText) findViewById(R.id.commit_user_address);
		usernameEt = (EditText) findViewById(R.id.commit_user_username);
		telEt = (EditText) findViewById(R.id.commit_user_tel);
		postalCodeEt = (EditText) findViewById(R.id.input_postalcode);
		totalMoneyView = (TextView) findViewById(R.id.total_money);
		totalCountView = (TextView) findViewById(R.id.total_thing_havebuy);
		companyEt = (EditText) findViewById(R.id.input_company_et);

		rootLayout = (LinearLayout) findViewById(R.id.commitinfo_root_ll);
		submitButton = (Button) findViewById(R.id.order_commit);
		submitButton.setOnClickListener(this);
		
		noInvoiceRb = (RadioButton) findViewById(R.id.no_invoice);
		personInvoiceRb = (RadioButton) findViewById(R.id.person_invoice);
		unitInvoiceRb = (RadioButton) findViewById(R.id.unit_invoice);
		// Only the no-invoice button is tinted here. The other two get their background and
		// enabled state from Data.number in the load reply.
		noInvoiceRb.setBackgroundDrawable(AppUtil.tintDrawable(
				AppUtil.getDrawable(R.mipmap.invoice_select_bg),
				R.attr.colorTheme));
		
		context = getBaseContext();
		loadingDialog = new LoadingDialog(this);
		toast = new MessageHelper(this);

		Intent intent = getIntent();
		if (null != intent) {
			// Shown only until the load reply arrives, when the server's TradePrice replaces it. A
			// missing extra gives 0 and shows "¥0.0"; an extra of 12.5 shows "¥12.5".
			totalMoney = intent.getDoubleExtra("totalMoney", 0);
			totalMoneyView.setText("¥" + totalMoney);
		}
		invoiceGroup = (RadioGroup) findViewById(R.id.commit_invoice_rg);
		// RadioGroup calls this only when the checked id changes. Until the user picks, the
		// defaults stay payType 0, needReceipt 0 and receiptType -1. Each choice sets payType to
		// 1. Only the unit invoice (receiptType 1) shows the title input that onClick then
		// requires.
		invoiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.no_invoice:
					payType = 1;
					needReceipt = 0;
					invoiceTitleLayout.setVisibility(View.GONE);
					break;
				case R.id.person_invoice:
					payType = 1;
					needReceipt = 1;
					receiptType = 0;
					invoiceTitleLayout.setVisibility(View.GONE);
					break;
				case R.id.unit_invoice:
					payType = 1;
					needReceipt = 1;
					receiptType = 1;
					invoiceTitleLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
				// Takes whatever CouponAdapter stored as the row's tag, null included. commitOrder
				// sends YhNumber only when this is non-empty, so a null tag means no coupon. The
				// adapter's highlighted position changes only on that null row.
				String code = (String) view.getTag();
				yhNumber = code;
				//不使用优惠券
				if (null == code) {
					couponAdapter.setSelectedPosition(position);
					couponAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		username = (String) PreferenceUtil.get(AppUtil.getContext(),
				"username", "");
		// Runs on every resume, so coming back from the payment screen without result 100 reloads
		// the order.
		loadOrders();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in a fixed order (invoice title for unit invoices only, then address,
		// consignee, mobile). The first empty field shows a toast and returns before any request
		// is sent. The postal code is not checked.
		case R.id.order_commit:
			//抬头内容
			invoiceTitle = companyEt.getText().toString().trim();
			//地址
			address = addressEt.getText().toString().trim();
			//收件人
			consignee = usernameEt.getText().toString().trim();
			//手机
			mobile = telEt.getText().toString().trim();
			
			//公司抬头
			if((1 == needReceipt) && ( 1 == receiptType)) {
				if (TextUtils.isEmpty(invoiceTitle)) {
					toast.showToast("请输入发票抬头内容...");
					return;
				}
			}
			if (TextUtils.isEmpty(address)) {
				toast.showToast("请输入完整的收货地址...");
				return;
			}
			if (TextUtils.isEmpty(consignee)) {
				toast.showToast("请输入收件人姓名...");
				return;
			}
			if (TextUtils.isEmpty(mobile)) {
				toast.showToast("请输入联系方式...");
				return;
			}
			commitOrder();
			break;
		case R.id.imageview_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the order lines from the load reply. getItem returns null, so row data is read from
	 * the goods list directly.
	 */
	class GoodsAdapter extends BaseAdapter {
		private Context context;
		private List<UserCommitOrderBean.Data.OpList> goods;

		public GoodsAdapter(Context context) {
			this.context = context;
			goods = new ArrayList<UserCommitOrderBean.Data.OpList>();
		}

		@Override
		public int getCount() {
			// setData can swap in any list reference, so a null list counts as empty.
			return goods != null ? goods.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder kept in its tag, which saves repeating
			// findViewById.
			if (convertView == null) {
				convertView = AppUtil.inflate(R.layout.item_readytobuy_list);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.item_myorder_linear_iv);
				viewHolder.discountTv = (TextView) convertView
						.findViewById(R.id.item_buy_linear_tv_discount);
				viewHolder.moneyTv = (TextView) convertView
						.findViewById(R.id.item_buy_linear_tv_money);
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.item_buy_linear_tv_name);
				viewHolder.countTv = (TextView) convertView
						.findViewById(R.id.item_buy_tv_count);
				viewHolder.deleteBtn = (Button) convertView
						.findViewById(R.id.delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The list price is shown struck through next to the current price. For example, Price
			// 59.0 and CurrentPrice 39.0 show a struck "59.0" and "¥39.0".
			viewHolder.discountTv.setText(strikeThrough("" + goods.get(position).Price));
			viewHolder.moneyTv.setText("¥" + goods.get(position).CurrentPrice);
			String tempName = goods.get(position).ProductTitle;
			// Titles over 30 characters keep only their first 30. A 45-character title shows
			// characters 0 to 29.
			if (tempName.length() > 30) {
				viewHolder.nameTv.setText(tempName.subSequence(0, 30));
			} else {
				viewHolder.nameTv.setText(tempName);
			}

			// A null or empty image URL falls back to the default image, so a recycled row never
			// keeps the previous row's picture.
			if (goods.get(position).ProductImage != null
					&& !goods.get(position).ProductImage.equals("")) {
				FinalBitmap fb = FinalBitmap.create(context);
				fb.display(viewHolder.imageView, goods.get(
								position).ProductImage);
			} else {
				viewHolder.imageView.setImageResource(R.mipmap.u_default);
			}
			return convertView;
		}

		/**
		 * Only replaces the reference. The caller must call notifyDataSetChanged, as the load
		 * handler does.
		 */
		public void setData(List<UserCommitOrderBean.Data.OpList> goods) {
			this.goods = goods;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView discountTv;
			public TextView moneyTv;
			public TextView nameTv;
			public TextView countTv;
			public Button deleteBtn;
		}
	}

	private Double totalMoney = 0.0D;
	/**
	 * Starts at 0 and becomes 1 once any invoice option is picked. It is sent as namePayType.
	 */
	private int payType = 0;
	/**
	 * 0 means no invoice and 1 means an invoice is wanted. The receipt fields are sent only when
	 * this is non-zero.
	 */
	int needReceipt = 0;
	/**
	 * -1 until chosen; 0 is a personal invoice, 1 a unit invoice with a title.
	 */
	int receiptType = -1;
	private String invoiceTitle = "";

	private String address;
	private String consignee;
	private String mobile;
	/**
	 * An empty string means no coupon, and commitOrder then leaves out YhNumber.
	 */
	String yhNumber = "";

	private TestPaperHelper titleBar;
	private RadioGroup invoiceGroup;
	RadioButton noInvoiceRb, personInvoiceRb, unitInvoiceRb;
	LinearLayout invoiceTitleLayout, rootLayout;
	Button submitButton;
	// 地址
	EditText addressEt;
	// 收件人
	EditText usernameEt;
	EditText telEt;
	// 邮编
	EditText postalCodeEt;
	//发票抬头
	private EditText companyEt;
	private ListViewOnMeasure goodsListView;
	// 商品的适配器,
	GoodsAdapter goodsAdapter;
	LinearLayout couponInfoLayout;
	private ListViewOnMeasure couponListView;
	CouponAdapter couponAdapter;

	TextView totalMoneyView;
	TextView totalCountView;

	List<UserCommitOrderBean.Data.VyhList> vyhList = new ArrayList<UserCommitOrderBean.Data.VyhList>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pairs with startActivityForResult(intent, 100) in the commit branch. The 100 is passed
		// on so this screen's caller sees it too.
		if (requestCode == 100 && resultCode == 100) {
			setResult(100);
			Activity_InputInfo.this.finish();
		}
	}

	/**
	 * Shows the loading dialog, which the Handler dismisses on any reply. Receipt fields depend on
	 * the invoice choice. For example, a personal invoice sends nameIsReceiptDemand=1 and
	 * nameReceiptType=0 but no nameReceiptTitle.
	 */
	private void commitOrder() {
		loadingDialog.show();
		String sysclassId = "";
		if("2".equals("2")){
			sysclassId = "a26b2f25-f3b7-4d26-bac1-e255ce24a90f";
		}else{
			sysclassId = "22bb5d50-07ba-4d24-8ff5-5a85d33221de";
		}
		// Reads the stored "sign" preference, with an empty string as the default.
		String appSign = (String) PreferenceUtil.get(
				AppUtil.getContext(), "sign", "");
		FormEncodingBuilder requestBody = new FormEncodingBuilder();
		requestBody.add("t", "add");
		requestBody.add("Username", username);
		requestBody.add("namePayType", payType + "");
		requestBody.add("orderFromType", 1 + "");
		requestBody.add("nameIsReceiptDemand", needReceipt + "");
		if (0 != needReceipt) {
			requestBody.add("nameReceiptType", receiptType + "");
		}
		if (0 != needReceipt && 1 == receiptType) {
			requestBody.add("nameReceiptTitle", invoiceTitle);

		}
		//收件人
		requestBody.add("Consignee", consignee);
		//手机
		requestBody.add("Mobile", mobile);
		//地址
		requestBody.add("Address", address);
		requestBody.add("AppSysClassID", sysclassId);
		requestBody.add("AppSign", appSign);
		if(!TextUtils.isEmpty(yhNumber)){
			requestBody.add("YhNumber", yhNumber);
		}
		// Read straight from the field at send time, so the value may be empty.
		requestBody.add("Postcode", postalCodeEt.getText().toString().trim());
		requestBody.add("key", AppUtil.getKey());

		// commitOrderCode tags the reply so the Handler takes the commit branch.
		new HttpRequestTask(AppUtil.getContext(), handler, "http://api.edu-portal.example/app/CreateOrder.ashx", commitOrderCode)
				.post(requestBody.build());
	}

	public void loadOrders() {
		loadingDialog.show();
		// Re-reads the stored username so the request uses the current login even if it changed
		// while paused.
		username = (String) PreferenceUtil.get(
				AppUtil.getContext(), "username", "");
		FormEncodingBuilder requestBody = new FormEncodingBuilder();
		requestBody.add("t", "gets");
		requestBody.add("username", username);
		requestBody.add("key", AppUtil.getKey());
		new HttpRequestTask(AppUtil.getContext(), handler, "http://api.edu-portal.example/app/CreateOrder.ashx", loadOrdersCode)
				.post(requestBody.build());
	}

	/**
	 * These are case labels next to HttpRequestTask.FAIL in the Handler, so their values must
	 * differ from it.
	 */
	private final int loadOrdersCode = 1;
	private final int commitOrderCode = 2;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissed before the switch, so every outcome, the early returns included, closes
			// the dialog.
			loadingDialog.dismiss();
			switch (msg.what) {
			case HttpRequestTask.FAIL:
				toast.showToast(getString(R.string.msg_load_fail));
				break;
			case loadOrdersCode:
				// A null payload means no response body, which is reported as a network failure.
				if (msg.obj == null) {
					toast.showToast(getString(R.string.msg_net_fail));
					return;
				}

				UserCommitOrderBean userCommitOrderBean = AppUtil.fromJson(msg
						.obj.toString(), UserCommitOrderBean.class);

				// Rejects a missing bean, a non-success State, missing Data or an empty order
				// list. When the bean parsed, the server's own Msg is shown.
				if (null == userCommitOrderBean
						|| userCommitOrderBean.State != Constants.HTTP_SUCCESS
						|| null == userCommitOrderBean.Data
						|| userCommitOrderBean.Data.OpList.size() <= 0) {
					toast.showToast(null == userCommitOrderBean ? getString(R.string.msg_net_fail)
							: userCommitOrderBean.Msg);
					return;
				}


				//商品列表
				goodsAdapter.setData(userCommitOrderBean.Data.OpList);
				goodsAdapter.notifyDataSetChanged();
				//商品总数
				totalCountView.setText("共" + userCommitOrderBean.Data.OpList.size()
						+ "件商品");
				
				//控制优惠券是否显示
				if (null != userCommitOrderBean.Data.VyhList
						&& userCommitOrderBean.Data.VyhList.size() > 0) {
					couponInfoLayout.setVisibility(View.VISIBLE);
					vyhList.addAll(userCommitOrderBean.Data.VyhList);
					couponAdapter.setData(userCommitOrderBean.Data.VyhList);
					couponAdapter.notifyDataSetChanged();
				}else{
					couponInfoLayout.setVisibility(View.GONE);
				}

				// Both invoice options are enabled only when Data.number is at least 3. With 2,
				// both are disabled and greyed, so only "no invoice" can be picked.
				if (userCommitOrderBean.Data.number >= 3) {
					personInvoiceRb.setEnabled(true);
					unitInvoiceRb.setEnabled(true);
					personInvoiceRb.setBackgroundDrawable(AppUtil.tintDrawable(
							AppUtil.getDrawable(R.mipmap.invoice_select_bg),
							R.attr.colorTheme));
					unitInvoiceRb.setBackgroundDrawable(AppUtil.tintDrawable(
							AppUtil.getDrawable(R.mipmap.invoice_select_bg),
							R.attr.colorTheme));
				} else {
					personInvoiceRb.setEnabled(false);
					unitInvoiceRb.setEnabled(false);
					personInvoiceRb
							.setBackgroundDrawable(AppUtil
									.getDrawable(R.mipmap.invoice_noselect_bg));
					unitInvoiceRb
							.setBackgroundDrawable(AppUtil
									.getDrawable(R.mipmap.invoice_noselect_bg));
				}

				// The server total replaces the amount passed in the Intent.
				totalMoney = userCommitOrderBean.Data.TradePrice;
				totalMoneyView.setText("¥" + totalMoney);
				break;
			case commitOrderCode:
				UserCommitOrderBean commitOrderBean = AppUtil.fromJson(msg.obj
						.toString(), UserCommitOrderBean.class);
				if (null == commitOrderBean
						|| commitOrderBean.State != Constants.HTTP_SUCCESS
						|| null == commitOrderBean.Data) {
					toast.showToast(getString(R.string.msg_net_fail));
					return;
				}

				Intent intent = new Intent(Activity_InputInfo.this,
						Activity_PayInfo.class);
				// TradePrice is sent as a string. For example, 99.0 becomes "99.0".
				intent.putExtra("orderPrice", commitOrderBean.Data.TradePrice
						+ "");
				// The cast needs the parsed list object to implement Serializable.
				intent.putExtra("list", (Serializable) commitOrderBean.Data.OpList);
				intent.putExtra("order", commitOrderBean.Data.OrderNo);
				intent.putExtra("orderId", commitOrderBean.Data.OrderID);
				intent.putExtra("orderDate", commitOrderBean.Data.CreateTime);
				intent.putExtra("type", 1);
				// Request code 100 is what onActivityResult checks for.
				startActivityForResult(intent, 100);
				break;
			}
		}
	};

	private String username;
	LoadingDialog loadingDialog;
	MessageHelper toast;

	private Context context;

	/**
	 * 加中划线
	 */
	private SpannableString strikeThrough(String oldPrice) {
		SpannableString str = new SpannableString(oldPrice);
		str.setSpan(new StrikethroughSpan(), 0, oldPrice.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the addActivity call in onCreate.
		SysApplication.getInstance().removeActivity(this);
	}

}
