/*
 * Serializable holder of bank payout and identity details, all kept as strings, so it can be
 * passed as an Intent or Bundle extra.
 */
package com.belravex.store.entity.other;

import java.io.Serializable;

public class BankInfo implements Serializable {

    public String accountName;
    public String bankCardNumber;
    public String bankName;
    public String bankNumber;
    public String bankReservedPhone;
    public String depositBank;
    public String identity;
    public String remitType;
    public String remitTypeName;
    public String idCardFront;
    public String idCardBack;
}
