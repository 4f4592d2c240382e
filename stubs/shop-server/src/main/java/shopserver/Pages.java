/*
 * Stand-in for the shop's server, for tests and for running the app here.
 * Pages: the HTML pages the app's WebViews and browser links load, the placeholder product
 * images and the product QR codes, all made from the Store's data.
 */
package shopserver;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import shopserver.Store.Info;
import shopserver.Store.Item;
import shopserver.Store.Member;
import shopserver.Store.Pesanan;
import shopserver.Store.Toko;

class Pages {

    /** Order status (CekStatusActivity). A link ending in "selesai" closes that screen. */
    static ShopServer.Reply status(Store s, Map<String, String> q) {
        Toko t = tokoPesanan(s, q);
        if (t == null) return html(404, halaman(null, "Pesanan tidak ditemukan",
                "<p>Pesanan <b>" + esc(q.get("kode")) + "</b> tidak ditemukan untuk akun ini.</p>"));
        Pesanan p = s.pesanan(t, q.get("kode"));
        StringBuilder b = new StringBuilder(rincian(p));
        if (Store.belumBayar(p)) {
            b.append("<h3>Cara Pembayaran</h3><p>Total yang harus dibayar: <b>").append(Store.rupiah(Store.total(p)))
                    .append("</b></p><p>").append(baris(t.pengaturan.pembayaran))
                    .append("</p><p>Setelah membayar, tekan tombol Konfirmasi Pembayaran.</p>");
        }
        b.append("<p><a class=\"tombol\" href=\"https://app-backend.example/api/client_api_v2/selesai\">Selesai</a></p>");
        return html(200, halaman(t, "Pesanan " + p.kodepesanan, b.toString()));
    }

    /** The printable order (the "PDF" export link opens it in the browser). */
    static ShopServer.Reply ekspor(Store s, Map<String, String> q) {
        Toko t = tokoPesanan(s, q);
        if (t == null) return html(404, halaman(null, "Pesanan tidak ditemukan", "<p>Pesanan tidak ditemukan untuk akun ini.</p>"));
        Pesanan p = s.pesanan(t, q.get("kode"));
        return html(200, halaman(t, "Nota " + p.kodepesanan, "<p>" + esc(t.pengaturan.namatoko) + "<br>"
                + esc(t.pengaturan.alamat) + "</p>" + rincian(p) + "<script>window.print && window.print();</script>"));
    }

    /** The shop with an order of that code (kode) of the member whose email (e) and kode (k) come with it; the pages carry no shop id. */
    static Toko tokoPesanan(Store s, Map<String, String> q) {
        for (Toko t : s.data.toko) {
            Pesanan p = s.pesanan(t, q.get("kode"));
            Member m = s.member(t, q.get("e"), q.get("k"));
            if (p != null && m != null && m.email.equalsIgnoreCase(p.email)) return t;
        }
        return null;
    }

    static String rincian(Pesanan p) {
        StringBuilder b = new StringBuilder("<table>");
        b.append(row("Kode pesanan", p.kodepesanan)).append(row("Waktu", p.waktu)).append(row("Status", Store.labelStatus(p.status)));
        if ("topup".equals(p.jenis)) {
            b.append(row("Jenis", "Top up saldo")).append(row("Nominal", Store.rupiah(p.nominal)));
            return b.append("</table>").toString();
        }
        if (p.dropship_nama != null) b.append(row("Pengirim", p.dropship_nama + " (" + p.dropship_keterangan + ")"));
        b.append(row("Penerima", p.nama + " (" + p.telepon + ")")).append(row("Alamat", p.alamat)).append(row("Kurir", p.kurir));
        if (!Store.kosong(p.keterangan)) b.append(row("Catatan", p.keterangan));
        if (!Store.kosong(p.resi)) b.append(row("No. resi", p.resi));
        b.append("</table><h3>Barang</h3><table>");
        for (Item i : p.barang) {
            b.append(row(Store.namaVariasi(i.nama, i.variasi) + " x " + i.qty, Store.rupiah((long) i.harga * i.qty)));
        }
        b.append(row("Subtotal", Store.rupiah(Store.subtotal(p)))).append(row("Ongkos kirim", Store.rupiah(p.ongkir)));
        if (p.potongan > 0) b.append(row("Potongan voucher", "- " + Store.rupiah(p.potongan)));
        return b.append(tr("<b>Total</b>", "<b>" + Store.rupiah(Store.total(p)) + "</b>")).append("</table>").toString();
    }

