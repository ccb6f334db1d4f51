package com.taldezo.flamy.ussd;

import com.taldezo.flamy.PaymentStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of one USSD step, as sent back to Dart.
 */
public class UssdResult {
    private final String message;
    private final String response;
    private final PaymentStatus status;

    public UssdResult(String message, String response) {
        this(message, response, PaymentStatus.SUCCESS);
    }

    public UssdResult(String message, String response, PaymentStatus status) {
        this.message = message;
        this.response = response;
        this.status = status;
    }

    public String getResponse() {
        return response;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("message", message);
        map.put("response", response);
        map.put("status", status.name());
        return map;
    }
}
