/*
 * Final, read-only count for one report type, filled by Gson. count and totalCount are boxed
 * Integers, so a missing key leaves null, and unboxing that null to int throws
 * NullPointerException.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class ReportCount implements Serializable
{
	// region Property Declarations
	@SerializedName("Count")
	@Expose
	private Integer count;

	@SerializedName("ReportType")
	@Expose
	private String reportType;

	@SerializedName("TotalCount")
	@Expose
	private Integer totalCount;
	// endregion

	// region Property Getters
	public final Integer getCount()
	{
		return count;
	}

	public final String getReportType()
	{
		return reportType;
	}

	public final Integer getTotalCount()
	{
		return totalCount;
	}
	// endregion
}
