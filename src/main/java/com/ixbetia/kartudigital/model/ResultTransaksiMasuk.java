/*
 * Gson target for a response with a plain result string and three lists, under
 * resultTransaksiProses, resultTransaksiSukses and resultLaporan, all typed as
 * ResultTransaksiMasukItem. Any key the server leaves out stays null, so callers must check each
 * list before iterating or reading its size, because an absent list is not turned into an empty
 * one.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultTransaksiMasuk {
    @SerializedName("result")
    private String result;

    public ResultTransaksiMasuk(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * All three lists share one item class. Each item holds whichever keys that list's objects
     * carry, and every other field stays null or 0, so which getters are meaningful depends on the
     * list the item came from.
     */
    @SerializedName("resultTransaksiProses")
    private List<ResultTransaksiMasukItem> resultTransaksiProses = null;
    @SerializedName("resultTransaksiSukses")
    private List<ResultTransaksiMasukItem> resultTransaksiSukses = null;
    @SerializedName("resultLaporan")
    private List<ResultTransaksiMasukItem> resultLaporan = null;

    public List<ResultTransaksiMasukItem> getResultTransaksiProses() {
        return resultTransaksiProses;
    }

    public void setResultTransaksiProses(List<ResultTransaksiMasukItem> resultTransaksiProses) {
        this.resultTransaksiProses = resultTransaksiProses;
    }

    public List<ResultTransaksiMasukItem> getResultTransaksiSukses() {
        return resultTransaksiSukses;
    }

    public void setResultTransaksiSukses(List<ResultTransaksiMasukItem> resultTransaksiSukses) {
        this.resultTransaksiSukses = resultTransaksiSukses;
    }

    public List<ResultTransaksiMasukItem> getResultLaporan() {
        return resultLaporan;
    }

    public void setResultLaporan(List<ResultTransaksiMasukItem> resultLaporan) {
        this.resultLaporan = resultLaporan;
    }
}
