package ir.zenvadex.payment;

/**
 * Mobile operators a price can be asked for (getPriceByOperator's "operator" extra).
 */
public enum Operator {
    mci, irancell, rightel
}
