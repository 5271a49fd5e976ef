/*
 * Turns a user JSON object into flat string, int and boolean fields. The constructor sets
 * defaults, reads the top-level keys and the nested country, region and town objects, then reads
 * the optional "Branotro" and "Garvolix" objects, mapping userType to "d" or "s" and
 * showPriceHistory to "Y" or "N". All reads share one try block, so the first read that throws
 * stops the rest and leaves later fields at their defaults; the error is only printed. The public
 * fields are also reachable through plain getters and setters. Every field is a String, int or
 * boolean, so the object serializes directly.
 */
package com.branotro.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class FullUser implements Serializable {
    public String address;
    public String city;

    public String company;


    public String email;


    public String facebookId;

    public String googleId;

    public String countryId;

    public String countryName;

    public String regionId;

    public String regionName;

    public String townId;

    public String townName;
    public String userId;
    /**
     * Stays 0 unless the Branotro object gives an int maxImageLimit.
     */
    public int maxImageLimit;
    public String fax;
    public String firstName;

    public String deliveryCost;
    public String deliveryCostType;

    /**
     * Full text of the JSON object the constructor received; it is set only after id, uuid,
     * username, email and both names were read without error.
     */
    public String rawJson;
    public String lastName;

    public String phone;
    public String mobile;
    public String zip;
    public String secondaryAddress;

    public String memberSince;
    public String gender;

    public String username;
    public String userType;
    public boolean mobileVerificationRequired;
    public String uuid;

    /**
     * Text of a JSON object mapping permission codes to names, or "" when the Branotro object has
     * no permissions.
     */
    public String permissionsJson;

    public boolean showFavoriteListToDealer;

    /**
     * "Y" or "N" from a showPriceHistory flag; it stays null when neither sub-object is present.
     */
    public String priceHistoryVisible;


    public String activationCode;

    public String unansweredQuestionCount;
/**
 * Defaults are set before the try, so a failed read leaves them in place: regionId and townId
 * become "0" and most text fields "", while address, zip, username, memberSince, the country
 * fields, googleId and gender stay null unless they are read.
 */
public FullUser(JSONObject jsonObject) {

        this.uuid = "";
        this.firstName = "";
        this.lastName = "";
        this.email = "";
        this.city = "";
        this.regionId = "0";
        this.townId = "0";
        this.phone = "";
        this.mobile = "";
        this.fax = "";
        this.permissionsJson = "";
        this.regionName = "";
        this.townName = "";

        this.maxImageLimit = 0;
        this.activationCode = "";
        this.mobileVerificationRequired = false;
        this.facebookId = "";
        this.unansweredQuestionCount = "";
        this.company = "";
    this.deliveryCost = "";
    this.deliveryCostType = "";
    try {


            // "id" is required and read first; without it getString throws, and nothing else is
            // filled, not even rawJson.
            this.userId = jsonObject.getString("id");

            // Each optional key is read only when it is present and not JSON null; otherwise the
            // default stays.
            if (jsonObject.has("uuid") && jsonObject.get("uuid") != JSONObject.NULL) {
                this.uuid = jsonObject.getString("uuid");

            }

            if (jsonObject.has("username") && JSONObject.NULL != jsonObject.get("username")) {
                this.username = jsonObject.getString("username");
            }

            if (jsonObject.has("email") && JSONObject.NULL != jsonObject.get("email")) {
                this.email = jsonObject.getString("email");
            }

            if (jsonObject.has("firstname") && JSONObject.NULL != jsonObject.get("firstname")) {
                this.firstName = jsonObject.getString("firstname");
            }

            if (jsonObject.has("lastname") && JSONObject.NULL != jsonObject.get("lastname")) {
                this.lastName = jsonObject.getString("lastname");

            }

            this.rawJson = jsonObject + "";

            if (jsonObject.has("address") && JSONObject.NULL != jsonObject.get("address")) {
                this.address = jsonObject.getString("address");
            }

            if (jsonObject.has("city") && JSONObject.NULL != jsonObject.get("city")) {
                // city falls back to "", but address stays null when absent.
                this.city = jsonObject.getString("city");

            }


            if (jsonObject.has("country") && JSONObject.NULL != jsonObject.get("country")) {
                // A present country must be an object with "id" and "fi"; if "fi" is missing,
                // countryId is already set but the rest of the constructor is skipped.
                JSONObject countryObj = jsonObject.getJSONObject("country");
                this.countryId = countryObj.getString("id");
                this.countryName = countryObj.getString("fi");

            }

            if (jsonObject.has("region") && JSONObject.NULL != jsonObject.get("region")) {
                // Same rule as for country: regionId is replaced before "fi" is read, and the town
                // block below works the same way.
                JSONObject regionObj = jsonObject.getJSONObject("region");
                this.regionId = regionObj.getString("id");
                this.regionName = regionObj.getString("fi");

            }


            if (jsonObject.has("town") && JSONObject.NULL != jsonObject.get("town")) {
                JSONObject townobj = jsonObject.getJSONObject("town");

                this.townId = townobj.getString("id");
                this.townName = townobj.getString("fi");

            }

            // Set to "" on every run that gets this far; it is never read from the JSON.
            this.secondaryAddress = "";

            if (jsonObject.has("zip") && JSONObject.NULL != jsonObject.get("zip")) {
                this.zip = jsonObject.getString("zip");
            }


            if (jsonObject.has("company") && JSONObject.NULL != jsonObject.get("company")) {
                this.company = jsonObject.optString("company", "");
            }


            // A missing phone reads as "".
            this.phone = jsonObject.optString("phone", "");
            if (this.phone == null) {
                this.phone = "";
            }

            if (jsonObject.has("mobile") && JSONObject.NULL != jsonObject.get("mobile")) {
                this.mobile = jsonObject.getString("mobile");
            }


            if (jsonObject.has("allowMarketing") && JSONObject.NULL != jsonObject.get("allowMarketing")) {
                boolean allowMarketing = jsonObject.getBoolean("allowMarketing");
            }

            if (jsonObject.has("userType") && JSONObject.NULL != jsonObject.get("userType")) {

                // Any case of "dealer" becomes "d"; every other value, and a missing or null key,
                // becomes "s". E.g. "Dealer" gives "d" and "private" gives "s".
                this.userType = jsonObject.getString("userType");
                if (this.userType.equalsIgnoreCase("dealer")) {
                    this.userType = "d";
                }
                else
                    this.userType = "s";

            }
            else {
                this.userType = "s";
            }


            if (jsonObject.has("isMobileVerificationRequired") && JSONObject.NULL != jsonObject.get("isMobileVerificationRequired")) {
                this.mobileVerificationRequired = jsonObject.getBoolean("isMobileVerificationRequired");
            } else {
                // A missing or null key means true, overriding the false set before the try.
                this.mobileVerificationRequired = true;
            }


            if (jsonObject.has("contactTime") && JSONObject.NULL != jsonObject.get("contactTime")) {
                String contactTime = jsonObject.getString("contactTime");

            }


            if (jsonObject.has("memberSince") && JSONObject.NULL != jsonObject.get("memberSince")) {
                this.memberSince = jsonObject.getString("memberSince");

            }
            if (jsonObject.has("fax") && JSONObject.NULL != jsonObject.get("fax")) {
                this.fax = jsonObject.getString("fax");

            }

            // Everything in this block, including the facebookId and fax cleanup, runs only when
            // the Branotro object exists.
            if (jsonObject.has("Branotro") && JSONObject.NULL != jsonObject.get("Branotro")) {
                JSONObject nettitoriObj = jsonObject.getJSONObject("Branotro");

                // maxImageLimit has its own try, so a missing or non-numeric value keeps 0 and the
                // rest of the block still runs.
                try {

                    maxImageLimit = nettitoriObj.getInt("maxImageLimit");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String nettitoriLang = nettitoriObj.optString("siteAndCommunicationLanguage", "finnish");

                // Defaults to false when the key is missing.
                showFavoriteListToDealer = nettitoriObj.optBoolean("showFavoriteListToDealer", false);

                // Reset to "" so that a missing permissions array yields empty text.
                permissionsJson = "";
                if (nettitoriObj.has("permissions") && JSONObject.NULL != nettitoriObj.get("permissions")) {

                    JSONArray permissionsarray = nettitoriObj.getJSONArray("permissions");
                    JSONObject permissionsJsonnewObj = new JSONObject();

                    for (int i = 0; i < permissionsarray.length(); i++) {

                        // Each element must be an object with string "code" and "name". A repeated
                        // code keeps the last name, e.g. [{code:a,name:X},{code:a,name:Y}] gives
                        // {"a":"Y"}.
                        permissionsJsonnewObj.put(permissionsarray.getJSONObject(i).getString("code"), permissionsarray.getJSONObject(i).getString("name"));

                    }

                    permissionsJson = "" + permissionsJsonnewObj;

                }

                // deliveryCost and deliveryCostType keep "" unless this object supplies them.
                if (nettitoriObj.has("deliveryCost") && JSONObject.NULL != nettitoriObj.get("deliveryCost")) {
                    deliveryCost = nettitoriObj.getString("deliveryCost");
                }

                if (nettitoriObj.has("deliveryCostType") && JSONObject.NULL != nettitoriObj.get("deliveryCostType")) {
                    deliveryCostType = nettitoriObj.getString("deliveryCostType");
                }

                // optBoolean treats a missing key as false, which gives "N".
                if (nettitoriObj.optBoolean("showPriceHistory")) {
                    priceHistoryVisible = "Y";
                } else {
                    priceHistoryVisible = "N";
                }

                if (nettitoriObj.has("unansweredQuestionCount") && JSONObject.NULL != nettitoriObj.get("unansweredQuestionCount")) {
                    // Stored as text: "0" when absent or null here, but "" when the whole
                    // Branotro block is missing.
                    this.unansweredQuestionCount = nettitoriObj.getInt("unansweredQuestionCount") + "";
                } else {
                    this.unansweredQuestionCount = "0";
                }

                // Read from the top-level object, not from the Branotro object; the text "null" in
                // any letter case is also turned into "".
                this.facebookId = jsonObject.optString("facebookId", "");

                if (this.facebookId == null || this.facebookId.equalsIgnoreCase("null")) {
                    this.facebookId = "";
                }

                // Without a Branotro object, googleId stays null.
                this.googleId = jsonObject.optString("googleId", "");

                if (googleId == null || googleId.equalsIgnoreCase("null")) {

                }

                String fbConnectDate = jsonObject.optString("facebookConnectDate", "");
                String googleConnectDate = jsonObject.optString("googleConnectDate", "");

                // fax was read earlier from the top level; here only a literal "null" text is
                // cleared.
                if (this.fax == null || this.fax.equalsIgnoreCase("null")) {
                    this.fax = "";
                }

            }

            if (jsonObject.has("Garvolix") && JSONObject.NULL != jsonObject.get("Garvolix")) {

                JSONObject garvolixObj = jsonObject.getJSONObject("Garvolix");

                boolean emailNotifyFavoriteAdPriceDrop = garvolixObj.optBoolean("emailNotifyFavoriteAdPriceDrop", false);

                // Falls back to "" when absent, the same as the constructor's default.
                this.activationCode = garvolixObj.optString("activationCode", "");


                // Garvolix is read after Branotro, so its showPriceHistory wins when both exist.
                // With neither block, priceHistoryVisible stays null.
                if (garvolixObj.optBoolean("showPriceHistory")) {
                    priceHistoryVisible = "Y";
                } else {
                    priceHistoryVisible = "N";
                }

            }



            // Read last, so any earlier failure leaves gender null.
            gender = jsonObject.optString("gender", "");


        } catch (Exception e) {
            // The exception is printed and not rethrown, so callers always get an object, possibly
            // only partly filled.
            e.printStackTrace();


    }
}

/**
 * Leaves every field at its Java default (null, 0 or false), unlike the "" and "0" defaults of the
 * JSON constructor.
 */
public FullUser() {

}

	// The accessors the database stores and restores the user through.
	public String getActivationCode() { return activationCode; }
	/**
	 * Getters return the field as stored, with no conversion or null handling.
	 */
	public String getAddress() { return address; }
	public String getCity() { return city; }
	public String getCountryId() { return countryId; }
	public String getCountryName() { return countryName; }
	public String getEmail() { return email; }
	public String getFacebookId() { return facebookId; }
	public String getFirstName() { return firstName; }
	public String getGoogleId() { return googleId; }
	public String getLastName() { return lastName; }
	public int getMaxImageLimit() { return maxImageLimit; }
	public String getMemberSince() { return memberSince; }
	public String getMobile() { return mobile; }
	public String getPermissionsJson() { return permissionsJson; }
	public String getPhone() { return phone; }
	public String getRawJson() { return rawJson; }
	public String getRegionId() { return regionId; }
	public String getRegionName() { return regionName; }
	public String getSecondaryAddress() { return secondaryAddress; }
	public String getTownId() { return townId; }
	public String getTownName() { return townName; }
	public String getUnansweredQuestionCount() { return unansweredQuestionCount; }
	public String getUserId() { return userId; }
	public String getUserType() { return userType; }
	public String getUsername() { return username; }
	public String getUuid() { return uuid; }
	public String getZip() { return zip; }
	/**
	 * Setters store the value as given. There are no setters for address, zip, userType, gender,
	 * countryId or countryName, so those are written only through the public fields.
	 */
	public void setActivationCode(String value) { activationCode = value; }
	public void setCity(String value) { city = value; }
	public void setCompany(String value) { company = value; }
	public void setDeliveryCost(String value) { deliveryCost = value; }
	public void setDeliveryCostType(String value) { deliveryCostType = value; }
	public void setEmail(String value) { email = value; }
	public void setFacebookId(String value) { facebookId = value; }
	public void setFax(String value) { fax = value; }
	public void setFirstName(String value) { firstName = value; }
	public void setGoogleId(String value) { googleId = value; }
	public void setLastName(String value) { lastName = value; }
	public void setMaxImageLimit(int value) { maxImageLimit = value; }
	public void setMemberSince(String value) { memberSince = value; }
	public void setMobile(String value) { mobile = value; }
	public void setMobileVerificationRequired(boolean value) { mobileVerificationRequired = value; }
	public void setPermissionsJson(String value) { permissionsJson = value; }
	public void setPhone(String value) { phone = value; }
	public void setRawJson(String value) { rawJson = value; }
	public void setRegionId(String value) { regionId = value; }
	public void setRegionName(String value) { regionName = value; }
	public void setTownId(String value) { townId = value; }
	public void setTownName(String value) { townName = value; }
	public void setUnansweredQuestionCount(String value) { unansweredQuestionCount = value; }
	public void setUsername(String value) { username = value; }
	public void setUuid(String value) { uuid = value; }
}
