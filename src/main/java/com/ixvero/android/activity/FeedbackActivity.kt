/*
 * Hosts the feedback flow in one fragment container. It starts on the issue-selection fragment and
 * can swap in the customer-feedback fragment, retitling the navigation bar each time. The
 * restaurant id comes from the launching intent's restaurantId extra, or 0 when that extra is
 * absent. The issue type is stored whenever the selection fragment reports one, and both values
 * are handed to the feedback fragment when it is shown.
 */
package com.ixvero.android.activity

import android.os.Bundle

import com.ixvero.android.MPView.CustomerFeedbackFragment
import com.ixvero.android.MPView.NavigationBar
import com.ixvero.android.MPView.SelectIssueFragment
import com.ixvero.android.R

class FeedbackActivity : OPBaseActivity() {

    /**
     * Set in onCreate; the !! uses in both show methods rely on onCreate having run first.
     */
    private var mNavigationBar: NavigationBar? = null
    /**
     * Both fragments are created once with the activity and reused, so every swap shows the same
     * instance again.
     */
    var customerFeedbackFragment: CustomerFeedbackFragment = CustomerFeedbackFragment.newInstance()
    var selectIssueFragment: SelectIssueFragment = SelectIssueFragment.newInstance()
    var restaurantId: Int = 0

    /**
     * Stays 0 until the selection fragment reports an issue, so the feedback fragment receives 0
     * if it is shown before any selection.
     */
    var issueType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        val intent = intent
        restaurantId = intent.getIntExtra("restaurantId", 0)

        mNavigationBar = findViewById(R.id.activity_feedback_navigation_bar) as NavigationBar
        mNavigationBar!!.setText(getString(R.string.activity_feedback_heading_title))
        mNavigationBar!!.setListener(object : NavigationBar.OnBackButtonClickListener {
            override fun onBackButtonClick() {
                finish()
            }
        })

        prepareActivity()

        selectIssueFragment.setListener(object : SelectIssueFragment.OnIssueSelectedListener {
            override fun onIssueSelected(issueType: Int) {
                this@FeedbackActivity.issueType  = issueType

            }

        })
    }

    private fun prepareActivity() {
        showSelectIssueFragment()
    }

    fun showCustomerFeedbackFragment() {

        // A fresh Bundle replaces the fragment's arguments on each call, carrying the issueType
        // and restaurantId current at that moment.
        val bundle = Bundle()
        bundle.putInt("issue", issueType)
        bundle.putInt("restaurantId", restaurantId)
        customerFeedbackFragment.arguments = bundle
        mNavigationBar!!.setText(getString(R.string.activity_feedback_heading_title))
        // replace removes whatever fragment is in the container, and no back-stack entry is added,
        // so the system back button leaves the activity instead of returning to the previous
        // fragment.
        supportFragmentManager.beginTransaction().replace(R.id.activity_feedback_linear_layout_fragment,
                customerFeedbackFragment).commit()
    }


    fun showSelectIssueFragment() {

        mNavigationBar!!.setText(getString(R.string.fragment_select_issue_title))
        supportFragmentManager.beginTransaction().replace(R.id.activity_feedback_linear_layout_fragment,
                selectIssueFragment).commit()

    }


}
