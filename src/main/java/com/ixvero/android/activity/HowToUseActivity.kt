/*
 * Runs a step-by-step tutorial screen. A five-page ViewPager swaps one screenshot per page in a
 * shared ImageView, a caption comes from a flat list of 23 strings, and addView places a highlight
 * box plus a pointer icon over the screenshot for each caption. mPosition is the caption index and
 * drives the screen: the Next button and a short tap on the pager both call nextItemToShow to
 * advance it by one, while swiping to a page makes onPageSelected reset it to that page's first
 * caption. The lists and mSize must be filled in onCreate before any step is shown, because the
 * pager callbacks index both lists and every overlay size is a fraction of mSize.
 */
package com.ixvero.android.activity

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixvero.android.MPView.NavigationBar
import com.ixvero.android.Models.Track
import com.ixvero.android.R
import com.ixvero.android.controller.TrackingController

import java.util.Calendar

/**
 * Nothing is read from savedInstanceState, so a recreated activity starts again at caption 0 on
 * the first page.
 */
class HowToUseActivity : OPBaseActivity() {

    private var mViewPager: ViewPager? = null
    private var mTabLayout: TabLayout? = null
    /**
     * Index of the page last reported by onPageSelected; only the when block that maps a page to
     * its first caption reads it.
     */
    private var mPage: Int = 0
    private var mTopLinearLayout: LinearLayout? = null
    private var mBottomLinearLayout: LinearLayout? = null
    private var mImage: ImageView? = null
    private var mAdapterPager: PagerAdapter? = null
    /**
     * Current caption index into mInformationTextList, normally 0 to 22; it also selects the
     * overlay case in addView and the page switches in nextItemToShow.
     */
    private var mPosition: Int = 0
    /**
     * The top and bottom caption views sit in separate containers; textChangingAnimation writes
     * the same text to both, so either container shows the current caption when it is made
     * visible.
     */
    private var mInformationTextViewBottom: TextView? = null
    private var mInformationTextViewTop: TextView? = null
    private var mNextButton: ImageButton? = null
    private var mFinishButton: Button? = null

    /**
     * Container over the screenshot into which addView inserts the highlight and pointer views.
     */
    private var mRelativeLayout: RelativeLayout? = null
    private var mDisplaySize: Display? = null
    /**
     * Filled by getDeviceDisplaySize with the display width (x) and height (y) in pixels; every
     * overlay margin and size in addView is an integer percentage of these.
     */
    private var mSize: Point = Point()

    /**
     * Drawable ids of the five screenshots, one per pager page; its size is the adapter's page
     * count.
     */
    private var mImageList = ArrayList<Int>()
    /**
     * The 23 captions in display order: indexes 0-5 belong to page 0, 6-8 to page 1, 9-13 to page
     * 2, 14-18 to page 3 and 19-22 to page 4.
     */
    private var mInformationTextList = ArrayList<String>()

    /**
     * Fixed ids given to the overlay views created in addView, so the next call can find and
     * remove the previous pair before adding a new one.
     */
    companion object {
        const val VIEW_HIGHLIGHT_ID = 0
        const val VIEW_IMAGE_ID = 1
    }

