/*
 * Serializable model type that declares no fields, constructors or methods.
 */
package com.branotro.models;

import java.io.Serializable;

public class QAModelObj implements Serializable {
}
