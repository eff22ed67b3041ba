/*
 * Parses a payment receipt body from JSON with App.gson into fields read through getters. Gson
 * fills each by field name, so the underscored names must match the JSON keys exactly.
 */
package com.jalsatro.jalsatro_android.data.models.chat.content;

import com.jalsatro.jalsatro_android.global.App;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Payment receipt body; each desc entry holds one key/value pair.
 */
public class PaymentReceiptMsg {
    private String title;
    private String currency_icon;
    private String amount;
    private String currency_type;
    /**
     * Kept as raw JsonObjects rather than typed beans, so the reader takes out each entry's key
     * and value.
     */
    private List<JsonObject> desc;
    private String action;

    public String getTitle() {
        return title;
    }

    public String getCurrency_icon() {
        return currency_icon;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency_type() {
        return currency_type;
    }

    public List<JsonObject> getDesc() {
        return desc;
    }

    public String getAction() {
        return action;
    }

    public static PaymentReceiptMsg fromJson(String str) {
        return App.gson.fromJson(str, PaymentReceiptMsg.class);
    }
}
