/*
 * A row of the paper list, Serializable so it can travel as the listTestPaper extra that
 * ResultHandler passes on as paper.
 */
package cn.miteren.bean;

import java.io.Serializable;

/** One paper of the paper list */
public class TestPaper implements Serializable {
	public String ID;
	public String Title;
	public int Year;
	public int TotalScore;
	public int TestMinutes;
	public int PassingScore;
	public int TestCount;
	public String SubjectID;
	public String ExamID;
	public String CreateTime;
}
