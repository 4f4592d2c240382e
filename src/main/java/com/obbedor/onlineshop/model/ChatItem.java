package com.obbedor.onlineshop.model;

/**
 * One chat message. sender is "0" for the admin and "1" for the member; idBarang and namaBarang
 * name an attached product ("", "null" or "0" for none).
 */
public class ChatItem {

    private String message;
    private String timeSent;
    private String sender;
    private String idBarang;
    private String namaBarang;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimeSent() {
        return timeSent;
    }

    public void setTimeSent(String timeSent) {
        this.timeSent = timeSent;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getIdBarang() {
        return idBarang;
    }

    public void setIdBarang(String idBarang) {
        this.idBarang = idBarang;
    }

    public String getNamaBarang() {
        return namaBarang;
    }

    public void setNamaBarang(String namaBarang) {
        this.namaBarang = namaBarang;
    }
}
