/*
 * Holds the single string Gson reads from the resultTambahKode key of a response; a missing key
 * leaves it null.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

public class ResultKodeQR {
    @SerializedName("resultTambahKode")
    private String resultTambahKode;

    public ResultKodeQR(String resultTambahKode) {
        this.resultTambahKode = resultTambahKode;
    }

    public String getResultTambahKode() {
        return resultTambahKode;
    }

    public void setResultTambahKode(String resultTambahKode) {
        this.resultTambahKode = resultTambahKode;
    }
}
