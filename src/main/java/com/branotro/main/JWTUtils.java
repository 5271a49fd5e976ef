package com.branotro.main;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class JWTUtils {

    /**
     * Decodes the body data from a JWT token
     * @param token token
     * @return the body data
     */
    public static String decodePayload(String token) {
        try {


            // Expects "header.payload.signature" and returns the second segment as URL-safe Base64
            // decoded to UTF-8 text.
            String[] split = token.split("\\.");

            byte[] data = Base64.decode(split[0], Base64.URL_SAFE);
            String header=new String(data, "UTF-8");

             data =Base64.decode(split[1], Base64.URL_SAFE);
            String text =new String(data, "UTF-8");
            return text;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Only an encoding failure returns the raw token. Input with no '.' throws out of this
            // method.
            return token;
        }

    }


}
