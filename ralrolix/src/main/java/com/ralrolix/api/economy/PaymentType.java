/*
 * Payment periods for economy terms: charged per day or per hour.
 */
package com.ralrolix.api.economy;

public enum PaymentType {
    DAILY,
    HOURLY
}