    /** Contact page. The in-app links point at the shop host HubungiActivity routes. */
    static ShopServer.Reply hubungi(Store s, Map<String, String> q) {
        Toko t = s.toko(q.get("idtoko"));
        if (t == null) return tokoTidakAda();
        Store.Pengaturan p = t.pengaturan;
        String toko = "https://" + t.username + ".shopsite.example";
        StringBuilder b = new StringBuilder(sapa(q.get("nama")));
        b.append("<p>Ada pertanyaan tentang produk atau pesanan? Hubungi kami:</p><ul>");
        if (!p.wa.isEmpty()) b.append("<li>WhatsApp: <a href=\"https://applink.example/go?to=https://api.whatsapp.com/send?phone=")
                .append(esc(p.wa)).append("\">").append(esc(p.wa)).append("</a></li>");
        if (!p.sms.isEmpty()) b.append("<li>SMS/Telepon: <a href=\"tel:").append(esc(p.sms)).append("\">").append(esc(p.sms)).append("</a></li>");
        if (!p.bbm.isEmpty()) b.append("<li>BBM: ").append(esc(p.bbm)).append("</li>");
        if (!p.line.isEmpty()) b.append("<li>LINE: ").append(esc(p.line)).append("</li>");
        b.append("<li>Email: <a href=\"mailto:").append(esc(p.email)).append("\">").append(esc(p.email)).append("</a></li>")
                .append("<li>Alamat: ").append(esc(p.alamat)).append("</li></ul><p>")
                .append(link(toko + "/tentang", "Tentang kami")).append(" | ").append(link(toko + "/pembayaran", "Cara pembayaran"))
                .append(" | ").append(link(toko + "/pengiriman", "Cek ongkos kirim")).append(" | ")
                .append(link(toko + "/testimoni", "Testimoni")).append("</p>");
        return html(200, halaman(t, "Hubungi " + p.namatoko, b.toString()));
    }

    static ShopServer.Reply pembayaran(Store s, Map<String, String> q) {
        Toko t = s.toko(q.get("idtoko"));
        if (t == null) return tokoTidakAda();
        return html(200, halaman(t, "Cara Pembayaran", "<p>" + baris(t.pengaturan.pembayaran) + "</p>"));
    }

    /** Shop notices, newest first; links go to the shop host PemberitahuanActivity routes. */
    static ShopServer.Reply pemberitahuan(Store s, Map<String, String> q) {
        Toko t = s.toko(q.get("idtoko"));
        if (t == null) return tokoTidakAda();
        List<Info> daftar = new ArrayList<Info>(t.pemberitahuan);
        Collections.sort(daftar, new Comparator<Info>() {
            public int compare(Info a, Info b) { return b.waktu.compareTo(a.waktu); }
        });
        StringBuilder b = new StringBuilder(sapa(q.get("nama")));
        if (daftar.isEmpty()) b.append("<p>Belum ada pemberitahuan.</p>");
        for (Info i : daftar) {
            b.append("<div class=\"kartu\"><h3>").append(esc(i.judul)).append("</h3><small>").append(esc(i.waktu))
                    .append("</small><p>").append(esc(i.isi)).append("</p>");
            if (!Store.kosong(i.link)) b.append(link("https://" + t.username + ".storesite.example" + i.link, "Lihat"));
            b.append("</div>");
        }
        return html(200, halaman(t, "Pemberitahuan", b.toString()));
    }

    /** One banner/promo with its products; product links go to the shop host PromoActivity routes. */
    static ShopServer.Reply banner(Store s, Map<String, String> q) {
        Toko t = s.toko(q.get("idtoko"));
        if (t == null) return tokoTidakAda();
        Info bn = null;
        for (Info i : t.banner) if (String.valueOf(i.id).equals(q.get("banner"))) bn = i;
        if (bn == null) return html(404, halaman(t, "Promo tidak ditemukan", "<p>Promo ini sudah berakhir.</p>"));
        StringBuilder b = new StringBuilder(sapa(q.get("nama"))).append("<p>").append(esc(bn.isi)).append("</p>");
        for (String id : bn.barang) {
            JsonObject o = Store.barang(t, id);
            if (o == null) continue;
            JsonObject k = Store.keluaranBarang(t, o);
            b.append("<div class=\"kartu\">").append(link("https://" + t.username + ".storehost.example/p-" + id, k.get("nama").getAsString()))
                    .append("<br>").append(Store.rupiah(Store.nilai(o, "harga")));
            if (!k.get("diskon").getAsString().equals("0"))
                b.append(" <s>").append(Store.rupiah(Store.nilai(o, "harga_lama"))).append("</s> (-").append(k.get("diskon").getAsString()).append("%)");
            b.append("</div>");
        }
        return html(200, halaman(t, bn.judul, b.toString()));
    }

