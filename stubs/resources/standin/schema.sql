-- Tables of the PHP server's stand-in (stubs/java/standin/server/PhpServer.java), H2 in MySQL mode.
CREATE TABLE grup (
    kode_group VARCHAR(20) NOT NULL,
    kode_kartu VARCHAR(10) NOT NULL,
    tarif INT NOT NULL,
    PRIMARY KEY (kode_group, kode_kartu)
);
CREATE TABLE pengguna (
    email VARCHAR(100) PRIMARY KEY,
    kode_group VARCHAR(20),
    nama_user VARCHAR(100),
    alamat_komplek VARCHAR(100),
    alamat_jalan VARCHAR(100),
    alamat_no_rumah VARCHAR(10),
    alamat_rt VARCHAR(10),
    alamat_desa VARCHAR(100),
    alamat_kecamatan VARCHAR(100),
    alamat_kabupaten VARCHAR(100),
    kode_pos VARCHAR(10),
    status_keluarga VARCHAR(30),
    status_akun VARCHAR(20),
    profile_url VARCHAR(300),
    kode_kartu VARCHAR(10),
    level VARCHAR(2),
    bendahara_kartu VARCHAR(100)
);
CREATE TABLE kartu (
    kode_user VARCHAR(60) PRIMARY KEY,
    kode_group VARCHAR(20),
    kode_kartu VARCHAR(10),
    kode_rumah VARCHAR(20),
    tahun VARCHAR(4),
    alamat_no_rumah VARCHAR(10),
    email VARCHAR(100),
    nama_user VARCHAR(100),
    tanggal_terima VARCHAR(10),
    jam_terima VARCHAR(20),
    kode VARCHAR(60) DEFAULT '',
    kode_bayar VARCHAR(100) DEFAULT ''
);
CREATE TABLE permintaan_bayar (
    kode_bayar VARCHAR(100) PRIMARY KEY,
    kode VARCHAR(60),
    jenis_transaksi VARCHAR(10),
    uraian VARCHAR(200),
    kode_group VARCHAR(20),
    kode_kartu VARCHAR(10),
    kode_rumah VARCHAR(20),
    tanggal_bayar VARCHAR(10),
    jam_bayar VARCHAR(20),
    tahun VARCHAR(4),
    email VARCHAR(100),
    nama_user VARCHAR(100),
    nama_perangkat VARCHAR(100),
    id_perangkat VARCHAR(100),
    bulan_awal INT,
    bulan_akhir INT,
    tanggal_terima VARCHAR(10),
    jam_terima VARCHAR(20),
    cara_bayar VARCHAR(20),
    tarif INT,
    total INT,
    keterangan VARCHAR(20),
    profile_url VARCHAR(300)
);
CREATE TABLE kode_qr (
    kode_bayar VARCHAR(100) PRIMARY KEY,
    nama_perangkat VARCHAR(100),
    id_perangkat VARCHAR(100),
    status_perangkat VARCHAR(20)
);
CREATE TABLE update_apk (
    kode VARCHAR(20) PRIMARY KEY,
    versi_kode INT,
    versi_nama VARCHAR(10),
    app_url VARCHAR(300),
    catatan VARCHAR(500),
    tanggal_update VARCHAR(10),
    jenis_update VARCHAR(20)
);
