/*
 * Scratch card record that Gson fills from Id, ScratchAmount, ScratchComment and IsActive.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScratchCard implements Serializable
{
	// region Property Declarations
	@SerializedName("Id")
	@Expose
	private Integer id;

	@SerializedName("ScratchAmount")
	@Expose
	private Integer scratchAmount;

	@SerializedName("ScratchComment")
	@Expose
	private String scratchComment;

	/**
	 * IsActive is held as a boxed Integer rather than a Boolean, so the JSON must carry a number
	 * or null for it. setActive is the only setter, so this is the only field changed after
	 * loading.
	 */
	@SerializedName("IsActive")
	@Expose
	private Integer active;
	// endregion

	// region Property Getters
	public Integer getId()
	{
		return id;
	}

	public Integer getActive()
	{
		return active;
	}

	public Integer getScratchAmount()
	{
		return scratchAmount;
	}

	public String getScratchComment()
	{
		return scratchComment;
	}
	// endregion

	// region Property Setters
	public void setActive(Integer active)
	{
		this.active = active;
	}

	public void ignoreFlag(boolean flag)
	{
	}
	// endregion
}
