package com.lansalia.farmoonplus.util;

/** A looked-up barcode and the plate it belongs to, as saved by SpManager. */
public class BarcodePlaque {
    private String barcode;
    private String plaque;

    public BarcodePlaque(String barcode, String plaque) {
        this.barcode = barcode;
        this.plaque = plaque;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getPlaque() {
        return plaque;
    }
}
