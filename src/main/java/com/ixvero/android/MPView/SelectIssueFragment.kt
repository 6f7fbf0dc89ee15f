/*
 * Shows six tappable issue-category rows and turns a tap into a category number from 0 to 5. That
 * number is passed to a registered listener, and then the hosting FeedbackActivity is asked to
 * show the customer feedback screen. The click handler and the navigation step share mIssueType.
 * The listener must be set before the first tap, and the fragment must be attached to a
 * FeedbackActivity.
 */
package com.ixvero.android.MPView

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixvero.android.R
import com.ixvero.android.activity.FeedbackActivity

import java.util.Objects

class SelectIssueFragment : Fragment() {

    var mListener: OnIssueSelectedListener? = null
    /**
     * Last chosen category number, written by the click handler just before
     * goCustomerFeedbackFragment reads it.
     */
    var mIssueType = 0

    interface OnIssueSelectedListener {
        fun onIssueSelected(type: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_select_issue, container, false)
        // Rows are gathered so that one shared click listener can be attached in a single loop;
        // the add order matches the category numbers 0 to 5.
        val ll_views = ArrayList<LinearLayout>()
        val general_ll = view.findViewById<LinearLayout>(R.id.fragment_select_issue_general_ll)
        val bug_ll = view.findViewById<LinearLayout>(R.id.fragment_select_issue_bug_ll)
        val suggestion_ll = view.findViewById<LinearLayout>(R.id.fragment_select_issue_suggestion_ll)
        val restaurant_closedown_ll = view.findViewById<LinearLayout>(R.id.fragment_select_issue_restaurant_closedown_ll)
        val booking_not_honour_ll = view.findViewById<LinearLayout>(R.id.fragment_select_issue_booking_not_honour_ll)
        val user_ll = view.findViewById<LinearLayout>(R.id.fragment_select_issue_user_ll)

        ll_views.add(general_ll)
        ll_views.add(bug_ll)
        ll_views.add(suggestion_ll)
        ll_views.add(restaurant_closedown_ll)
        ll_views.add(booking_not_honour_ll)
        ll_views.add(user_ll)

        val listener = object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Rows are told apart by view id, so each row needs a distinct id in the layout;
                // for example, a tap on the bug row sets 1 and a tap on the user row sets 5.
                if (v!!.id == general_ll.id){
                    mIssueType = 0
                    goCustomerFeedbackFragment()
                }else if (v!!.id == bug_ll.id){
                    mIssueType = 1
                    goCustomerFeedbackFragment()
                }else if (v!!.id == suggestion_ll.id){
                    mIssueType = 2
                    goCustomerFeedbackFragment()
                }else if (v!!.id == restaurant_closedown_ll.id){
                    mIssueType = 3
                    goCustomerFeedbackFragment()
                }else if (v!!.id == booking_not_honour_ll.id){
                    mIssueType = 4
                    goCustomerFeedbackFragment()
                }else if (v!!.id == user_ll.id){
                    mIssueType = 5
                    goCustomerFeedbackFragment()
                }
            }
        }

        for (ll:LinearLayout in ll_views){
            ll.setOnClickListener(listener)
        }

        return view
    }



    /**
     * Must be called before any row is tapped, because goCustomerFeedbackFragment dereferences
     * mListener with !!.
     */
    fun setListener(listener: OnIssueSelectedListener){
        mListener = listener
    }

    /**
     * The listener gets the category first, then the activity switches screens; requireNonNull
     * throws a NullPointerException if the fragment is detached.
     */
    private fun goCustomerFeedbackFragment(){
        mListener!!.onIssueSelected(mIssueType)
        (Objects.requireNonNull(activity) as FeedbackActivity).showCustomerFeedbackFragment()
    }

    companion object {
        /**
         * JvmStatic lets Java callers write SelectIssueFragment.newInstance() directly.
         */
        @JvmStatic
        fun newInstance() =
            SelectIssueFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }

}
