/*
 * Final, read-only snapshot of a school's facilities, filled by Gson. Availability items such as
 * DrinkingWater, BoundaryWall, Electricity and HmAndChair arrive as strings, as does
 * ApproxAssetValue. Furniture and equipment counts such as chairs, computers and projectors arrive
 * as boxed Integers.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SchoolFacilities implements Serializable
{
	// region Property Declarations
	@SerializedName("IsMissionBhagirathaAvailable")
	@Expose
	private String missionBhagirathaAvailable;

	@SerializedName("DrinkingWater")
	@Expose
	private String drinkingWater;

	@SerializedName("BoundaryWall")
	@Expose
	private String boundaryWall;

	/**
	 * The counts have no default value, so an absent key leaves the field null rather than zero,
	 * and each getter returns that null unchanged.
	 */
	@SerializedName("NoOfLongTablesAvailable")
	@Expose
	private Integer longTables;

	@SerializedName("NoOfTeacherTablesAvailable")
	@Expose
	private Integer teacherTables;

	@SerializedName("NoOfDualDesksAvailable")
	@Expose
	private Integer dualDesks;

	@SerializedName("NoOfChairsAvailable")
	@Expose
	private Integer chairs;

	@SerializedName("HmAndChair")
	@Expose
	private String hmAndChair;

	/**
	 * The JSON key is spelled NoOfAlmarahsAvailable while the field and getter use almirahs. The
	 * key must stay as written, because Gson matches it exactly.
	 */
	@SerializedName("NoOfAlmarahsAvailable")
	@Expose
	private Integer almirahs;

	@SerializedName("NoOfComputersAvailable")
	@Expose
	private Integer computers;

	@SerializedName("NoOfProjectorsAvailable")
	@Expose
	private Integer projectors;

	@SerializedName("Electricity")
	@Expose
	private String electricity;

	/**
	 * Stored as a string rather than a number, so any arithmetic on it requires the caller to
	 * parse it first.
	 */
	@SerializedName("ApproxAssetValue")
	@Expose
	private String approxAssetValue;
	// endregion

	// region Property Getters
	public final String getApproxAssetValue()
	{
		return approxAssetValue;
	}

	public final String getBoundaryWall()
	{
		return boundaryWall;
	}

	public final String getDrinkingWater()
	{
		return drinkingWater;
	}

	public final String getElectricity()
	{
		return electricity;
	}

	public final String getHmAndChair()
	{
		return hmAndChair;
	}

	public final Integer getAlmirahs()
	{
		return almirahs;
	}

	public final Integer getChairs()
	{
		return chairs;
	}

	public final Integer getComputers()
	{
		return computers;
	}

	public final Integer getDualDesks()
	{
		return dualDesks;
	}

	public final Integer getLongTables()
	{
		return longTables;
	}

	public final Integer getProjectors()
	{
		return projectors;
	}

	public final Integer getTeacherTables()
	{
		return teacherTables;
	}

	public final String getMissionBhagirathaAvailable()
	{
		return missionBhagirathaAvailable;
	}
	// endregion
}
