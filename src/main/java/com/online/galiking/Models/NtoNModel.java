package com.online.galiking.Models;

/**
 * One N-to-N entry, kept with Gson in the pref "ntonitems": field names are the JSON keys.
 */
public class NtoNModel {
    private String number, amount;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
