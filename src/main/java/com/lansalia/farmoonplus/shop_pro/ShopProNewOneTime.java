package com.lansalia.farmoonplus.shop_pro;

/**
 * The shop as opened from the toolbar and the drawer. It is a ShopProNew, so MainActivity's back
 * handler swallows back on it the same way.
 */
public class ShopProNewOneTime extends ShopProNew {
}
