/*
 * Read-only support ticket that Gson fills from uppercase JSON keys such as TICKETNO, LOGINNAME
 * and STATUS. OCONTCTNUMBER maps to contactNumber, so the field can be renamed freely, but the key
 * must match the JSON exactly. DATETIME stays a string for callers to parse.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupportTicket implements Serializable
{
	// region Property Declarations
	@SerializedName("TICKETNO")
	@Expose
	private String ticketNo;

	@SerializedName("LOGINNAME")
	@Expose
	private String loginName;

	@SerializedName("OCONTCTNUMBER")
	@Expose
	private String contactNumber;

	@SerializedName("DESCRIPTION")
	@Expose
	private String description;

	@SerializedName("STATUS")
	@Expose
	private String status;

	@SerializedName("DATETIME")
	@Expose
	private String dateTime;
	// endregion

	// region Property Getters
	public String getDateTime()
	{
		return dateTime;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public String getContactNumber()
	{
		return contactNumber;
	}

	public String getStatus()
	{
		return status;
	}

	public String getTicketNo()
	{
		return ticketNo;
	}
	// endregion
}
