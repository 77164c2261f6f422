/*
 * Tests the mine tab's account screens against the test backend. It uses MineTestBase helpers for
 * confirming dialogs, choosing sheet entries, granting storage and answering a gallery pick. Each
 * test logs in a fixture user and opens screens directly. It drives them with clicks and typed
 * text, then checks toasts, started screens, finishing state, the backend's rows and the in-memory
 * HXUser. The avatar and feedback tests also hold on to shown bitmaps to check that a failed or
 * closing screen does not swap or free them.
 */
package hxkj.jgpt.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.login.LoginActivity;
import hxkj.jgpt.activity.login.ProtocolActivity;
import hxkj.jgpt.activity.mine.ChangePasswordActivity;
import hxkj.jgpt.activity.mine.FeedbackActivity;
import hxkj.jgpt.activity.mine.MineHomeActivity;
import hxkj.jgpt.activity.mine.MineHomeOldActivity;
import hxkj.jgpt.activity.mine.PhoneBindOneActivity;
import hxkj.jgpt.activity.mine.PhoneBindThreeActivity;
import hxkj.jgpt.activity.mine.PhoneBindTwoActivity;
import hxkj.jgpt.activity.mine.ResetPasswordActivity;
import hxkj.jgpt.activity.mine.UserImageActivity;
import hxkj.jgpt.domain.HXUser;

/** The mine tab's own-account jobs: profile, avatar, phone, password, feedback, protocol, cancel; the old profile. */
public class MineTest extends MineTestBase {

    @Test
    public void profileShowsUserAndTheBlockOfItsIdentityAndRole() throws Exception {
        loginAs("1");
        open(MainTabBarActivity.class);
        MineHomeActivity mine = open(MineHomeActivity.class);
        assertEquals("王监管", text(mine, R.id.user_name_text));
        assertEquals("科长", text(mine, R.id.position_text));
        // The phone number is shown with its middle four digits masked.
        assertEquals("138****0001", text(mine, R.id.tell_text));
        assertEquals("v 1.0", text(mine, R.id.version_text));
        // A government account sees only the government block, and the cancel row is hidden.
        assertTrue(visible(mine.findViewById(R.id.government_sub_manage_view)));
        assertFalse(visible(mine.findViewById(R.id.merchant_sub_manage_view)));
        assertFalse(visible(mine.findViewById(R.id.zhuxiao_bt)));

        loginAs("2"); // merchant: roleid 12
        mine = open(MineHomeActivity.class);
        assertFalse(visible(mine.findViewById(R.id.government_sub_manage_view)));
        assertTrue(visible(mine.findViewById(R.id.merchant_sub_manage_view)));

        // With the mobile emptied before login, the phone text is empty instead of masked.
        backend.find("users", "uid", "3").put("mobile", ""); // no phone bound
        loginAs("3"); // repairer: another identity, no block
        mine = open(MineHomeActivity.class);
        assertFalse(visible(mine.findViewById(R.id.government_sub_manage_view)));
        assertFalse(visible(mine.findViewById(R.id.merchant_sub_manage_view)));
        assertEquals("", text(mine, R.id.tell_text));
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        loginAs("1");
        open(MainTabBarActivity.class);
        MineHomeActivity mine = open(MineHomeActivity.class);
        click(mine, R.id.user_image);
        // A confirmation comes before the avatar screen is started.
        confirm();
        assertStarted(UserImageActivity.class, mine);

        grantStorage();
        UserImageActivity image = open(UserImageActivity.class, new Intent()
                .putExtra("url", HXUser.getUser().getAvatar()).putExtra("isMine", true));
        // The upload button stays hidden until a new picture has been picked.
        assertFalse(visible(image.findViewById(R.id.upload_bt)));
        click(image, R.id.right_bar_bt);
        choose(1); // 相册
        pickFromGallery(image);
        assertTrue(visible(image.findViewById(R.id.upload_bt)));
        click(image, R.id.upload_bt);
        settle();
        assertEquals("上传成功", toast());
        assertTrue(image.isFinishing());
        String avatar = backend.find("users", "uid", "1").getString("avatar");
        // The stored avatar URL points at the local test server, and the in-memory user holds the
        // same URL.
        assertTrue(avatar.startsWith("http://127.0.0.1:8080/"));
        assertEquals(avatar, HXUser.getUser().getAvatar());
    }

