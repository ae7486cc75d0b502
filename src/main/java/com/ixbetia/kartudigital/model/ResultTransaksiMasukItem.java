/*
 * Shared element type for the three lists in ResultTransaksiMasuk. It maps a wide set of JSON keys
 * so that one class can hold rows of differing shapes. Gson sets each field from the key named in
 * its @SerializedName and leaves fields whose keys are absent at null or 0. The constructor and
 * setters copy values unchecked, and no field is computed from another.
 */
package com.ixbetia.kartudigital.model;

import com.google.gson.annotations.SerializedName;

public class ResultTransaksiMasukItem {
    /**
     * The five int fields here take PascalCase keys, unlike the snake_case keys below. What breaks
     * the match with the JSON is editing the key text in an annotation; renaming the field does
     * not.
     */
    @SerializedName("JumlahPembayaran")
    private int jumlahPembayaran;
    @SerializedName("TarifPembayaran")
    private int tarifPembayaran;
    /**
     * Because these are int, an absent key and a real 0 read the same, so code reading them cannot
     * tell a row that omitted the key from one that sent zero.
     */
    @SerializedName("JumlahTransaksiProses")
    private int jumlahTransaksiProses;
    @SerializedName("JumlahTransaksiSelesai")
    private int jumlahTransaksiSelesai;
    @SerializedName("JumlahLaporan")
    private int jumlahLaporan;
    /**
     * The keys kode and kode_bayar, with String type, also appear in ResultGroupUserItem, so
     * values read from the two models can be compared directly as strings.
     */
    @SerializedName("kode")
    private String kode;
    @SerializedName("kode_bayar")
    private String kodeBayar;
    @SerializedName("jenis_transaksi")
    private String jenisTransaksi;
    @SerializedName("uraian")
    private String uraian;
    @SerializedName("kode_rumah")
    private String kodeRumah;
    @SerializedName("kode_group")
    private String kodeGroup;
    /**
     * namaPerangkat, idPerangkat and statusPerangkat are plain strings. Any status value is kept
     * exactly as sent and is not mapped to a fixed set, so comparisons against it must match the
     * server's spelling and case.
     */
    @SerializedName("nama_perangkat")
    private String namaPerangkat;
    @SerializedName("id_perangkat")
    private String idPerangkat;
    @SerializedName("status_perangkat")
    private String statusPerangkat;
    /**
     * Dates and times arrive as separate strings, tanggal_bayar with jam_bayar and tanggal_terima
     * with jam_terima, and are never parsed here. Their format is whatever the server sends, so
     * sorting them as strings orders them in time only if that format does, and combining date and
     * time is left to the caller.
     */
    @SerializedName("tanggal_bayar")
    private String tanggalBayar;
    @SerializedName("jam_bayar")
    private String jamBayar;

    @SerializedName("email")
    private String email;
    /**
     * tahun is a String while bulanAwal and bulanAkhir are ints. A JSON string such as "3" still
     * parses into the ints, but non-numeric text fails the whole response. No check keeps
     * bulanAwal at or below bulanAkhir, or within any range.
     */
    @SerializedName("tahun")
    private String tahun;
    @SerializedName("bulan_awal")
    private int bulanAwal;
    @SerializedName("bulan_akhir")
    private int bulanAkhir;
    @SerializedName("tanggal_terima")
    private String tanggalTerima;
    @SerializedName("jam_terima")
    private String jamTerima;
    /**
     * tarif and total are independent ints set straight from the JSON. total is not computed from
     * tarif or from the month fields, so any relation between them holds only if the server keeps
     * it. A value above Integer.MAX_VALUE (2,147,483,647) fails the parse instead of wrapping.
     */
    @SerializedName("tarif")
    private int tarif;
    @SerializedName("total")
    private int total;
    @SerializedName("keterangan")
    private String keterangan;
    /**
     * profile_url through alamat_rt repeat the keys and field names used in ResultGroupUserItem.
     * The classes share no code, so renaming or retyping a field in one does not change the other.
     */
    @SerializedName("profile_url")
    private String profileURL;
    @SerializedName("nama_user")
    private String namaUser;
    @SerializedName("alamat_komplek")
    private String namaKomplek;
    @SerializedName("alamat_jalan")
    private String namaJalan;
    @SerializedName("alamat_no_rumah")
    private String noRumah;
    @SerializedName("alamat_rt")
    private String noRT;
    /**
     * caraBayar is kept as the raw string sent, with no fixed set of allowed values enforced here.
     */
    @SerializedName("cara_bayar")
    private String caraBayar;
    /**
     * result_hapus is read per item, unlike the top-level result string in ResultTransaksiMasuk,
     * so each element carries its own value, and the field is null wherever the key is absent.
     */
    @SerializedName("result_hapus")
    private String resultHapus;

