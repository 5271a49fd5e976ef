/*
 * Serializable model type with a code, a name and two untyped lists, variants and options, each
 * starting empty.
 */
package com.branotro.models;

import java.io.Serializable;
import java.util.ArrayList;

public class BeanItemModeltype implements Serializable {
    public String modelCode;
    public String modelName;
    public ArrayList variants = new ArrayList();
    public ArrayList options = new ArrayList();
}
