package com.britera.sucworld.models;

import java.io.Serializable;

/**
 * Carries no fields. Gson writes any instance as {}.
 */
public class EmptyRecord implements Serializable {
}
