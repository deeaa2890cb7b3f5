/*
 * Holds one passbook entry as sixteen strings, each stored and returned exactly as given, with no
 * parsing, validation or default. A field never set reads as null. There is no constructor that
 * takes values, so an entry is filled through its setters one field at a time.
 */
package com.online.galiking.Models;

public class PassbookModel {
    /**
     * Amounts, balances, dates and times are kept as text here, so a caller must convert them
     * before adding or sorting. Comparing the amount strings directly would put "100" before "20".
     */
    private String date, time, amount, gameid, bidid, result, number, type, subtype, information, upiid, upiapp, status, balance, statement, newdate;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setBidid(String bidid) {
        this.bidid = bidid;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getUpiid() {
        return upiid;
    }

    public void setUpiid(String upiid) {
        this.upiid = upiid;
    }

    public String getUpiapp() {
        return upiapp;
    }

    public void setUpiapp(String upiapp) {
        this.upiapp = upiapp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getNewdate() {
        return newdate;
    }

    public void setNewdate(String newdate) {
        this.newdate = newdate;
    }
}
