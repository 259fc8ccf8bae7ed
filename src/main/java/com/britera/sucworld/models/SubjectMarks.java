/*
 * Marks that one student obtained in one subject, filled by Gson. Equality and hashing use
 * subjectName only, so marks from different students for the same subject compare as equal.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubjectMarks implements Serializable
{
	// region Property Declarations
	@SerializedName("SubjectId")
	@Expose
	private Integer subjectId;

	@SerializedName("SubjectName")
	@Expose
	private String subjectName;

	@SerializedName("StudentName")
	@Expose
	private String studentName;

	@SerializedName("MarksObtained")
	@Expose
	private Double marksObtained;
	// endregion

	// region Property Getters
	public Double getMarksObtained()
	{
		return marksObtained;
	}

	public String getStudentName()
	{
		return studentName;
	}

	public Integer getSubjectId()
	{
		return subjectId;
	}

	public String getSubjectName()
	{
		return subjectName;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (null == obj)
		{
			return false;
		}

		if (!(obj instanceof SubjectMarks))
		{
			return false;
		}

		SubjectMarks rhs = (SubjectMarks) obj;
		// Returns true only when this subjectName is non-null and equal to the other object's
		// name. A null name makes equals return false.
		return null != subjectName ? subjectName.equals(rhs.getSubjectName()) : false;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 31;
		// Adds the name's hash to 31, giving 31 for a null name. Equal names give equal hashes,
		// which keeps hashCode consistent with equals.
		hashCode += null != subjectName ? subjectName.hashCode() : 0;

		return hashCode;
	}
	// endregion
}
