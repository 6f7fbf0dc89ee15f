/*
 * Screen for setting a new password. It shows two password fields whose icons light up while they
 * hold text, plus a save button. On save, the input is checked locally, then MD5-hashed onto the
 * shared current user, and an update request is sent. The activity closes on success. On failure,
 * the user's previous password value is put back and an error popup is shown.
 */
package com.ixvero.android.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.ixvero.android.MPView.NavigationBar
import com.ixvero.android.MPView.ViewHelper
import com.ixvero.android.Models.Service.NetworkingClient
import com.ixvero.android.Models.Service.NetworkingObjectListener
import com.ixvero.android.Models.Service.ServiceHost
import com.ixvero.android.Models.User
import com.ixvero.android.R
import com.ixvero.android.controller.FirebaseTracking
import com.ixvero.android.controller.UserController

class ChangePasswordActivity : OPBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        val enterPasswordEditText = findViewById<EditText>(R.id.activity_change_password_enter_password_et)
        val confirmPasswordEditText = findViewById<EditText>(R.id.activity_change_password_confirm_password_et)
        val enterPasswordImage = findViewById<ImageView>(R.id.activity_change_password_enter_password_image)
        val confirmPasswordImage = findViewById<ImageView>(R.id.activity_change_password_confirm_password_image)
        val saveButton = findViewById<Button>(R.id.activity_change_password_save_button)
        val navigationBar = findViewById<NavigationBar>(R.id.activity_change_password_navigation_bar)

        navigationBar.setListener(object : NavigationBar.OnBackButtonClickListener {
            override fun onBackButtonClick() {
                finish()
            }
        })

        // Shows the active icon while the field holds any text and the plain icon once it is
        // cleared; the other two TextWatcher callbacks are required by the interface and left
        // empty.
        enterPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.toString() != "") {
                    enterPasswordImage.setImageResource(R.drawable.ic_password_act)
                } else {
                    enterPasswordImage.setImageResource(R.drawable.ic_password)
                }
            }
        })

        // Same icon toggle as the first field, using the repeat-password drawables.
        confirmPasswordEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0.toString() != "") {
                    confirmPasswordImage.setImageResource(R.drawable.ic_repeat_password_act)
                } else {
                    confirmPasswordImage.setImageResource(R.drawable.ic_repeat_password)
                }
            }
        })

        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val enterPassword = enterPasswordEditText.text.toString()
                val confirmPassword = confirmPasswordEditText.text.toString()

                // Checks run in order and only the first failing one is reported. For example,
                // "abc" in both fields fails the length check before the match check, while
                // "abcdef" against "abcdeg" passes the length check and reports a mismatch.
                if (enterPassword == "" || confirmPassword == "") {
                    showErrorPopup(getString(R.string.title_fill_all_fields_94))
                } else if (enterPassword.length < 6 || confirmPassword.length < 6) {
                    showErrorPopup(getString(R.string.activity_personal_password_length_134))
                } else if (enterPassword != confirmPassword) {
                    showErrorPopup(getString(R.string.title_password_not_match_101))
                } else {
                    // Logged before the request is sent, so an attempt that later fails is counted
                    // too.
                    FirebaseTracking.addEvent("password_update", null)

                    // The current user is changed in place before the network call, and
                    // previousPass keeps the old hash so onError can restore it.
                    val user = UserController.getShared().currentUser
                    val previousPass = user.pass
                    user.pass = ViewHelper.md5(enterPassword)

                    NetworkingClient.sharedInstance().updateUserInfo(ServiceHost.getActiveUser(), object : NetworkingObjectListener<User> {
                        override fun onSuccess(result: User?) {
                            finish()
                        }

                        // Puts the old hash back, so a failed request leaves the in-memory user as
                        // it was; the activity stays open so the user can retry.
                        override fun onError(code: Int, message: String) {
                            user.pass = previousPass
                            showErrorPopup(getString(R.string.title_error_message_105))
                        }
                    })
                }
            }
        })
    }
}
