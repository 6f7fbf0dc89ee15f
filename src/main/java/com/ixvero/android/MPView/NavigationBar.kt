/*
 * A toolbar view that inflates view_navigation_bar into itself and forwards back-button clicks to
 * an optional listener. The XML constructors call setup, which wires the button and sets the title
 * from navBarTitleText or clears it. The code-only constructor inflates the layout and wires the
 * button but does not touch the title. The click handlers read the listener field on every click,
 * so setListener can be called at any time.
 */
package com.ixvero.android.MPView

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout

import com.ixvero.android.R

class NavigationBar : LinearLayout {

    /**
     * This stays null until setListener runs, and clicks before then do nothing.
     */
    private var listener: OnBackButtonClickListener? = null

    interface OnBackButtonClickListener {

        fun onBackButtonClick()
    }

    /**
     * This constructor inflates the layout without reading any attributes.
     */
    constructor(context: Context) : super(context) {

        LayoutInflater.from(this.context).inflate(R.layout.view_navigation_bar, this, true)
        findViewById<ImageButton>(R.id.backButton).setOnClickListener {

            listener?.onBackButtonClick()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        setup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        setup(attrs)
    }

    fun setListener(listener: OnBackButtonClickListener) {
        this.listener = listener
    }

    private fun setup(attributes: AttributeSet) {

        LayoutInflater.from(this.context).inflate(R.layout.view_navigation_bar, this, true)

        val backButton = findViewById<ImageButton>(R.id.backButton)
        backButton.setOnClickListener {

            listener?.onBackButtonClick()
        }

        // The typed array must be recycled after reading, which the last line of this method does.
        val styleAttributes = context.obtainStyledAttributes(attributes, R.styleable.NavigationBar)
        if (styleAttributes.hasValue(R.styleable.NavigationBar_navBarTitleText)) {
            val title: String = styleAttributes.getString(R.styleable.NavigationBar_navBarTitleText)
            val titleTextView = findViewById<AppCompatTextView>(R.id.titleTextView)
            titleTextView.text = title

        } else {
            val titleTextView = findViewById<AppCompatTextView>(R.id.titleTextView)
            titleTextView.text = null
        }
        styleAttributes.recycle()
    }

    /**
     * This overwrites any title that setup took from XML.
     */
    fun setText(text: String) {

        val titleTextView = findViewById<AppCompatTextView>(R.id.titleTextView)
        titleTextView.text = text
    }

}