    /**
     * Wires views and listeners, fills the lists, measures the display, and then shows caption 0
     * on the first screenshot with no overlay; the adapter and the pager callbacks read
     * mImageList, mInformationTextList and mSize, so these must be ready before the pager is used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_how_to_use)

        // Records a page-view event for the tutorial through TrackingController before the views
        // are set up.
        TrackingController.addTracking(Track(
                null,
                Track.Category.PageView,
                Track.PageView.Tutorial.string,
                null))

        mViewPager = findViewById(R.id.activity_how_to_use_view_pager)
        mTabLayout = findViewById(R.id.activity_how_to_use_tab_layout)
        mImage = findViewById(R.id.activity_how_to_use_image)

        mInformationTextViewBottom = findViewById<AppCompatTextView>(R.id.activity_how_to_use_information_tv_bottom)
        mInformationTextViewTop = findViewById<AppCompatTextView>(R.id.activity_how_to_use_information_tv_top)

        mRelativeLayout = findViewById(R.id.activity_how_to_use_tutorial_rl)

        mTopLinearLayout = findViewById(R.id.activity_how_to_use_top_ll)
        mBottomLinearLayout = findViewById(R.id.activity_how_to_use_bottom_ll)

        mNextButton = findViewById(R.id.activity_how_to_use_next)
        mFinishButton = findViewById<AppCompatButton>(R.id.activity_how_to_use_finish)

        // Start time and x position of the current touch, kept across ACTION_DOWN and ACTION_UP by
        // the touch listener below.
        var startClickTime: Long = 0
        var startClickX = 0f
        val nv: NavigationBar = findViewById(R.id.activity_how_to_use_nv)
        nv.setText(getString(R.string.title_introduction_offpeak_204))
        // The navigation bar's back button closes the tutorial, the same as Skip and Finish below.
        nv.setListener(object : NavigationBar.OnBackButtonClickListener {
            override fun onBackButtonClick() {
                finish()
            }
        })

        // Skip, Finish and the back button only call finish(); no progress through the tutorial is
        // stored here.
        val skip = findViewById<AppCompatButton>(R.id.activity_how_to_use_skip)
        skip.setOnClickListener {
            finish()
        }

        mFinishButton!!.setOnClickListener {
            finish()
        }

        // Next advances one caption; the short-tap detector on the pager calls the same method.
        mNextButton!!.setOnClickListener {
            nextItemToShow()
        }

        // Must run before the first caption is read and before the adapter reports its count,
        // since both read these lists.
        addImageAndInformationText()

        // Fills mSize before any addView call computes overlay geometry from it.
        getDeviceDisplaySize()

        // The starting state is set directly, without animation; caption 0 has no overlay, which
        // matches the empty case 0 in addView.
        mImage!!.setImageResource(R.drawable.tutorial_screen_main_page)
        mInformationTextViewBottom!!.text = mInformationTextList[mPosition]

        // Every position returns the same ImageView from the layout, and that view is not added to
        // the container; isViewFromObject compares by identity. The pager therefore only tracks
        // positions and swipes, and imageViewAnimatedChange swaps the visible screenshot.
        mAdapterPager = object : PagerAdapter() {
            override fun getCount(): Int {
                return mImageList.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun instantiateItem(collection: ViewGroup, position: Int): Any {
                return mImage!!
            }

            // Removes the shared ImageView from the container when the pager drops a position; the
            // cast relies on instantiateItem having returned that ImageView.
            override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
                collection.removeView(view as ImageView)
            }
        }

        mViewPager!!.adapter = mAdapterPager
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) {

            }

            // Runs on a user swipe and also when nextItemToShow sets currentItem. It cross-fades
            // to the page's screenshot, moves the caption to the bottom container, moves the tab
            // indicator and resets mPosition to the page's first caption. The mImageList index
            // stays within 0-4 because getCount returns the list size.
            override fun onPageSelected(position: Int) {
                imageViewAnimatedChange(this@HowToUseActivity, mImage!!, mImageList[position])

                // A page's first caption always goes in the bottom container; only captions 11, 17
                // and 18 use the top one, and none of them starts a page.
                mTopLinearLayout!!.visibility = View.GONE
                mBottomLinearLayout!!.visibility = View.VISIBLE

                // Alpha is animated toward 0 on the hidden container and toward 1 on the shown
                // one; nextItemToShow applies the reverse pair when it moves a caption to the top.
                mTopLinearLayout!!.animate().alpha(0f)
                mBottomLinearLayout!!.animate().alpha(1f)

                mPage = position
                mTabLayout!!.setScrollPosition(position, 0f, true)

                // No page starts on the last entry, so Next always replaces Finish here.
                mFinishButton!!.visibility = View.GONE
                mNextButton!!.visibility = View.VISIBLE

                // Jump to the first text entry of the selected page
                when (mPage) {
                    // These start indexes must match the page switches in nextItemToShow (page 1
                    // at 6, page 2 at 9, page 3 at 14, page 4 at 19). For example, swiping from
                    // caption 12 back to page 1 resets mPosition to 6, not 8.
                    0 -> {
                        mPosition = 0
                    }
                    1 -> {
                        mPosition = 6
                    }
                    2 -> {
                        mPosition = 9
                    }
                    3 -> {
                        mPosition = 14
                        mFinishButton!!.visibility = View.GONE
                        mNextButton!!.visibility = View.VISIBLE
                    }
                    4 -> mPosition = 19
                }

                // The overlay is rebuilt after mPosition is set so that it matches the new
                // caption. When nextItemToShow causes the page change, it also calls addView and
                // textChangingAnimation for the same caption, so both run twice for that step; the
                // removal by id in addView still leaves one overlay pair.
                addView()
                textChangingAnimation(mInformationTextList[mPosition])
            }
        })

        // A short tap on the pager advances the tutorial
        mViewPager!!.setOnTouchListener(object : View.OnTouchListener {
            // Only horizontal movement is compared with the touch slop, so a quick vertical flick
            // still counts as a tap.
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // Wall-clock milliseconds from Calendar; subtracting this from the time at
                    // ACTION_UP gives the press duration.
                    startClickTime = Calendar.getInstance().timeInMillis
                    startClickX = event.x

                } else if (event.action == MotionEvent.ACTION_UP) {
                    val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                    // A press released within 200 ms of ACTION_DOWN, without moving past the
                    // touch slop, counts as a tap and advances one step.
                    if (clickDuration < 200 && Math.abs(event.x - startClickX) <
                            ViewConfiguration.get(this@HowToUseActivity).scaledTouchSlop) {
                        nextItemToShow()
                    }
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles it
                // and swiping keeps working alongside tap detection.
                return false
            }
        })

        // Creates one tab per adapter page as a page indicator; with autoRefresh set to true the
        // tabs follow any change in the adapter.
        mTabLayout!!.setupWithViewPager(mViewPager, true)
    }

    /**
     * Display.getSize reports the area available to the app in pixels. This runs only from
     * onCreate, so mSize keeps the size measured when the activity was created.
     */
    private fun getDeviceDisplaySize() {
        val wm = windowManager
        mDisplaySize = wm.defaultDisplay
        mDisplaySize!!.getSize(mSize)
    }

