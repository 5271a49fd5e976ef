/*
 * Serializable saved search, filled from a JSON object by one constructor or field by field. The
 * search result count is kept as text with spaces grouping the thousands.
 */
package com.branotro.models;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class BeanSaveSearchList implements Serializable {
    public String adType;
    public boolean hasAlert;
    public String id;
    public boolean isActive;
    public String name;
    public String queryString;
    public String dateField = "";
    public String dateValue = "";
    public String sortBy = "";

    public String sortOrder = "";
    public String searchResults = "";
    public String searchResultsLastSevenDays;

    // Stores the count formatted with space as thousands separator
    public final void setSearchResults(String searchResults) {
        // The raw value is stored first, so it stays when formatting is skipped or parsing fails.
        this.searchResults = searchResults;
        // Null, empty and "..." are kept exactly as given.
        if (searchResults != null && !searchResults.isEmpty() && !searchResults.equalsIgnoreCase("...")) {
            try {
                // E.g. "1234567" formats as "1,234,567" in the US locale and becomes "1 234 567";
                // text that is not an int, such as "12.5" or a value above Integer.MAX_VALUE,
                // throws and is only printed.
                this.searchResults = NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(searchResults)).replace(",", " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BeanSaveSearchList() {
    }

    /**
     * name, id, agentInfo and its three string keys are required: the first missing one throws,
     * the error is printed, and every later field keeps its default.
     */
    public BeanSaveSearchList(JSONObject jsonObject) {
        try {
            this.name = jsonObject.getString("name");
            this.id = jsonObject.getString("id");
            this.adType = jsonObject.optString("adType", "");
            // Only this constructor falls back to sorting by id descending; the no-arg constructor
            // leaves sortBy and sortOrder as "".
            this.sortBy = jsonObject.optString("sortBy", "id");
            this.sortOrder = jsonObject.optString("sortOrder", "desc");
            JSONObject agentInfo = jsonObject.getJSONObject("agentInfo");
            this.setSearchResults(agentInfo.getString("searchResults"));
            this.searchResultsLastSevenDays = agentInfo.getString("searchResultsLastSevenDays");
            String emailFreq = agentInfo.getString("emailFrequency");
            this.isActive = agentInfo.optBoolean("isActive");
            this.queryString = jsonObject.optString("queryString");
            this.dateField = jsonObject.optString("dateField");
            this.dateValue = jsonObject.optString("dateValue");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
