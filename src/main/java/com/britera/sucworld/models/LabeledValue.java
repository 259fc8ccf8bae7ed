package com.britera.sucworld.models;

import java.io.Serializable;

/**
 * Has no Gson annotations. value is 0.0f and label is null until set.
 */
public class LabeledValue implements Serializable
{
	// region Property Declarations
	private String label;
	private float value;
	// endregion

	// region Property Getters
	public String getLabel()
	{
		return label;
	}

	public float getValue()
	{
		return value;
	}
	// endregion

	// region Property Setters
	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setValue(float value)
	{
		this.value = value;
	}
	// endregion
}
