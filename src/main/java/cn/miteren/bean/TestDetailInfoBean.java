/*
 * Wraps a paper's ID under Data, giving a body of the form {Data: {ID}}.
 */
package cn.miteren.bean;

/** The request that names a paper */
public class TestDetailInfoBean {
	public TestDetailID Data;

	public TestDetailInfoBean(TestDetailID data) {
		Data = data;
	}

	public static class TestDetailID {
		public String ID;

		public TestDetailID(String id) {
			ID = id;
		}
	}
}
