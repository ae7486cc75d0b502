/*
 * Plain data holder for one user record exchanged as JSON through Gson. Each @SerializedName names
 * the JSON key that Gson reads into, and writes from, the field beneath it. Renaming a Java field
 * is therefore harmless, while changing an annotation string changes the wire format. Every value
 * is kept as a String with no checks or defaults, and the class adds only a full constructor plus
 * one getter and setter pair per field.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

public class ResultUser {

    @SerializedName("email")
    private String email;

    @SerializedName("kode_group")
    private String kodeGroup;

    @SerializedName("nama_user")
    private String namaUser;

    /**
     * The key alamat_komplek is stored in namaKomplek, and the address keys below follow the same
     * pattern, so match this class to server data by the annotation strings rather than the field
     * names.
     */
    @SerializedName("alamat_komplek")
    private String namaKomplek;

    @SerializedName("alamat_jalan")
    private String namaJalan;

    @SerializedName("alamat_no_rumah")
    private String noRumah;

    @SerializedName("alamat_rt")
    private String noRT;

    @SerializedName("alamat_desa")
    private String namaDesa;

    @SerializedName("alamat_kecamatan")
    private String namaKecamatan;

    @SerializedName("alamat_kabupaten")
    private String namaKabupaten;

    @SerializedName("kode_pos")
    private String kodePos;

    @SerializedName("status_keluarga")
    private String statusKeluarga;

    @SerializedName("status_akun")
    private String statusAkun;

    /**
     * Unlike the other fields, this one keeps the JSON key as its Java name, which is why its
     * accessors are named getProfile_url and setProfile_url.
     */
    @SerializedName("profile_url")
    private String profile_url;

    @SerializedName("kode_kartu")
    private String kodeKartu;

    @SerializedName("level")
    private String level;

    /**
     * The JSON key bendahara_kartu is stored in emailBendahara, so the field name and the key
     * share nothing.
     */
    @SerializedName("bendahara_kartu")
    private String emailBendahara;



    /**
     * Takes all seventeen values in the order the fields are declared and assigns each one
     * unchanged. Every parameter is a String, so the compiler cannot catch two swapped arguments,
     * and callers must match this order exactly.
     */
    public ResultUser(String email, String kodeGroup, String namaUser, String namaKomplek, String namaJalan, String noRumah, String noRT, String namaDesa, String namaKecamatan, String namaKabupaten, String kodePos, String statusKeluarga, String statusAkun, String profile_url, String kodeKartu, String level,String emailBendahara) {
        this.email = email;
        this.kodeGroup = kodeGroup;
        this.namaUser = namaUser;
        this.namaKomplek = namaKomplek;
        this.namaJalan = namaJalan;
        this.noRumah = noRumah;
        this.noRT = noRT;
        this.namaDesa = namaDesa;
        this.namaKecamatan = namaKecamatan;
        this.namaKabupaten = namaKabupaten;
        this.kodePos = kodePos;
        this.statusKeluarga = statusKeluarga;
        this.statusAkun = statusAkun;
        this.profile_url = profile_url;
        this.kodeKartu = kodeKartu;
        this.level = level;
        this.emailBendahara = emailBendahara;

    }

    /**
     * Each getter returns the stored reference as is, which is null whenever the JSON lacked the
     * key or a caller passed null.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getKodeGroup() {
        return kodeGroup;
    }

    public void setKodeGroup(String kodeGroup) {
        this.kodeGroup = kodeGroup;
    }

    public String getNamaUser() {
        return namaUser;
    }

    public void setNamaUser(String namaUser) {
        this.namaUser = namaUser;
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

    public String getNamaDesa() {
        return namaDesa;
    }

    public void setNamaDesa(String namaDesa) {
        this.namaDesa = namaDesa;
    }

    public String getNamaKecamatan() {
        return namaKecamatan;
    }

    public void setNamaKecamatan(String namaKecamatan) {
        this.namaKecamatan = namaKecamatan;
    }

    public String getNamaKabupaten() {
        return namaKabupaten;
    }

    public void setNamaKabupaten(String namaKabupaten) {
        this.namaKabupaten = namaKabupaten;
    }

    public String getKodePos() {
        return kodePos;
    }

    public void setKodePos(String kodePos) {
        this.kodePos = kodePos;
    }

    public String getStatusKeluarga() {
        return statusKeluarga;
    }

    public void setStatusKeluarga(String statusKeluarga) {
        this.statusKeluarga = statusKeluarga;
    }

    public String getStatusAkun() {
        return statusAkun;
    }

    public void setStatusAkun(String statusAkun) {
        this.statusAkun = statusAkun;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public String getKodeKartu() {
        return kodeKartu;
    }

    public void setKodeKartu(String kodeKartu) {
        this.kodeKartu = kodeKartu;
    }

    /**
     * The level text is kept exactly as received and is not parsed into a number here.
     */
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEmailBendahara() {
        return emailBendahara;
    }

    public void setEmailBendahara(String emailBendahara) {
        this.emailBendahara = emailBendahara;
    }
}
