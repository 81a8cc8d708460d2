/*
 * Lets a view receive its presenter, typed by the parameter T.
 */
package com.privoto.phn_finder

interface BaseView<T> {
    fun setPresenter(presenter: T)
}
