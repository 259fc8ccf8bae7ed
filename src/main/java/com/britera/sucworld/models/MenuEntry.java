/*
 * Read-only menu record whose ClassName, Image and MenuName strings Gson fills. Being
 * Serializable, it can go through Java object serialization, which MenuCard and MenuTile, holding
 * the same fields, cannot.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuEntry implements Serializable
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
