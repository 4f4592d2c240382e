/*
 * Stores one shipping record in its own private preferences file: text fields as strings and three
 * region values as ints. setPengiriman saves most fields in a single commit, while each
 * single-field setter updates one key and commits at once. Getters return null for text fields and
 * 0 for the ints until a value has been written.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PengirimanPref {

    Context _context;

    int PRIVATE_MODE = 0;

    /**
     * A separate file from DataPref's, so the key strings nama and telepon here do not collide
     * with the identical keys stored there.
     */
    private static final String PREF_NAME = "bmspngrmsv2";

    String NAMA = "nama";
    String TELEPON = "telepon";
    String ALAMAT = "alamat";
    String KODEPOS = "kodepos";
    String PROVINSI = "provinsi";
    String KOTA = "kota";
    String KECAMATAN = "kecamatan";
    String KETERANGAN = "keterangan";
    String DROPSHIP_NAMA = "dropship_nama";
    String DROPSHIP_KETERANGAN = "dropship_keterangan";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Opens the file and creates the one editor reused by every setter below.
     */
    public PengirimanPref(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Nine keys are written and committed together, so a reader never sees them half updated. The
     * keterangan field is not among them and keeps its earlier value unless setKeterangan is
     * called.
     */
    public void setPengiriman(String nama, String telepon, String alamat, String kodepos, int provinsi, int kota, int kecamatan, String dropshipNama, String dropshipKeterangan){
        editor.putString(NAMA, nama);
        editor.putString(TELEPON, telepon);
        editor.putString(ALAMAT, alamat);
        editor.putString(KODEPOS, kodepos);
        editor.putInt(PROVINSI, provinsi);
        editor.putInt(KOTA, kota);
        editor.putInt(KECAMATAN, kecamatan);
        editor.putString(DROPSHIP_NAMA, dropshipNama);
        editor.putString(DROPSHIP_KETERANGAN, dropshipKeterangan);
        editor.commit();
    }

    public void setNama(String nama){
        editor.putString(NAMA, nama);
        editor.commit();
    }

    public String getNama(){
        return pref.getString(NAMA, null);
    }

    public void setTelepon(String telepon){
        editor.putString(TELEPON, telepon);
        editor.commit();
    }

    public String getTelepon(){
        return pref.getString(TELEPON, null);
    }

    public void setAlamat(String alamat){
        editor.putString(ALAMAT, alamat);
        editor.commit();
    }

    public String getAlamat(){
        return pref.getString(ALAMAT, null);
    }

    public void setKodepos(String kodepos){
        editor.putString(KODEPOS, kodepos);
        editor.commit();
    }

    public String getKodepos(){
        return pref.getString(KODEPOS, null);
    }

    public void setProvinsi(int provinsi){
        editor.putInt(PROVINSI, provinsi);
        editor.commit();
    }

    public int getProvinsi(){
        // The three int getters all default to 0, so a caller cannot tell an unset value from a
        // stored 0.
        return pref.getInt(PROVINSI, 0);
    }

    public void setKota(int kota){
        editor.putInt(KOTA, kota);
        editor.commit();
    }

    public int getKota(){
        return pref.getInt(KOTA, 0);
    }

    public void setKecamatan(int kecamatan){
        editor.putInt(KECAMATAN, kecamatan);
        editor.commit();
    }

    public int getKecamatan(){
        return pref.getInt(KECAMATAN, 0);
    }

    public void setKeterangan(String keterangan){
        editor.putString(KETERANGAN, keterangan);
        editor.commit();
    }

    public String getKeterangan(){
        // Only setKeterangan writes this key; setPengiriman never clears or replaces it.
        return pref.getString(KETERANGAN, null);
    }

    public void setDropshipNama(String dropshipNama){
        editor.putString(DROPSHIP_NAMA, dropshipNama);
        editor.commit();
    }

    public String getDropshipNama(){
        return pref.getString(DROPSHIP_NAMA, null);
    }

    public void setDropshipKeterangan(String dropshipKeterangan){
        editor.putString(DROPSHIP_KETERANGAN, dropshipKeterangan);
        editor.commit();
    }

    public String getDropshipKeterangan(){
        // Null until a dropship description is stored through setDropshipKeterangan or
        // setPengiriman.
        return pref.getString(DROPSHIP_KETERANGAN, null);
    }
}
