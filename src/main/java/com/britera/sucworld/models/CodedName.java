/*
 * Read-only pair of a code string and a display name, filled by Gson from the JSON keys "UCODE"
 * and "Name". It has no setters.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CodedName implements Serializable
{
	// region Property Declarations
	@SerializedName("UCODE")
	@Expose
	private String ucode;

	@SerializedName("Name")
	@Expose
	private String name;
	// endregion

	// region Property Getters
	public String getName()
	{
		return name;
	}

	public String getUcode()
	{
		return ucode;
	}
	// endregion
}
