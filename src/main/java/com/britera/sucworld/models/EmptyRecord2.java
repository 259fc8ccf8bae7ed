/*
 * A Serializable type with no fields, so no instance carries any data.
 */
package com.britera.sucworld.models;

import java.io.Serializable;

public class EmptyRecord2 implements Serializable {}
