/*
 * Stand-in for the shop's server, for tests and for running the app here.
 * Store: the data (loaded from seed.json, then kept in memory) and the work of every
 * /api/client_api_v2/<name> JSON endpoint.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Keeps the data that load reads once through Gson in mutable per-shop lists, and answers each
 * endpoint name through api, which gives null for an unknown name and otherwise a JSON object
 * whose success is 1 or 0, with a message. api checks callers in three stages: the region lists
 * and check_store need no shop, the next group needs the username to match a Toko, and the rest
 * also need a Member whose email matches ignoring case and whose kode matches exactly. Product,
 * order, chat and testimonial lists go through halaman, which writes the page count into the reply
 * and cuts out page p. pesan works out unit prices from the wholesale tiers, shipping through
 * ongkir or jarak, and the voucher through potongan. Only after all of its checks pass does it
 * lower the stock in the product objects and append the order. Registration, top-up, payment
 * confirmation and sending a chat also change the shared lists in place.
 */
public class Store {

    // products a page: small, so that the seed's category 1 (four products) has a second page
    static final int HALAMAN_BARANG = 3, HALAMAN_PESANAN = 10, HALAMAN_CHAT = 20, HALAMAN_TESTIMONI = 5;

    /** The 47 product fields every product list answers with (all as strings). */
    static final String[] FIELD_BARANG = {"idbarang", "nama", "harga",
            "harga_grosir1", "harga_grosir2", "harga_grosir3", "harga_grosir4", "harga_grosir5",
            "harga_grosir1_minimal", "harga_grosir2_minimal", "harga_grosir3_minimal", "harga_grosir4_minimal", "harga_grosir5_minimal",
            "jumlah", "berat", "deskripsi", "gambar", "gambar2", "gambar3", "gambar4", "gambar5", "harga_lama",
            "link_bukalapak", "link_tokopedia", "link_shopee", "url",
            "variasi1_jumlah", "variasi1_nama", "variasi2_jumlah", "variasi2_nama", "variasi3_jumlah", "variasi3_nama",
            "variasi4_jumlah", "variasi4_nama", "variasi5_jumlah", "variasi5_nama", "variasi6_jumlah", "variasi6_nama",
            "variasi7_jumlah", "variasi7_nama", "variasi8_jumlah", "variasi8_nama", "variasi9_jumlah", "variasi9_nama",
            "variasi10_jumlah", "variasi10_nama", "diskon"};

    // ---- data, shaped like seed.json ----
    static class Seed { List<Provinsi> provinsi; List<Kota> kota; List<Kecamatan> kecamatan; List<Toko> toko; }
    static class Provinsi { String province_id, province; int zona; }
    static class Kota { String city_id, province_id, type, city_name; }
    static class Kecamatan { String subdistrict_id, city_id, subdistrict_name; double lat, lon; }
    static class Toko {
        String username, color; Pengaturan pengaturan;
        List<Kategori> kategori; List<JsonObject> barang; List<Kurir> kurir; List<Voucher> voucher;
        List<Info> banner, pemberitahuan; List<Member> member; List<Pesanan> pesanan; List<Chat> chat;
        List<Testimoni> testimoni;
    }
    static class Pengaturan {
        String namatoko, tentang, pembayaran, alamat, email, sms, bbm, wa, line, website, lokasi_lat, lokasi_lon;
        int jenis, pengiriman, delivery, dropship, saldo, menupembayaran, menupengiriman, menukonfirmasipembayaran, menuchat, info, force_login;
        int versi_terbaru, ongkir_per_km, ongkir_minimal, jarak_maks, topup_minimal;
        String versi_nama, link_update;
    }
    static class Kategori { String idkategori, nama, gambar; }
    static class Kurir { String nama; List<Layanan> layanan; }
    static class Layanan { String kode, deskripsi; int tarif; }
    static class Voucher { String idvoucher, kode, jenis, berlaku_sampai; int besar, minimal, maksimal; }
    static class Info { int id; String judul, isi, waktu, link; List<String> barang; }
    static class Member { String email, password, kode, nama, telepon, profile_picture; long saldo; }
    static class Pesanan {
        int idpesanan; String kodepesanan, email, jenis, waktu, status, nama, telepon, alamat, kurir, resi;
        String keterangan, dropship_nama, dropship_keterangan;
        int ongkir, potongan; long nominal; List<Item> barang = new ArrayList<Item>();
    }
    static class Item { String idbarang, nama, variasi; int harga, qty; }
    static class Chat { String email, sender, message, time_sent, idbarang, namabarang; }
    static class Testimoni { String nama, review, review_waktu, status, rating; }

    final Seed data;
    private final SecureRandom random = new SecureRandom();

    Store(Seed data) { this.data = data; }

