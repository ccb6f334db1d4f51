package com.taldezo.flamy;

/**
 * Outcome codes sent back to Dart with a USSD result.
 */
public enum  PaymentStatus {
    SUCCESS ,
    WARN,
    ERROR,
    TECHNICAL_ERROR,
    ERROR_IHM_NO_VALID,
    USSD_ERROR_SERVICE_UNAVAIL
}
