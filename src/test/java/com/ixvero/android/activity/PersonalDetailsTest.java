/*
 * Opens Personal Details from Settings as the logged-in demo user and saves edits through the
 * screen's save button. The first test checks that an empty phone is refused, then picks a
 * generated PNG through the gallery, crops it and saves. It confirms the result by logging in
 * again and downloading the avatar URL the server returned. The second test cancels the gallery
 * and checks that saving still works. option walks the view tree to find the popup's gallery
 * button, and dialogs are read by their fragment tags.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.MPView.OptionButton;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Personal details from Settings: the fields edited and saved, and a new avatar from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void editedDetailsAndACroppedGalleryAvatarAreSavedOnTheServer() throws Exception {
        PersonalActivity personal = openPersonalDetails();
        EditText name = personal.findViewById(R.id.personal_act_name_et);
        EditText phone = personal.findViewById(R.id.personal_act_phone_number_et);
        assertEquals("Demo User", name.getText().toString());

        personal.findViewById(R.id.personal_act_edit_btn).performClick();
        // An empty phone makes save refuse and show the error dialog instead of saving.
        phone.setText("");
        personal.findViewById(R.id.personal_saveButton).performClick();
        View error = AppRun.dialog(personal, "GENERAL ERROR DIALOG");
        assertTrue(texts(error).contains(personal.getString(R.string.title_enter_your_phone_number_103)));
        ((DialogFragment) personal.getSupportFragmentManager().findFragmentByTag("GENERAL ERROR DIALOG")).dismiss();

        name.setText("Demo Tester");
        phone.setText("+60 12-000 1111");
        // the avatar: the gallery option, a picked picture, cropped with Done
        personal.findViewById(R.id.personal_avatar).performClick();
        // Index 1 among the popup's OptionButtons is the gallery choice; it is checked as shown so
        // that the click goes to a visible button.
        View galleryOption = option(personal.findViewById(R.id.personal_father_div), 1);
        assertTrue(galleryOption.isShown());
        galleryOption.performClick();
        // The gallery was started as a chooser, so the real ACTION_GET_CONTENT intent sits inside
        // the started intent's EXTRA_INTENT.
        ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A real 300×200 PNG in the cache dir gives the picked URI a file that can actually be
        // decoded and cropped.
        File picture = new File(personal.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picked file's URI to the activity as the gallery's OK result, matched by
        // the started intent.
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppRun.tap(personal.findViewById(R.id.personal_father_div), personal.getString(R.string.crop_image_view_done_55));
        personal.findViewById(R.id.personal_saveButton).performClick();
        View saved = AppRun.dialog(personal, "GENERAL DIALOG");
        assertTrue(texts(saved).contains(personal.getString(R.string.title_profile_updated_message)));

        // the stand-in keeps the details and serves the uploaded avatar
        AppRun.logIn("demo@example.com", "secret123");
        assertEquals("Demo Tester", UserController.getShared().getCurrentUser().name);
        assertEquals("+60 12-000 1111", UserController.getShared().getCurrentUser().phone);
        String avatar = UserController.getShared().getCurrentUser().avatarUrl;
        assertTrue(avatar, avatar.startsWith("https://uploads.example/files/avatars/1-"));
        // A one-element array lets the lambda hand back the bitmap, and join makes the read below
        // see the thread's result.
        Bitmap[] served = {null};
        Thread download = new Thread(() -> served[0] = ViewHelper.downloadImg(avatar, personal));
        download.start();
        download.join();
        assertNotNull(served[0]);
    }

    @Test
    public void detailsAreSavedAfterTheGalleryIsLeftWithoutAPicture() {
        PersonalActivity personal = openPersonalDetails();
        personal.findViewById(R.id.personal_act_edit_btn).performClick();
        personal.findViewById(R.id.personal_avatar).performClick();
        option(personal.findViewById(R.id.personal_father_div), 1).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
        // A cancelled picker returns RESULT_CANCELED with no data; saving must not depend on an
        // avatar having been chosen.
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        ((EditText) personal.findViewById(R.id.personal_act_name_et)).setText("Demo Tester");
        personal.findViewById(R.id.personal_saveButton).performClick();
        View saved = AppRun.dialog(personal, "GENERAL DIALOG");
        assertTrue(texts(saved).contains(personal.getString(R.string.title_profile_updated_message)));
        AppRun.logIn("demo@example.com", "secret123");
        assertEquals("Demo Tester", UserController.getShared().getCurrentUser().name);
    }

    /** The app started, the demo user logged in, and the personal details opened from Settings. */
    private PersonalActivity openPersonalDetails() {
        MainActivity main = run.launch();
        AppRun.logIn("demo@example.com", "secret123");
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_profile_ll).performClick();
        return run.follow(PersonalActivity.class);
    }

    /** The option popup's button of the given index. */
    private static View option(View view, int index) {
        if (view instanceof OptionButton && ((OptionButton) view).index == index) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = option(((ViewGroup) view).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }
}
