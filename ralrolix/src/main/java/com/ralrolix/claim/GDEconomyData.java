/*
 * Holds a claim's sale and rent settings as config-mapped fields for the EconomyData interface.
 * Builder writes into one instance and build() returns it without any checks. Unset fields keep
 * their defaults: false, zero, null, or DAILY for the payment type. Dates pass in as Instants, are
 * stored as text by the builder, and are parsed back by the getters, with null kept as null. After
 * building, the for-sale flag is the only field with a setter.
 */
package com.ralrolix.claim;

import com.ralrolix.api.data.EconomyData;
import com.ralrolix.api.economy.PaymentType;
import com.ralrolix.permission.GDPermissionUser;
import com.ralrolix.lib.configurate.objectmapping.ConfigSerializable;
import com.ralrolix.lib.configurate.objectmapping.meta.Setting;
import com.ralrolix.lib.flowpowered.math.vector.Vector3i;

import java.time.Instant;

/**
 * Sale and rent settings, stored in the claim's file. Dates are kept as ISO-8601 text.
 */
@ConfigSerializable
public class GDEconomyData implements EconomyData {

    @Setting("for-sale")
    private boolean forSale;
    @Setting("for-rent")
    private boolean forRent;
    @Setting("sale-price")
    private double salePrice;
    @Setting("rent-rate")
    private double rentRate;
    /**
     * DAILY applies when paymentType is never called. Calling paymentType(null) stores null over
     * it.
     */
    @Setting("payment-type")
    private PaymentType paymentType = PaymentType.DAILY;
    @Setting("rent-break-ability")
    private boolean rentBreakAbility;
    /**
     * Null means no end date is set, and getRentEndDate then returns null.
     */
    @Setting("rent-end-date")
    private String rentEndDate;
    @Setting("rent-max-time")
    private int rentMaxTime;
    @Setting("rent-min-time")
    private int rentMinTime;
    @Setting("sale-end-date")
    private String saleEndDate;
    /**
     * This and the sale sign position stay null until the builder sets them.
     */
    @Setting("rent-sign-position")
    private Vector3i rentSignPosition;
    @Setting("sale-sign-position")
    private Vector3i saleSignPosition;

    @Override
    public boolean isForSale() {
        return this.forSale;
    }

    public void setForSale(boolean forSale) {
        this.forSale = forSale;
    }

    @Override
    public boolean isForRent() {
        return this.forRent;
    }

    @Override
    public double getSalePrice() {
        return this.salePrice;
    }

    @Override
    public double getRentRate() {
        return this.rentRate;
    }

    @Override
    public PaymentType getPaymentType() {
        return this.paymentType;
    }

    @Override
    public boolean getRentBreakAbility() {
        return this.rentBreakAbility;
    }

    @Override
    public Instant getRentEndDate() {
        // The null check stops Instant.parse from throwing on an unset date. rentEndDate(null)
        // stores null, and this getter returns null.
        return this.rentEndDate == null ? null : Instant.parse(this.rentEndDate);
    }

    @Override
    public int getRentMaxTime() {
        return this.rentMaxTime;
    }

    @Override
    public int getRentMinTime() {
        return this.rentMinTime;
    }

    @Override
    public Instant getSaleEndDate() {
        // Same handling as the rent end date: null text gives a null Instant, and anything else
        // must be the ISO-8601 form that Instant.toString writes.
        return this.saleEndDate == null ? null : Instant.parse(this.saleEndDate);
    }

    @Override
    public Vector3i getRentSignPosition() {
        return this.rentSignPosition;
    }

    @Override
    public Vector3i getSaleSignPosition() {
        return this.saleSignPosition;
    }

    /**
     * Whether the user rents this claim. There is no rent system yet, so nobody does.
     */
    public boolean isUserRenting(GDPermissionUser user) {
        return false;
    }

    public static class Builder implements EconomyData.Builder {

        /**
         * All builder calls change this single object. Calling a setter after build() changes the
         * data already returned.
         */
        private final GDEconomyData data = new GDEconomyData();

        @Override
        public Builder forSale(boolean forSale) {
            this.data.forSale = forSale;
            return this;
        }

        @Override
        public Builder forRent(boolean forRent) {
            this.data.forRent = forRent;
            return this;
        }

        @Override
        public Builder salePrice(double price) {
            this.data.salePrice = price;
            return this;
        }

        @Override
        public Builder rentRate(double rate) {
            this.data.rentRate = rate;
            return this;
        }

        @Override
        public Builder paymentType(PaymentType type) {
            this.data.paymentType = type;
            return this;
        }

        @Override
        public Builder rentBreakAbility(boolean canBreak) {
            this.data.rentBreakAbility = canBreak;
            return this;
        }

        @Override
        public Builder rentEndDate(Instant date) {
            // Instant.toString writes ISO-8601 text, which Instant.parse in the getter reads back
            // unchanged.
            this.data.rentEndDate = date == null ? null : date.toString();
            return this;
        }

        @Override
        public Builder rentMaxTime(int time) {
            this.data.rentMaxTime = time;
            return this;
        }

        @Override
        public Builder rentMinTime(int time) {
            this.data.rentMinTime = time;
            return this;
        }

        @Override
        public Builder saleEndDate(Instant date) {
            this.data.saleEndDate = date == null ? null : date.toString();
            return this;
        }

        @Override
        public Builder rentSignPosition(int x, int y, int z) {
            // Each call makes a new vector, so the last call wins. There is no way to set the
            // position back to null.
            this.data.rentSignPosition = new Vector3i(x, y, z);
            return this;
        }

        @Override
        public Builder saleSignPosition(int x, int y, int z) {
            this.data.saleSignPosition = new Vector3i(x, y, z);
            return this;
        }

        @Override
        public GDEconomyData build() {
            // No field is validated. For example, a negative sale price or a min time above the
            // max time passes through as given.
            return this.data;
        }
    }
}
