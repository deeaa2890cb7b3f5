/*
 * Holds one game's result row as four strings: a game name, two result values and a time. The
 * getters and setters store and return each value unchanged, and each value is null until it is
 * set.
 */
package com.online.galiking.Models;

public class GameResultsModel {
    private String gamename, result, result2, time;

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult2() {
        return result2;
    }

    public void setResult2(String result2) {
        this.result2 = result2;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