    @Test
    public void avatarCameraAsksForStorageAndAPictureThatFailsKeepsTheShownOne() throws Exception {
        loginAs("1");
        // Camera and read are granted but write is not, so choosing the camera asks for write
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserImageActivity image = open(UserImageActivity.class, new Intent().putExtra("url", "").putExtra("isMine", true));
        click(image, R.id.right_bar_bt);
        choose(0); // 拍照: the photo is written to storage
        assertEquals("请开启存储权限", toast());
        assertTrue(Arrays.asList(shadowOf(image).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        grantStorage();
        click(image, R.id.right_bar_bt);
        choose(1); // 相册
        pickFromGallery(image);
        ImageView view = (ImageView) image.findViewById(R.id.user_image);
        // The bitmap shown now is kept to check by identity that the later failed picks do not
        // replace it.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        click(image, R.id.right_bar_bt);
        choose(1); // a picture whose file is gone
        // The gallery answers with a file that does not exist. assertSame shows the shown bitmap
        // was kept, and isRecycled shows it was not freed.
        shadowOf(image).receiveResult(started(image), Activity.RESULT_OK, new Intent()
                .setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"))));
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertFalse(shown.isRecycled());

        // With storage removed, the camera still starts, but its empty result leaves the shown
        // picture in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(image, R.id.right_bar_bt);
        choose(0); // the camera with no storage to write its photo to
        Intent camera = started(image);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(image).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertSame(shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertFalse(shown.isRecycled());
    }

    @Test
    public void rebindPhoneInThreeSteps() throws Exception {
        loginAs("1");
        PhoneBindOneActivity one = open(PhoneBindOneActivity.class);
        assertEquals("138****0001", text(one, R.id.tell_text));
        click(one, R.id.next_bt);
        assertStarted(PhoneBindTwoActivity.class, one);

        PhoneBindTwoActivity two = open(PhoneBindTwoActivity.class);
        click(two, R.id.yz_bt);
        settle();
        assertEquals("已发送", toast());
        // The code was sent to the phone bound to account 1, so no number is typed in step two.
        type(two, R.id.code_ed, backend.codes.get("13800000001"));
        click(two, R.id.next_bt);
        settle();
        assertStarted(PhoneBindThreeActivity.class, two);

        PhoneBindThreeActivity three = open(PhoneBindThreeActivity.class);
        // Seven digits is rejected before any code is sent.
        type(three, R.id.tell_ed, "1390000");
        click(three, R.id.yz_bt);
        assertEquals("请输入正确的手机号", toast());
        type(three, R.id.tell_ed, "13900000009");
        click(three, R.id.yz_bt);
        settle();
        type(three, R.id.code_ed, backend.codes.get("13900000009"));
        click(three, R.id.next_bt);
        settle();
        assertEquals("换绑成功", toast());
        // Completing step three finishes the screens of all three steps.
        assertTrue(three.isFinishing() && two.isFinishing() && one.isFinishing());
        // Both the backend row and the in-memory user hold the new number.
        assertEquals("13900000009", backend.find("users", "uid", "1").getString("mobile"));
        assertEquals("13900000009", HXUser.getUser().getMobile());
    }

    @Test
    public void resetPasswordThenItLogsIn() throws Exception {
        loginAs("1");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.password_ed, "123456");
        type(reset, R.id.new_password_ed, "abc12345");
        type(reset, R.id.conf_new_password_ed, "abc1234");
        click(reset, R.id.commit_bt);
        // Mismatched new passwords are refused before any request is sent.
        assertEquals("两次输入的新密码不一致", toast());

        type(reset, R.id.conf_new_password_ed, "abc12345");
        click(reset, R.id.commit_bt);
        settle();
        assertEquals("修改成功", toast());
        assertTrue(reset.isFinishing());
        assertEquals("abc12345", backend.find("users", "uid", "1").getString("password"));
    }

    @Test
    public void resetPasswordWithAWrongCurrentOneShowsTheServersMessage() throws Exception {
        loginAs("1");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        click(reset, R.id.commit_bt);
        // The checks run in order: current password empty first, then new password empty.
        assertEquals("当前密码不能为空", toast());
        type(reset, R.id.password_ed, "000000");
        click(reset, R.id.commit_bt);
        assertEquals("新密码不能为空", toast());
        type(reset, R.id.new_password_ed, "abc12345");
        type(reset, R.id.conf_new_password_ed, "abc12345");
        click(reset, R.id.commit_bt);
        settle();
        // The server's refusal is shown as a toast, and the screen stays open for another try.
        assertEquals("当前密码错误", toast());
        assertFalse(reset.isFinishing());
    }

    /** The merchant's feedback screen with a gallery picture uploaded in its second slot. */
    private FeedbackActivity feedbackWithPhoto() throws Exception {
        loginAs("2");
        grantStorage();
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // The picture goes into the second of the three slots.
        click(feedback, R.id.img_two);
        choose(1); // 相册
        pickFromGallery(feedback);
        settle();
        assertEquals("上传成功", toast());
        return feedback;
    }

    @Test
    public void feedbackWithPhotoIsStored() throws Exception {
        FeedbackActivity feedback = feedbackWithPhoto();
        click(feedback, R.id.commit_finish);
        // A description is required, and the refused submit keeps the uploaded photo, whose delete
        // button stays visible.
        assertEquals("描述不能为空", toast());
        assertTrue(visible(feedback.findViewById(R.id.delete_two)));
        type(feedback, R.id.content_text, "设备经常离线");
        type(feedback, R.id.tell_ed, "13800000002");
        click(feedback, R.id.commit_finish);
        settle();
        assertEquals("反馈成功", toast());
        assertTrue(feedback.isFinishing());
        JSONObject stored = backend.table("feedbacks").getJSONObject(0);
        assertEquals("2", stored.getString("uid"));
        assertEquals("设备经常离线", stored.getString("content"));
        assertEquals("13800000002", stored.getString("contactPhone"));
        // The -1 limit keeps trailing empty strings, so ";url;" splits into "", "url" and "".
        // Without it the trailing empty slot would be dropped and images[2] would not exist.
        String[] images = stored.getString("image").split(";", -1);
        assertEquals("", images[0]);
        assertTrue(images[1].startsWith("http://127.0.0.1:8080/"));
        assertEquals("", images[2]);
    }

    @Test
    public void leavingFeedbackWithAPhotoShowsNoFreedPicture() throws Exception {
        FeedbackActivity feedback = feedbackWithPhoto();
        // A back press finishes the screen.
        feedback.onBackPressed();
        assertTrue(feedback.isFinishing());
        // a frame drawn while it closes must not meet a freed bitmap (a crash on a device)
        Drawable slot = ((ImageView) feedback.findViewById(R.id.img_two)).getDrawable();
        // This passes when the slot has no drawable, holds a drawable that is not a bitmap, or
        // holds a bitmap that is not recycled.
        assertFalse(slot instanceof BitmapDrawable && ((BitmapDrawable) slot).getBitmap().isRecycled());
    }

    @Test
    public void protocolOpensFromMineTab() throws Exception {
        loginAs("1");
        open(MainTabBarActivity.class);
        MineHomeActivity mine = open(MineHomeActivity.class);
        click(mine, R.id.protocol_view);
        assertStarted(ProtocolActivity.class, mine);
        assertEquals("用户协议和隐私政策", text(open(ProtocolActivity.class), R.id.title));
    }

    @Test
    public void cancelledAccountCannotLogInAgain() throws Exception {
        loginAs("1");
        MainTabBarActivity tabs = open(MainTabBarActivity.class);
        MineHomeActivity mine = open(MineHomeActivity.class);
        // the row is hidden since 2020-03-23; its click still does the job
        click(mine, R.id.zhuxiao_bt);
        // The cancel row's confirmation dialog carries this message.
        assertEquals("注销工作将会再3个工作日内完成", shadowMessage());
        confirm();
        assertStarted(LoginActivity.class, tabs);
        assertTrue(tabs.isFinishing());
        // Cancelling stores the login name under zhuxiaoAccount in User_info, which the login
        // screen checks.
        assertEquals("zhengfu01", RuntimeEnvironment.getApplication()
                .getSharedPreferences("User_info", Context.MODE_PRIVATE).getString("zhuxiaoAccount", ""));

        // These are the same server settings LoginTest writes, so the login reaches the account
        // check.
        RuntimeEnvironment.getApplication().getSharedPreferences("Server_info", Context.MODE_PRIVATE).edit()
                .putString("current_server_code", "1001").putString("current_server_region_code", "510100")
                .putString("current_server_name", "成都市文化市场监管平台").commit();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.account_ed, "zhengfu01");
        type(login, R.id.password_ed, "123456");
        click(login, R.id.login_bt);
        // The cancelled account is refused even with the right password.
        assertEquals("该账号已注销", toast());
    }

    @Test
    public void oldProfileShowsUserAndChangesPassword() throws Exception {
        loginAs("3");
        MainTabBarActivity tabs = open(MainTabBarActivity.class);
        MineHomeOldActivity old = open(MineHomeOldActivity.class);
        assertEquals("张师傅", text(old, R.id.user_name_text));
        // The old profile shows the phone unmasked, grouped with dashes.
        assertEquals("138-0000-0003", text(old, R.id.tell_text));
        assertEquals("维修一队", text(old, R.id.company_name_text));
        click(old, R.id.edit_user_img_bt);
        Intent toImage = started(old);
        assertEquals(UserImageActivity.class.getName(), toImage.getComponent().getClassName());
        assertTrue(toImage.getBooleanExtra("isMine", false)); // the upload becomes the user's own avatar
        click(old, R.id.edit_user_password_bt);
        assertStarted(ChangePasswordActivity.class, old);

        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.old_password_ed, "123456");
        type(change, R.id.new_password_ed, "weixiu99");
        type(change, R.id.new_password_two_ed, "weixiu98");
        click(change, R.id.commit_bt);
        // Mismatched new passwords are refused before any request is sent.
        assertEquals("两次输入的密码不一致", toast());
        type(change, R.id.new_password_two_ed, "weixiu99");
        click(change, R.id.commit_bt);
        settle();
        assertEquals("修改密码成功", toast());
        assertTrue(change.isFinishing());
        assertEquals("weixiu99", backend.find("users", "uid", "3").getString("password"));
        assertFalse(RuntimeEnvironment.getApplication() // not asked to remember it: not stored
                .getSharedPreferences("User_info", Context.MODE_PRIVATE).contains("password"));

        // Logging out from the old profile also returns to login and finishes the tabs screen.
        click(old, R.id.login_out_bt);
        confirm();
        assertStarted(LoginActivity.class, tabs);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void oldPasswordChangeWithAWrongOldPasswordFails() throws Exception {
        loginAs("3");
        ChangePasswordActivity change = open(ChangePasswordActivity.class);
        type(change, R.id.old_password_ed, "654321");
        type(change, R.id.new_password_ed, "weixiu99");
        type(change, R.id.new_password_two_ed, "weixiu99");
        click(change, R.id.commit_bt);
        settle();
        assertEquals("旧密码错误", toast());
        assertFalse(change.isFinishing());
        // A refused change leaves the backend password as it was.
        assertEquals("123456", backend.find("users", "uid", "3").getString("password"));
    }

    private static String shadowMessage() {
        // The message of the dialog the base class returns is read back as a string.
        return shadowOf(dialog()).getMessage().toString();
    }
}
