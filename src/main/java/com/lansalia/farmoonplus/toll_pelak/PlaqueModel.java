package com.lansalia.farmoonplus.toll_pelak;

/** A plate in its four parts as typed: two digits, the plaque2, three digits, the two-digit plaque4. */
public class PlaqueModel {
    private final String plaque1;
    private final String plaque2;
    private final String plaque3;
    private final String plaque4;

    public PlaqueModel(String plaque1, String plaque2, String plaque3, String plaque4) {
        this.plaque1 = plaque1;
        this.plaque2 = plaque2;
        this.plaque3 = plaque3;
        this.plaque4 = plaque4;
    }

    public String getPlaque1() {
        return plaque1;
    }

    public String getPlaque2() {
        return plaque2;
    }

    public String getPlaque3() {
        return plaque3;
    }

    public String getPlaque4() {
        return plaque4;
    }
}
