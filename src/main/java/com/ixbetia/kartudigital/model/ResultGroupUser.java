/*
 * Gson target for a response carrying a string under resultTambahKartu and a list of
 * ResultGroupUserItem under result. Either key missing from the JSON leaves its field null, so
 * callers must check before use; an absent list is not turned into an empty one.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultGroupUser {
    @SerializedName("resultTambahKartu")
    private String resultTambahKartu;

    public ResultGroupUser(String resultTambahKartu) {
        this.resultTambahKartu = resultTambahKartu;
    }

    public String getResultTambahKartu() {
        return resultTambahKartu;
    }

    public void setResultTambahKartu(String resultTambahKartu) {
        this.resultTambahKartu = resultTambahKartu;
    }

    @SerializedName("result")
    private List<ResultGroupUserItem> result = null;

    public List<ResultGroupUserItem> getResult() {
        return result;
    }

    public void setResult(List<ResultGroupUserItem> result) {
        this.result = result;
    }

}
