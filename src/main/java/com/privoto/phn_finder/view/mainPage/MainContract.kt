/*
 * Ties the main page's view and presenter types to the shared base view and presenter contracts.
 */
package com.privoto.phn_finder.view.mainPage

import com.privoto.phn_finder.BasePresenter
import com.privoto.phn_finder.BaseView

interface MainContract {
    interface View: BaseView<Presenter>{

    }
    interface Presenter: BasePresenter{

    }
}
