/*
 * Final, read-only staffing and language profile of a school, filled by Gson. Staff counts, Vidya
 * Volunteer counts and the section count are kept as strings. Telugu, English and Urdu are
 * primitive booleans, one flag per language.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SchoolProfile implements Serializable
{
	// region Property Declarations
	@SerializedName("NoOfTeachingStaffSanctioned")
	@Expose
	private String teachingStaffSanctioned;

	/**
	 * These sanctioned and working figures arrive as strings. Comparing sanctioned against working
	 * therefore requires parsing each value and handling null for a missing key.
	 */
	@SerializedName("NoOfTeachingStaffWorking")
	@Expose
	private String teachingStaffWorking;

	@SerializedName("NoOfNonTeachingStaffSanctioned")
	@Expose
	private String nonTeachingStaffSanctioned;

	@SerializedName("NoOfNonTeachingStaffWorking")
	@Expose
	private String nonTeachingStaffWorking;

	@SerializedName("VidyaVolunteersSanctioned")
	@Expose
	private String vidyaVolunteersSanctioned;

	@SerializedName("VidyaVolunteersWorking")
	@Expose
	private String vidyaVolunteersWorking;

	@SerializedName("NoOfSections")
	@Expose
	private String sections;

	/**
	 * Primitive booleans cannot hold null, so a language key absent from the JSON reads as false,
	 * the same as an explicit false.
	 */
	@SerializedName("Telugu")
	@Expose
	private boolean telugu;

	@SerializedName("English")
	@Expose
	private boolean english;

	@SerializedName("Urdu")
	@Expose
	private boolean urdu;
	// endregion

	// region Property Getters
	public final boolean getEnglish()
	{
		return english;
	}

	public final String getNonTeachingStaffSanctioned()
	{
		return nonTeachingStaffSanctioned;
	}

	public final String getNonTeachingStaffWorking()
	{
		return nonTeachingStaffWorking;
	}

	public final String getSections()
	{
		return sections;
	}

	public final String getTeachingStaffSanctioned()
	{
		return teachingStaffSanctioned;
	}

	public final String getTeachingStaffWorking()
	{
		return teachingStaffWorking;
	}

	public final boolean getTelugu()
	{
		return telugu;
	}

	public final boolean getUrdu()
	{
		return urdu;
	}

	public final String getVidyaVolunteersSanctioned()
	{
		return vidyaVolunteersSanctioned;
	}

	public final String getVidyaVolunteersWorking()
	{
		return vidyaVolunteersWorking;
	}
	// endregion
}
