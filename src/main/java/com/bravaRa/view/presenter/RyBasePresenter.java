package com.bravaRa.view.presenter;

/**
 * Base of the presenters; V is the view type the presenter reports to.
 */
public class RyBasePresenter<V> {
}
