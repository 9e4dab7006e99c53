package com.lansalia.farmoonplus.util;

/** Declared by KhalafiFragment but never created or called; saved plaques live in SpManager. */
public class TinyDB {
}
