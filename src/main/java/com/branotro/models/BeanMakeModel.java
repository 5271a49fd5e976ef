/*
 * Serializable entry with an id, name, type and two untyped lists. toFeaturesJson flattens the
 * feature strings into JSON array text, and the constructor starts both lists empty.
 */
package com.branotro.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class BeanMakeModel implements Serializable {

    public String id;
    public String name;
    public String type;
    public ArrayList features;
    public ArrayList extras;


    public BeanMakeModel() {
        features = new ArrayList();
        extras = new ArrayList();
    }

    /**
     * Returns the stored list itself, so changes to it go into this object; when features was set
     * to null, a fresh empty list is returned but not stored, so anything added to it is lost.
     */
    public final ArrayList getFeatures() {
        if (features != null) {
            return features;
        } else {
            return new ArrayList();
        }
    }



    // Flattens comma-separated feature entries into a JSON array string
    public final String toFeaturesJson() {
        JSONArray jsonArray = new JSONArray();
        if (this.features != null) {
            for (int i = 0; i < features.size(); i++) {
                // Every element must be a String, or this cast throws.
                String feat = (String) features.get(i);
                // Entries holding commas become separate array items, e.g. ["ABS,ESP", "Airbag"]
                // gives ["ABS","ESP","Airbag"]; parts keep their spaces and String.split drops
                // trailing empty parts, so "a, b," gives "a" and " b".
                if (feat.contains(",")) {
                    List<String> splittedFeats = Arrays.asList(feat.split("\\,"));
                    for (int ai = 0; ai < splittedFeats.size(); ai++) {
                        jsonArray.put(splittedFeats.get(ai));
                    }
                } else {
                    jsonArray.put(features.get(i));
                }
            }
        }
        return jsonArray.toString();
    }

}
