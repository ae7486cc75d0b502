/*
 * One element of ResultTransaksiMasukJOIN's result list. It has six string fields filled by Gson
 * from their annotated keys, plus two boolean flags with no annotation that are set through the
 * constructor or setters.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

public class ResultTransaksiMasukJOINItem {
    @SerializedName("kode_bulan")
    private String kodeBulan;
    @SerializedName("tanggal_terima")
    private String tanggalTerima;
    @SerializedName("jam_terima")
    private String jamTerima;
    /**
     * tarif is a String here, though ResultTransaksiMasukItem keeps tarif as an int. A JSON number
     * arrives as its text, so any arithmetic needs explicit parsing, which fails on non-numeric
     * text.
     */
    @SerializedName("tarif")
    private String tarif;
    @SerializedName("keterangan")
    private String keterangan;
    @SerializedName("cara_bayar")
    private String caraBayar;

    private boolean isEnabled;
    private boolean isChecked;

    public ResultTransaksiMasukJOINItem(String kodeBulan, String tanggalTerima, String jamTerima, String tarif, String keterangan, String caraBayar, boolean isEnabled, boolean isChecked) {
        this.kodeBulan = kodeBulan;
        this.tanggalTerima = tanggalTerima;
        this.jamTerima = jamTerima;
        this.tarif = tarif;
        this.keterangan = keterangan;
        this.caraBayar = caraBayar;
        this.isEnabled = isEnabled;
        this.isChecked = isChecked;
    }

    public String getKodeBulan() {
        return kodeBulan;
    }

    public void setKodeBulan(String kodeBulan) {
        this.kodeBulan = kodeBulan;
    }

    public String getTanggalTerima() {
        return tanggalTerima;
    }

    public void setTanggalTerima(String tanggalTerima) {
        this.tanggalTerima = tanggalTerima;
    }

    public String getJamTerima() {
        return jamTerima;
    }

    public void setJamTerima(String jamTerima) {
        this.jamTerima = jamTerima;
    }

    public String getTarif() {
        return tarif;
    }

    public void setTarif(String tarif) {
        this.tarif = tarif;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * The accessors follow the JavaBean boolean form, so the properties read as enabled and
     * checked while the fields keep the is prefix.
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCaraBayar() {
        return caraBayar;
    }

    public void setCaraBayar(String caraBayar) {
        this.caraBayar = caraBayar;
    }
}
