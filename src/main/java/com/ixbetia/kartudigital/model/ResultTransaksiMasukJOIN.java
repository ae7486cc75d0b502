/*
 * Wraps the list Gson reads from the result key into ResultTransaksiMasukJOINItem objects; a
 * missing key leaves the list null, not empty.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultTransaksiMasukJOIN {

    @SerializedName("result")
    private List<ResultTransaksiMasukJOINItem> result = null;

    public List<ResultTransaksiMasukJOINItem> getResult() {
        return result;
    }

    public void setResult(List<ResultTransaksiMasukJOINItem> result) {
        this.result = result;
    }
}
