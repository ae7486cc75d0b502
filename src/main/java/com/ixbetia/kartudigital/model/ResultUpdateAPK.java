/*
 * Gson target for one update record: version number, version name, download address, notes, date
 * and update kind, each read from its annotated key. The constructor and setters copy values
 * without checks, and a missing key leaves a string null or the int 0.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

public class ResultUpdateAPK {
    @SerializedName("kode")
    private String kode;
    /**
     * versiKode is an int, so a JSON number or a numeric string parses into it. A value outside
     * int range, or non-numeric text, fails the whole parse, and a missing key gives 0.
     */
    @SerializedName("versi_kode")
    private int versiKode;
    @SerializedName("versi_nama")
    private String versiNama;
    @SerializedName("app_url")
    private String appURL;
    @SerializedName("catatan")
    private String catatan;
    /**
     * The key tanggal_update maps to tglUpdate, and app_url maps to appURL. The date stays an
     * unparsed string in whatever format the server sends.
     */
    @SerializedName("tanggal_update")
    private String tglUpdate;
    /**
     * jenisUpdate is kept exactly as sent, and nothing restricts it to fixed values, so
     * comparisons must match the server's spelling.
     */
    @SerializedName("jenis_update")
    private String jenisUpdate;

    public ResultUpdateAPK(String kode, int versiKode, String versiNama, String appURL, String catatan, String tglUpdate, String jenisUpdate) {
        this.kode = kode;
        this.versiKode = versiKode;
        this.versiNama = versiNama;
        this.appURL = appURL;
        this.catatan = catatan;
        this.tglUpdate = tglUpdate;
        this.jenisUpdate = jenisUpdate;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public int getVersiKode() {
        return versiKode;
    }

    public void setVersiKode(int versiKode) {
        this.versiKode = versiKode;
    }

    public String getVersiNama() {
        return versiNama;
    }

    public void setVersiNama(String versiNama) {
        this.versiNama = versiNama;
    }

    public String getAppURL() {
        return appURL;
    }

    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    public String getCatatan() {
        return catatan;
    }

    public void setCatatan(String catatan) {
        this.catatan = catatan;
    }

    public String getTglUpdate() {
        return tglUpdate;
    }

    public void setTglUpdate(String tglUpdate) {
        this.tglUpdate = tglUpdate;
    }

    public String getJenisUpdate() {
        return jenisUpdate;
    }

    public void setJenisUpdate(String jenisUpdate) {
        this.jenisUpdate = jenisUpdate;
    }
}
