package ir.zenvadex.payment.domain.model;

import ir.zenvadex.Zenvadex;

/**
 * A payment gateway a product can be bought through.
 */
public class SKUGateway {
    private Zenvadex.GatewayEnum identifier;

    public Zenvadex.GatewayEnum getIdentifier() {
        return identifier;
    }
}
