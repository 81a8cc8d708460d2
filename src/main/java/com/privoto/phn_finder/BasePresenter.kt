/*
 * Presenter contract with two hooks: start, given a Context, and detachView.
 */
package com.privoto.phn_finder

import android.content.Context

interface BasePresenter {
    fun start(context: Context)
    fun detachView()
}
