package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity asks an account that lacks its phone to complete it, at the app's next start. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePromptTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void aFacebookAccountWithoutPhoneCompletesItAtTheNextStart() {
        run.launch();
        User facebook = new User();
        facebook.facebookId = "20002";
        facebook.name = "Tan Mei Ling";
        facebook.mail = "meiling@example.com";
        AppRun.logIn(facebook);
        assertNull(UserController.getShared().getCurrentUser().phone);

        MainActivity main = run.launch();
        View prompt = AppRun.dialog(main, "PROMPT USER FILL INFORMATION DIALOG");
        EditText name = prompt.findViewById(R.id.prompt_user_fill_info_dialog_name_et);
        EditText mail = prompt.findViewById(R.id.prompt_user_fill_info_dialog_email_et);
        assertEquals("Tan Mei Ling", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("meiling@example.com", mail.getText().toString());

        prompt.findViewById(R.id.prompt_user_fill_info_dialog_submit_button).performClick();
        assertEquals(main.getString(R.string.title_fill_all_fields_94), AppRun.alertMessage());
        ((EditText) prompt.findViewById(R.id.prompt_user_fill_info_dialog_phone_et)).setText("+60 17-888 9999");
        prompt.findViewById(R.id.prompt_user_fill_info_dialog_submit_button).performClick();
        AppRun.waitFor("the prompt to close",
                () -> main.getSupportFragmentManager().findFragmentByTag("PROMPT USER FILL INFORMATION DIALOG") == null);
        assertEquals("+60 17-888 9999", UserController.getShared().getCurrentUser().phone);

        // the stand-in keeps it: the same Facebook account logs in with its phone
        AppRun.logIn(facebook);
        assertEquals("+60 17-888 9999", UserController.getShared().getCurrentUser().phone);
    }
}
