package com.britera.sucworld.models;

import java.io.Serializable;

/**
 * Holds three untyped values that callers must cast back. Java serialization succeeds only when
 * every stored value is itself serializable.
 */
public class TripleHolder implements Serializable
{
	// region Property Declarations
	private Object first = null, second = null, third = null;
	// endregion

	// region Property Getters
	public Object getFirst()
	{
		return first;
	}

	public Object getSecond()
	{
		return second;
	}

	public Object getThird()
	{
		return third;
	}
	// endregion

	// region Property Setters
	public void setFirst(Object first)
	{
		this.first = first;
	}

	public void setSecond(Object second)
	{
		this.second = second;
	}

	public void setThird(Object third)
	{
		this.third = third;
	}
	// endregion
}