    /** Password reset (LoginActivity opens it in the browser): how to ask the shop for a new password. */
    static ShopServer.Reply reset(Store s, Map<String, String> q) {
        Toko t = s.toko(q.get("i"));
        if (t == null) return tokoTidakAda();
        return html(200, halaman(t, "Reset Password", "<p>Lupa password akun Anda di " + esc(t.pengaturan.namatoko)
                + "? Kirim email ke " + link("mailto:" + t.pengaturan.email, t.pengaturan.email) + " dari alamat email akun Anda.</p>"));
    }

    /** Placeholder picture for a known image name: one solid colour, its hue from the name's place among the store's sorted image names, lighter and darker in turn; JPEG unless the name ends in .png. */
    static ShopServer.Reply gambar(Store s, String file) throws IOException {
        List<String> semua = new ArrayList<String>(new TreeSet<String>(s.semuaGambar()));
        int i = semua.indexOf(file);
        if (i < 0) return null;
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        int warna = Color.HSBtoRGB(i / (float) semua.size(), 0.55f, i % 2 == 0 ? 0.85f : 0.6f);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) img.setRGB(x, y, warna);
        boolean png = file.toLowerCase().endsWith(".png");
        return gambarReply(img, png ? "png" : "jpg", png ? "image/png" : "image/jpeg");
    }

    /** QR code of the product link QRScannerActivity accepts: https://storehost.example/produk/<idbarang>.<username> */
    static ShopServer.Reply qr(Store s, Map<String, String> q) throws Exception {
        Toko t = s.toko(q.get("id"));
        if (t == null || Store.barang(t, Store.isi(q.get("produk"))) == null) return null;
        Map<EncodeHintType, Object> hints = new java.util.HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix m = new QRCodeWriter().encode("https://storehost.example/produk/" + q.get("produk") + "." + t.username,
                BarcodeFormat.QR_CODE, 400, 400, hints);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
        return gambarReply(img, "png", "image/png");
    }

    static ShopServer.Reply gambarReply(BufferedImage img, String format, String type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new ShopServer.Reply(200, type, out.toByteArray());
    }

    // ---- HTML helpers ----
    static ShopServer.Reply html(int code, String body) {
        return new ShopServer.Reply(code, "text/html; charset=utf-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static ShopServer.Reply tokoTidakAda() { return html(404, halaman(null, "Toko tidak ditemukan", "<p>Toko tidak ditemukan.</p>")); }

    static String halaman(Toko t, String judul, String isi) {
        String warna = t == null ? "#555555" : t.color;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(judul) + "</title><style>body{font-family:sans-serif;margin:0;color:#222}"
                + "h1{background:" + warna + ";color:#fff;font-size:1.2em;margin:0;padding:12px}main{padding:12px}"
                + "a{color:" + warna + "}td{padding:4px 8px 4px 0;vertical-align:top}.kartu{border:1px solid #ddd;border-radius:6px;padding:8px;margin:8px 0}"
                + ".tombol{display:inline-block;background:" + warna + ";color:#fff;border:0;padding:8px 16px;border-radius:4px;text-decoration:none}"
                + "</style></head><body><h1>" + esc(judul) + "</h1><main>" + isi + "</main></body></html>";
    }

    static String sapa(String nama) { return Store.kosong(nama) ? "" : "<p>Halo, " + esc(nama) + "!</p>"; }
    static String link(String href, String teks) { return "<a href=\"" + esc(href) + "\">" + esc(teks) + "</a>"; }
    static String row(String a, String b) { return tr(esc(a), esc(b)); }
    static String tr(String a, String b) { return "<tr><td>" + a + "</td><td>" + b + "</td></tr>"; }
    static String baris(String s) { return esc(s).replace("\n", "<br>"); }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
