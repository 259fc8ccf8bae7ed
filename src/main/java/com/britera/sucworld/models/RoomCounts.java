/*
 * Final, read-only tally of rooms by use, which Gson maps from keys of the form NoOfRoomsFor. For
 * example, NoOfRoomsForLibrary fills libraryRooms and NoOfRoomsForHMAdmin fills hmAdminRooms.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class RoomCounts implements Serializable
{
	// region Property Declarations
	@SerializedName("NoOfRoomsForClasswork")
	@Expose
	private Integer classworkRooms;

	/**
	 * All seven counts are boxed Integers with no default, so any room type missing from the JSON
	 * stays null. Summing them with int arithmetic needs a null check first, since unboxing null
	 * throws NullPointerException.
	 */
	@SerializedName("NoOfRoomsForLaboratories")
	@Expose
	private Integer laboratoryRooms;

	@SerializedName("NoOfRoomsForLibrary")
	@Expose
	private Integer libraryRooms;

	@SerializedName("NoOfRoomsForArtsCrafts")
	@Expose
	private Integer artsCraftsRooms;

	@SerializedName("NoOfRoomsForStaff")
	@Expose
	private Integer staffRooms;

	@SerializedName("NoOfRoomsForHMAdmin")
	@Expose
	private Integer hmAdminRooms;

	@SerializedName("NoOfRoomsForOther")
	@Expose
	private Integer otherRooms;
	// endregion

	// region Property Getters
	public final Integer getArtsCraftsRooms()
	{
		return artsCraftsRooms;
	}

	public final Integer getClassworkRooms()
	{
		return classworkRooms;
	}

	public final Integer getHmAdminRooms()
	{
		return hmAdminRooms;
	}

	public final Integer getLaboratoryRooms()
	{
		return laboratoryRooms;
	}

	public final Integer getLibraryRooms()
	{
		return libraryRooms;
	}

	public final Integer getOtherRooms()
	{
		return otherRooms;
	}

	public final Integer getStaffRooms()
	{
		return staffRooms;
	}
	// endregion
}