    /**
     * Replaces the overlay for the current caption. It creates a fresh highlight View and pointer
     * ImageView, removes the previous pair by id, and for each caption from 1 to 21 except 9 and
     * 14 it positions both views with margins and sizes taken from mSize and fades them in.
     * Captions 0, 9, 14 and 22 end up with no overlay because their branch is empty or missing.
     */
    private fun addView() {
        // WRAP_CONTENT is overwritten in every branch that uses these params: the width and height
        // set through the view's layoutParams land on this same object.
        val layoutHighlight = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        val layoutImage = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        val highlight = View(this)
        val image = ImageView(this)

        highlight.id = VIEW_HIGHLIGHT_ID
        image.id = VIEW_IMAGE_ID

        // Removing before adding means each call leaves at most one highlight and one pointer from
        // this method in the container, even when addView runs twice for one step.
        mRelativeLayout!!.removeView(findViewById(VIEW_IMAGE_ID))
        mRelativeLayout!!.removeView(findViewById(VIEW_HIGHLIGHT_ID))

        // Example for caption 1 on a 1080x1920 display: highlight margins 1080*8/100=86 and
        // 1920*2/100=38 and size 291x134, pointer at 118,134 with size 140x172. Multiplying before
        // dividing keeps integer precision; 27/100 alone would be 0.
        when (mPosition) {
            // Caption 0 shows the plain first screenshot with no marker.
            0 -> {
            }
            1 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 2 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 27 / 100
                highlight.layoutParams.height = mSize.y * 7 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 11 / 100, mSize.y * 7 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            2 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 8 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 76 / 100
                highlight.layoutParams.height = mSize.y * 6 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 13 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            // The highlight box starts at 37% of the height and the pointer at 32%, so the
            // down-pointing icon sits on the box's top edge.
            3 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 37 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 28 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 32 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_down)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            // A small box near the right edge with the pointer to its left, so this case uses the
            // right-pointing icon and a wider 15% by 8% size.
            4 -> {
                layoutHighlight.setMargins(mSize.x * 83 / 100, mSize.y * 9 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 9 / 100
                highlight.layoutParams.height = mSize.y * 5 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 72 / 100, mSize.y * 8 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_right)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 15 / 100
                image.layoutParams.height = mSize.y * 8 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            5 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 14 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 24 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 35 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            6 -> {
                layoutHighlight.setMargins(mSize.x * 59 / 100, mSize.y * 3 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 9 / 100
                highlight.layoutParams.height = mSize.y * 6 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 61 / 100, mSize.y * 6 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            7 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 12 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 74 / 100
                highlight.layoutParams.height = mSize.y * 8 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 18 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            8 -> {
                layoutHighlight.setMargins(mSize.x * 82 / 100, mSize.y * 12 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 9 / 100
                highlight.layoutParams.height = mSize.y * 8 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 84 / 100, mSize.y * 18 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            // Caption 9 opens page 2 and shows no marker.
            9 -> {
            }
            10 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 23 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 36 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 44 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            11 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 72 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 24 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 67 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_down)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            12 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 17 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 6 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 22 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            13 -> {
                layoutHighlight.setMargins(mSize.x * 79 / 100, mSize.y * 24 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 12 / 100
                highlight.layoutParams.height = mSize.y * 7 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 80 / 100, mSize.y * 28 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            // Caption 14 opens page 3 and shows no marker.
            14 -> {
            }
            15 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 11 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 13 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 22 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)


            }
            16 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 31 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 14 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 44 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            17 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 49 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 22 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 46 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_down)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            18 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 79 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 10 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 71 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_down)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            // Caption 19 opens page 4 but, unlike 9 and 14, still has a marker, placed near the
            // top right.
            19 -> {
                layoutHighlight.setMargins(mSize.x * 76 / 100, mSize.y * 2 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 9 / 100
                highlight.layoutParams.height = mSize.y * 6 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 75 / 100, mSize.y * 6 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            20 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 8 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 7 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 12 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
            // Caption 21 is the last with a marker; no branch matches caption 22, so on the final
            // step only the removal above takes effect.
            21 -> {
                layoutHighlight.setMargins(mSize.x * 8 / 100, mSize.y * 13 / 100, 0, 0)
                highlight.background = ContextCompat
                        .getDrawable(this, R.drawable.border_br_layer_tutorial_highlight)
                highlight.layoutParams = layoutHighlight
                highlight.layoutParams.width = mSize.x * 84 / 100
                highlight.layoutParams.height = mSize.y * 21 / 100
                mRelativeLayout!!.addView(highlight)

                layoutImage.setMargins(mSize.x * 50 / 100, mSize.y * 30 / 100, 0, 0)
                image.background = ContextCompat.getDrawable(this, R.drawable.ic_point_up)
                image.layoutParams = layoutImage
                image.layoutParams.width = mSize.x * 13 / 100
                image.layoutParams.height = mSize.y * 9 / 100
                mRelativeLayout!!.addView(image)

                indicatorChangingAnimation(highlight, image)

            }
        }
    }

    /**
     * Loads the platform fade_in once and starts that single Animation object on both overlay
     * views, so they fade in together.
     */
    private fun indicatorChangingAnimation(highlight: View, image: ImageView) {
        val animationFadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)

        highlight.startAnimation(animationFadeIn)
        image.startAnimation(animationFadeIn)
    }

    /**
     * Cross-fades the shared screenshot. The view fades out, the drawable is swapped in the
     * fade-out's onAnimationEnd so the change is never seen at full opacity, and then the view
     * fades in. The context is used only to load the two platform animations.
     */
    private fun imageViewAnimatedChange(c: Context?, v: ImageView, nextImageInt: Int) {

        val animationFadeOut = AnimationUtils.loadAnimation(c, android.R.anim.fade_out)
        val animationFadeIn = AnimationUtils.loadAnimation(c, android.R.anim.fade_in)

        animationFadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                v.setImageResource(nextImageInt)
                // The fade-in needs no follow-up, so all its callbacks are empty.
                animationFadeIn.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {}
                })
                v.startAnimation(animationFadeIn)
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
        v.startAnimation(animationFadeOut)
    }

