/*
 * One dated row of registration figures, with Gson filling Date, Registration, Revisit, Reject and
 * Existing from JSON. All five arrive as strings, so callers that need numbers must parse them and
 * handle null when a key is missing.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationReport implements Serializable
{
	// region Property Declarations
	@SerializedName("Date")
	@Expose
	private String date;

	@SerializedName("Registration")
	@Expose
	private String registration;

	@SerializedName("Revisit")
	@Expose
	private String revisit;

	@SerializedName("Reject")
	@Expose
	private String reject;

	@SerializedName("Existing")
	@Expose
	private String existing;
	// endregion

	// region Property Getters
	public String getDate()
	{
		return date;
	}

	public String getExisting()
	{
		return existing;
	}

	public String getRegistration()
	{
		return registration;
	}

	public String getReject()
	{
		return reject;
	}

	public String getRevisit()
	{
		return revisit;
	}
	// endregion
}
