/*
 * Holds the attempt's paper, user and score fields under a single Data member, in the shape of the
 * request body. Every value is filled in by the caller.
 */
package cn.miteren.bean;

/** The request for the user's last attempt at a paper, which is recorded when none is unfinished */
public class GetLastDetailAndSubmit {
	public GetLastDetailAndSubmitData Data;

	public GetLastDetailAndSubmit(GetLastDetailAndSubmitData data) {
		Data = data;
	}

	public static class GetLastDetailAndSubmitData {
		public int Status;
		public int Source;
		public int PassingScore;
		public String Username;
		public String PaperID;
		public int TotalScore;
		public String SubjectID;
		public String ExamID;
		public String PaperTitle;
		public String CreateTime;
		public int UserScore;
		public int IsEmpty;
	}
}
