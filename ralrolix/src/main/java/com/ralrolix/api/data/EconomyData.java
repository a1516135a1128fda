/*
 * Holds a claim's sale and rent terms, read through getters and made with a builder from the
 * plug-in registry.
 */
package com.ralrolix.api.data;

import com.ralrolix.api.RalroLix;
import com.ralrolix.api.economy.PaymentType;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;

import java.time.Instant;

/**
 * Sale and rent settings of a claim.
 */
public interface EconomyData {

    static Builder builder() {
        return RalroLix.getRegistry().createBuilder(Builder.class);
    }

    boolean isForSale();

    boolean isForRent();

    double getSalePrice();

    /**
     * Read together with getPaymentType, which is either DAILY or HOURLY.
     */
    double getRentRate();

    PaymentType getPaymentType();

    /**
     * Whether renters may break blocks.
     */
    boolean getRentBreakAbility();

    Instant getRentEndDate();

    int getRentMaxTime();

    int getRentMinTime();

    Instant getSaleEndDate();

    /**
     * Sign locations as block coordinates; the builder takes them as three ints.
     */
    Vector3i getRentSignPosition();

    Vector3i getSaleSignPosition();

    interface Builder {

        Builder forSale(boolean forSale);

        Builder forRent(boolean forRent);

        Builder salePrice(double price);

        Builder rentRate(double rate);

        Builder paymentType(PaymentType type);

        Builder rentBreakAbility(boolean canBreak);

        Builder rentEndDate(Instant date);

        /**
         * Bounds on rental length; getRentMinTime and getRentMaxTime return them.
         */
        Builder rentMaxTime(int time);

        Builder rentMinTime(int time);

        Builder saleEndDate(Instant date);

        /**
         * Stores x, y and z as one Vector3i, read back by getRentSignPosition.
         */
        Builder rentSignPosition(int x, int y, int z);

        Builder saleSignPosition(int x, int y, int z);

        EconomyData build();
    }
}
