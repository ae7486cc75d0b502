/*
 * One element of ResultGroupUser's result list, filled by Gson field by field from the JSON key
 * named in each @SerializedName. Several Java names differ from their keys, so the annotation, not
 * the field name, decides the mapping. The constructor and setters only copy values; nothing is
 * checked or derived.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

public class ResultGroupUserItem {
    /**
     * JumlahKartu and JumlahAnggota are ints. A missing key leaves 0, which looks the same as a
     * real zero. A non-integer value, or one above Integer.MAX_VALUE (about 2.1 billion), makes
     * Gson fail the whole parse.
     */
    @SerializedName("JumlahKartu")
    private int JumlahKartu;
    @SerializedName("JumlahAnggota")
    private int JumlahAnggota;
    @SerializedName("tahun")
    private String tahun;
    @SerializedName("nama_user")
    private String namaUser;
    /**
     * The key email feeds namaEmail, and the three alamat_ keys feed namaKomplek, namaJalan and
     * noRumah. When matching server JSON, search by key text rather than by field name, and keep
     * the key strings unchanged: an edited key silently leaves its field null.
     */
    @SerializedName("email")
    private String namaEmail;
    @SerializedName("alamat_komplek")
    private String namaKomplek;
    @SerializedName("alamat_jalan")
    private String namaJalan;
    @SerializedName("alamat_no_rumah")
    private String noRumah;
    /**
     * noRT and kodeRumah are strings. A value sent as JSON text keeps its exact characters, such
     * as leading zeros, while a bare JSON number arrives as its number text.
     */
    @SerializedName("alamat_rt")
    private String noRT;
    @SerializedName("kode_rumah")
    private String kodeRumah;
    @SerializedName("profile_url")
    private String profileURL;
    @SerializedName("kode")
    private String kode;
    @SerializedName("kode_bayar")
    private String kodeBayar;

    /**
     * Takes every field in declaration order. Most parameters are String, so a swapped pair still
     * compiles and puts data in the wrong field; keep the order when building items by hand.
     */
    public ResultGroupUserItem(int jumlahKartu, int jumlahAnggota, String tahun, String namaUser, String namaEmail, String namaKomplek, String namaJalan, String noRumah, String noRT, String kodeRumah, String profileURL, String kode, String kodeBayar) {
        JumlahKartu = jumlahKartu;
        JumlahAnggota = jumlahAnggota;
        this.tahun = tahun;
        this.namaUser = namaUser;
        this.namaEmail = namaEmail;
        this.namaKomplek = namaKomplek;
        this.namaJalan = namaJalan;
        this.noRumah = noRumah;
        this.noRT = noRT;
        this.kodeRumah = kodeRumah;
        this.profileURL = profileURL;
        this.kode = kode;
        this.kodeBayar = kodeBayar;
    }

    public int getJumlahKartu() {
        return JumlahKartu;
    }

    public void setJumlahKartu(int jumlahKartu) {
        JumlahKartu = jumlahKartu;
    }

    public int getJumlahAnggota() {
        return JumlahAnggota;
    }

    public void setJumlahAnggota(int jumlahAnggota) {
        JumlahAnggota = jumlahAnggota;
    }

    public String getTahun() {
        return tahun;
    }

    public void setTahun(String tahun) {
        this.tahun = tahun;
    }

    public String getNamaUser() {
        return namaUser;
    }

    public void setNamaUser(String namaUser) {
        this.namaUser = namaUser;
    }

    public String getNamaEmail() {
        return namaEmail;
    }

    public void setNamaEmail(String namaEmail) {
        this.namaEmail = namaEmail;
    }

    public String getNamaKomplek() {
        return namaKomplek;
    }

    public void setNamaKomplek(String namaKomplek) {
        this.namaKomplek = namaKomplek;
    }

    public String getNamaJalan() {
        return namaJalan;
    }

    public void setNamaJalan(String namaJalan) {
        this.namaJalan = namaJalan;
    }

    public String getNoRumah() {
        return noRumah;
    }

    public void setNoRumah(String noRumah) {
        this.noRumah = noRumah;
    }

    public String getNoRT() {
        return noRT;
    }

    public void setNoRT(String noRT) {
        this.noRT = noRT;
    }

    public String getKodeRumah() {
        return kodeRumah;
    }

    public void setKodeRumah(String kodeRumah) {
        this.kodeRumah = kodeRumah;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public String getKode() {
        return kode;
    }

    public void setKode(String kode) {
        this.kode = kode;
    }

    public String getKodeBayar() {
        return kodeBayar;
    }

    public void setKodeBayar(String kodeBayar) {
        this.kodeBayar = kodeBayar;
    }
}
