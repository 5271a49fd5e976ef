/*
 * Turns a search-filter JSONObject into two outputs: custom keywords added to a BannerAdView, and
 * EventProperties objects built through their Builder. setXandrAdCustomKeyFromObj walks every key
 * once, reading the consent flag a single time, and then adds bucketed price and year-range
 * keywords after the loop. Prices are mapped by checkPriceFrom and checkPriceTo to indexes into
 * rangeOfPrice, which getRangeOfPrice expands into keywords. setUniversalEventPropertiesFromObj
 * reads the city and region that GetGeoAlma writes into Utility.defaultPrefs under the same
 * preference keys.
 */
package com.ralrevio;

import android.content.Context;
import android.content.SharedPreferences;

import com.appnexus.opensdk.BannerAdView;
import com.pelveria.CMPconfig;
import com.branotro.util.Utility;
import com.welredor.android.EventProperties;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds ad keywords for a BannerAdView and Welredor event properties from a search-filter
 * JSONObject. Each keyword is always added as an "_CT" variant. An "_RE" twin is added only when
 * purpose consent is granted.
 */
public class CustomXandr {

    /**
     * Price buckets indexed 0 to 10, matching the indexes that checkPriceFrom and checkPriceTo
     * return. The string at an index is sent verbatim as the keyword value, so the order here must
     * stay in step with the thresholds in those methods. Index 10 is the open-ended top bucket.
     */
    private static String[] rangeOfPrice = {"1-999",
                                            "1000-1999",
                                            "2000-4999",
                                            "5000-9999",
                                            "10000-14999",
                                            "15000-19999",
                                            "20000-29999",
                                            "30000-39999",
                                            "40000-49999",
                                            "50000-79999",
                                            "80000-max"};

    /**
     * Adds one basePrice keyword for every bucket index from priceFrom through priceTo inclusive.
     * For example, 2 and 4 give "2000-4999", "5000-9999" and "10000-14999". When priceFrom is
     * greater than priceTo the loop body never runs and nothing is added. Both indexes must lie
     * within rangeOfPrice.
     */
    private static void getRangeOfPrice(int priceFrom, int priceTo, BannerAdView adFrag) {

        // Consent is read once per call, so every _RE keyword added in this call follows the same
        // decision.
        boolean purposeConsentGranted = CMPconfig.isPurposeConsentGranted();

        String key = "nm_app_basePrice";

        // priceFrom is the method's own copy of the argument and serves directly as the loop
        // counter.
        for (; priceFrom <= priceTo; priceFrom++) {
            adFrag.addCustomKeywords(key + "_CT", rangeOfPrice[priceFrom]);

            if (purposeConsentGranted) {
                adFrag.addCustomKeywords(key + "_RE", rangeOfPrice[priceFrom]);
            }
        }
    }

