package com.branotro.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Plain holder for a JSON payload with its label and description.
 */
public class AcsrsFullObj implements Serializable {
    public JSONObject data;
    public String label,description;
}
