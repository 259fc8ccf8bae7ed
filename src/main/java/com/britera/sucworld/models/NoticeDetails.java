/*
 * Read-only notice that Gson fills by mapping "Title", "DESCRIPTION" and "SIGNATURE" onto its
 * three strings. Gson matches keys case-sensitively, so the uppercase spellings must match the
 * JSON exactly.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NoticeDetails implements Serializable
{
	// region Property Declarations
	@SerializedName("Title")
	@Expose
	private String title;

	@SerializedName("DESCRIPTION")
	@Expose
	private String description;

	@SerializedName("SIGNATURE")
	@Expose
	private String signature;
	// endregion

	// region Property Getters
	public String getDescription()
	{
		return description;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getTitle()
	{
		return title;
	}
	// endregion
}
