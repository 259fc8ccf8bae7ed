/*
 * Final result of one quiz, filled by Gson from keys like "TotalQuestions" and "CorrectAnswers".
 * Only the SCODE code can be changed afterwards, through setCode.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class QuizScore implements Serializable
{
	// region Property Declarations
	@SerializedName("SCODE")
	@Expose
	private long code;

	/**
	 * Each count starts at -1 rather than Java's default 0. A count absent from the JSON therefore
	 * reads as -1 and stays distinguishable from a real zero.
	 */
	@SerializedName("TotalQuestions")
	@Expose
	private int totalQuestions = -1;

	@SerializedName("CorrectAnswers")
	@Expose
	private int correctAnswers = -1;

	@SerializedName("WrongAnswers")
	@Expose
	private int wrongAnswers = -1;

	@SerializedName("Attempted")
	@Expose
	private int attempted = -1;

	@SerializedName("NotAttempted")
	@Expose
	private int notAttempted = -1;
	// endregion

	// region Property Getters
	public final int getAttempted()
	{
		return attempted;
	}

	public final int getCorrectAnswers()
	{
		return correctAnswers;
	}

	public final int getNotAttempted()
	{
		return notAttempted;
	}

	public final long getCode()
	{
		return code;
	}

	public final int getTotalQuestions()
	{
		return totalQuestions;
	}

	public final int getWrongAnswers()
	{
		return wrongAnswers;
	}
	// endregion

	// region Property Setters
	public final void setCode(long code)
	{
		this.code = code;
	}
	// endregion
}
