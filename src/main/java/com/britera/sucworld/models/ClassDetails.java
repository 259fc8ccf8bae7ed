/*
 * Holds one class record read from JSON by Gson, which maps each capitalized key such as
 * "ClassName" onto the matching private field through @SerializedName. Only classId, classLevel,
 * className, id and checked have setters. receiverTypeId, readCount, totalCount and StaffId change
 * only through deserialization.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassDetails implements Comparable<ClassDetails>, Serializable
{
	// region Property Declarations
	@SerializedName("Id")
	@Expose
	private Integer id;

	@SerializedName("ClassLevel")
	@Expose
	private Integer classLevel;

	@SerializedName("ClassName")
	@Expose
	private String className;

	@SerializedName("isChecked")
	@Expose
	private Boolean checked;

	@SerializedName("TotalCount")
	@Expose
	private Integer totalCount;

	@SerializedName("ReceiverTypeId")
	@Expose
	private Integer receiverTypeId = -1;

	@SerializedName("ReadCount")
	@Expose
	private Integer readCount;

	/**
	 * Field initializers run in textual order, so receiverTypeId is already -1 here and classId
	 * also starts at -1. Gson builds the object through the default constructor, so classId stays
	 * -1 when the JSON has no ClassId key.
	 */
	@SerializedName("ClassId")
	@Expose
	private Integer classId = receiverTypeId;

	@SerializedName("StaffId")
	@Expose
	private String StaffId;
	// endregion

	// region Property Getters
	public Integer getClassId()
	{
		return classId;
	}

	public Integer getClassLevel()
	{
		return classLevel;
	}

	public String getClassName()
	{
		return className;
	}

	public Integer getId()
	{
		return id;
	}

	public Boolean getChecked()
	{
		return checked;
	}

	public Integer getReadCount()
	{
		return readCount;
	}

	public Integer getReceiverTypeId()
	{
		return receiverTypeId;
	}

	public String getStaffId()
	{
		return StaffId;
	}

	public Integer getTotalCount()
	{
		return totalCount;
	}
	// endregion

	// region Property Setters
	public void setClassId(Integer classId)
	{
		this.classId = classId;
	}

	public void setClassLevel(Integer classLevel)
	{
		this.classLevel = classLevel;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public void setChecked(Boolean checked)
	{
		this.checked = checked;
	}
	// endregion

	// region Overriden Functions
	@Override
	public int compareTo(ClassDetails o)
	{
		// Returns 0 for every argument, so any two instances compare as equal and a stable sort
		// keeps their existing order.
		return 0;
	}
	// endregion
}
