/*
 * Wraps the single OrganizationCode string that Gson reads from JSON. With no setter, the value
 * can only come from deserialization or reflection.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrganizationInfo implements Serializable
{
	// region Property Declarations
	@SerializedName("OrganizationCode")
	@Expose
	private String organizationCode;
	// endregion

	// region Property Getters
	public String getOrganizationCode()
	{
		return organizationCode;
	}
	// endregion
}
