/*
 * Plain record of one earlier search: date, label, query text and total ad count, all as strings.
 */
package com.branotro.models;

public class BeanPreviousSearch {
    public String date;
    public String label;
    public String query;
    public String totalAds;

}
