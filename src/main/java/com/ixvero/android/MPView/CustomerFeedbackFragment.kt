/*
 * A support-library fragment that shows a feedback form for an issue type read from its arguments
 * and pre-fills contact fields from the current user. On submit it validates the input and sends
 * the message through NetworkingClient. It then asks the hosting FeedbackActivity to show a
 * dialog. Every click handler casts activity to FeedbackActivity, so the fragment must be hosted
 * by one. The issue code picks the icon and title and decides whether an empty detail message is
 * allowed.
 */
package com.ixvero.android.MPView

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixvero.android.Models.Service.NetworkingClient
import com.ixvero.android.Models.Service.NetworkingObjectListener
import com.ixvero.android.Models.Service.ServiceHost
import com.ixvero.android.R
import com.ixvero.android.activity.FeedbackActivity
import com.ixvero.android.controller.UserController

import java.util.Objects

class CustomerFeedbackFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_customer_feedback, container, false)
        // getInt returns 0 for a missing key, so with the empty bundle from newInstance the issue
        // is 0 (general) and restaurantId is 0; arguments!! throws if no bundle was set.
        val issue = arguments!!.getInt("issue")
        val restaurantId = arguments!!.getInt("restaurantId")
        val selectIssueLl = rootView.findViewById<LinearLayout>(R.id.fragment_customer_feedback_select_issue_ll)
        val detailMsgEt = rootView.findViewById<EditText>(R.id.fragment_customer_feedback_detail_et)
        val userNameEt = rootView.findViewById<EditText>(R.id.fragment_customer_feedback_user_name_et)
        val userPhoneEt = rootView.findViewById<EditText>(R.id.fragment_customer_feedback_user_phone_et)
        val userEmailEt = rootView.findViewById<EditText>(R.id.fragment_customer_feedback_user_email_et)
        val issueImage = rootView.findViewById<ImageView>(R.id.fragment_customer_feedback_issue_image)
        val issueTitle = rootView.findViewById<TextView>(R.id.fragment_customer_feedback_issue_text)
        val submitBtn = rootView.findViewById<Button>(R.id.fragment_customer_feedback_submit_button)

        detailMsgEt.text.toString().trimStart()

        // Tapping the issue row hands control back to the activity to choose another issue;
        // requireNonNull throws if the fragment is detached.
        selectIssueLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (Objects.requireNonNull<FragmentActivity>(activity) as FeedbackActivity).showSelectIssueFragment()
            }
        })

        // 0: General issue, 1: Report Bug, 2: Suggest Feature, 3: Restaurant Closed Down,
        // 4: Booking not honour, 5: About User
        when (issue) {
            // Values outside 0 to 5 match no branch, leaving the image and title as the layout
            // defines them.
            0 -> {
                issueImage.setImageResource(R.drawable.ic_issue_general)
                issueTitle.text = getString(R.string.fragment_select_issue_general)
            }
            1 -> {
                issueImage.setImageResource(R.drawable.ic_issue_bug)
                issueTitle.text = getString(R.string.fragment_select_issue_bug)
            }
            2 -> {
                issueImage.setImageResource(R.drawable.ic_issue_suggestion)
                issueTitle.text = getString(R.string.fragment_select_issue_feature)
            }
            3 -> {
                issueImage.setImageResource(R.drawable.ic_issue_restaurant_closedown)
                issueTitle.text = getString(R.string.fragment_select_issue_restaurant_closedown)
            }
            4 -> {
                issueImage.setImageResource(R.drawable.ic_issue_booking_not_honour)
                issueTitle.text = getString(R.string.fragment_select_issue_booking_not_honour)
            }
            5 -> {
                issueImage.setImageResource(R.drawable.ic_issue_user)
                issueTitle.text = getString(R.string.fragment_select_issue_user)
            }
        }


        // Each contact field is filled only when the user has that value, so missing values leave
        // the field empty for manual entry.
        if (UserController.getShared().currentUser != null) {
            if (UserController.getShared().currentUser.name != null)
                userNameEt.setText(UserController.getShared().currentUser.name)
            if (UserController.getShared().currentUser.phone != null)
                userPhoneEt.setText(UserController.getShared().currentUser.phone)
            if (UserController.getShared().currentUser.mail != null)
                userEmailEt.setText(UserController.getShared().currentUser.mail)
        }

        submitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {


                // The fields are checked after trimming, so a field holding only spaces counts
                // as missing.
                if (userNameEt.text.toString().trim() == "" || userPhoneEt.text.toString().trim() == ""
                    || userEmailEt.text.toString().trim() == "") {
                    (activity as FeedbackActivity).showGeneralErrorDialog(getString(R.string.title_personal_detail_missing),
                        getString(R.string.title_fill_all_fields_94))
                } else {
                    val detailMsg = detailMsgEt.text.toString().trim()
                    val userInfo = "---" +
                        "${userNameEt.text.toString().trim()}, " +
                        "${userPhoneEt.text.toString().trim()}, " +
                        "${userEmailEt.text.toString().trim()}"

                    // Restaurant issues accept an empty detail message as long as a restaurant is
                    // set. With restaurantId 12 and no detail, only "---name, phone, mail" is
                    // sent. The prompt appears only when the id is 0 and the detail is empty.
                    if (issue == 3 || issue == 4) {         // Restaurant Related
                        if (restaurantId == 0 && detailMsg == "")
                            (activity as FeedbackActivity).showGeneralDialogFeedbackMsg(getString(R.string.title_general_dialog_feedback_msg))
                        else {
                            // The thank-you dialog is shown right after the request is started,
                            // without waiting for the network result.
                            sendFeedback(restaurantId, detailMsg + userInfo, issue)
                            (activity as FeedbackActivity).showGeneralDialog(getString(R.string.title_thank_you_for_feedback),
                                    getString(R.string.title_submit_succesfully), null)
                        }
                    } else {
                        // All other issue codes need a non-empty detail message, whatever
                        // restaurantId holds.
                        if (detailMsg == "")
                            (activity as FeedbackActivity).showGeneralDialogFeedbackMsg(getString(R.string.title_general_dialog_feedback_msg))
                        else {
                            sendFeedback(restaurantId, detailMsg + userInfo, issue)
                            (activity as FeedbackActivity).showGeneralDialog(getString(R.string.title_thank_you_for_feedback),
                                    getString(R.string.title_submit_succesfully), null)
                        }
                    }
                }

            }
        })

        return rootView
    }


    /**
     * Reads the country code from ServiceHost and passes it with the message, issue code and
     * restaurant id to the shared client. Both listener callbacks are empty, so the result of the
     * request changes nothing on screen.
     */
    private fun sendFeedback(restaurantId: Int, detailMsg: String?, issueType: Int) {
        val countryCode = ServiceHost.getCountryCode()
        NetworkingClient.sharedInstance()
                .sendFeedback(restaurantId, detailMsg, issueType, countryCode, object : NetworkingObjectListener<String> {
                    override fun onSuccess(result: String?) {}

                    override fun onError(code: Int, message: String) {}
                })
    }

    companion object {

        @JvmStatic
        fun newInstance(): CustomerFeedbackFragment {
            val fragment = CustomerFeedbackFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
