package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * itemNo comes only from JSON since it has no setter. itemName can also be replaced after parsing.
 */
public class ItemDetails implements Serializable
{
	// region Property Declarations
	@SerializedName("ItemNo")
	@Expose
	private Integer itemNo;

	@SerializedName("ItemName")
	@Expose
	private String itemName;
	// endregion

	// region Property Getters
	public String getItemName()
	{
		return itemName;
	}

	public Integer getItemNo()
	{
		return itemNo;
	}
	// endregion

	// region Property Setters
	public void setItemName(String itemName)
	{
		this.itemName = itemName;
	}
	// endregion
}
