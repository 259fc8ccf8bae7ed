/*
 * Holds the same three Gson-mapped strings as MenuCard, without Serializable. Values are only read
 * back through getters after deserialization fills them.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MenuTile
{
	// region Property Declarations
	@SerializedName("MenuName")
	@Expose
	private String menuName;

	@SerializedName("Image")
	@Expose
	private String image;

	@SerializedName("ClassName")
	@Expose
	private String className;
	// endregion

	// region Property Getters
	public String getClassName()
	{
		return className;
	}

	public String getImage()
	{
		return image;
	}

	public String getMenuName()
	{
		return menuName;
	}
	// endregion
}
