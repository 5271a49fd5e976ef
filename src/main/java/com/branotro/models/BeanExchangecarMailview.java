/*
 * Mail view holder with subject, recipient, sender, body and a JSON attachment array.
 */
package com.branotro.models;

import org.json.JSONArray;

public class BeanExchangecarMailview {

        public String subject;
        public String recipient;
        public String sender;
        public JSONArray attachments;
        public String body;
    }
