/*
 * School record filled by Gson, carrying identity fields, contact numbers, dates kept as strings
 * and a set of int status codes. After loading, setters update the action date and the call,
 * courier, sale-progress, WhatsApp and action statuses. Equality, hashing and toString depend on
 * schoolId alone. Two instances with the same schoolId therefore collapse to one entry in a
 * HashSet even if their statuses differ.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.Calendar;

public final class SchoolInfo implements Serializable
{
	// region Property Declarations
	@SerializedName("SchoolId")
	@Expose
	private String schoolId;

	@SerializedName("SchoolName")
	@Expose
	private String schoolName;

	/**
	 * Each int field here starts at -1 instead of Java's default 0. Gson runs the no-arg
	 * constructor, so a key missing from the JSON leaves -1, which marks the value as not
	 * received.
	 */
	@SerializedName("Strength")
	@Expose
	private int strength = -1;

	@SerializedName("MobileNo")
	@Expose
	private String mobileNo;

	@SerializedName("MobileNo2")
	@Expose
	private String mobileNo2;

	/**
	 * Dates such as ActionDate and DateTime stay as strings, so any parsing or comparison is left
	 * to the caller.
	 */
	@SerializedName("ActionDate")
	@Expose
	private String actionDate;

	@SerializedName("CallStatus")
	@Expose
	private int callStatus = -1;

	@SerializedName("DateTime")
	@Expose
	private String dateTime;

	@SerializedName("SaleProgressStatus")
	@Expose
	private int saleProgressStatus = -1;

	@SerializedName("CourierStatus")
	@Expose
	private int courierStatus = -1;

	@SerializedName("FieldExecutiveCode")
	@Expose
	private String fieldExecutiveCode;

	@SerializedName("WhatsAppStatus")
	@Expose
	private int whatsAppStatus = -1;

	@SerializedName("ActionStatus")
	@Expose
	private int actionStatus = -1;

	@SerializedName("BasicSchoolInfo")
	@Expose
	private int basicSchoolInfo = -1;
	// endregion

	// region Property Getters
	public final String getActionDate()
	{
		return actionDate;
	}

	public final int getActionStatus()
	{
		return actionStatus;
	}

	public final int getBasicSchoolInfo()
	{
		return basicSchoolInfo;
	}

	public final int getCallStatus()
	{
		return callStatus;
	}

	public final int getCourierStatus()
	{
		return courierStatus;
	}

	public final String getDateTime()
	{
		return dateTime;
	}

	public final String getFieldExecutiveCode()
	{
		return fieldExecutiveCode;
	}

	public final String getMobileNo()
	{
		return mobileNo;
	}

	public final String getMobileNo2()
	{
		return mobileNo2;
	}

	public final int getSaleProgressStatus()
	{
		return saleProgressStatus;
	}

	public final String getSchoolId()
	{
		return schoolId;
	}

	public final String getSchoolName()
	{
		return schoolName;
	}

	public final int getStrength()
	{
		return strength;
	}

	public final int getWhatsAppStatus()
	{
		return whatsAppStatus;
	}
	// endregion

	// region Property Setters
	public final void setActionDate(String actionDate)
	{
		this.actionDate = actionDate;
	}

	public final void setActionStatus(int actionStatus)
	{
		this.actionStatus = actionStatus;
	}

	public final void ignoreText(String text)
	{
	}

	public final void setCallStatus(int callStatus)
	{
		this.callStatus = callStatus;
	}

	public final void setCourierStatus(int courierStatus)
	{
		this.courierStatus = courierStatus;
	}

	public final void setSaleProgressStatus(int saleProgressStatus)
	{
		this.saleProgressStatus = saleProgressStatus;
	}

	public final void setWhatsAppStatus(int whatsAppStatus)
	{
		this.whatsAppStatus = whatsAppStatus;
	}
	// endregion

	// region Overridden Functions
	@Override
	public boolean equals(Object obj)
	{
		// The identity check returns early when an instance is compared with itself, skipping the
		// field comparison.
		if (obj == this)
		{
			return true;
		}

		// instanceof also returns false for null, so equals(null) yields false without a separate
		// null test.
		if (!(obj instanceof SchoolInfo))
		{
			return false;
		}

		SchoolInfo rhs = (SchoolInfo) (obj);

		// EqualsBuilder treats two null schoolIds as equal, which matches hashCode, where
		// HashCodeBuilder gives a null schoolId the same hash every time.
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(schoolId, rhs.schoolId);

		return builder.isEquals();
	}

	@Override
	public int hashCode()
	{
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(schoolId);

		return builder.toHashCode();
	}

	@Override
	public String toString()
	{
		// Prints only schoolId, so log output shows neither the statuses nor the contact numbers.
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("schoolId", schoolId);

		return builder.toString();
	}
	// endregion

	// region Constructors
	public SchoolInfo()
	{
		Calendar.getInstance();
	}
	// endregion
}
