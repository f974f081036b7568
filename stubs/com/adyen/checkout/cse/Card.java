// Stand-in for Adyen client-side encryption v5 (com.adyen.checkout:cse 5.x), which Maven Central doesn't serve: card data.
package com.adyen.checkout.cse;

public final class Card {
    public final String number;
    public final Integer expiryMonth;
    public final Integer expiryYear;
    public final String cvc;

    private Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc;
    }

    public static final class Builder {
        private String number;
        private Integer expiryMonth;
        private Integer expiryYear;
        private String cvc;

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setExpiryDate(int expiryMonth, int expiryYear) {
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            return this;
        }

        public Builder setSecurityCode(String cvc) {
            this.cvc = cvc;
            return this;
        }

        public Card build() {
            return new Card(number, expiryMonth, expiryYear, cvc);
        }
    }
}
