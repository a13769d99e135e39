package com.dravorio.sdk.mbi.utils;

import java.util.Date;

/**
 * The clock MBI event times are taken from.
 */
public class NtpTime {
    /**
     * No time server is configured for the SDK, so the device clock is the calibrated clock.
     */
    public static Date getCalibratedDate() {
        return new Date(System.currentTimeMillis());
    }
}
