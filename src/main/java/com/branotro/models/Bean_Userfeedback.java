/*
 * Empty model type: it declares no fields, constructors or methods.
 */
package com.branotro.models;

public class Bean_Userfeedback {
}
