/*
 * Gson target for the last-detail reply; Detail is Serializable, so ContinueListener can put it in
 * an intent extra.
 */
package cn.miteren.bean;

import java.io.Serializable;

/** The answer to GetLastDetailAndSubmit: the unfinished attempt, or no Data */
public class GetLastDetail {
	public Detail Data;

	public static class Detail implements Serializable {
		/** How many questions the attempt reached */
		public int QuestionNum;
		public String Answers;
	}
}
