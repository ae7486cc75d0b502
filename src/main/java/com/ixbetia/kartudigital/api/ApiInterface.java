/*
 * Declares the Retrofit service for the app's backend. Each method sends one form-encoded POST to
 * a PHP script and returns an unexecuted Call typed to a result model, which the configured
 * converter fills from the reply. The script path is resolved against the base URL of whichever
 * Retrofit instance creates the implementation. Many methods come in pairs keyed by kode_group and
 * kode_kartu, where the Perorangan script adds kode_rumah, and the lihatJumlah scripts take the
 * filters of their lihat counterparts but answer with an Item model. Nothing here holds state:
 * callers run each Call with execute or enqueue, and a Call runs only once, so a repeated request
 * needs clone.
 */
package com.ixbetia.kartudigital.api;

import com.ixbetia.kartudigital.model.ResultGroupUser;
import com.ixbetia.kartudigital.model.ResultGroupUserItem;
import com.ixbetia.kartudigital.model.ResultKodeQR;
import com.ixbetia.kartudigital.model.ResultTransaksiMasuk;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukItem;
import com.ixbetia.kartudigital.model.ResultTransaksiMasukJOIN;
import com.ixbetia.kartudigital.model.ResultUpdateAPK;
import com.ixbetia.kartudigital.model.ResultUser;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * limit_start and limit_end are filled from posisi_start and posisi_end, and the ints go over
     * the wire as decimal text. getTampilanKartu below returns the same model and differs only by
     * the extra kode_rumah field.
     */
    @FormUrlEncoded
    @POST("lihatKartu.php")
    Call<ResultGroupUser> getTampilanKartuGroup(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("limit_start") int posisi_start,
            @Field("limit_end") int posisi_end);

    @FormUrlEncoded
    @POST("lihatKartuPerorangan.php")
    Call<ResultGroupUser> getTampilanKartu(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("limit_start") int posisi_start,
            @Field("limit_end") int posisi_end);

    /**
     * Takes the filters of getTampilanKartuGroup without the paging fields, and answers with
     * ResultGroupUserItem instead of ResultGroupUser.
     */
    @FormUrlEncoded
    @POST("lihatJumlahKartu.php")
    Call<ResultGroupUserItem> getJumlahKartuGroup(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu);

    /**
     * Per-house counterpart of getJumlahKartuGroup, adding kode_rumah to the same two keys.
     */
    @FormUrlEncoded
    @POST("lihatJumlahKartuPerorangan.php")
    Call<ResultGroupUserItem> getJumlahKartu(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah);

    /**
     * Reads a ResultUser keyed by kode_group and kode_kartu; getCekEmail below reads the same
     * model keyed by email alone.
     */
    @FormUrlEncoded
    @POST("lihatDataBendahara.php")
    Call<ResultUser> getCekBendahara(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu);

    @FormUrlEncoded
    @POST("lihatEmail.php")
    Call<ResultUser> getCekEmail(
            @Field("email") String email);

    /**
     * Every one of the ten parameters is a String, so the compiler cannot catch two swapped
     * arguments; the call site's order is the only thing tying each value to its field name.
     */
    @FormUrlEncoded
    @POST("tambahKartu.php")
    Call<ResultGroupUser> setTambahKartu(
            @Field("kode_user") String kode_user,
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("tahun") String tahun,
            @Field("alamat_no_rumah") String alamat_no_rumah,
            @Field("email") String email,
            @Field("nama_user") String nama_user,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima);

    /**
     * The house number goes out under no_rumah, while other scripts take alamat_no_rumah or
     * kode_rumah; the wire name is the annotation value, not the parameter name.
     */
    @FormUrlEncoded
    @POST("updateEmailUser.php")
    Call<ResultUser> setUpdateEmailUser(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("tahun") String tahun,
            @Field("no_rumah") String no_rumah,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima);

    /**
     * Adds kode and kode_bayar to the keys of setUpdateEmailUser and drops its tanggal_terima and
     * jam_terima fields.
     */
    @FormUrlEncoded
    @POST("updateEmailUserTransaction.php")
    Call<ResultUser> setUpdateEmailUserTransaction(
            @Field("kode") String kode,
            @Field("kode_bayar") String kode_bayar,
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("tahun") String tahun,
            @Field("no_rumah") String no_rumah);

    @FormUrlEncoded
    @POST("updateEmail.php")
    Call<ResultUser> setUpdateEmail(
            @Field("email") String email,
            @Field("profile_url") String profile_url);

    /**
     * version_code is an int sent as text next to the String version_name; the reply is read as
     * ResultUpdateAPK.
     */
    @FormUrlEncoded
    @POST("lihatUpdateAPK.php")
    Call<ResultUpdateAPK> getCekUpdateAPK(
            @Field("version_code") int version_code,
            @Field("version_name") String version_name);

    /**
     * Answers with ResultKodeQR, while lihatKode and hapusKode below take only kode_bayar and both
     * answer with ResultTransaksiMasukItem.
     */
    @FormUrlEncoded
    @POST("tambahKode.php")
    Call<ResultKodeQR> setPermintaanKode(
            @Field("kode_bayar") String kode_bayar,
            @Field("nama_perangkat") String nama_perangkat);

    @FormUrlEncoded
    @POST("lihatKode.php")
    Call<ResultTransaksiMasukItem> getDataPermintaanKode(
            @Field("kode_bayar") String kode_bayar);

    @FormUrlEncoded
    @POST("hapusKode.php")
    Call<ResultTransaksiMasukItem> getHapusKode(
            @Field("kode_bayar") String kode_bayar);

    /**
     * The widest request here, with 23 String fields. tarif and total travel as text, so any
     * number formatting is up to the caller, and argument order again decides which value lands in
     * which field.
     */
    @FormUrlEncoded
    @POST("tambahPermintaanBayar.php")
    Call<ResultTransaksiMasuk> setPermintaanBayar(
            @Field("kode") String kode,
            @Field("kode_bayar") String kode_bayar,
            @Field("jenis_transaksi") String jenis_transaksi,
            @Field("uraian") String uraian,
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("tanggal_bayar") String tanggal_bayar,
            @Field("jam_bayar") String jam_bayar,
            @Field("tahun") String tahun,
            @Field("email") String email,
            @Field("nama_user") String nama_user,
            @Field("nama_perangkat") String nama_perangkat,
            @Field("id_perangkat") String id_perangkat,
            @Field("bulan_awal") String bulan_awal,
            @Field("bulan_akhir") String bulan_akhir,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima,
            @Field("cara_bayar") String cara_bayar,
            @Field("tarif") String tarif,
            @Field("total") String total,
            @Field("keterangan") String keterangan,
            @Field("profile_url") String profile_url);

    /**
     * Filters by house, tahun and bulan_awal only; bulan_akhir, which setPermintaanBayar sends, is
     * not part of this check.
     */
    @FormUrlEncoded
    @POST("lihatPermintaanBayarValidasi.php")
    Call<ResultTransaksiMasukItem> getPermintaanBayarValidasi(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("tahun") String tahun,
            @Field("bulan_awal") String bulan_awal);

    @FormUrlEncoded
    @POST("lihatPermintaanBayar.php")
    Call<ResultTransaksiMasukItem> getDataPermintaanBayar(
            @Field("kode_bayar") String kode_bayar);

    @FormUrlEncoded
    @POST("updatePermintaanBayar.php")
    Call<ResultTransaksiMasukItem> setUpdatePermintaanBayar(
            @Field("kode_bayar") String kode_bayar,
            @Field("nama_perangkat") String nama_perangkat,
            @Field("id_perangkat") String id_perangkat,
            @Field("keterangan") String keterangann);

    /**
     * Sends keterangan_proses and keterangan_selesai as two separate fields, the same pair the two
     * getJumlahTransaksi methods filter on.
     */
    @FormUrlEncoded
    @POST("updatePersetujuanBayar.php")
    Call<ResultTransaksiMasukItem> setUpdatePersetujuanBayar(
            @Field("kode_bayar") String kode_bayar,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima,
            @Field("total") String total,
            @Field("keterangan_proses") String keterangan_proses,
            @Field("keterangan_selesai") String keterangan_selesai);

    @FormUrlEncoded
    @POST("hapusPermintaanBayar.php")
    Call<ResultTransaksiMasukItem> getHapusPermintaanBayar(
            @Field("kode_bayar") String kode_bayar,
            @Field("keterangan") String keterangan);

    /**
     * The group variant filters by cara_bayar, while the Perorangan variant below uses kode_rumah
     * in its place; both return ResultTransaksiMasuk.
     */
    @FormUrlEncoded
    @POST("lihatTransaksiProses.php")
    Call<ResultTransaksiMasuk> getTransaksiProsesGroup(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("cara_bayar") String cara_bayar,
            @Field("keterangan") String keterangan);

    @FormUrlEncoded
    @POST("lihatTransaksiProsesPerorangan.php")
    Call<ResultTransaksiMasuk> getTransaksiProses(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("keterangan") String keterangan);

    /**
     * Adds tanggal_terima and jam_terima to the filters; the Perorangan variant below also inserts
     * kode_rumah.
     */
    @FormUrlEncoded
    @POST("lihatTransaksiSukses.php")
    Call<ResultTransaksiMasuk> getTransaksiSuksesGroup(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima,
            @Field("keterangan") String keterangan);

    @FormUrlEncoded
    @POST("lihatTransaksiSuksesPerorangan.php")
    Call<ResultTransaksiMasuk> getTransaksiSukses(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima,
            @Field("keterangan") String keterangan);

    /**
     * The group count takes cara_bayar, and the Perorangan count replaces it with kode_rumah,
     * mirroring the lihatTransaksiProses pair.
     */
    @FormUrlEncoded
    @POST("lihatJumlahTransaksi.php")
    Call<ResultTransaksiMasukItem> getJumlahTransaksiGroup(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("keterangan_proses") String keterangan_proses,
            @Field("keterangan_selesai") String keterangan_selesai,
            @Field("cara_bayar") String cara_bayar,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima);

    @FormUrlEncoded
    @POST("lihatJumlahTransaksiPerorangan.php")
    Call<ResultTransaksiMasukItem> getJumlahTransaksi(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("keterangan_proses") String keterangan_proses,
            @Field("keterangan_selesai") String keterangan_selesai,
            @Field("tanggal_terima") String tanggal_terima,
            @Field("jam_terima") String jam_terima);

    /**
     * The only method answering with ResultTransaksiMasukJOIN; getJumlahTransaksiKartu below takes
     * the same four keys plus keterangan.
     */
    @FormUrlEncoded
    @POST("lihatTransaksiKartu.php")
    Call<ResultTransaksiMasukJOIN> getTransaksiKartu(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("tahun") String tahun);

    @FormUrlEncoded
    @POST("lihatJumlahTransaksiKartu.php")
    Call<ResultTransaksiMasukItem> getJumlahTransaksiKartu(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("kode_rumah") String kode_rumah,
            @Field("tahun") String tahun,
            @Field("keterangan") String keterangan);

    /**
     * total is an int here but a String in setPermintaanBayar and setUpdatePersetujuanBayar; both
     * become the same decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("lihatDataLaporan.php")
    Call<ResultTransaksiMasuk> getDataLaporan(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("total") int total);

    @FormUrlEncoded
    @POST("lihatJumlahLaporan.php")
    Call<ResultTransaksiMasukItem> getJumlahLaporan(
            @Field("kode_group") String kode_group,
            @Field("kode_kartu") String kode_kartu,
            @Field("total") int total);
}
