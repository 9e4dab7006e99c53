/*
 * Presenter contract of two argument-free lifecycle calls.
 */
package ir.zenvadex.base;

public interface BasePresenter {

    void onInitialize();

    void onStart();
}
