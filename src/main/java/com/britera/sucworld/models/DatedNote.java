/*
 * Dated note entry that Gson fills from keys such as "Date", "DESCRIPTION" and "PDATE". Its
 * timestamp field has no @SerializedName, and callers set it through setTimestamp. Equality,
 * hashing and toString all use only the date string. Two notes with the same date therefore count
 * as one in a HashSet or as a HashMap key, even when their descriptions differ.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import java.io.Serializable;

public class DatedNote implements Serializable
{
	// region Property Declarations
	@SerializedName("Date")
	@Expose
	private String date;

	@SerializedName("DESCRIPTION")
	@Expose
	private String description;

	@SerializedName("isSection")
	@Expose
	private Boolean section;

	@SerializedName("PDATE")
	@Expose
	private String postDate;

	@SerializedName("TID")
	@Expose
	private Integer tid;

	private long timestamp;
	// endregion

	// region Property Getters
	public long getTimestamp()
	{
		return timestamp;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDate()
	{
		return date;
	}

	public Boolean getSection()
	{
		return section;
	}

	public String getPostDate()
	{
		return postDate;
	}
	// endregion

	// region Overridden Functions
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		if (!(obj instanceof DatedNote))
		{
			return false;
		}

		DatedNote rhs = (DatedNote) (obj);

		// EqualsBuilder treats two null dates as equal, which matches hashCode, where
		// HashCodeBuilder also accepts a null date.
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(date, rhs.date);

		return builder.isEquals();
	}

	@Override
	public int hashCode()
	{
		HashCodeBuilder builder = new HashCodeBuilder();
		builder.append(date);

		return builder.toHashCode();
	}

	@Override
	public String toString()
	{
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("date", date);

		return builder.toString();
	}
	// endregion

	// region Custom Functions
	public Integer getTid()
	{
		return tid;
	}
	// endregion

	// region Property Setters
	public void setDate(String date)
	{
		this.date = date;
	}

	public void setSection(Boolean section)
	{
		this.section = section;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void ignoreText(String text)
	{
	}
	// endregion
}
