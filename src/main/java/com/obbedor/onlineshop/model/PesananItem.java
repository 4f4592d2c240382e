/*
 * Holds one row as twelve string fields with plain accessors. The class serves several kinds of
 * row, so each use fills only the fields it needs and the rest stay null. No setter checks or
 * converts its value, so any status, flag or time arrives exactly as it was set.
 */
package com.obbedor.onlineshop.model;

/**
 * An order row. Also used for balance history (pembayaran) and testimonials (review,
 * review_waktu, rating: "1" like, "2" dislike).
 */
public class PesananItem {

    private String idpesanan;
    private String kodepesanan;
    private String nama;
    private String alamat;
    private String waktu;
    private String status;
    private String konfirmasi;
    private String print;
    private String pembayaran;
    private String review;
    private String review_waktu;
    /**
     * Only testimonial rows are described as filling this, so on other rows it stays null unless
     * set.
     */
    private String rating;

    public void setIdpesanan(String idpesanan) {
        this.idpesanan = idpesanan;
    }

    public String getKodepesanan() {
        return kodepesanan;
    }

    public void setKodepesanan(String kodepesanan) {
        this.kodepesanan = kodepesanan;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getWaktu() {
        return waktu;
    }

    public void setWaktu(String waktu) {
        this.waktu = waktu;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getKonfirmasi() {
        return konfirmasi;
    }

    public void setKonfirmasi(String konfirmasi) {
        this.konfirmasi = konfirmasi;
    }

    public String getPrint() {
        return print;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    /**
     * Filled for balance history rows and otherwise null unless set.
     */
    public String getPembayaran() {
        return pembayaran;
    }

    public void setPembayaran(String pembayaran) {
        this.pembayaran = pembayaran;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getReview_waktu() {
        return review_waktu;
    }

    public void setReview_waktu(String review_waktu) {
        this.review_waktu = review_waktu;
    }

    /**
     * May return null, so compare from the literal, as in "1".equals(getRating()) for a like and
     * "2" for a dislike, which is safe on rows without a rating.
     */
    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
