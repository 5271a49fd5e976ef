/*
 * Contact person read from a JSON object. Text fields start as "" and are replaced only by keys
 * that are present and not JSON null; the phone number and the WhatsApp flag are then derived from
 * them. Parsing runs in one try whose errors are only printed, so the object is always built.
 */
package com.branotro.models;

import java.io.Serializable;

import org.json.JSONObject;

public class PeopleModelObj implements Serializable {

    public final boolean hasWhatsapp;
    public final boolean isValid;
    /**
     * These strings and whatsappMobile end up as "" unless the JSON supplies them, so they are
     * never null after construction.
     */
    public String name, title, phoneNumber, imageUrl, email, mobileNumber;
    public String whatsappMobile;


    public PeopleModelObj(JSONObject jsonObject) {

        this.name = "";
        this.title = "";
        this.phoneNumber = "";
        this.imageUrl = "";
        this.email = "";
        this.mobileNumber = "";
        this.whatsappMobile = "";
        // Final fields are assigned once after parsing; they stay false if parsing fails early
        boolean whatsapp = false;
        boolean valid = false;
        try {
            if (jsonObject.has("name") && jsonObject.get("name") != JSONObject.NULL) {
                this.name = jsonObject.getString("name");
            }

            if (jsonObject.has("title") && jsonObject.get("title") != JSONObject.NULL) {
                this.title = jsonObject.getString("title");
            }

            // Reset to "" so the length check below never sees null.
            this.mobileNumber = "";
            if (jsonObject.has("mobile") && jsonObject.get("mobile") != JSONObject.NULL) {
                this.mobileNumber = jsonObject.getString("mobile");
            }

            // Mobile wins over phone, and a mobile of only spaces still wins because it is not
            // trimmed. Phone is used only when it has non-space text, and it is kept untrimmed:
            // mobile "" and phone " 040 " give " 040 ". With neither, phoneNumber stays "".
            if (this.mobileNumber.length() > 0) {
                this.phoneNumber = this.mobileNumber;
            } else if (jsonObject.has("phone") && jsonObject.get("phone") != JSONObject.NULL && jsonObject.getString("phone").trim().length() > 0) {
                this.phoneNumber = jsonObject.getString("phone");
            }


            if (jsonObject.has("whatsappMobile") && jsonObject.get("whatsappMobile") != JSONObject.NULL) {
                this.whatsappMobile = jsonObject.getString("whatsappMobile");
            }

            if (jsonObject.has("imageUrl") && jsonObject.get("imageUrl") != JSONObject.NULL) {
                this.imageUrl = jsonObject.getString("imageUrl");

            }

            // True only when whatsappMobile has non-whitespace text; "  " gives false.
            if (this.whatsappMobile.trim().length() > 0) {
                whatsapp = true;
            } else {
                whatsapp = false;
            }


            if (jsonObject.has("email") && jsonObject.get("email") != JSONObject.NULL) {
                this.email = jsonObject.getString("email");
            }

            if (this.email.trim().length() > 0) {
                valid = true;
            } else {
                valid = true;
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        this.hasWhatsapp = whatsapp;
        this.isValid = valid;

    }

    
}
