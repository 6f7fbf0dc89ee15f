/*
 * A compound LinearLayout that inflates an about-us layout into itself, keeps references to its
 * child views, and offers setters that write strings into the text fields. The layout is inflated
 * and the fields are filled only by iniUI, which runs from the two- and three-argument
 * constructors. The setters therefore require a view built through one of those constructors.
 */
package com.ixvero.android.MPView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvero.android.R

class AboutUs : LinearLayout {
    private var mContext: Context? = null
    private var mImage: ImageView? = null
    private var mCompanyName: TextView? = null
    private var mAddress: TextView? = null
    private var mTelephone: TextView? = null
    private var mCellphone: TextView? = null
    private var mMail: TextView? = null
    private var mWebsite: TextView? = null
    private var mFacebook: ImageView? = null
    private var mInstagram: ImageView? = null
    private var mTwitter: ImageView? = null

    /**
     * This constructor does not call iniUI, so every view field stays null and the setters' !!
     * dereferences throw.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        iniUI(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        iniUI(context)
    }

    fun iniUI(context: Context) {
        mContext = context
        val inflater = LayoutInflater.from(context)
        // With a root given and attachToRoot true, inflate adds the layout's views under this view
        // and returns this view, so the lookups below search this view's own children.
        val rootView = inflater.inflate(R.layout.activity_aboutus_info, this, true)

        mImage = rootView.findViewById(R.id.aboutus_country_image)
        mCompanyName = rootView.findViewById(R.id.aboutus_company_name)
        mAddress = rootView.findViewById(R.id.aboutus_address)
        mTelephone = rootView.findViewById(R.id.aboutus_telephone)
        mCellphone = rootView.findViewById(R.id.aboutus_cellphone)
        mMail = rootView.findViewById(R.id.aboutus_email)
        mWebsite = rootView.findViewById(R.id.aboutus_web)
        mFacebook = rootView.findViewById(R.id.aboutus_facebook)
        mInstagram = rootView.findViewById(R.id.aboutus_instagram)
        mTwitter = rootView.findViewById(R.id.aboutus_twitter)
    }

    /**
     * Each setter dereferences its field with !!, so it must only be called after iniUI has run.
     */
    fun setCompanyName(text: String) {
        mCompanyName!!.text = text
    }

    fun setAddress(text: String) {
        mAddress!!.text = text
    }

    fun setTelephone(text: String) {
        mTelephone!!.text = text
    }

    fun setCellphone(text: String) {
        mCellphone!!.text = text
    }

    fun setMail(text: String) {
        mMail!!.text = text
    }

    fun setWebsite(text: String) {
        mWebsite!!.text = text
    }
}
