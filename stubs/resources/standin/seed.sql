-- Seed data of the PHP server's stand-in: one group with an admin, a bendahara and two warga.
INSERT INTO grup VALUES ('KOMPLEKPBIRU2', 'KIKK', 50000);
INSERT INTO pengguna VALUES ('admin.user@example.com', 'KOMPLEKPBIRU2', 'Admin Komplek', 'Permata Biru', 'Mawar', '1', '1', 'Sukamaju', 'Cibiru', 'Bandung', '40614', 'Kepala Keluarga', 'Aktif', '', 'KIKK', '3', 'bendahara.user@example.com');
INSERT INTO pengguna VALUES ('bendahara.user@example.com', 'KOMPLEKPBIRU2', 'Budi Bendahara', 'Permata Biru', 'Mawar', '2', '1', 'Sukamaju', 'Cibiru', 'Bandung', '40614', 'Kepala Keluarga', 'Aktif', '', 'KIKK', '2', 'bendahara.user@example.com');
INSERT INTO pengguna VALUES ('warga.satu@example.com', 'KOMPLEKPBIRU2', 'Siti Warga', 'Permata Biru', 'Melati', '7', '1', 'Sukamaju', 'Cibiru', 'Bandung', '40614', 'Kepala Keluarga', 'Aktif', '', 'KIKK', '1', 'bendahara.user@example.com');
INSERT INTO pengguna VALUES ('warga.dua@example.com', 'KOMPLEKPBIRU2', 'Agus Warga', 'Permata Biru', 'Melati', '12', '2', 'Sukamaju', 'Cibiru', 'Bandung', '40614', 'Kepala Keluarga', 'Aktif', '', 'KIKK', '1', 'bendahara.user@example.com');
INSERT INTO update_apk VALUES ('UPD-2', 2, '02', 'files/KartuDigital-2.02-release.apk', 'Perbaikan tampilan kartu dan riwayat.', '2026-11-20', 'Penting');