    /**
     * Adds keywords to adFrag for each recognised key of obj and returns that same adFrag so the
     * call can be chained. Keys without a case are ignored. Each case has its own try, so a value
     * that fails to parse is logged and skipped while the remaining keys are still processed.
     */
    public static BannerAdView setXandrAdCustomKeyFromObj(JSONObject obj, BannerAdView adFrag) {
        // This single reading also governs the price and year range keywords added after the loop.
        boolean purposeConsentGranted = CMPconfig.isPurposeConsentGranted();

        Iterator<String> keys = obj.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "make":
                    try {
                        // Stringifying the value and re-parsing it accepts either a JSONArray or a
                        // string holding JSON array text. A plain string such as "abc" makes the
                        // JSONArray constructor throw, and the catch below skips the whole key.
                        String strNew = obj.get(key) + "";
                        JSONArray makeInfoJArray = new JSONArray(strNew);

                        // One keyword pair is added per array element; an empty array adds
                        // nothing.
                        for (int i = 0; i < makeInfoJArray.length(); i++) {
                            String infoString = makeInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "vehicleBrand" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "vehicleBrand" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "model":
                    try {
                        // Same array handling as make, sent under vehicleModel.
                        String strNew = obj.get(key) + "";
                        JSONArray modelInfoJArray = new JSONArray(strNew);

                        for (int i = 0; i < modelInfoJArray.length(); i++) {
                            String infoString = modelInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "vehicleModel" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "vehicleModel" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "adType":
                    try {
                        // A single value, not an array: whatever is stored, even a number or an
                        // array, is stringified whole and sent as one keyword.
                        String adTypeInfoStr = obj.get(key) + "";

                        adFrag.addCustomKeywords("nm_app_" + "adType" + "_CT", adTypeInfoStr);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "adType" + "_RE", adTypeInfoStr);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "postedBy":
                    try {
                        // Stringified whole like adType and sent under the sellerType name.
                        String postedByInfoStr = obj.get(key) + "";

                        adFrag.addCustomKeywords("nm_app_" + "sellerType" + "_CT", postedByInfoStr);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "sellerType" + "_RE", postedByInfoStr);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "bikeType":
                    try {
                        // Same array handling as make; bikeType is sent as vehicleClass, while
                        // bodyType below is sent as vehicleType.
                        String strNew = obj.get(key) + "";
                        JSONArray formatInfoJArray = new JSONArray(strNew);

                        for (int i = 0; i < formatInfoJArray.length(); i++) {
                            String infoString = formatInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "vehicleClass" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "vehicleClass" + "_RE", infoString);
                            }

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "bodyType":
                    try {
                        String strNew = obj.get(key) + "";
                        JSONArray formatInfoJArray = new JSONArray(strNew);

                        for (int i = 0; i < formatInfoJArray.length(); i++) {
                            String infoString = formatInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "vehicleType" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "vehicleType" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "driveType":
                    try {
                        // Same array handling as make, sent under drivetrain.
                        String strNew = obj.get(key) + "";
                        JSONArray formatInfoJArray = new JSONArray(strNew);

                        for (int i = 0; i < formatInfoJArray.length(); i++) {
                            String infoString = formatInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "drivetrain" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "drivetrain" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "gearType":
                    try {
                        // Unlike the list cases, the value is read with getString and sent as one
                        // keyword without parsing.
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "vehicleTransmission" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "vehicleTransmission" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "kilometersFrom":
                    try {
                        // Mileage is sent as the raw string here. The event-property method parses
                        // it to an int instead, so text that this method accepts can be dropped
                        // there.
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "mileageMin" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "mileageMin" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "kilometersTo":
                    try {
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "mileageMax" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "mileageMax" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "engineSizeFrom":
                    try {
                        // The engine size is sent as given, e.g. "1.6". The event-property method
                        // instead converts it to an integer scaled by 1000.
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "engineSizeMin" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "engineSizeMin" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "engineSizeTo":
                    try {
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "engineSizeMax" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "engineSizeMax" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "region":
                    try {
                        // Same array handling as make, sent under vehicleLocationRegion.
                        String strNew = obj.get(key) + "";
                        JSONArray regionInfoJArray = new JSONArray(strNew);

                        for (int i = 0; i < regionInfoJArray.length(); i++) {
                            String infoString = regionInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "vehicleLocationRegion" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "vehicleLocationRegion" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "town":
                    try {
                        // Same array handling as region, sent under vehicleLocationCity.
                        String strNew = obj.get(key) + "";
                        JSONArray townInfoJArray = new JSONArray(strNew);
                        for (int i = 0; i < townInfoJArray.length(); i++) {
                            String infoString = townInfoJArray.getString(i);

                            adFrag.addCustomKeywords("nm_app_" + "vehicleLocationCity" + "_CT", infoString);

                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "vehicleLocationCity" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "priceFrom":
                    try {
                        // The raw minimum is sent here. The bucketed basePrice keywords are added
                        // separately after the loop, and only when priceTo is also present.
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "priceMin" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "priceMin" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "priceTo":
                    try {
                        String infoString = obj.getString(key);

                        adFrag.addCustomKeywords("nm_app_" + "priceMax" + "_CT", infoString);

                        if (purposeConsentGranted) {
                            adFrag.addCustomKeywords("nm_app_" + "priceMax" + "_RE", infoString);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "yearFrom":
                    try {
                        String infoString = obj.getString(key);

                        // The keyword is added only for a non-blank value whose integer reading is
                        // at least 2014. For example, "2010" adds nothing, while "2016" adds
                        // productionDateMin 2016. A non-numeric value makes getInt throw, and the
                        // catch skips it.
                        if (infoString.trim().length() > 0 && obj.getInt(key) >= 2014) {

                            adFrag.addCustomKeywords("nm_app_" + "productionDateMin" + "_CT", infoString);
                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "productionDateMin" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case "yearTo":
                    try {
                        String infoString = obj.getString(key);

                        // Same non-blank check and 2014 floor as yearFrom.
                        if (infoString.trim().length() > 0 && obj.getInt(key) >= 2014) {

                            adFrag.addCustomKeywords("nm_app_" + "productionDateMax" + "_CT", infoString);
                            if (purposeConsentGranted) {
                                adFrag.addCustomKeywords("nm_app_" + "productionDateMax" + "_RE", infoString);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
            }
        }
        // range

        //priceFrom,priceTo
        if (obj.has("priceFrom") && obj.has("priceTo")) {
            // Runs only when both ends are present. For example, priceFrom 3000 and priceTo 12000
            // map to indexes 2 and 4 and add three basePrice keywords. A lower end whose bucket is
            // above the upper end's adds none.
            try {
                // getInt accepts numeric strings as well as JSON numbers, so "3000" and 3000 give
                // the same bucket.
                getRangeOfPrice(checkPriceFrom(obj.getInt("priceFrom")), checkPriceTo(obj.getInt("priceTo")), adFrag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //yearFrom,yearTo
        if (obj.has("yearFrom") && obj.has("yearTo")) {
            // Adds a production-year keyword for every year in the range, with the lower end
            // raised to 2014. For example, yearFrom 2010 and yearTo 2016 add 2014, 2015 and 2016.
            // A yearTo below the resulting lower end adds nothing.
            try {
                int yearFrom = 2014;
                int yearTo;
                // A yearFrom below 2014 leaves the floor in place.
                if (obj.getInt("yearFrom") >= 2014) {
                    yearFrom = obj.getInt("yearFrom");
                }
                // yearTo is taken as is, with no floor or cap.
                yearTo = obj.getInt("yearTo");
                String key = "nm_app_productionDate";

                for (; yearFrom <= yearTo; yearFrom++) {
                    adFrag.addCustomKeywords(key + "_CT", yearFrom + "");

                    if (purposeConsentGranted) {
                        adFrag.addCustomKeywords(key + "_RE", yearFrom + "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // adFrag is changed in place; the returned object is the same instance that was passed in.
        return adFrag;
    }

    /**
     * Maps a price to the index of the rangeOfPrice bucket that contains it. Thresholds are tested
     * from the top down, so the first match wins: 25000 fails 80000, 50000, 40000 and 30000, then
     * stops at 20000 and returns 6 ("20000-29999"). Anything of 80000 or more returns 10, and
     * values below 1 return -1.
     */
    private static int checkPriceFrom(int minValue) {
        if (minValue >= 80000) {
            return 10;
        } else if (minValue >= 50000) {
            return 9;
        } else if (minValue >= 40000) {
            return 8;
        } else if (minValue >= 30000) {
            return 7;
        } else if (minValue >= 20000) {
            return 6;
        } else if (minValue >= 15000) {
            return 5;
        } else if (minValue >= 10000) {
            return 4;
        } else if (minValue >= 5000) {
            return 3;
        } else if (minValue >= 2000) {
            return 2;
        } else if (minValue >= 1000) {
            return 1;
        } else if (minValue >= 1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Uses the same thresholds as checkPriceFrom, so an upper price maps to the bucket containing
     * it. For example, 12000 returns 4, which means the keyword for the whole 10000-14999 bucket
     * is included.
     */
    private static int checkPriceTo(int maxValue) {
        if (maxValue >= 80000) {
            return 10;
        } else if (maxValue >= 50000) {
            return 9;
        } else if (maxValue >= 40000) {
            return 8;
        } else if (maxValue >= 30000) {
            return 7;
        } else if (maxValue >= 20000) {
            return 6;
        } else if (maxValue >= 15000) {
            return 5;
        } else if (maxValue >= 10000) {
            return 4;
        } else if (maxValue >= 5000) {
            return 3;
        } else if (maxValue >= 2000) {
            return 2;
        } else if (maxValue >= 1000) {
            return 1;
        } else if (maxValue >= 1) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Adds the single basePrice keyword for one item's price by passing the same bucket index as
     * both ends. For example, 7500 gives index 3 and one "5000-9999" keyword, plus its _RE twin
     * when consent is granted.
     */
    public static void getPriceRangeByPrice(int infoItemPrice, BannerAdView adFrag) {
        int priceKey = checkPriceFrom(infoItemPrice);

        getRangeOfPrice(priceKey, priceKey, adFrag);

    }

    /**
     * Builds Welredor properties from the same filter object. Property names differ from the
     * keyword names. List values are sent as string lists even when there is only one value. Keys
     * without a case, and values that fail to parse, are left out.
     */
    public static EventProperties setAutomotiveEventPropertiesFromObj(JSONObject obj) {

        // Each recognised key sets one property on this builder; build() at the end produces the
        // returned object.
        EventProperties.Builder eventPropBuilder = new EventProperties.Builder();

        Iterator<String> keys = obj.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            switch (key) {
                case "make":
                    try {
                        // Same stringify-and-reparse step as the keyword method. A JSONArray value
                        // or JSON array text yields a list of its elements; any other value
                        // throws, and brand is left out.
                        String strNew = obj.get(key) + "";
                        JSONArray makeInfoJArray = new JSONArray(strNew);

                        ArrayList<String> newList = new ArrayList<>();

                        for (int i = 0; i < makeInfoJArray.length(); i++) {
                            String infoString = makeInfoJArray.getString(i);

                            newList.add(infoString);
                        }
                        // The whole list is set at once, so an empty array still sets brand, with
                        // an empty list.
                        eventPropBuilder.withStrings("brand", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "model":
                    try {
                        String strNew = obj.get(key) + "";
                        JSONArray modelJArray = new JSONArray(strNew);

                        ArrayList<String> newList = new ArrayList<>();

                        for (int i = 0; i < modelJArray.length(); i++) {
                            String infoString = modelJArray.getString(i);

                            newList.add(infoString);
                        }
                        eventPropBuilder.withStrings("model", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "adType":
                    try {
                        // The single value is stringified whole and wrapped in a one-element list.
                        String adTypeInfoStr = obj.get(key) + "";

                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(adTypeInfoStr);

                        eventPropBuilder.withStrings("adType", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "postedBy":
                    try {
                        String postedByInfoStr = obj.get(key) + "";

                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(postedByInfoStr);

                        eventPropBuilder.withStrings("seller", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "bikeType":
                    try {
                        String strNew = obj.get(key) + "";
                        JSONArray bikeTypeInfoJArray = new JSONArray(strNew);

                        ArrayList<String> newList = new ArrayList<>();

                        for (int i = 0; i < bikeTypeInfoJArray.length(); i++) {
                            String infoString = bikeTypeInfoJArray.getString(i);

                            newList.add(infoString);
                        }
                        eventPropBuilder.withStrings("class", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "bodyType":
                    try {
                        String strNew = obj.get(key) + "";
                        JSONArray typeInfoJArray = new JSONArray(strNew);

                        ArrayList<String> newList = new ArrayList<>();

                        for (int i = 0; i < typeInfoJArray.length(); i++) {
                            String infoString = typeInfoJArray.getString(i);

                            newList.add(infoString);
                        }
                        eventPropBuilder.withStrings("type", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // fuelType, undrivenVehicle and powerClass have cases only here, not in the
                // keyword method. Conversely, gearType and driveType are sent only as keywords.
                case "fuelType":
                    try {
                        String engineTypeInfoStr = obj.get(key) + "";

                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(engineTypeInfoStr);

                        eventPropBuilder.withStrings("engineType", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "undrivenVehicle":
                    try {
                        // getBoolean accepts a JSON boolean or the strings "true" and "false";
                        // anything else throws, and undriven is left out.
                        boolean info = obj.getBoolean(key);

                        eventPropBuilder.with("undriven", info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "powerClass":
                    try {
                        String powerClassInfoStr = obj.get(key) + "";

                        ArrayList<String> newList = new ArrayList<>();
                        newList.add(powerClassInfoStr);

                        eventPropBuilder.withStrings("powerClass", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "kilometersFrom":
                    try {
                        String infoString = obj.getString(key);

                        // The string must parse as a whole int. "120000" gives 120000, while
                        // "12.5" or an empty string throws, and mileageMin is left out.
                        int minValue = Integer.parseInt(infoString);
                        eventPropBuilder.with("mileageMin", minValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "kilometersTo":
                    try {
                        String infoString = obj.getString(key);

                        // Same whole-int rule as mileageMin.
                        int maxValue = Integer.parseInt(infoString);

                        eventPropBuilder.with("mileageMax", maxValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "engineSizeFrom":
                    try {
                        String infoString = obj.getString(key);

                        float engineSizeStrToFloat = Float.parseFloat(infoString);

                        // Scales the engine size by 1000 and truncates toward zero, so "2.0"
                        // becomes 2000. A non-numeric string throws in parseFloat, and the
                        // property is left out.
                        int minValue = (int) (engineSizeStrToFloat * 1000);

                        eventPropBuilder.with("engineSizeMin", minValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "engineSizeTo":
                    try {
                        String infoString = obj.getString(key);

                        float engineSizeStrToFloat = Float.parseFloat(infoString);

                        // Same scaling and truncation as engineSizeMin.
                        int maxValue = (int) (engineSizeStrToFloat * 1000);

                        eventPropBuilder.with("engineSizeMax", maxValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "region":
                    try {
                        String strNew = obj.get(key) + "";
                        JSONArray regionInfoJArray = new JSONArray(strNew);

                        ArrayList<String> newList = new ArrayList<>();

                        for (int i = 0; i < regionInfoJArray.length(); i++) {
                            String infoString = regionInfoJArray.getString(i);

                            newList.add(infoString);
                        }
                        eventPropBuilder.withStrings("locationRegion", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "town":
                    try {
                        String strNew = obj.get(key) + "";
                        JSONArray townInfoJArray = new JSONArray(strNew);

                        ArrayList<String> newList = new ArrayList<>();

                        for (int i = 0; i < townInfoJArray.length(); i++) {
                            String infoString = townInfoJArray.getString(i);

                            newList.add(infoString);
                        }
                        eventPropBuilder.withStrings("locationCity", newList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "priceFrom":
                    try {
                        String infoString = obj.getString(key);

                        // Unlike the keyword path, the price is sent as an int, so a non-integer
                        // string drops the property.
                        eventPropBuilder.with("priceMin", Integer.parseInt(infoString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "priceTo":
                    try {
                        String infoString = obj.getString(key);

                        eventPropBuilder.with("priceMax", Integer.parseInt(infoString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "yearFrom":
                    try {
                        String infoString = obj.getString(key);

                        // No 2014 floor is applied here, unlike the keyword method: any integer
                        // year is sent.
                        eventPropBuilder.with("productionDateMin", Integer.parseInt(infoString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "yearTo":
                    try {
                        String infoString = obj.getString(key);

                        eventPropBuilder.with("productionDateMax", Integer.parseInt(infoString));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        return eventPropBuilder.build();
    }

    /**
     * Builds page-level properties from shared preferences and the stored refresh token, plus
     * fixed page labels.
     */
    public static EventProperties setUniversalEventPropertiesFromObj(JSONObject obj, Context context) {
        EventProperties.Builder eventPropBuilder = new EventProperties.Builder();
        // approx location
        final SharedPreferences sharedPreferences = Utility.defaultPrefs;

        // pref_city and pref_region are written by GetGeoAlma.onPostExecute. An empty city skips
        // both location properties, while an empty region is still sent as "" whenever a city is
        // set.
        String city = sharedPreferences.getString("pref_city", "");

        if (city.length() > 0) {
            eventPropBuilder.with("locationApproximationCity", sharedPreferences.getString("pref_city", ""));
            eventPropBuilder.with("locationApproximationRegion", sharedPreferences.getString("pref_region", ""));
        }

        // loginStatus
        String accessToken = Utility.getRefreshToken();
        // loginStatus is true exactly when the stored refresh token is non-empty.
        if (accessToken.length() > 0) {
            eventPropBuilder.with("loginStatus", true);
        } else {
            eventPropBuilder.with("loginStatus", false);
        }

        // These four page values are the same on every call.
        eventPropBuilder.with("pageType", "searchresultpage");
        eventPropBuilder.with("primaryCategory", "Used car");
        eventPropBuilder.with("subCategory", "");
        eventPropBuilder.with("subCategory2", "Vehicle information");

        return eventPropBuilder.build();
    }
}
