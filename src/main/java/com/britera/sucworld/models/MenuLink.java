/*
 * Holds the same three Gson-mapped strings as MenuEntry: ClassName, Image and MenuName. It has
 * getters only, so its values come solely from deserialization, and it also implements
 * Serializable.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuLink implements Serializable
{
	// region Property Declarations
	@SerializedName("ClassName")
	@Expose
	private String className;

	@SerializedName("Image")
	@Expose
	private String image;

	@SerializedName("MenuName")
	@Expose
	private String menuName;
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