    static Store load(Path seed) throws Exception {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(r, Seed.class));
        }
    }

    // ---- look-ups shared with Pages ----
    Toko toko(String username) {
        for (Toko t : data.toko) if (t.username.equals(username)) return t;
        return null;
    }

    Member member(Toko t, String email, String kode) {
        if (t == null || kosong(email) || kosong(kode)) return null;
        for (Member m : t.member) if (m.email.equalsIgnoreCase(email) && m.kode.equals(kode)) return m;
        return null;
    }

    static JsonObject barang(Toko t, String idbarang) {
        for (JsonObject b : t.barang) if (teks(b, "idbarang").equals(idbarang)) return b;
        return null;
    }

    Pesanan pesanan(Toko t, String kode) {
        for (Pesanan p : t.pesanan) if (p.kodepesanan.equals(kode)) return p;
        return null;
    }

    Set<String> semuaGambar() {
        Set<String> s = new HashSet<String>();
        for (Toko t : data.toko) {
            for (Kategori k : t.kategori) s.add(k.gambar);
            for (JsonObject b : t.barang)
                for (String f : new String[]{"gambar", "gambar2", "gambar3", "gambar4", "gambar5"}) s.add(teks(b, f));
            for (Member m : t.member) s.add(m.profile_picture);
        }
        s.remove(""); s.remove(null);
        return s;
    }

    // ---- order figures ----
    static long subtotal(Pesanan p) { long s = 0; for (Item i : p.barang) s += (long) i.harga * i.qty; return s; }
    static long total(Pesanan p) { return "topup".equals(p.jenis) ? p.nominal : subtotal(p) + p.ongkir - p.potongan; }
    static boolean belumBayar(Pesanan p) { return "menunggu".equals(p.status); }
    /** An order line's name, with its variation in brackets when it has one. */
    static String namaVariasi(String nama, String variasi) { return kosong(variasi) ? nama : nama + " (" + variasi + ")"; }
    static String labelStatus(String s) {
        if ("menunggu".equals(s)) return "Menunggu Pembayaran";
        if ("diproses".equals(s)) return "Diproses";
        if ("dikirim".equals(s)) return "Dikirim";
        if ("selesai".equals(s)) return "Selesai";
        if ("batal".equals(s)) return "Dibatalkan";
        if ("dikonfirmasi".equals(s)) return "Menunggu Verifikasi Pembayaran";
        return s;
    }

    // ---- the JSON endpoints; null = no such endpoint ----
    static final Set<String> ENDPOINT = new HashSet<String>(Arrays.asList("check_store", "member_login", "member_register",
            "member_get_data", "check_version", "get_products", "get_product", "get_favorites", "check_stock", "get_voucher", "get_province",
            "get_city", "get_subdistrict", "get_shipment", "get_distance", "get_pesanan", "get_balance_history", "topup",
            "get_chat", "send_chat", "get_notification", "get_home", "get_info", "add_order", "payment_confirmation", "get_receipt",
            "get_testimoni"));

    JsonObject api(String name, Map<String, String> q) {
        if (!ENDPOINT.contains(name)) return null;
        Toko t = toko(q.get("username"));
        switch (name) {
            case "get_province": return rajaongkir(provinsi());
            case "get_city": return rajaongkir(kota(q.get("province")));
            case "get_subdistrict": return rajaongkir(kecamatan(q.get("city")));
            case "check_store":
                JsonObject r = t == null ? gagal("Toko tidak ditemukan atau sudah tidak aktif.") : ok("Toko aktif.");
                r.addProperty("force_login", t == null ? "0" : String.valueOf(t.pengaturan.force_login));
                return r;
        }
        if (t == null) return gagal("Toko tidak ditemukan.");
        switch (name) {
            case "member_login": return login(t, q);
            case "member_register": return daftar(t, q);
            case "check_version": return versi(t, q);
            case "get_products": return produk(t, q);
            case "get_product": return satuProduk(t, q);
            case "get_favorites": return favorit(t, q);
            case "check_stock": return cekStok(t, q);
            case "get_voucher": return voucher(t, q);
            case "get_shipment": return ongkir(t, q);
            case "get_notification": return notifikasi(t);
            case "get_home": return beranda(t);
            case "get_info": return info(t);
            case "get_testimoni": return testimoni(t, q);
        }
        // the rest are the member's own: email + kode must match
        Member m = member(t, q.get("email"), q.get("kode"));
        if (m == null) return gagal("Sesi tidak valid. Silakan login kembali.");
        switch (name) {
            case "member_get_data":
                JsonObject r = ok("Data member.");
                r.addProperty("nama", m.nama);
                r.addProperty("saldo", String.valueOf(m.saldo));
                r.addProperty("profile_picture", isi(m.profile_picture));
                return r;
            case "get_distance": return jarak(t, q);
            case "get_pesanan": return daftarPesanan(t, m, q, false);
            case "get_balance_history": return daftarPesanan(t, m, q, true);
            case "topup": return topup(t, m, q);
            case "get_chat": return chat(t, m, q);
            case "add_order": return pesan(t, m, q);
            case "payment_confirmation": return konfirmasi(t, m, q);
            case "get_receipt": return struk(t, m, q);
            case "send_chat": return kirimChat(t, m, q);
        }
        return null;
    }

    JsonObject login(Toko t, Map<String, String> q) {
        String email = q.get("email");
        for (Member m : t.member) {
            if (!m.email.equalsIgnoreCase(email == null ? "" : email.trim())) continue;
            if (!m.password.equals(q.get("password"))) return gagal("Password salah.");
            return dataMember(ok("Login berhasil. Selamat datang, " + m.nama + "!"), m);
        }
        return gagal("Email belum terdaftar.");
    }

    JsonObject daftar(Toko t, Map<String, String> q) {
        String email = q.get("email"), nama = q.get("nama"), password = q.get("password");
        if (kosong(nama) || kosong(email) || kosong(password) || !email.contains("@"))
            return gagal("Nama, email dan password wajib diisi.");
        email = email.trim();
        for (Member m : t.member) if (m.email.equalsIgnoreCase(email)) return gagal("Email sudah terdaftar. Silakan login.");
        Member m = new Member();
        m.email = email; m.nama = nama.trim(); m.password = password;
        m.telepon = isi(q.get("telepon"));
        m.kode = String.format("%012x", random.nextLong() & 0xffffffffffffL);
        m.profile_picture = ""; m.saldo = 0;
        t.member.add(m);
        return dataMember(ok("Pendaftaran berhasil. Selamat datang, " + m.nama + "!"), m);
    }

    static JsonObject dataMember(JsonObject r, Member m) {
        r.addProperty("nama", m.nama); r.addProperty("kode", m.kode);
        r.addProperty("email", m.email); r.addProperty("telepon", m.telepon);
        return r;
    }

    JsonObject versi(Toko t, Map<String, String> q) {
        int versi = angka(q.get("versi"), -1);
        if (versi < 0) return gagal("Versi aplikasi tidak dikenali.");
        if (versi >= t.pengaturan.versi_terbaru) return gagal("Aplikasi sudah versi terbaru.");
        JsonObject r = ok("Versi baru " + t.pengaturan.versi_nama + " tersedia. Perbarui aplikasi sekarang?");
        r.addProperty("link", t.pengaturan.link_update);
        return r;
    }

    JsonObject produk(Toko t, Map<String, String> q) {
        String idkategori = q.get("idkategori");
        int min = angka(q.get("min"), 0), max = angka(q.get("max"), Integer.MAX_VALUE);
        List<JsonObject> hasil = new ArrayList<JsonObject>();
        for (JsonObject b : t.barang) {
            int harga = nilai(b, "harga");
            if ((kosong(idkategori) || teks(b, "idkategori").equals(idkategori)) && harga >= min && harga <= max) hasil.add(b);
        }
        final String s = isi(q.get("s"));
        Collections.sort(hasil, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                if (s.equals("1")) return Integer.compare(nilai(a, "harga"), nilai(b, "harga"));
                if (s.equals("2")) return Integer.compare(nilai(b, "harga"), nilai(a, "harga"));
                if (s.equals("3")) return Integer.compare(nilai(b, "terjual"), nilai(a, "terjual"));
                int c = teks(b, "tanggal").compareTo(teks(a, "tanggal"));
                return c != 0 ? c : Integer.compare(nilai(b, "idbarang"), nilai(a, "idbarang"));
            }
        });
        if (hasil.isEmpty()) return gagal(min > 0 || max < Integer.MAX_VALUE ? "Tidak ada produk di rentang harga ini." : "Belum ada produk di kategori ini.");
        return halamanBarang(t, hasil, q.get("p"), "Daftar produk.");
    }

    /** One product by idbarang (links, QR codes, chat attachments, the cart's edit). */
    JsonObject satuProduk(Toko t, Map<String, String> q) {
        JsonObject b = barang(t, isi(q.get("idbarang")));
        if (b == null) return gagal("Produk tidak ditemukan.");
        JsonObject r = ok("Detail produk.");
        r.add("barang", keluaranBarang(t, b));
        return r;
    }

    JsonObject favorit(Toko t, Map<String, String> q) {
        List<JsonObject> hasil = new ArrayList<JsonObject>();
        try {
            JsonObject fav = JsonParser.parseString(isi(q.get("idbarang"))).getAsJsonObject();
            for (String id : fav.keySet()) { JsonObject b = barang(t, id); if (b != null) hasil.add(b); }
        } catch (RuntimeException e) {
            return gagal("Data favorit tidak valid.");
        }
        if (hasil.isEmpty()) return gagal("Tidak ada produk favorit.");
        return halamanBarang(t, hasil, q.get("p"), "Produk favorit.");
    }

    JsonObject halamanBarang(Toko t, List<JsonObject> semua, String p, String pesan) {
        JsonObject r = ok(pesan);
        List<JsonObject> hal = halaman(r, semua, p, HALAMAN_BARANG);
        if (hal.isEmpty()) return gagal("Tidak ada produk lagi.");
        JsonArray arr = new JsonArray();
        for (JsonObject b : hal) arr.add(keluaranBarang(t, b));
        r.add("barang", arr);
        return r;
    }

    /** Page p (from 1, n a page; empty past the end) of a list; the number of pages goes into r as "pages". */
    static <T> List<T> halaman(JsonObject r, List<T> semua, String p, int n) {
        r.addProperty("pages", (semua.size() + n - 1) / n);
        long dari = (Math.max(1, angka(p, 1)) - 1L) * n;
        return semua.subList((int) Math.min(semua.size(), dari), (int) Math.min(semua.size(), dari + n));
    }

    /** One product with the 47 fields, every one a string; the discount is worked out from the prices. */
    static JsonObject keluaranBarang(Toko t, JsonObject b) {
        JsonObject o = new JsonObject();
        for (String f : FIELD_BARANG) {
            boolean angka = f.startsWith("harga") || f.endsWith("_jumlah") || f.equals("jumlah") || f.equals("berat");
            o.addProperty(f, b.has(f) ? b.get(f).getAsString() : angka ? "0" : "");
        }
        int lama = nilai(b, "harga_lama"), harga = nilai(b, "harga");
        o.addProperty("diskon", String.valueOf(lama > harga ? Math.round((lama - harga) * 100.0 / lama) : 0));
        if (!b.has("url")) o.addProperty("url", "https://" + t.username + ".storehost.example/p-" + teks(b, "idbarang"));
        return o;
    }

    /** Stock left for a cart line; -1 when the product or its variation does not exist. */
    static int stok(Toko t, String idbarang, String variasi) {
        JsonObject b = barang(t, idbarang);
        if (b == null) return -1;
        if (kosong(variasi) || variasi.equals("0")) return nilai(b, "jumlah");
        int n = angka(variasi, -1);
        if (n < 1 || n > 10 || teks(b, "variasi" + n + "_nama").isEmpty()) return -1;
        return nilai(b, "variasi" + n + "_jumlah");
    }

    /** The cart's lines (data: a JSON object of line objects, as the app keeps its cart); null when it is not that. */
    static List<JsonObject> keranjang(String data) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        try {
            JsonObject cart = JsonParser.parseString(kosong(data) ? "{}" : data).getAsJsonObject();
            for (String key : cart.keySet()) items.add(cart.get(key).getAsJsonObject());
        } catch (RuntimeException e) {
            return null;
        }
        return items;
    }

    JsonObject cekStok(Toko t, Map<String, String> q) {
        List<JsonObject> items = keranjang(q.get("data"));
        if (items == null) return gagal("Data keranjang tidak valid.");
        JsonArray hapus = new JsonArray();
        StringBuilder pesan = new StringBuilder();
        for (JsonObject item : items) {
            String id = teks(item, "idbarang"), var = teks(item, "variasi_id");
            int qty = nilai(item, "qty"), sisa = stok(t, id, var);
            if (sisa >= qty && qty > 0) continue;
            JsonObject h = new JsonObject();
            h.addProperty("idbarang", id); h.addProperty("variasi_id", var);
            hapus.add(h);
            JsonObject b = barang(t, id);
            String nama = b == null ? teks(item, "nama")
                    : namaVariasi(teks(b, "nama"), sisa >= 0 && angka(var, 0) > 0 ? teks(b, "variasi" + var + "_nama") : "");
            pesan.append("- ").append(nama).append(b == null ? ": sudah tidak dijual" : sisa < 0 ? ": pilihan ini sudah tidak ada"
                    : sisa == 0 ? ": stok habis" : ": stok tinggal " + sisa).append('\n');
        }
        JsonObject r = ok(hapus.size() == 0 ? "Stok tersedia." : "Sebagian barang dihapus dari keranjang.");
        r.add("barang", hapus);
        r.addProperty("updated", hapus.size() == 0 ? "0" : "1");
        r.addProperty("updated_message", hapus.size() == 0 ? "" : "Barang berikut dihapus dari keranjang:\n" + pesan.toString().trim());
        return r;
    }

    /** Past its last day (berlaku_sampai, yyyy-MM-dd), in the shop's time. */
    static boolean lewat(Voucher v) { return v.berlaku_sampai.compareTo(sekarang().substring(0, 10)) < 0; }

    JsonObject voucher(Toko t, Map<String, String> q) {
        String kode = isi(q.get("kodevoucher")).trim();
        for (Voucher v : t.voucher) {
            if (!v.kode.equalsIgnoreCase(kode)) continue;
            if (lewat(v)) return gagal("Voucher " + v.kode + " sudah tidak berlaku.");
            JsonObject r = ok("Voucher dapat digunakan.");
            String ket = v.jenis.equals("1") ? "Potongan " + v.besar + "% (maksimal " + rupiah(v.maksimal) + ")" : "Potongan " + rupiah(v.besar);
            r.addProperty("keterangan", v.kode + ": " + ket + ", minimal belanja " + rupiah(v.minimal));
            r.addProperty("idvoucher", v.idvoucher);
            r.addProperty("jenisvoucher", v.jenis);
            r.addProperty("besarvoucher", String.valueOf(v.besar));
            r.addProperty("minimal", String.valueOf(v.minimal));
            r.addProperty("maksimal", String.valueOf(v.maksimal));
            return r;
        }
        return gagal("Kode voucher tidak ditemukan.");
    }

    // ---- regions and shipping ----
    static JsonObject rajaongkir(JsonArray results) {
        JsonObject ro = new JsonObject(), r = new JsonObject();
        ro.add("results", results);
        r.add("rajaongkir", ro);
        return r;
    }

    JsonArray provinsi() {
        JsonArray a = new JsonArray();
        for (Provinsi p : data.provinsi) {
            JsonObject o = new JsonObject();
            o.addProperty("province_id", p.province_id); o.addProperty("province", p.province);
            a.add(o);
        }
        return a;
    }

    JsonArray kota(String province) {
        JsonArray a = new JsonArray();
        for (Kota k : data.kota) {
            if (!k.province_id.equals(province)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("city_id", k.city_id); o.addProperty("type", k.type); o.addProperty("city_name", k.city_name);
            a.add(o);
        }
        return a;
    }

    JsonArray kecamatan(String city) {
        JsonArray a = new JsonArray();
        for (Kecamatan k : data.kecamatan) {
            if (!k.city_id.equals(city)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("subdistrict_id", k.subdistrict_id); o.addProperty("subdistrict_name", k.subdistrict_name);
            o.addProperty("type", cariKota(k.city_id).type);
            a.add(o);
        }
        return a;
    }

    Provinsi cariProvinsi(String id) { for (Provinsi p : data.provinsi) if (p.province_id.equals(id)) return p; return null; }
    Kota cariKota(String id) { for (Kota k : data.kota) if (k.city_id.equals(id)) return k; return null; }

    /** Price = service rate per kg x whole kilograms (at least 1) x the destination province's zone. */
    JsonObject ongkir(Toko t, Map<String, String> q) {
        Kecamatan tujuan = null;
        for (Kecamatan k : data.kecamatan) if (k.subdistrict_id.equals(q.get("subdistrict_id"))) tujuan = k;
        int berat = angka(q.get("weight"), -1);
        if (tujuan == null) return gagal("Kecamatan tujuan tidak ditemukan.");
        if (berat < 0) return gagal("Berat tidak valid.");
        int kg = Math.max(1, (berat + 999) / 1000), zona = Math.max(1, cariProvinsi(cariKota(tujuan.city_id).province_id).zona);
        JsonArray a = new JsonArray();
        for (Kurir k : t.kurir) for (Layanan l : k.layanan) {
            JsonObject o = new JsonObject();
            o.addProperty("shipment_name", k.nama + " " + l.kode);
            o.addProperty("shipment_description", l.deskripsi + ", " + kg + " kg");
            o.addProperty("shipment_price", String.valueOf(l.tarif * kg * zona));
            a.add(o);
        }
        JsonObject r = ok("Ongkos kirim ke " + tujuan.subdistrict_name + ".");
        r.add("shipment", a);
        return r;
    }

    /** Local delivery: great-circle distance from the shop, fee per started km, nearest known subdistrict as the address. */
    JsonObject jarak(Toko t, Map<String, String> q) {
        double lat, lon;
        try { lat = Double.parseDouble(q.get("latitude")); lon = Double.parseDouble(q.get("longitude")); }
        catch (RuntimeException e) { return gagal("Lokasi tidak valid."); }
        Pengaturan s = t.pengaturan;
        double km = jarakKm(Double.parseDouble(s.lokasi_lat), Double.parseDouble(s.lokasi_lon), lat, lon);
        String jarak = String.format(Locale.US, "%.1f", km);
        if (km > s.jarak_maks) return gagal("Lokasi di luar jangkauan pengiriman (" + jarak + " km, maksimal " + s.jarak_maks + " km).");
        Kecamatan dekat = null;
        for (Kecamatan k : data.kecamatan) if (dekat == null || jarakKm(lat, lon, k.lat, k.lon) < jarakKm(lat, lon, dekat.lat, dekat.lon)) dekat = k;
        Kota kota = cariKota(dekat.city_id);
        JsonObject d = new JsonObject();
        d.addProperty("jarak", jarak);
        d.addProperty("ongkir", String.valueOf(Math.max(s.ongkir_minimal, (int) Math.ceil(km) * s.ongkir_per_km)));
        d.addProperty("alamat", "Sekitar Kec. " + dekat.subdistrict_name + ", " + kota.type + " " + kota.city_name + ", "
                + cariProvinsi(kota.province_id).province + String.format(Locale.US, " (%.5f, %.5f)", lat, lon));
        JsonObject r = ok("Lokasi dalam jangkauan.");
        r.add("data", d);
        return r;
    }

    static double jarakKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- orders, balance, chat ----
    JsonObject daftarPesanan(Toko t, Member m, Map<String, String> q, boolean saldo) {
        List<Pesanan> milik = new ArrayList<Pesanan>();
        for (Pesanan p : t.pesanan) if (p.email.equalsIgnoreCase(m.email) && "topup".equals(p.jenis) == saldo) milik.add(p);
        Collections.sort(milik, new Comparator<Pesanan>() {
            public int compare(Pesanan a, Pesanan b) { return Integer.compare(b.idpesanan, a.idpesanan); }
        });
        JsonObject r = ok(milik.isEmpty() ? (saldo ? "Belum ada riwayat saldo." : "Belum ada pesanan.") : "Daftar pesanan.");
        JsonArray arr = new JsonArray();
        for (Pesanan p : halaman(r, milik, q.get("p"), HALAMAN_PESANAN)) {
            JsonObject o = new JsonObject();
            o.addProperty("idpesanan", String.valueOf(p.idpesanan));
            o.addProperty("kodepesanan", p.kodepesanan);
            o.addProperty("waktu", p.waktu);
            o.addProperty("status", labelStatus(p.status));
            if (saldo) {
                o.addProperty("nama", "Top Up Saldo " + rupiah(p.nominal));
                o.addProperty("pembayaran", belumBayar(p) ? "1" : "0");
            } else {
                o.addProperty("nama", p.nama);
                o.addProperty("alamat", p.alamat);
                o.addProperty("konfirmasi", belumBayar(p) && !"COD".equalsIgnoreCase(p.kurir) ? "1" : "0");
                o.addProperty("print", belumBayar(p) || "batal".equals(p.status) ? "0" : "1");
            }
            arr.add(o);
        }
        r.add("pesanan", arr);
        return r;
    }

    /** A new order of the member's, awaiting payment: the next id of the shop and its code. */
    static Pesanan pesananBaru(Toko t, Member m, String jenis) {
        Pesanan p = new Pesanan();
        p.idpesanan = 1;
        for (Pesanan x : t.pesanan) p.idpesanan = Math.max(p.idpesanan, x.idpesanan + 1);
        p.kodepesanan = String.format("INV%05d", p.idpesanan);
        p.email = m.email; p.jenis = jenis; p.waktu = sekarang(); p.status = "menunggu";
        return p;
    }

    JsonObject topup(Toko t, Member m, Map<String, String> q) {
        int nominal = angka(isi(q.get("saldo")).replace(".", "").trim(), -1);
        if (nominal < t.pengaturan.topup_minimal) return gagal("Nominal top up minimal " + rupiah(t.pengaturan.topup_minimal) + ".");
        Pesanan p = pesananBaru(t, m, "topup");
        p.nama = m.nama; p.nominal = nominal;
        t.pesanan.add(p);
        JsonObject r = ok("Permintaan top up " + rupiah(nominal) + " dibuat. Silakan lakukan pembayaran.");
        r.addProperty("kodepesanan", p.kodepesanan);
        r.addProperty("konfirmasi", "1");
        return r;
    }

    /** Unit price for a quantity: the lowest wholesale price whose minimum quantity is reached, else harga. */
    static int hargaSatuan(JsonObject b, int qty) {
        int harga = nilai(b, "harga");
        for (int k = 1; k <= 5; k++) {
            int h = nilai(b, "harga_grosir" + k), min = nilai(b, "harga_grosir" + k + "_minimal");
            if (h > 0 && min > 0 && qty >= min && h < harga) harga = h;
        }
        return harga;
    }

    /** Voucher discount on the subtotal: jenis "1" = besar percent, capped at maksimal (0 = no cap); "0" = besar; none below minimal. */
    static long potongan(String jenis, long besar, long minimal, long maksimal, long subtotal) {
        if (subtotal < minimal) return 0;
        long d = "1".equals(jenis) ? subtotal * besar / 100 : besar;
        if ("1".equals(jenis) && maksimal > 0) d = Math.min(d, maksimal);
        return Math.min(d, subtotal);
    }

    /**
     * An order from the cart (data) and OrderActivity's extras. Stock, prices, shipping and the voucher are
     * worked out here from the shop's own data; the order lowers the stock. kurir "e" = no shipping step (jenis 1), "Delivery" = by distance.
     */
    JsonObject pesan(Toko t, Member m, Map<String, String> q) {
        Pesanan p = pesananBaru(t, m, "belanja");
        int berat = 0;
        List<JsonObject> items = keranjang(q.get("data"));
        if (items == null) return gagal("Data keranjang tidak valid.");
        for (JsonObject item : items) {
            String id = teks(item, "idbarang"), var = teks(item, "variasi_id");
            int qty = nilai(item, "qty"), sisa = stok(t, id, var);
            JsonObject b = barang(t, id);
            if (b == null || sisa < 0) return gagal(teks(item, "nama") + " sudah tidak dijual. Hapus dari keranjang.");
            if (qty < 1 || qty > sisa) return gagal("Stok " + teks(b, "nama") + " tidak cukup (tersisa " + sisa + ").");
            Item i = new Item();
            i.idbarang = id; i.nama = teks(b, "nama"); i.qty = qty; i.harga = hargaSatuan(b, qty);
            i.variasi = angka(var, 0) > 0 ? teks(b, "variasi" + var + "_nama") : "";
            p.barang.add(i);
            berat += qty * nilai(b, "berat");
        }
        if (p.barang.isEmpty()) return gagal("Keranjang belanja kosong.");
        String kurir = isi(q.get("kurir"));
        if (kurir.equals("e")) {
            p.kurir = "-"; p.alamat = "-";
        } else if (kurir.equals("Delivery")) {
            JsonObject j = jarak(t, q);
            if (j.get("success").getAsInt() != 1) return j;
            p.kurir = kurir; p.ongkir = nilai(j.getAsJsonObject("data"), "ongkir"); p.alamat = isi(q.get("lokasi"));
        } else {
            Map<String, String> o = new HashMap<String, String>();
            o.put("subdistrict_id", q.get("destination")); o.put("weight", String.valueOf(berat));
            JsonObject r = ongkir(t, o);
            if (r.get("success").getAsInt() != 1) return r;
            p.ongkir = -1;
            for (JsonElement e : r.getAsJsonArray("shipment"))
                if (teks(e.getAsJsonObject(), "shipment_name").equals(kurir)) p.ongkir = nilai(e.getAsJsonObject(), "shipment_price");
            if (p.ongkir < 0) return gagal("Kurir " + kurir + " tidak tersedia untuk tujuan ini.");
            p.kurir = kurir;
            p.alamat = isi(q.get("alamat")) + ", Kec. " + isi(q.get("kecamatan")) + ", " + isi(q.get("kota")) + ", "
                    + isi(q.get("provinsi")) + " " + isi(q.get("kodepos"));
        }
        String idvoucher = isi(q.get("idvoucher"));
        if (!idvoucher.isEmpty()) {
            Voucher v = null;
            for (Voucher x : t.voucher) if (x.idvoucher.equals(idvoucher)) v = x;
            if (v == null || lewat(v)) return gagal("Voucher sudah tidak berlaku.");
            p.potongan = (int) potongan(v.jenis, v.besar, v.minimal, v.maksimal, subtotal(p));
        }
        p.resi = ""; p.nama = isi(q.get("nama")); p.telepon = isi(q.get("telepon")); p.keterangan = isi(q.get("keterangan"));
        if ("1".equals(q.get("dropship"))) {
            p.dropship_nama = isi(q.get("dropship_nama")); p.dropship_keterangan = isi(q.get("dropship_keterangan"));
        }
        for (JsonObject item : items) {
            String id = teks(item, "idbarang"), var = teks(item, "variasi_id");
            barang(t, id).addProperty(angka(var, 0) > 0 ? "variasi" + var + "_jumlah" : "jumlah", stok(t, id, var) - nilai(item, "qty"));
        }
        t.pesanan.add(p);
        Pengaturan s = t.pengaturan;
        JsonObject r = ok("Pesanan berhasil dibuat.");
        r.addProperty("kodepesanan", p.kodepesanan);
        r.addProperty("totalbayar", String.valueOf(total(p)));
        r.addProperty("messagepesanan", "Terima kasih, pesanan " + p.kodepesanan + " sudah kami terima. Silakan bayar "
                + rupiah(total(p)) + " lalu lakukan konfirmasi pembayaran.");
        r.addProperty("message", "Ada pertanyaan tentang pesanan Anda? Hubungi " + s.namatoko + ":");
        r.addProperty("pembayaran", isi(s.pembayaran));
        r.addProperty("sms", isi(s.sms)); r.addProperty("bbm", isi(s.bbm));
        r.addProperty("wa", isi(s.wa)); r.addProperty("line", isi(s.line));
        return r;
    }

    /** Payment confirmation (KonfirmasiActivity) for one of the member's orders awaiting payment. */
    JsonObject konfirmasi(Toko t, Member m, Map<String, String> q) {
        String kode = isi(q.get("kodepesanan")).trim();
        Pesanan p = pesanan(t, kode);
        if (p == null || !p.email.equalsIgnoreCase(m.email)) return gagal("Kode pesanan " + kode + " tidak ditemukan.");
        int jumlah = angka(isi(q.get("jumlah")).replace(".", ""), -1);
        if (kosong(q.get("bank")) || kosong(q.get("nama")) || jumlah <= 0) return gagal("Bank, nama pengirim dan jumlah transfer wajib diisi.");
        if (!belumBayar(p)) return gagal("Pesanan " + kode + " tidak sedang menunggu pembayaran.");
        p.status = "dikonfirmasi";
        return ok("Konfirmasi pembayaran " + kode + " sebesar " + rupiah(jumlah) + " sudah kami terima.");
    }

    /** The receipt (PrintActivity) of one of the member's orders: its lines and totals. */
    JsonObject struk(Toko t, Member m, Map<String, String> q) {
        Pesanan p = pesanan(t, isi(q.get("kodepesanan")));
        if (p == null || !p.email.equalsIgnoreCase(m.email)) return gagal("Pesanan tidak ditemukan.");
        JsonArray arr = new JsonArray();
        for (Item i : p.barang) {
            JsonObject o = new JsonObject();
            o.addProperty("nama", namaVariasi(i.nama, i.variasi));
            o.addProperty("harga", String.valueOf(i.harga)); o.addProperty("qty", String.valueOf(i.qty));
            o.addProperty("subtotal", String.valueOf((long) i.harga * i.qty));
            arr.add(o);
        }
        JsonObject r = ok("Struk pesanan " + p.kodepesanan + ".");
        boolean dropship = p.dropship_nama != null;
        r.addProperty("namatoko", dropship ? p.dropship_nama : t.pengaturan.namatoko);
        r.addProperty("alamattoko", dropship ? p.dropship_keterangan : t.pengaturan.alamat);
        r.addProperty("kodepesanan", p.kodepesanan); r.addProperty("waktu", p.waktu); r.addProperty("status", labelStatus(p.status));
        r.addProperty("nama", isi(p.nama) + (kosong(p.keterangan) ? "" : " (Catatan: " + p.keterangan + ")")); r.addProperty("kurir", isi(p.kurir));
        r.add("barang", arr);
        r.addProperty("subtotal", String.valueOf(subtotal(p))); r.addProperty("ongkir", String.valueOf(p.ongkir));
        r.addProperty("potongan", String.valueOf(p.potongan)); r.addProperty("total", String.valueOf(total(p)));
        return r;
    }

    JsonObject chat(Toko t, Member m, Map<String, String> q) {
        List<Chat> milik = new ArrayList<Chat>();
        for (Chat c : t.chat) if (c.email.equalsIgnoreCase(m.email)) milik.add(c);
        if (milik.isEmpty()) return gagal("Belum ada pesan. Tulis pesan pertama Anda.");
        Collections.reverse(milik); // newest first; messages are kept in the order they were sent
        JsonObject r = ok("Percakapan.");
        JsonArray arr = new JsonArray();
        for (Chat c : halaman(r, milik, q.get("p"), HALAMAN_CHAT)) arr.add(keluaranChat(c));
        r.add("chat", arr);
        return r;
    }

    JsonObject kirimChat(Toko t, Member m, Map<String, String> q) {
        String pesan = isi(q.get("message")).trim(), id = isi(q.get("idbarang")).trim();
        if (pesan.isEmpty()) return gagal("Pesan tidak boleh kosong.");
        Chat c = new Chat();
        c.email = m.email; c.sender = "1"; c.message = pesan; c.time_sent = sekarang();
        c.idbarang = ""; c.namabarang = "";
        if (!id.isEmpty() && !id.equals("0")) {
            JsonObject b = barang(t, id);
            if (b == null) return gagal("Produk yang dilampirkan tidak ditemukan.");
            c.idbarang = id; c.namabarang = teks(b, "nama");
        }
        t.chat.add(c);
        JsonObject r = ok("Pesan terkirim.");
        r.add("chat", keluaranChat(c));
        return r;
    }

    static JsonObject keluaranChat(Chat c) {
        JsonObject o = new JsonObject();
        o.addProperty("message", c.message); o.addProperty("time_sent", c.time_sent); o.addProperty("sender", c.sender);
        o.addProperty("namabarang", c.namabarang); o.addProperty("idbarang", c.idbarang);
        return o;
    }

    JsonObject notifikasi(Toko t) {
        Info baru = null;
        for (Info i : t.pemberitahuan) if (baru == null || i.waktu.compareTo(baru.waktu) > 0) baru = i;
        if (baru == null) return gagal("Belum ada pemberitahuan.");
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(baru.id)); p.addProperty("judul", baru.judul);
        p.addProperty("body", baru.judul + "\n" + baru.isi); p.addProperty("waktu", baru.waktu);
        JsonObject r = ok("Pemberitahuan terbaru.");
        r.add("pemberitahuan", p);
        return r;
    }

    /** The shop settings the app stores in DataPref (same key names), and its categories. */
    static final String[] FIELD_HOME = {"namatoko", "tentang", "pembayaran", "sms", "bbm", "wa", "line", "website",
            "jenis", "pengiriman", "delivery", "dropship", "saldo", "menupembayaran", "menupengiriman",
            "menukonfirmasipembayaran", "menuchat", "info", "lokasi_lat", "lokasi_lon"};

    JsonObject beranda(Toko t) {
        JsonObject s = new Gson().toJsonTree(t.pengaturan).getAsJsonObject(), r = ok("Data toko.");
        for (String f : FIELD_HOME) r.add(f, s.get(f));
        r.add("kategori", new Gson().toJsonTree(t.kategori));
        return r;
    }

    /** The shop's info items (its banners): id and title; PromoActivity shows one by id. */
    JsonObject info(Toko t) {
        if (t.banner.isEmpty()) return gagal("Belum ada info.");
        JsonArray arr = new JsonArray();
        for (Info i : t.banner) {
            JsonObject o = new JsonObject();
            o.addProperty("id", i.id); o.addProperty("judul", i.judul);
            arr.add(o);
        }
        JsonObject r = ok("Daftar info.");
        r.add("info", arr);
        return r;
    }

    /** The shop's testimonials, newest first, HALAMAN_TESTIMONI a page. */
    JsonObject testimoni(Toko t, Map<String, String> q) {
        if (t.testimoni == null || t.testimoni.isEmpty()) return gagal("Belum ada testimoni.");
        List<Testimoni> semua = new ArrayList<Testimoni>(t.testimoni);
        Collections.sort(semua, new Comparator<Testimoni>() {
            public int compare(Testimoni a, Testimoni b) { return b.review_waktu.compareTo(a.review_waktu); }
        });
        JsonObject r = ok("Testimoni pelanggan.");
        JsonArray arr = new JsonArray();
        for (Testimoni x : halaman(r, semua, q.get("p"), HALAMAN_TESTIMONI)) {
            JsonObject o = new JsonObject();
            o.addProperty("nama", x.nama); o.addProperty("review", x.review); o.addProperty("review_waktu", x.review_waktu);
            o.addProperty("status", x.status); o.addProperty("rating", x.rating);
            arr.add(o);
        }
        r.add("testimoni", arr);
        return r;
    }

    // ---- small helpers ----
    static JsonObject ok(String message) { JsonObject o = new JsonObject(); o.addProperty("success", 1); o.addProperty("message", message); return o; }
    static JsonObject gagal(String message) { JsonObject o = new JsonObject(); o.addProperty("success", 0); o.addProperty("message", message); return o; }
    static boolean kosong(String s) { return s == null || s.trim().isEmpty() || s.equals("null"); }
    static String isi(String s) { return kosong(s) ? "" : s; }
    static int angka(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; } }
    static String teks(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    static int nilai(JsonObject o, String k) { return angka(teks(o, k), 0); }
    static String rupiah(long n) { return "Rp " + NumberFormat.getIntegerInstance(Locale.GERMANY).format(n); }
    static String sekarang() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
        return f.format(new Date());
    }
}
