/*
 * Role entry that Gson can fill from RoleID, RoleName, StatusId, status and isShown, or that code
 * can build through the five-argument constructor. After creation, only status and statusId can
 * change.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleInfo implements Serializable
{
	// region Property Declarations
	@SerializedName("RoleID")
	@Expose
	private Integer roleId;

	@SerializedName("RoleName")
	@Expose
	private String roleName;

	@SerializedName("StatusId")
	@Expose
	private Integer statusId;

	@SerializedName("status")
	@Expose
	private String status;

	@SerializedName("isShown")
	@Expose
	private Boolean shown;
	// endregion

	// region Constructors
	public RoleInfo(Integer roleId, int statusId, String roleName, String status, Boolean shown)
	{
		// statusId arrives as a primitive int and is autoboxed into the Integer field, so a caller
		// cannot pass null for it. roleId and shown, by contrast, may be null.
		this.roleId = roleId;
		this.roleName = roleName;
		this.statusId = statusId;
		this.status = status;
		this.shown = shown;
	}
	// endregion

	// region Property Getters
	public Boolean getShown()
	{
		return shown;
	}

	public Integer getRoleId()
	{
		return roleId;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public String getStatus()
	{
		return status;
	}

	public Integer getStatusId()
	{
		return statusId;
	}
	// endregion

	// region Property Setters
	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setStatusId(Integer statusId)
	{
		this.statusId = statusId;
	}
	// endregion
}
