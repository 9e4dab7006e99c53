/*
 * View contract: a view accepts the presenter that drives it.
 */
package ir.zenvadex.base;

public interface BaseView<T extends BasePresenter> {

    void setPresenter(BasePresenter presenter);
}
