package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Maps only the ExaminationName key, which can also be set after parsing.
 */
public class ExaminationDetails implements Serializable
{
	// region Property Declarations
	@SerializedName("ExaminationName")
	@Expose
	private String examinationName;
	// endregion

	// region Property Getters
	public String getExaminationName()
	{
		return examinationName;
	}
	// endregion

	// region Property Setters
	public void setExaminationName(String examinationName)
	{
		this.examinationName = examinationName;
	}

	public void setId(Integer ID)
	{

	}
	// endregion
}
