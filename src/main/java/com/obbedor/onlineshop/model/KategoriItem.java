/*
 * Holds one category's idkategori, nama and gambar as strings, which GetHome in HomeFragment
 * fills. The accessors store and return these values unchanged.
 */
package com.obbedor.onlineshop.model;

/**
 * A product category shown on the home screen.
 */
public class KategoriItem {

    /**
     * Sent to KategoriActivity as the "idkategori" extra when its grid cell is tapped.
     */
    private String idkategori;
    private String nama;
    private String gambar;

    public String getIdkategori() {
        return idkategori;
    }

    public void setIdkategori(String idkategori) {
        this.idkategori = idkategori;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getGambar() {
        return gambar;
    }

    public void setGambar(String gambar) {
        this.gambar = gambar;
    }
}
