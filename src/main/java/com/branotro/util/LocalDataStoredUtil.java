/*
 * Builds the fixed option lists and label lookups for filter and sort pickers from string
 * resources and a few literal labels. Each list method returns a new raw ArrayList of
 * BeanItemChoice objects in display order. In each entry, label is the text to show and subtitle
 * is the value code, except the size list, which keeps its value in count. getSortLabel and
 * getModificationDateLabel go the other way: they map a stored code back to its label and return
 * an empty string when no case matches. Nothing is cached, so every call resolves resources again
 * through the given Context.
 */
package com.branotro.util;

import android.content.Context;

import com.branotro.models.BeanItemChoice;
import com.garvolix.branotro.R;

import java.util.ArrayList;

/**
 * Stateless holder of static methods with no fields, so each call needs only a Context that can
 * resolve the app's string resources.
 */
public class LocalDataStoredUtil {

    /**
     * Returns three road-permission choices in this order: subtitle "-1", then "true", then
     * "false", with labels from string resources. The enabled field is not set here, unlike in the
     * registration and seller lists.
     */
    public static ArrayList getRoadPermChoices(Context context) {
        ArrayList exposedArrList = new ArrayList();
        BeanItemChoice beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.kaikki);
        beanItemez.subtitle = "-1";
        exposedArrList.add(beanItemez);
        // A fresh object is created before each add. Reusing the first instance would put one
        // object in the list three times, all showing the last label and subtitle.
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.roadPermYes);
        beanItemez.subtitle = "true";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.roadPermNo);
        beanItemez.subtitle = "false";
        exposedArrList.add(beanItemez);

        return exposedArrList;
    }

    /**
     * Maps one of the codes 1, 3, 7, 14 or 28 to a label, with the resource suffix running the
     * opposite way: 1 gives pstingModificationDate5 and 28 gives pstingModificationDate1. For
     * example, code 7 matches the third case and returns the text of pstingModificationDate3,
     * while code 2 or 0 matches nothing and returns the empty string.
     */
    public static String getModificationDateLabel(Context context, int code) {
        String label = "";
        switch (code) {
            case 1:
                label = context.getResources().getString(R.string.pstingModificationDate5);
                break;
            case 3:
                label = context.getResources().getString(R.string.pstingModificationDate4);
                break;
            case 7:
                label = context.getResources().getString(R.string.pstingModificationDate3);
                break;
            case 14:
                label = context.getResources().getString(R.string.pstingModificationDate2);
                break;
            case 28:
                label = context.getResources().getString(R.string.pstingModificationDate1);
                break;
        }

        return label;
    }


    /**
     * Reverse lookup for the sort keys built by getSortChoices. Each of its twelve keys maps to
     * the same resource it is paired with there, so a stored key can be shown again as text. Keys
     * have the form direction##field, for example "asc##price". An unknown key returns the empty
     * string, and a null key makes the string switch throw a NullPointerException.
     */
    public static String getSortLabel(Context context, String key){
        String label = "";
        switch (key){
            case "desc##lastModified":
                label = context.getResources().getString(R.string.srt_modified_desc);
                break;
            case "asc##dateCreated":
                label = context.getResources().getString(R.string.srt_date_asc);
                break;
            case "desc##dateCreated":
                label = context.getResources().getString(R.string.srt_date_desc);
                break;
            case "asc##makemodel":
                label = context.getResources().getString(R.string.srt_mkmdl_asc);
                break;
            case "desc##makemodel":
                label = context.getResources().getString(R.string.srt_mkmdl_desc);
                break;
            case "asc##mileage":
                label = context.getResources().getString(R.string.srt_mileage_asc);
                break;
            case "desc##mileage":
                label = context.getResources().getString(R.string.srt_mileage_desc);
                break;
            case "asc##price":
                label = context.getResources().getString(R.string.srt_price_asc);
                break;
            case "desc##price":
                label = context.getResources().getString(R.string.srt_price_desc);
                break;
            case "asc##closest":
                label = context.getResources().getString(R.string.srt_closest_asc);
                break;
            case "asc##year":
                label = context.getResources().getString(R.string.srt_year_asc);
                break;
            case "desc##year":
                label = context.getResources().getString(R.string.srt_year_desc);
                break;
        }

        return label;

    }

    /**
     * Returns three registration choices with subtitles "-1", "true" and "false", in that order,
     * each with enabled set to false.
     */
    public static ArrayList getRegistrationChoices(Context context) {

        ArrayList exposedArrList = new ArrayList();
        BeanItemChoice beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.optAlsorekis);
        beanItemez.subtitle = "-1";
        beanItemez.enabled = false;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.optOnlyrekis);
        beanItemez.subtitle = "true";
        beanItemez.enabled = false;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.optOnlyUnrekis);
        beanItemez.subtitle = "false";
        beanItemez.enabled = false;
        exposedArrList.add(beanItemez);

        return exposedArrList;
    }

    /**
     * Returns four seller-type choices whose subtitles are "-1", "dealer", "seller" and
     * "isVerified", all starting with enabled false.
     */
    public static ArrayList getSellerTypeChoices(Context context) {

        ArrayList exposedArrList = new ArrayList();
        BeanItemChoice beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.kaikki);
        beanItemez.subtitle = "-1";
        beanItemez.enabled = false;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.veneliike);
        beanItemez.subtitle = "dealer";
        beanItemez.enabled = false;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.ykityinenmyyjä);
        beanItemez.subtitle = "seller";
        beanItemez.enabled = false;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        // This label is a literal string rather than a resource, so it stays the same under every
        // locale.
        beanItemez.label = "Yksityinen, varmennettu ilmoitus";
        beanItemez.enabled = false;
        beanItemez.subtitle = "isVerified";
        exposedArrList.add(beanItemez);

        return exposedArrList;
    }

    /**
     * Returns the twelve sort options, each with a direction##field key as subtitle. The keys must
     * stay in step with the cases in getSortLabel, or a stored key would map back to an empty
     * label.
     */
    public static ArrayList getSortChoices(Context context) {

        ArrayList exposedArrList = new ArrayList();
        BeanItemChoice beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_date_desc);
        beanItemez.subtitle = "desc##dateCreated";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_date_asc);
        beanItemez.subtitle = "asc##dateCreated";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_modified_desc);
        beanItemez.subtitle = "desc##lastModified";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_price_asc);
        beanItemez.subtitle = "asc##price";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_price_desc);
        beanItemez.subtitle = "desc##price";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_closest_asc);
        beanItemez.subtitle = "asc##closest";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_year_asc);
        beanItemez.subtitle = "asc##year";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_year_desc);
        beanItemez.subtitle = "desc##year";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_mileage_asc);
        beanItemez.subtitle = "asc##mileage";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_mileage_desc);
        beanItemez.subtitle = "desc##mileage";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_mkmdl_asc);
        beanItemez.subtitle = "asc##makemodel";
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.srt_mkmdl_desc);
        beanItemez.subtitle = "desc##makemodel";
        exposedArrList.add(beanItemez);

        return exposedArrList;
    }

    /**
     * Returns five size choices that carry their value in count instead of subtitle: -1 for the
     * first entry, whose label comes from a resource, and 1 to 4 for the four literal centimetre
     * bands in rising order. Every entry has enabled set to true.
     */
    public static ArrayList getSizeChoices(Context context) {

        ArrayList exposedArrList = new ArrayList();
        BeanItemChoice beanItemez = new BeanItemChoice();
        beanItemez.label = context.getResources().getString(R.string.lblValitse);
        beanItemez.count = -1;
        beanItemez.enabled = true;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = "Alle 41 cm";
        beanItemez.count = 1;
        beanItemez.enabled = true;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = "42-50 cm";
        beanItemez.count = 2;
        beanItemez.enabled = true;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = "51-60 cm";
        beanItemez.count = 3;
        beanItemez.enabled = true;
        exposedArrList.add(beanItemez);
        beanItemez = new BeanItemChoice();
        beanItemez.label = "Yli 60 cm";
        beanItemez.count = 4;
        beanItemez.enabled = true;
        exposedArrList.add(beanItemez);
        return exposedArrList;
    }
}
