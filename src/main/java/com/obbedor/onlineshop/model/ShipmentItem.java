/*
 * Holds one shipping option as three strings: name, description and price. The price is kept as
 * text rather than a number, so a caller must parse it before any sum or comparison. No setter
 * checks its input, and any field left unset stays null.
 */
package com.obbedor.onlineshop.model;

/**
 * A shipping option from get_shipment. shipment_description may be null.
 */
public class ShipmentItem {

    private String shipment_name;
    private String shipment_description;
    private String shipment_price;

    public String getShipment_name() {
        return shipment_name;
    }

    public void setShipment_name(String shipment_name) {
        this.shipment_name = shipment_name;
    }

    public String getShipment_description() {
        return shipment_description;
    }

    public void setShipment_description(String shipment_description) {
        this.shipment_description = shipment_description;
    }

    public String getShipment_price() {
        return shipment_price;
    }

    public void setShipment_price(String shipment_price) {
        this.shipment_price = shipment_price;
    }
}
