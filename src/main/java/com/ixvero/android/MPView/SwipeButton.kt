/*
 * Builds a slide-to-confirm control: a rounded background holds a centred label, and an arrow
 * button sits over the background's left edge. A touch listener on the whole view drags the button
 * sideways and fades the label as the button moves right. On release, if the button's right edge
 * is past 85 percent of the width, the button expands across the view and the label switches to
 * its redeemed text and colour. Otherwise the button animates back to the left. The isUsed flag is
 * set when expansion starts and stops further dragging and cancel handling, while isActive is set
 * once expansion ends and cleared by collapseButton.
 */
package com.ixvero.android.MPView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication

class SwipeButton : RelativeLayout {
    /**
     * Container for the label and the rounded drawable; the sliding button is a sibling added to
     * this view, not a child of this container.
     */
    private val background = RelativeLayout(context)
    internal var slidingButton: ImageView? = null
    private var initialButtonWidth: Int = 0
    private var isActive: Boolean = false
    /**
     * Set true at the start of expandButton; while it is true, move events no longer reposition
     * the button and ACTION_CANCEL does nothing.
     */
    private var isUsed: Boolean = false
    private var textDisplay: TextView? = null
    /**
     * Button x captured on the first move event and kept for later moves; it stays null until the
     * user first drags.
     */
    private var initialX: Float? = null

