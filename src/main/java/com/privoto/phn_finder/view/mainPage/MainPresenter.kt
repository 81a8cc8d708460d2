/*
 * Main page presenter whose start method does nothing; it only records whether its view is still
 * attached.
 */
package com.privoto.phn_finder.view.mainPage

import android.content.Context

class MainPresenter(var activity: MainContract.View):MainContract.Presenter {
    var isViewAlive:Boolean = true

    override fun start(context: Context) {

    }

    override fun detachView() {
        isViewAlive = false
    }
}
