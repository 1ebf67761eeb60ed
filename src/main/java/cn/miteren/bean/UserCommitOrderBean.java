/*
 * One shape is read for both replies, so any field a reply lacks keeps its default of null or
 * zero. The goods and coupons lists and the order's number, id and time all sit under Data.
 */
package cn.miteren.bean;

import java.io.Serializable;
import java.util.List;

/** The answer to loading the cart, and to placing the order */
public class UserCommitOrderBean {
	public int State;
	public String Msg;
	public Data Data;

	public static class Data {
		public List<OpList> OpList;
		public List<VyhList> VyhList;
		public int number;
		public double TradePrice;
		public String OrderNo;
		public String OrderID;
		public String CreateTime;

		/** One of the goods */
		public static class OpList implements Serializable {
			public String ProductTitle;
			public String ProductImage;
			public double Price;
			public double CurrentPrice;
		}

		/** One of the user's coupons */
		public static class VyhList {
			public String YhNumber;
			public String Name;
			public double Money;
		}
	}
}
