/*
 * Keeps the shop's and the member's settings in one private SharedPreferences file, each value
 * under a fixed key string held in the fields below. The constructor opens the file and creates a
 * single editor, and every setter puts its value through that editor and calls commit, so the
 * value is written before the setter returns. Every getter reads straight from the preferences and
 * falls back to a per-key default when nothing is stored yet. Keys do not depend on each other, so
 * setters may be called in any order, and setMember stores several member keys in a single commit.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class DataPref {

    /**
     * Used only by the constructor to open the preferences file.
     */
    Context _context;

    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file is created private to this app.
     */
    int PRIVATE_MODE = 0;

    /**
     * Name of the preferences file; pointing it at another name gives an empty file, and every
     * getter then returns its default.
     */
    private static final String PREF_NAME = "bmsdtprfsv";

    /**
     * Key strings for the stored values; changing one leaves the value saved under the old key
     * unreachable, and two fields holding the same string would share one slot.
     */
    String USERNAME = "username";
    String NAMA_TOKO = "namatoko";
    String TENTANG = "tentang";
    String SMS = "sms";
    String BBM = "bbm";
    String WA = "wa";
    String LINE = "line";
    String COLOR = "color";
    String KODE = "kodepesanan";
    String INFO = "info";
    String PEMBAYARAN = "pembayaran";
    String BANNER = "BANNER";
    String BANNER_DESC = "banner_description";
    String LOKASI_LAT = "lokasi_lat";
    String LOKASI_LON = "lokasi_lon";
    String PENGIRIMAN = "pengiriman";
    String DELIVERY = "delivery";
    String SALDO = "saldo";
    String WEBSITE = "website";
    String MEMBER_EMAIL = "email";
    String MEMBER_KODE = "qqq";
    String MEMBER_TOKEN = "kkk";
    String MEMBER_NAMA = "nama";
    String MEMBER_TELEPON = "telepon";
    String MEMBER_LOGGED_IN = "logged_in";
    String LOGIN_SKIP = "login_skip";
    String KODE_PEMBAYARAN = "kode_pembayaran";
    String DROPSHIP = "dropship";
    String Favorit = "produkfavorit";
    String Jenis = "jenistoko";
    String Pencarian = "riwayatpencarian";
    String menuPembayaran = "menupembayaran";
    String menuPengiriman = "menupengiriman";
    String menuKonfirmasi = "menukonfirmasipembayaran";
    String menuChat = "menuchat";
    String LAST_POPUP = "lastpopup";
    String judulToko = "judultoko";

    SharedPreferences pref;
    /**
     * One editor is created per instance and reused by every setter; each put is followed at once
     * by commit, so no edit stays pending between calls.
     */
    SharedPreferences.Editor editor;

    /**
     * Android returns the same SharedPreferences object for the same file name within a process,
     * so separate DataPref instances see each other's commits.
     */
    public DataPref(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setNamaToko(String namaToko){
        editor.putString(NAMA_TOKO, namaToko);
        // commit writes synchronously on the calling thread, unlike apply, so the value is
        // persisted by the time this method returns.
        editor.commit();
    }

    public String getNamaToko(){
        // Null until setNamaToko has stored a value, so callers must handle a missing name.
        return pref.getString(NAMA_TOKO, null);
    }

    public void setKodePembayaran(int kodePembayaran){
        editor.putInt(KODE_PEMBAYARAN, kodePembayaran);
        editor.commit();
    }

    public int getKodePembayaran(){
        return pref.getInt(KODE_PEMBAYARAN, 0);
    }

    public void setDropship(int dropship){
        editor.putInt(DROPSHIP, dropship);
        editor.commit();
    }

    public int getDropship(){
        return pref.getInt(DROPSHIP, 0);
    }

    public void setUsername(String username){
        editor.putString(USERNAME, username);
        editor.commit();
    }

    public String getUsername(){
        return pref.getString(USERNAME, null);
    }

    public void setColor(String id_color){
        editor.putString(COLOR, id_color);
        editor.commit();
    }

    public String getColor(){
        // Falls back to black as a hex colour string, so a caller that parses this value gets a
        // valid colour before any colour is stored.
        return pref.getString(COLOR, "#000000");
    }

    public void setTentang(String tentang){
        editor.putString(TENTANG, tentang);
        editor.commit();
    }

    public String getTentang(){
        return pref.getString(TENTANG, null);
    }

    public void setSms(String sms){
        editor.putString(SMS, sms);
        editor.commit();
    }

    public String getSms(){
        return pref.getString(SMS, null);
    }

    public void setBbm(String bbm){
        editor.putString(BBM, bbm);
        editor.commit();
    }

    public String getBbm(){
        return pref.getString(BBM, null);
    }

    public void setWa(String wa){
        editor.putString(WA, wa);
        editor.commit();
    }

    public String getWa(){
        return pref.getString(WA, null);
    }

    public void setLine(String line){
        editor.putString(LINE, line);
        editor.commit();
    }

    public String getLine(){
        return pref.getString(LINE, null);
    }

    public void setKode(String kode){
        editor.putString(KODE, kode);
        editor.commit();
    }

    public String getKode(){
        return pref.getString(KODE, null);
    }

    public void setPembayaran(String pembayaran){
        editor.putString(PEMBAYARAN, pembayaran);
        editor.commit();
    }

    public String getPembayaran(){
        return pref.getString(PEMBAYARAN, null);
    }

    public void setBanner(int banner){
        editor.putInt(BANNER, banner);
        editor.commit();
    }

    public int getBanner(){
        return pref.getInt(BANNER, 0);
    }

    public void setBannerDesc(String banner_desc){
        editor.putString(BANNER_DESC, banner_desc);
        editor.commit();
    }

    public String getBannerDesc(){
        return pref.getString(BANNER_DESC, null);
    }

    public void setInfo(boolean info){
        editor.putBoolean(INFO, info);
        editor.commit();
    }

    public boolean getInfo(){
        // Defaults to true, unlike the other boolean getters here, so the info flag counts as on
        // until it is explicitly set to false.
        return pref.getBoolean(INFO, true);
    }

    /**
     * Writes email, nama, kode, telepon and the logged-in flag in one commit, so they change
     * together; the token is not part of it and is stored only through setMemberToken. In
     * Android's editor a null string acts as a removal of that key, so the matching getter then
     * returns null.
     */
    public void setMember(String email, String nama, String kode, String telepon, boolean logged_in){
        editor.putString(MEMBER_EMAIL, email);
        editor.putString(MEMBER_NAMA, nama);
        editor.putString(MEMBER_KODE, kode);
        editor.putString(MEMBER_TELEPON, telepon);
        editor.putBoolean(MEMBER_LOGGED_IN, logged_in);
        editor.commit();
    }

    public String getMemberEmail(){
        return pref.getString(MEMBER_EMAIL, null);
    }

    public String getMemberNama(){
        return pref.getString(MEMBER_NAMA, null);
    }

    public String getMemberTelepon(){
        return pref.getString(MEMBER_TELEPON, null);
    }

    public String getMemberKode(){
        return pref.getString(MEMBER_KODE, null);
    }

    public boolean isLoggedIn(){
        // False until setMember stores true, so a fresh install reads as logged out.
        return pref.getBoolean(MEMBER_LOGGED_IN, false);
    }

    public void setLoginSkip(boolean loginSkip){
        editor.putBoolean(LOGIN_SKIP, loginSkip);
        editor.commit();
    }

    public boolean getLoginSkip(){
        return pref.getBoolean(LOGIN_SKIP, false);
    }

    public void setMemberToken(String token){
        editor.putString(MEMBER_TOKEN, token);
        editor.commit();
    }

    public String getMemberToken(){
        return pref.getString(MEMBER_TOKEN, null);
    }

    public void setLokasiLat(String lokasiLat){
        editor.putString(LOKASI_LAT, lokasiLat);
        editor.commit();
    }

    public String getLokasiLat(){
        return pref.getString(LOKASI_LAT, null);
    }

    public void setLokasiLon(String lokasiLon){
        editor.putString(LOKASI_LON, lokasiLon);
        editor.commit();
    }

    public String getLokasiLon(){
        return pref.getString(LOKASI_LON, null);
    }

    public void setPengiriman(int pengiriman){
        editor.putInt(PENGIRIMAN, pengiriman);
        editor.commit();
    }

    public int getPengiriman(){
        // Defaults to 1 where the other int getters default to 0.
        return pref.getInt(PENGIRIMAN, 1);
    }

    public void setDelivery(int delivery){
        editor.putInt(DELIVERY, delivery);
        editor.commit();
    }

    public int getDelivery(){
        return pref.getInt(DELIVERY, 0);
    }

    public void setSaldo(int saldo){
        editor.putInt(SALDO, saldo);
        editor.commit();
    }

    public int getSaldo(){
        return pref.getInt(SALDO, 0);
    }

    public void setFavorit(String favorit){
        editor.putString(Favorit, favorit);
        editor.commit();
    }

    public String getFavorit(){
        // Defaults to the text of an empty JSON object rather than null, so parsing it before
        // anything is saved yields an empty object.
        return pref.getString(Favorit, "{}");
    }

    public void setJenis(int jenis){
        editor.putInt(Jenis, jenis);
        editor.commit();
    }

    public int getJenis(){
        return pref.getInt(Jenis, 0);
    }

    public void setPencarian(String pencarian){
        editor.putString(Pencarian, pencarian);
        editor.commit();
    }

    public String getPencarian(){
        return pref.getString(Pencarian, null);
    }

    public void setMenuPembayaran(int menu){
        editor.putInt(menuPembayaran, menu);
        editor.commit();
    }

    public int getMenuPembayaran(){
        return pref.getInt(menuPembayaran, 0);
    }

    public void setMenuPengiriman(int menu){
        editor.putInt(menuPengiriman, menu);
        editor.commit();
    }

    public int getMenuPengiriman(){
        return pref.getInt(menuPengiriman, 0);
    }

    public void setMenuKonfirmasi(int menu){
        editor.putInt(menuKonfirmasi, menu);
        editor.commit();
    }

    public int getMenuKonfirmasi(){
        return pref.getInt(menuKonfirmasi, 0);
    }

    /**
     * Overwrites only the nama key that setMember also writes, leaving email, kode, telepon and
     * the logged-in flag as they were.
     */
    public void setMemberNama(String nama){
        editor.putString(MEMBER_NAMA, nama);
        editor.commit();
    }

    public void setWebsite(String website){
        editor.putString(WEBSITE, website);
        editor.commit();
    }

    public String getWebsite(){
        return pref.getString(WEBSITE, null);
    }

    public void setLastPopUp(String date){
        editor.putString(LAST_POPUP, date);
        editor.commit();
    }

    public String getLastPopUp(){
        // Returns a fixed timestamp-formatted string until setLastPopUp is called; the stored text
        // is not checked against any format.
        return pref.getString(LAST_POPUP, "1970-01-01 00:00:00");
    }

    public void setMenuChat(int menu){
        editor.putInt(menuChat, menu);
        editor.commit();
    }

    public int getMenuChat(){
        return pref.getInt(menuChat, 0);
    }

    public void setJudulToko(String judul){
        editor.putString(judulToko, judul);
        editor.commit();
    }

    public String getJudulToko(){
        return pref.getString(judulToko, null);
    }
}
