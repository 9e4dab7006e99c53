package com.lansalia.farmoonplus.interfaces;

/** A paged list asks for its next page once it is scrolled to lastPosition. */
public interface ILoadMore {
    void loadMore(int lastPosition);
}