    /**
     * Takes all 33 values in field declaration order, mixing int and String. Many neighbouring
     * parameters share a type, so a swapped pair compiles and silently misplaces data. Gson never
     * calls a constructor with arguments, so parsed items bypass this one; it matters only when
     * items are built by hand.
     */
    public ResultTransaksiMasukItem(int jumlahPembayaran, int tarifPembayaran, int jumlahTransaksiProses, int jumlahTransaksiSelesai, int jumlahLaporan, String kode, String kodeBayar, String jenisTransaksi, String uraian, String kodeRumah, String kodeGroup, String namaPerangkat, String idPerangkat, String statusPerangkat, String tanggalBayar, String jamBayar, String email, String tahun, int bulanAwal, int bulanAkhir, String tanggalTerima, String jamTerima, int tarif, int total, String keterangan, String profileURL, String namaUser, String namaKomplek, String namaJalan, String noRumah, String noRT, String caraBayar, String resultHapus) {
        this.jumlahPembayaran = jumlahPembayaran;
        this.tarifPembayaran = tarifPembayaran;
        this.jumlahTransaksiProses = jumlahTransaksiProses;
        this.jumlahTransaksiSelesai = jumlahTransaksiSelesai;
        this.jumlahLaporan = jumlahLaporan;
        this.kode = kode;
        this.kodeBayar = kodeBayar;
        this.jenisTransaksi = jenisTransaksi;
        this.uraian = uraian;
        this.kodeRumah = kodeRumah;
        this.kodeGroup = kodeGroup;
        this.namaPerangkat = namaPerangkat;
        this.idPerangkat = idPerangkat;
        this.statusPerangkat = statusPerangkat;
        this.tanggalBayar = tanggalBayar;
        this.jamBayar = jamBayar;
        this.email = email;
        this.tahun = tahun;
        this.bulanAwal = bulanAwal;
        this.bulanAkhir = bulanAkhir;
        this.tanggalTerima = tanggalTerima;
        this.jamTerima = jamTerima;
        this.tarif = tarif;
        this.total = total;
        this.keterangan = keterangan;
        this.profileURL = profileURL;
        this.namaUser = namaUser;
        this.namaKomplek = namaKomplek;
        this.namaJalan = namaJalan;
        this.noRumah = noRumah;
        this.noRT = noRT;
        this.caraBayar = caraBayar;
        this.resultHapus = resultHapus;
    }

    /**
     * Every getter returns the stored value as is, so a missing key shows as null for strings and
     * 0 for ints.
     */
    public int getJumlahPembayaran() {
        return jumlahPembayaran;
    }

    public void setJumlahPembayaran(int jumlahPembayaran) {
        this.jumlahPembayaran = jumlahPembayaran;
    }

    public int getTarifPembayaran() {
        return tarifPembayaran;
    }

    public void setTarifPembayaran(int tarifPembayaran) {
        this.tarifPembayaran = tarifPembayaran;
    }

    public int getJumlahTransaksiProses() {
        return jumlahTransaksiProses;
    }

    public void setJumlahTransaksiProses(int jumlahTransaksiProses) {
        this.jumlahTransaksiProses = jumlahTransaksiProses;
    }

    public int getJumlahTransaksiSelesai() {
        return jumlahTransaksiSelesai;
    }

    public void setJumlahTransaksiSelesai(int jumlahTransaksiSelesai) {
        this.jumlahTransaksiSelesai = jumlahTransaksiSelesai;
    }

    public int getJumlahLaporan() {
        return jumlahLaporan;
    }

    public void setJumlahLaporan(int jumlahLaporan) {
        this.jumlahLaporan = jumlahLaporan;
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

    public String getJenisTransaksi() {
        return jenisTransaksi;
    }

    public void setJenisTransaksi(String jenisTransaksi) {
        this.jenisTransaksi = jenisTransaksi;
    }

    public String getUraian() {
        return uraian;
    }

    public void setUraian(String uraian) {
        this.uraian = uraian;
    }

    public String getKodeRumah() {
        return kodeRumah;
    }

    public void setKodeRumah(String kodeRumah) {
        this.kodeRumah = kodeRumah;
    }

    public String getKodeGroup() {
        return kodeGroup;
    }

    public void setKodeGroup(String kodeGroup) {
        this.kodeGroup = kodeGroup;
    }

    public String getNamaPerangkat() {
        return namaPerangkat;
    }

    public void setNamaPerangkat(String namaPerangkat) {
        this.namaPerangkat = namaPerangkat;
    }

    public String getIdPerangkat() {
        return idPerangkat;
    }

    public void setIdPerangkat(String idPerangkat) {
        this.idPerangkat = idPerangkat;
    }

    public String getStatusPerangkat() {
        return statusPerangkat;
    }

    public void setStatusPerangkat(String statusPerangkat) {
        this.statusPerangkat = statusPerangkat;
    }

    public String getTanggalBayar() {
        return tanggalBayar;
    }

    public void setTanggalBayar(String tanggalBayar) {
        this.tanggalBayar = tanggalBayar;
    }

    public String getJamBayar() {
        return jamBayar;
    }

    public void setJamBayar(String jamBayar) {
        this.jamBayar = jamBayar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTahun() {
        return tahun;
    }

    public void setTahun(String tahun) {
        this.tahun = tahun;
    }

    public int getBulanAwal() {
        return bulanAwal;
    }

    public void setBulanAwal(int bulanAwal) {
        this.bulanAwal = bulanAwal;
    }

    public int getBulanAkhir() {
        return bulanAkhir;
    }

    public void setBulanAkhir(int bulanAkhir) {
        this.bulanAkhir = bulanAkhir;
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

    public int getTarif() {
        return tarif;
    }

    public void setTarif(int tarif) {
        this.tarif = tarif;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getKeterangan() {
        return keterangan;
    }

    public void setKeterangan(String keterangan) {
        this.keterangan = keterangan;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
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

    public String getCaraBayar() {
        return caraBayar;
    }

    public void setCaraBayar(String caraBayar) {
        this.caraBayar = caraBayar;
    }

    public String getResultHapus() {
        return resultHapus;
    }

    public void setResultHapus(String resultHapus) {
        this.resultHapus = resultHapus;
    }
}
