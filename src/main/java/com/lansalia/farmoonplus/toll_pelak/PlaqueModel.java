package com.lansalia.farmoonplus.toll_pelak;

/** A plate in its four parts as typed: two digits, the letter, three digits, the two-digit region. */
public class PlaqueModel {
    private final String part1;
    private final String letter;
    private final String part3;
    private final String region;

    public PlaqueModel(String part1, String letter, String part3, String region) {
        this.part1 = part1;
        this.letter = letter;
        this.part3 = part3;
        this.region = region;
    }

    public String getPart1() {
        return part1;
    }

    public String getLetter() {
        return letter;
    }

    public String getPart3() {
        return part3;
    }

    public String getRegion() {
        return region;
    }
}
