/*
 * Fragment that only inflates the fragment_load layout without attaching it to the container,
 * since the fragment manager does the attaching; it holds no state and handles no input.
 */
package com.privoto.phn_finder.view.prePage.loadFragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privoto.phn_finder.R

/**
 * Shown by PreActivity while Repository.prepareData reads the bundled data.
 */
class LoadFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_load, container, false)
    }
}
