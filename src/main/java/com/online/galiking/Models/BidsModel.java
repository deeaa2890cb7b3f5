/*
 * Holds one bid as seven strings: id, type, subtype, number, amount, date and time. Each has a
 * plain getter and setter, and nothing is parsed or checked. An amount or a date stays in the text
 * form the caller set, and a field never set reads as null.
 */
package com.online.galiking.Models;

public class BidsModel {
    private String id, type, subtype, number, amount, date, time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
