package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Questions is one String, not a list, and only rank can be changed after parsing.
 */
public class RankedQuestions implements Serializable
{
	// region Property Declarations
	@SerializedName("Questions")
	@Expose
	private String questions;

	@SerializedName("Rank")
	@Expose
	private Integer rank;
	// endregion

	// region Property Getters
	public String getQuestions()
	{
		return questions;
	}

	public Integer getRank()
	{
		return rank;
	}
	// endregion

	// region Property Setters
	public void setRank(Integer rank)
	{
		this.rank = rank;
	}
	// endregion
}
