/*
 * Holds no state. Each of its six public methods takes one argument and returns at once without
 * using it.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class NoOpHolder implements Serializable
{
	public void ignoreBoxedInt(Integer anInt)
	{
	}

	public void ignoreBoxedValue(Integer anInt)
	{
	}

	public void ignoreFloat(float aFloat)
	{
	}

	public void ignorePrimitiveInt(int anInt)
	{
	}

	public void ignoreString(String aString)
	{
	}

	public void ignoreText(String name)
	{
	}
}
