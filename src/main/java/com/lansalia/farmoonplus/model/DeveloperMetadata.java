package com.lansalia.farmoonplus.model;

/** Held by MainActivity but never filled or read. */
public class DeveloperMetadata {
}
