/*
 * Presents three guide images in a ViewPager and fades in a confirm button when the last page is
 * selected. onActivityCreated calls initView, which builds one ImageFragment per drawable and
 * hands them to MFragmentPagerAdapter. initView also wires the page listener and the button. The
 * button's click action comes from guideButtonListener, supplied by the host. Each ImageFragment
 * loads its drawable with Glide, preferring the id kept in its arguments.
 */
package com.privoto.phn_finder.view.prePage.guideFragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.privoto.phn_finder.R

class GuideFragment : Fragment() {

    /**
     * Null leaves the guide button with no click listener.
     */
    var guideButtonListener: View.OnClickListener? = null
    lateinit var adapter: MFragmentPagerAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Insertion order sets page order: guide1 at position 0, guide2 at 1, guide3 at 2.
        val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
        val fragment01 = ImageFragment()
        fragment01.setImage(R.drawable.guide1)
        val fragment02 = ImageFragment()
        fragment02.setImage(R.drawable.guide2)
        val fragment03 = ImageFragment()
        fragment03.setImage(R.drawable.guide3)
        fragments.add(fragment01)
        fragments.add(fragment02)
        fragments.add(fragment03)
        // Pages go through childFragmentManager, so they live and go with this fragment.
        adapter = MFragmentPagerAdapter(childFragmentManager, fragments)
        view!!.findViewById<ViewPager>(R.id.guide_viewpager).adapter = adapter

        // Opens on the first page.
        view!!.findViewById<ViewPager>(R.id.guide_viewpager).currentItem = 0
        view!!.findViewById<ViewPager>(R.id.guide_viewpager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // Position 2 is guide3, the last of the three pages added above; changing the
                    // page list changes which index this has to match.
                    if (position == 2) {
                        // Runs on every selection of the last page, so swiping away and back
                        // replays the fade.
                        showConfirmButton()
                    }
                }

            })

        // Reads the listener once, here, so setButtonListener must be called before
        // onActivityCreated. Later calls have no effect.
        view!!.findViewById<Button>(R.id.guide_button).setOnClickListener(guideButtonListener)
    }

    fun setButtonListener(listener: View.OnClickListener) {
        this.guideButtonListener = listener
    }

    private fun showConfirmButton() {
        // Fades the button from transparent to opaque; with the 500 ms delay and 800 ms duration
        // it is fully visible about 1.3 s after the last page is selected.
        val va = ObjectAnimator.ofFloat(
            view!!.findViewById<Button>(R.id.guide_button), "alpha",
            0f, 1f
        )
        va.duration = 800//动画持续时间
        va.startDelay = 500
        va.start()

    }

    /**
     * FragmentPagerAdapter keeps the pages it creates in the given manager and reuses them by
     * position, so getItem is only asked for a position that has no page yet.
     */
    class MFragmentPagerAdapter(
        fm: FragmentManager?,
        var fragmentList: ArrayList<Fragment>
    ) :
        FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // The pager asks only for positions below getCount, so the index stays within the
            // list.
            return fragmentList.get(position)
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    /**
     * The setter keeps the image in the arguments too, so a restored page shows it again. If it is
     * never set, it shows guide1.
     */
    class ImageFragment() : Fragment() {
        /**
         * Used when no argument holds an image id.
         */
        var imageId = R.drawable.guide1
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_image, container, false)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // The argument wins; the field is the fallback when arguments are null or lack the
            // key.
            imageId = arguments?.getInt("imageId", imageId) ?: imageId
            Glide.with(this).load(imageId).into(view!!.findViewById<ImageView>(R.id.imageview_fragment))
        }

        fun setImage(imageId: Int) {
            this.imageId = imageId
            // Replaces any existing arguments bundle with one holding only the image id.
            arguments = Bundle().apply { putInt("imageId", imageId) }
        }
    }
}