    /**
     * Every constructor ends in setup, so the child views are built the same way whether the view
     * is created in code or inflated from XML.
     */
    constructor(context: Context) : super(context) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context)

    }

    /**
     * The four-argument RelativeLayout constructor only exists from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setup(context)
    }

    private fun setup(context: Context){
        val backgroundParams = RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // -1 is RelativeLayout.TRUE; the background spans the full width and is centred in the
        // parent.
        backgroundParams.addRule (RelativeLayout.CENTER_IN_PARENT, -1)
        background.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_rounded))
        addView(background,backgroundParams)

        //Setup Text Label
        textDisplay = TextView(context)
        val textParams = RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textParams.addRule (RelativeLayout.CENTER_IN_PARENT, -1)
        textDisplay!!.setText(R.string.activity_coupon_redeem_redeem)
        textDisplay!!.setTextColor(OffpeakApplication.getContext().resources.getColor(R.color.coupon_yellow))
        textDisplay!!.textSize = 18.0f
        // The background wraps its content, so this padding on the label also sets the
        // background's height.
        textDisplay!!.setPadding(35,35,35,35)
        background.addView(textDisplay,textParams)

        //Setup Sliding Button
        slidingButton = ImageView(context)
        slidingButton!!.setImageResource(R.drawable.ic_arrow_right)
        slidingButton!!.setPadding(49,49,49,49)
        val buttonParams = RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1)
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL,-1)
        slidingButton!!.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_button))
        slidingButton!!.setImageResource(R.drawable.ic_arrow_right)
        // Added after the background, so the button draws on top of it, pinned to the left edge
        // and centred vertically.
        addView(slidingButton,buttonParams)
        // The listener is on this whole view, so event.x is measured from this view's left edge,
        // the same frame as slidingButton.x and width.
        this.setOnTouchListener(getButtonTouchListener())
    }

    private fun getButtonTouchListener(): View.OnTouchListener {
        return object : View.OnTouchListener {
            override fun onTouch(v: View,event: MotionEvent): Boolean {

                when (event.action) {
                    // Returning true claims the gesture; without it the view would not receive the
                    // following move and up events.
                    MotionEvent.ACTION_DOWN ->
                        return true
                    MotionEvent.ACTION_MOVE ->{

                        //Set initial X value idempotently
                        if(!isUsed) {
                            if (initialX == null) {
                                initialX = slidingButton!!.x
                            }

                            // The button follows the finger, centred under it, but only while the
                            // finger is past initialX plus half the button and the button's right
                            // edge would stay inside the view. Example: width 1000, button 200,
                            // finger at 500 gives x 400 and label alpha 1 - 1.3 * 600 / 1000 =
                            // 0.22.
                            if (event.x > initialX!! + slidingButton!!.width / 2 && event.x + slidingButton!!.width / 2 < width) {

                                    slidingButton!!.x = event.x - slidingButton!!.width / 2
                                    textDisplay!!.alpha = 1f - 1.3f * (slidingButton!!.x + slidingButton!!.width) / width.toFloat()
                            }

                            // If the finger passes the right edge before the step above has moved
                            // the button there, snap the button flush against the right side.
                            if (event.x + slidingButton!!.width / 2 > width && slidingButton!!.x + slidingButton!!.width / 2 < width)
                                slidingButton!!.x = (width - slidingButton!!.width).toFloat()

                            // Likewise, snap the button back to the left edge when the finger is
                            // within half a button of it.
                            if (event.x < slidingButton!!.width / 2 && slidingButton!!.x > 0) {
                                slidingButton!!.x = 0f
                            }
                        }
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        //Check if we moved at least 85 percent
                        if(slidingButton!!.x + slidingButton!!.width > width * .85)
                            // With width 1000, a button whose right edge ends past 850 expands;
                            // anything less springs back.
                            expandButton()
                        else
                            moveButtonBack()
                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        // After use, the button stays expanded instead of springing back on
                        // cancel.
                        if (!isUsed)
                            moveButtonBack()
                        return true
                    }
                    else -> return false
                }

            }
        }
    }

    //Move button back to origin if criteria not met
    private fun moveButtonBack() {
        // Slides from the current x back to 0 over 200 ms, speeding up as it goes; the label fade
        // runs alongside with the animator's default duration.
        val positionAnimator = ValueAnimator.ofFloat(slidingButton!!.x,0f)
        positionAnimator.interpolator = AccelerateInterpolator()
        positionAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val x = positionAnimator.animatedValue as Float
                slidingButton!!.x = x
            }
        })

        // Animates the text view property named by a string resource up to 1f, undoing the fading
        // done while dragging.
        val fadeTextAnimation = ObjectAnimator.ofFloat(textDisplay,OffpeakApplication.getContext().getString(R.string.alpha) , 1f)
        positionAnimator.duration = 200
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(fadeTextAnimation,positionAnimator)
        animatorSet.start()
    }

    private fun expandButton() {
        // Set before the animation starts, so move events that arrive during expansion are already
        // ignored.
        isUsed = true
        // Runs together with the width animation below: the button returns to x 0 while growing to
        // the view's full width, so it ends up covering the track.
        val positionAnimation = ValueAnimator.ofFloat(slidingButton!!.x,0f)

        positionAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val x = positionAnimation.animatedValue as Float
                slidingButton!!.x = x
            }
        })


        val positionAnimation1 = ValueAnimator.ofInt(slidingButton!!.width,width)

        positionAnimation1.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val x = positionAnimation1.animatedValue as Int
                // The width is changed through layoutParams and reassigned on every frame, so
                // layout runs again with the new width.
                val params = slidingButton!!.layoutParams
                params.width = x
                slidingButton!!.layoutParams = params
            }
        })



        val animatorSet = AnimatorSet()

        // The icon, label text, colour and background switch to the redeemed state only after both
        // animators finish; alpha is reset to 1 because dragging had faded the label.
        animatorSet.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                isActive = true

                //use up button
                slidingButton!!.setImageResource(R.drawable.border_br_layer_8)
                textDisplay!!.text = OffpeakApplication.getContext().getString(R.string.activity_coupon_redeem_redeemed)
                textDisplay!!.setTextColor(OffpeakApplication.getContext().resources.getColor(R.color.white))
                textDisplay!!.alpha = 1f

                background.setBackground(ContextCompat.getDrawable(context,R.drawable.border_br_layer_8))


            }
        })

        animatorSet.playTogether(positionAnimation,positionAnimation1)
        animatorSet.start()
    }

    private fun collapseButton() {
        // Shrinks the button from its current width to initialButtonWidth while restoring label
        // opacity; when done, it clears isActive and puts the arrow icon back.
        val positionAnimation1 = ValueAnimator.ofInt(slidingButton!!.width,initialButtonWidth)

        positionAnimation1.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val x = positionAnimation1.animatedValue as Int
                val params = slidingButton!!.layoutParams
                params.width = x
                slidingButton!!.layoutParams = params
            }
        })

        positionAnimation1.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                isActive = false
                slidingButton!!.setImageResource(R.drawable.ic_arrow_right)
            }
        })

        val fadeTextAnimation = ObjectAnimator.ofFloat(textDisplay,OffpeakApplication.getContext().getString(R.string.alpha) , 1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(fadeTextAnimation,positionAnimation1)
        animatorSet.start()
    }
}
