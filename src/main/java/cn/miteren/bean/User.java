/*
 * Gson target for login and bind replies. State, Code and Msg report the outcome, and Data holds
 * the profile and Token; Data is the same type as Constants.USER_OBJ.
 */
package cn.miteren.bean;

/** The answer to a login or bind */
public class User {
	public int State;
	public int Code;
	public String Msg;
	public Data Data;

	public static class Data {
		public String Token;
		public String Address;
		public String Birthday;
		public String City;
		public String Education;
		public String Email;
		public String Groups;
		public String SysClassID;
		public String Icon;
		public String IsUserName;
		public String Mobile;
		public String Province;
		public String RealName;
		public String Sex;
		public String UserName;
		/** The user's name in a third-party login's answer */
		public String Username;
		public String WeChat;
		public String QQ;
	}
}