    /**
     * One AlphaAnimation fades from 1 to 0 over 400 ms, and repeatCount 1 with REVERSE plays it
     * back from 0 to 1 for another 400 ms. The text is swapped in onAnimationRepeat, when the
     * views are fully transparent, so a change takes about 800 ms and the new caption is never
     * shown half-faded-in over the old one.
     */
    private fun textChangingAnimation(nextString: String) {

        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = 400
        fadeOut.repeatCount = 1
        fadeOut.repeatMode = Animation.REVERSE
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
                mInformationTextViewBottom!!.text = nextString
                mInformationTextViewTop!!.text = nextString
            }

            override fun onAnimationEnd(p0: Animation?) {

            }

            override fun onAnimationStart(p0: Animation?) {

            }
        })
        // Both caption views run the same animation object, and the listener sets both texts.
        mInformationTextViewBottom!!.startAnimation(fadeOut)
        mInformationTextViewTop!!.startAnimation(fadeOut)
    }

    /**
     * Appends to the lists without clearing them, so it must run once per activity instance. The
     * counts (5 images, 23 captions) must stay in step with the page-start indexes 6, 9, 14 and 19
     * used in onPageSelected and nextItemToShow and with the caption cases in addView.
     */
    private fun addImageAndInformationText() {

        mImageList.add(R.drawable.tutorial_screen_main_page)
        mImageList.add(R.drawable.tutorial_screen_search)
        mImageList.add(R.drawable.tutorial_screen_restaurant_page)
        mImageList.add(R.drawable.tutorial_screen_booking)
        mImageList.add(R.drawable.tutorial_screen_list_booking_voucher)

        // Captions 0-5, shown on page 0.
        mInformationTextList.add(getString(R.string.activity_how_to_use_1_1))
        mInformationTextList.add(getString(R.string.activity_how_to_use_1_2))
        mInformationTextList.add(getString(R.string.activity_how_to_use_1_3))
        mInformationTextList.add(getString(R.string.activity_how_to_use_1_4))
        mInformationTextList.add(getString(R.string.activity_how_to_use_1_5))
        mInformationTextList.add(getString(R.string.activity_how_to_use_1_6))

        // Captions 6-8, page 1.
        mInformationTextList.add(getString(R.string.activity_how_to_use_2_1))
        mInformationTextList.add(getString(R.string.activity_how_to_use_2_2))
        mInformationTextList.add(getString(R.string.activity_how_to_use_2_3))

        // Captions 9-13, page 2.
        mInformationTextList.add(getString(R.string.activity_how_to_use_3_1))
        mInformationTextList.add(getString(R.string.activity_how_to_use_3_2))
        mInformationTextList.add(getString(R.string.activity_how_to_use_3_3))
        mInformationTextList.add(getString(R.string.activity_how_to_use_3_4))
        mInformationTextList.add(getString(R.string.activity_how_to_use_3_5))

        // Captions 14-18, page 3.
        mInformationTextList.add(getString(R.string.activity_how_to_use_4_1))
        mInformationTextList.add(getString(R.string.activity_how_to_use_4_2))
        mInformationTextList.add(getString(R.string.activity_how_to_use_4_3))
        mInformationTextList.add(getString(R.string.activity_how_to_use_4_4))
        mInformationTextList.add(getString(R.string.activity_how_to_use_4_5))

        // Captions 19-21, page 4.
        mInformationTextList.add(getString(R.string.activity_how_to_use_5_1))
        mInformationTextList.add(getString(R.string.activity_how_to_use_5_2))
        mInformationTextList.add(getString(R.string.activity_how_to_use_5_3))

        // Caption 22, the final step, still on page 4; reaching it swaps Next for Finish.
        mInformationTextList.add(getString(R.string.activity_how_to_use_6_1))
    }

    /**
     * Each step runs in this order: start the text swap, handle the page or caption placement,
     * rebuild the overlay, then toggle Next and Finish. Past the last caption, further calls only
     * keep increasing mPosition and change no view, until a swipe resets it through
     * onPageSelected.
     */
    private fun nextItemToShow() {

        mPosition += 1
        // The increment comes first, so from 21 mPosition becomes 22 and the body runs, and from
        // 22 it becomes 23 and the body is skipped.
        if (mPosition <= mInformationTextList.size - 1) {
            textChangingAnimation(mInformationTextList[mPosition])

            // Page changes switch the pager; some entries show the text at the top instead of the bottom
            when (mPosition) {
                // Reaching a page's first caption selects that page, which runs onPageSelected.
                // That callback cross-fades the screenshot, puts the caption at the bottom and
                // sets mPosition to this same index, so these branches need no top or bottom
                // handling of their own.
                6 -> {
                    mViewPager!!.currentItem = 1
                    mTabLayout!!.setScrollPosition(1, 0f, true)
                }
                9 -> {
                    mViewPager!!.currentItem = 2
                    mTabLayout!!.setScrollPosition(2, 0f, true)
                }
                14 -> {
                    mViewPager!!.currentItem = 3
                    mTabLayout!!.setScrollPosition(3, 0f, true)
                }
                19 -> {
                    mViewPager!!.currentItem = 4
                    mTabLayout!!.setScrollPosition(4, 0f, true)
                }
                // Captions 11, 17 and 18 show their text in the top container; in addView their
                // highlight boxes start at 72%, 49% and 79% of the screen height.
                11, 17, 18 -> {
                    mTopLinearLayout!!.visibility = View.VISIBLE
                    mBottomLinearLayout!!.visibility = View.GONE
                    mTopLinearLayout!!.animate().alpha(1f)
                    mBottomLinearLayout!!.animate().alpha(0f)
                }
                else -> {
                    mTopLinearLayout!!.visibility = View.GONE
                    mBottomLinearLayout!!.visibility = View.VISIBLE
                    mTopLinearLayout!!.animate().alpha(0f)
                    mBottomLinearLayout!!.animate().alpha(1f)
                }
            }

            // Runs for every step, including page-start steps where onPageSelected also rebuilds
            // the overlay; the removal by id keeps a single pair.
            addView()

            // Only caption 22 shows Finish, and every earlier caption shows Next; Finish then
            // closes the activity.
            if (mPosition == mInformationTextList.size - 1) {
                mNextButton!!.visibility = View.GONE
                mFinishButton!!.visibility = View.VISIBLE
            } else {
                mNextButton!!.visibility = View.VISIBLE
                mFinishButton!!.visibility = View.GONE
            }
        }
    }
}
