/*
 * Holds a JSON array of ad post items in one public field.
 */
package com.branotro.models;

import org.json.JSONArray;

public class AcsrsFullObjAdPost {
    public JSONArray adPostItems;
}
