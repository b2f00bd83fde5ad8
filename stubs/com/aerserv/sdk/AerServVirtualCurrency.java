/*
 * Stand-in for the AerServ SDK, an ad service that is not rebuilt here: the virtual currency that an
 * ad rewards.
 */
package com.aerserv.sdk;

import java.math.BigDecimal;

public class AerServVirtualCurrency {
    private final String name;
    private final BigDecimal amount;

    AerServVirtualCurrency(String name, BigDecimal amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getBuyerName() {
        return "stand-in";
    }

    public BigDecimal getBuyerPrice() {
        return BigDecimal.ZERO;
    }
}
