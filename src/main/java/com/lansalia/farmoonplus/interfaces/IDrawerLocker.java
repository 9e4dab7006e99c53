/*
 * One method passes a locked or unlocked drawer flag to its implementer.
 */
package com.lansalia.farmoonplus.interfaces;

public interface IDrawerLocker {
    void setDrawerLocked(boolean locked);
}
