/*
 * Drives the account settings screen from Main's me tab and checks the results against the
 * server's stored user records and its request log. `openAccountSettings` logs a user in, opens
 * the screen and waits until the phone row shows that user's number. Each test then opens a
 * sub-screen and finds it with `top`, acts on it, and waits with `backOnSettings` until it has
 * closed again. The tests cover avatar picking and cropping with an upload, nickname, password set
 * and change, the two-step phone change with an SMS code, and logout with its confirmation.
 * `mainController`, `main` and `settings` are set only by `openAccountSettings`, so every test
 * calls it first.
 */
package com.belvotia.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.belvotia.base.util.KeyValueStore;
import com.belvotia.base.view.TitleBar;
import com.belvotia.community.AppTestBase;
import com.belvotia.community.R;
import com.belvotia.community.activity.ContainerActivity;
import com.belvotia.community.activity.MainActivity;
import com.belvotia.community.model.PostBean;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Account settings (UserInfoSettingsFragment), opened from the name on Main's me tab: avatar,
 * nickname, password, phone change and logout, against the stand-in.
 */
public class AccountSettingsTest extends AppTestBase {
    /**
     * Kept so the logout test can pause and resume Main to refresh its me tab.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ContainerActivity settings;

    /** Logs uid in, taps Main's me tab and the name on it: the account settings, loaded from user/myInfo. */
    private void openAccountSettings(String uid) {
        loginAs(uid);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.tab_me).performClick();
        // The info request must have finished before the name is tapped; exactly one call means
        // the tab loaded it once.
        waitFor(() -> count("GET /user/info?uid=" + uid) == 1);
        main.findViewById(R.id.tv_user_name).performClick();
        settings = openStarted(main);
        View phone = settings.findViewById(R.id.phone_setting);
        // Waiting for the phone sub-title ties readiness to the loaded user data rather than to
        // the layout alone.
        waitFor(() -> text(phone, R.id.sub_title).equals(user(uid).phone));
    }

    /**
     * Finds the sub-screen by its fragment tag, which must be the class name. It waits until that
     * fragment is visible, because the transaction that shows it runs asynchronously after the
     * tap.
     */
    private <T extends Fragment> T top(Class<T> type) {
        waitFor(() -> {
            Fragment f = settings.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.isVisible();
        });
        return type.cast(settings.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private void backOnSettings() {
        // An empty back stack means every pushed sub-screen, including both phone steps, has been
        // popped. The visible phone row then confirms the base screen is showing again.
        waitFor(() -> settings.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertTrue(settings.findViewById(R.id.phone_setting).isShown());
    }

    @Test
    public void myInfoIsShownAndTheAvatarIsPickedCroppedAndUploaded() throws Exception {
        openAccountSettings("10001");
        assertEquals("林间小鹿", text(settings.findViewById(R.id.nick_setting), R.id.sub_title));
        assertEquals(app().getString(R.string.title_modify_pwd), text(settings.findViewById(R.id.password_setting), R.id.sub_title));

        // The picker after the storage permission, then the system crop.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] image = png(8, 8);
        pickAndCropAvatar(image);
        waitFor(() -> count("PUT /user/changeAvatar") == 1);
        // The expected avatar key is the MD5 digest of the image bytes in hex.
        // `BigInteger.toString(16)` drops leading zero digits, so `%32s` left-pads the result with
        // spaces to 32 characters and the spaces become zeros. For example, a digest whose first
        // byte is 0x0a gives a 31-character string starting "a", which becomes "0a...".
        String key = String.format("%32s", new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)).toString(16)).replace(' ', '0');
        assertEquals(key, user("10001").avatar);
        // One upload-token request proves that the picked image went through the upload path
        // before the avatar change was sent.
        assertEquals(1, count("GET /qiniu/upToken"));
        UserInfoSettingsFragment screen = top(UserInfoSettingsFragment.class);
        // The progress dialog must close before the offline attempt, so that its showing again
        // below is due to the new upload.
        waitFor(() -> !screen.getMProgressDialog().isShowing());

        // Offline the upload fails: the progress dialog goes and the avatar stays.
        server.setOffline(true);
        pickAndCropAvatar(png(4, 4));
        // The dialog is already showing right after the crop result is delivered, before any
        // idling, and it must close again when the upload fails.
        assertTrue(screen.getMProgressDialog().isShowing());
        waitFor(() -> !screen.getMProgressDialog().isShowing());
        // The stored key is still the first image's, so a failed upload changes nothing on the
        // server.
        assertEquals(key, user("10001").avatar);
    }

    /** Taps the avatar, picks this image, and the crop app writes it and, as many do, answers OK without an intent. */
    private void pickAndCropAvatar(byte[] image) throws IOException {
        settings.findViewById(R.id.iv_avatar).performClick();
        Intent[] picker = new Intent[1];
        // The avatar tap first goes through the storage-permission check, so the picker intent may
        // appear only after idling.
        waitFor(() -> (picker[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(MatisseActivity.class.getName(), picker[0].getComponent().getClassName());
        File picked = new File(app().getCacheDir(), "picked.png");
        // The picker result points at a real file in the cache directory, because the crop intent
        // below must carry that same file URI as its data.
        Files.write(picked.toPath(), image);
        ArrayList<Uri> chosen = new ArrayList<>();
        chosen.add(Uri.fromFile(picked));
        shadowOf(settings).receiveResult(picker[0], Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION, chosen));
        // The crop intent is read without waiting, so it must be started synchronously while the
        // picker result is handled.
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the image to the path the screen named as the crop output, which is where the
        // screen reads the cropped result from.
        Files.write(new File(output.getPath()).toPath(), image);
        // A null data intent with RESULT_OK is the case this helper exists for: the screen must
        // rely on the output file it chose rather than on the returned intent.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void nicknameChangeRenamesTheUsersPostsInTheFeeds() {
        openAccountSettings("10001");
        JoinedPostListFragment feed = null;
        // The joined feed is a child of the fragment tagged "home" in Main. If no such child
        // exists, `joined` stays null and the wait below fails with an exception.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("home").getChildFragmentManager().getFragments()) {
            if (f instanceof JoinedPostListFragment) feed = (JoinedPostListFragment) f;
        }
        JoinedPostListFragment joined = feed;
        // Post 203 must be loaded before the rename, so the update can be seen on a post already
        // in the list.
        waitFor(() -> joined.adapter.getData().stream().anyMatch(p -> p.getId().equals("203")));

        settings.findViewById(R.id.nick_setting).performClick();
        NickNameSettingFragment nick = top(NickNameSettingFragment.class);
        TitleBar bar = nick.mTitleBar;
        EditText field = nick.mNickEditView;
        // An empty name cannot be saved.
        assertFalse(bar.findViewById(R.id.button).isEnabled());
        field.setText("Deer_2024");
        // Any non-empty text enables saving.
        assertTrue(bar.findViewById(R.id.button).isEnabled());
        bar.findViewById(R.id.button).performClick();

        backOnSettings();
        assertEquals("Deer_2024", user("10001").nickname);
        assertEquals("Deer_2024", text(settings.findViewById(R.id.nick_setting), R.id.sub_title));
        // The rename must reach posts already loaded in the feed without a reload: post 203 (this
        // user's) takes the new name, while post 201 keeps its author's name.
        PostBean own = joined.adapter.getData().stream().filter(p -> p.getId().equals("203")).findFirst().get();
        assertEquals("Deer_2024", own.getUser().getNickname());
        PostBean other = joined.adapter.getData().stream().filter(p -> p.getId().equals("201")).findFirst().get();
        assertEquals("老张聊球", other.getUser().getNickname());
    }

    @Test
    public void passwordIsSetThenChanged() {
        // 10002 has no password yet: the form sets one, without the old password.
        openAccountSettings("10002");
        View row = settings.findViewById(R.id.password_setting);
        assertEquals(app().getString(R.string.unset_yet), text(row, R.id.sub_title));
        row.performClick();
        ModifyPasswordFragment set = top(ModifyPasswordFragment.class);
        View save = set.mTitleBar.findViewById(R.id.button);
        // For a user without a password, the old-password field is hidden and a tip shows in its
        // place; the sub-title reads `unset_yet` until one is set.
        assertEquals(View.GONE, set.mOldPwdContainer.getVisibility());
        assertEquals(View.VISIBLE, set.mTipsView.getVisibility());
        assertFalse(save.isEnabled());
        set.mNewPwdEditView.setText("abc12");
        // The save button stays disabled at five characters ("abc12") and becomes enabled at six
        // ("abc123").
        assertFalse(save.isEnabled());
        set.mNewPwdEditView.setText("abc123");
        assertTrue(save.isEnabled());
        save.performClick();
        backOnSettings();
        // Setting a first password uses POST /user/setPass, while changing one below uses PUT
        // /user/changePass.
        assertEquals(1, count("POST /user/setPass"));
        assertEquals(app().getString(R.string.set_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(app().getString(R.string.title_modify_pwd), text(row, R.id.sub_title));
        String firstHash = user("10002").passwordHash;
        assertNotNull(firstHash);

        // Now it has one: the form asks for the old password, and the server refuses a wrong one.
        row.performClick();
        ModifyPasswordFragment change = top(ModifyPasswordFragment.class);
        View save2 = change.mTitleBar.findViewById(R.id.button);
        assertEquals(View.VISIBLE, change.mOldPwdContainer.getVisibility());
        change.mNewPwdEditView.setText("xyz789");
        // Once a password exists, a valid new password alone does not enable saving; the old one
        // is needed too.
        assertFalse(save2.isEnabled());
        change.mOldPwdEditView.setText("wrong1");
        save2.performClick();
        // The server's error message is shown as a toast. The form stays open and the stored hash
        // is unchanged.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isVisible());
        assertEquals(firstHash, user("10002").passwordHash);

        change.mOldPwdEditView.setText("abc123");
        save2.performClick();
        backOnSettings();
        // Two calls: the rejected attempt with "wrong1" and the accepted one with "abc123" both
        // reach the server.
        assertEquals(2, count("PUT /user/changePass"));
        assertNotEquals(firstHash, user("10002").passwordHash);
    }

    @Test
    public void phoneIsChangedInTwoStepsWithAnSmsCode() {
        openAccountSettings("10001");
        settings.findViewById(R.id.phone_setting).performClick();
        ChangePhoneNumStep1Fragment step1 = top(ChangePhoneNumStep1Fragment.class);
        // Step 1 shows the current number, taken from the loaded user info.
        assertEquals(app().getString(R.string.current_phone_is, "13800000001"), step1.mPhoneTextView.getText().toString());
        View next = step1.mTitleBar.findViewById(R.id.button);
        assertFalse(next.isEnabled());

        // The current number is refused on the screen.
        step1.mPhoneNumView.setText("13800000001");
        next.performClick();
        assertEquals(app().getString(R.string.duplicate_phone_num), ShadowToast.getTextOfLatestToast());
        // The duplicate number is rejected on the screen itself, so no SMS request is sent.
        assertEquals(0, count("POST /sms/send"));

        step1.mPhoneNumView.setText("13800000009");
        // The field regroups digits as they are typed, 3-4-4, so "13800000009" reads "138 0000
        // 0009".
        assertEquals("138 0000 0009", step1.mPhoneNumView.getText().toString());
        assertTrue(next.isEnabled());
        next.performClick();
        ChangePhoneNumStep2Fragment step2 = top(ChangePhoneNumStep2Fragment.class);
        // The code the server recorded for the new number is read back, so the test can enter it.
        String code = server.lastSmsCode("13800000009");
        assertNotNull(code);
        assertEquals("138 0000 0009", step2.mPhoneTextView.getText().toString());

        // A wrong code is refused by the server; nothing changes.
        String wrong = code.equals("000000") ? "111111" : "000000";
        step2.mVerifyCodeView.setText(wrong);
        step2.mTitleBar.findViewById(R.id.button).performClick();
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001", user("10001").phone);
        assertEquals(0, count("POST /user/changePhone"));

        // The right code: verified, the phone changed, and both steps close.
        step2.mVerifyCodeView.setText(code);
        step2.mTitleBar.findViewById(R.id.button).performClick();
        backOnSettings();
        assertEquals("13800000009", user("10001").phone);
        // Both submissions are verified by the server, the wrong one and the right one, but only
        // the right one goes on to changePhone.
        assertEquals(2, count("POST /sms/verified"));
        assertEquals(1, count("POST /user/changePhone"));
        // Both phone steps pop off the back stack while the settings activity itself stays open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logoutAsksFirst() {
        openAccountSettings("10001");
        settings.findViewById(R.id.btn_quit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content text is read through its window's decor view.
        assertEquals(app().getString(R.string.logout_tip_msg), text(dialog.getWindow().getDecorView(), R.id.content));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(KeyValueStore.isLoggedIn());
        assertFalse(settings.isFinishing());

        // Lets the cancelled dialog's dismissal run before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.btn_quit).performClick();
        // A second tap must build a new dialog rather than reshow the cancelled one.
        assertNotEquals(dialog, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(KeyValueStore.isLoggedIn());
        assertTrue(settings.isFinishing());
        // Back on the me tab: the placeholders, and the name opens the login.
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming Main runs its resume path again before the me tab's logged-out
        // placeholders are read.
        mainController.pause().resume();
        assertEquals(app().getString(R.string.nick_name), text(main, R.id.tv_user_name));
        assertEquals("0", text(main.findViewById(R.id.post_count_view), R.id.count));
        main.findViewById(R.id.tv_user_name).performClick();
        // The name tap now opens the login flow: a container activity whose extras name
        // PhoneInputFragment.
        assertEquals(PhoneInputFragment.class.getName(), shadowOf(main).getNextStartedActivity().getStringExtra("fragment_class"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
