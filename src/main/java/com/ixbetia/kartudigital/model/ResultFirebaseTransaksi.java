package com.ixbetia.kartudigital.model;

/**
 * One class for the Firebase nodes the app reads: app Info (versionCode, versionName), the
 * Progress node (permintaanBayar, keterangan), a user node (statusAkun, token) and a payment
 * request node (keterangan, bulanAwal, bulanAkhir). Fields missing from a node stay null or 0.
 */
public class ResultFirebaseTransaksi {
    /**
     * versionCode and permintaanBayar are ints, so a node without them reads 0. A caller cannot
     * tell a missing value from a real zero.
     */
    private int versionCode;
    private String versionName;
    private int permintaanBayar;
    private String keterangan;
    private String statusAkun;
    private String token;
    private String bulanAwal;
    private String bulanAkhir;

    /**
     * Firebase needs a no-argument constructor to build this class from a snapshot.
     */
    public ResultFirebaseTransaksi() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getPermintaanBayar() {
        return permintaanBayar;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public String getStatusAkun() {
        return statusAkun;
    }

    public String getToken() {
        return token;
    }

    public String getBulanAwal() {
        return bulanAwal;
    }

    public String getBulanAkhir() {
        return bulanAkhir;
    }
}
