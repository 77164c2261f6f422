/*
 * Drives the registration, password-recovery, venue and manufacturer entry, and address-picking
 * screens under Robolectric by replaying taps and typing, then checks toasts, started intents and
 * the records that backend.find returns. Setup fakes a GPS fix, a geocoder answer and a small PNG
 * file, and every screen opened through start is recorded so teardown can destroy it. The job
 * tests walk whole flows through chains such as registerStepOne, sendCode, addressScreen and
 * choosePhoto. Those helpers read the newest dialog or the last started intent, so each must run
 * straight after the tap that produced it. The later tests step through each form's checks one
 * refusal at a time.
 */
package hxkj.jgpt.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import backend.Backend;

import com.amap.api.services.core.HostGeocoder;
import com.zaaach.citypicker.CityPickerActivity;

import hxkj.jgpt.AppTest;
import hxkj.jgpt.R;
import hxkj.jgpt.activity.login.AddFactoryActivity;
import hxkj.jgpt.activity.login.AddGameRoomActivity;
import hxkj.jgpt.activity.login.ForgetPasswordActivity;
import hxkj.jgpt.activity.login.ForgetPasswordTwoActivity;
import hxkj.jgpt.activity.login.LoginActivity;
import hxkj.jgpt.activity.login.ProtocolActivity;
import hxkj.jgpt.activity.login.RegisterFactoryTwoActivity;
import hxkj.jgpt.activity.login.RegisterOneActivity;
import hxkj.jgpt.activity.login.RegisterTwoActivity;
import hxkj.jgpt.activity.login.SelectAddressActivity;
import hxkj.jgpt.domain.GameRoomInfo;
import hxkj.jgpt.domain.SelectAddress;

/** Registration, password recovery, the venue and manufacturer forms and address picking (issue 9). */
public class RegisterTest extends AppTest {
    /**
     * The one number that codes are sent to. sendCode reads the code for it from backend.codes,
     * and recoverPassword ties it to an existing user before the reset can pass.
     */
    private static final String PHONE = "13912345678";

    /**
     * Controllers in the order start opened them. close walks the list backwards, so a screen is
     * destroyed before the one that started it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * An 8 by 8 PNG written fresh for each test. choose hands its Uri to a screen as the gallery's
     * result, and failedPhotosCountNot derives a path from it that does not exist.
     */
    private File photo;

    @Before
    public void host() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before any screen is built. pickAddressWithoutLocationPermission takes the
        // location permission back on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fix at 30.657, 104.083, stamped now. The first geocoder place below differs by 0.0005
        // degrees on each axis, some tens of metres. The second is about 0.013 degrees north and
        // 0.028 degrees west, roughly 3 km away. pickAddress therefore expects one nearby row.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.657);
        here.setLongitude(104.083);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Three places answer the reverse lookups. Two share the fix's city and one lies in
        // another, which lets the city-button test see tips narrowed by city.
        shadowOf(HostGeocoder.get(app)).setFromLocation(Arrays.asList(
                place("春熙路步行街", "成都市", "锦江区", "春熙路", 30.6575, 104.0835),
                place("宽窄巷子", "成都市", "青羊区", "长顺上街", 30.670, 104.055),
                place("天安门", "北京市", "东城区", "长安街", 39.908, 116.397)));
        // createTempFile gives a unique path on each run, and ImageIO writes a real PNG so the
        // screen can decode it.
        photo = File.createTempFile("photo", ".png");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", photo);
    }

    @After
    public void close() {
        // setup left each controller resumed, so it is paused and stopped before destroy,
        // following the real lifecycle order.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    /**
     * Builds a geocoder result whose first address line is city, district and street joined. The
     * address-field expectations in the pick tests are formed from locality, this line and the
     * feature name.
     */
    private static Address place(String name, String city, String district, String street, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(street);
        a.setAddressLine(0, city + district + street);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    /** Opens the screen and destroys it after the test, so its notification listeners go. */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume. The controller is recorded
        // before settle, so teardown still destroys it if a later step fails.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** Opens the screen the given one started last, checking its class. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        // The class check makes a wrong navigation fail here, rather than later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Turns the columns of the picker dialog on screen to the values and submits. */
    private static void pick(int... values) {
        // Works on the newest dialog, so it must follow the tap that opened the picker. Columns
        // are set in the order the tree walk meets them, and the last button found is taken as the
        // confirming one. In fillVenue, pick(0, 0, 4) sets the day range, where 0 and 4 give
        // Monday to Friday. Then pick(9, 0) and pick(18, 0) set the opening and closing hour and
        // minute, giving 09:00-18:00.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> columns = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), columns, buttons);
        for (int i = 0; i < values.length; i++) columns.get(i).setValue(values[i]);
        buttons.get(buttons.size() - 1).performClick();
    }

    private static void collect(View view, List<NumberPicker> columns, List<Button> buttons) {
        // NumberPicker is itself a ViewGroup, so it is tested first and its inner widgets are
        // never walked into.
        if (view instanceof NumberPicker) {
            columns.add((NumberPicker) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            // Depth-first in child order, which fixes the column and button order that pick relies
            // on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), columns, buttons);
        }
    }

    /** Sends the SMS code to PHONE from a screen with tell_ed, code_ed and yz_bt, and types it. */
    private void sendCode(Activity screen) {
        type(screen, R.id.tell_ed, PHONE);
        click(screen, R.id.yz_bt);
        settle();
        // Checked before the code is typed, so a send refused by the screen's phone check fails
        // here rather than as a wrong-code toast later.
        assertEquals("已发送", toast());
        type(screen, R.id.code_ed, backend.codes.get(PHONE));
    }

    /** Step one of registration, up to the second screen. */
    private <T extends Activity> T registerStepOne(int type, Class<T> second) {
        // type chooses the registration kind in the picker. As the two job tests show, 0 leads to
        // the venue-operator second screen and 1 to the manufacturer one.
        RegisterOneActivity one = start(RegisterOneActivity.class, null);
        click(one, R.id.type_bt);
        pick(type);
        sendCode(one);
        click(one, R.id.next_bt);
        // settle lets the code check finish before next looks for the started screen.
        settle();
        return next(one, second);
    }

    /** Opens the form's address screen and waits for the nearby places. */
    private SelectAddressActivity addressScreen(Activity form) {
        click(form, R.id.select_loc_bt);
        SelectAddressActivity select = next(form, SelectAddressActivity.class);
        // The nearby list may still be empty when the screen opens, so the helper waits for a
        // non-empty adapter instead of reading it at once.
        waitFor(() -> ((ListView) select.findViewById(R.id.mylv)).getAdapter().getCount() > 0);
        return select;
    }

    /** Picks the nearby place from the form's address screen. */
    private void pickNearbyPlace(Activity form) {
        SelectAddressActivity select = addressScreen(form);
        // Row 0 is the only nearby place, the one tens of metres from the fix. Tapping it is
        // expected to finish the address screen.
        tapRow((ListView) select.findViewById(R.id.mylv), 0);
        assertTrue(select.isFinishing());
    }

    /** Edits the list's first entry to take its second photo off; the drawable its row, bound again, shows there. */
    private Drawable photoTwoAfterItIsTakenOff(Activity form, Class<? extends Activity> editor) {
        ListView list = (ListView) form.findViewById(R.id.mylv);
        // Binds row 0 without a convertView, giving a fresh row whose click opens the editor for
        // the first entry.
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Activity entry = next(form, editor);
        click(entry, R.id.delete_two);
        click(entry, R.id.right_bar_bt);
        assertTrue(entry.isFinishing());
        // Binding again into the same row view refreshes it in place. The drawable read below then
        // reflects the entry as saved after photo two was removed.
        list.getAdapter().getView(0, row, list);
        settle();
        return ((ImageView) row.findViewById(R.id.img_two)).getDrawable();
    }

    private static void tapRow(ListView list, int position) {
        // Binds the row and clicks that view, relying on click handling set on the row itself
        // rather than on the list's item listener.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Chooses the photo for a slot from the gallery; it is uploaded at once. */
    private void choosePhoto(Activity form, int slot) {
        choose(form, slot, photo);
        // Each photo is uploaded as soon as it is chosen, so this toast means the slot now holds
        // an uploaded image. failedPhotosCountNot calls choose directly to see failures.
        assertEquals("上传成功", toast());
    }

    /** Chooses the file for a slot from the gallery and lets its upload answer. */
    private void choose(Activity form, int slot, File file) {
        click(form, slot);
        // The slot tap opens a choice dialog. Item 1 is the option that fires ACTION_GET_CONTENT,
        // as the check below confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work, so the gallery intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent gallery = started(form);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the file as the gallery's result with RESULT_OK, as a real pick would.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle();
    }

    /** Fills a venue form: name, the nearby place, 周一至周五 09:00-18:00, a shop photo and the licence. */
    private void fillVenue(AddGameRoomActivity form, String name) {
        type(form, R.id.name_edit, name);
        pickNearbyPlace(form);
        click(form, R.id.time_edit);
        pick(0, 0, 4);
        pick(9, 0);
        pick(18, 0);
        // img_one counts as a shop photo and img_four as the licence; these are the two photos the
        // venue form requires, as entryFormsChecksInOrder shows.
        choosePhoto(form, R.id.img_one);
        choosePhoto(form, R.id.img_four);
    }

    private void fillAccount(Activity form, String account, String password) {
        type(form, R.id.username_ed, "刘新");
        type(form, R.id.account_ed, account);
        type(form, R.id.password_ed, password);
        type(form, R.id.conf_password_ed, password);
    }

    /** Logs in with the login screen; true when it says so. */
    private boolean logsIn(String account, String password) {
        // The server choice is committed to shared preferences before the login screen is created,
        // so the screen starts with a server selected.
        RuntimeEnvironment.getApplication().getSharedPreferences("Server_info", Context.MODE_PRIVATE).edit()
                .putString("current_server_code", "1001").putString("current_server_region_code", "510100")
                .putString("current_server_name", "成都市文化市场监管平台").commit();
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.account_ed, account);
        type(login, R.id.password_ed, password);
        click(login, R.id.login_bt);
        settle();
        // Success is read from the latest toast, so both a refused login and a missing toast give
        // false.
        return "登录成功".equals(toast());
    }

    // ---- the jobs ----

    @Test
    public void registerVenueOperator() {
        RegisterTwoActivity form = registerStepOne(0, RegisterTwoActivity.class);
        // The venue-operator screen is expected to carry the verified phone as its tell extra.
        assertEquals(PHONE, form.getIntent().getStringExtra("tell"));
        fillAccount(form, "liuxin01", "secret1");
        click(form, R.id.add_gameroom_bt);
        AddGameRoomActivity venue = next(form, AddGameRoomActivity.class);
        fillVenue(venue, "新天地游乐场");
        // A third photo in slot two, so the later edit has something to remove.
        choosePhoto(venue, R.id.img_two);
        assertEquals("周一至周五 09:00-18:00", text(venue, R.id.time_edit));
        click(venue, R.id.right_bar_bt);
        assertTrue(venue.isFinishing());
        assertEquals(1, ((ListView) form.findViewById(R.id.mylv)).getAdapter().getCount());
        // Removing photo two through the editor must clear it from the list row, not just from the
        // editor.
        assertNull(photoTwoAfterItIsTakenOff(form, AddGameRoomActivity.class));

        click(form, R.id.commit_bt);
        settle();
        assertEquals("注册成功，请等待审核", toast());
        assertTrue(form.isFinishing());
        // The commit reached the backend. The checks below read what it stored: the account's
        // phone, the venue's hours, a fixed area id, its review state, an uploaded licence
        // address, and the new user as its first staff member.
        JSONObject user = backend.find("users", "user_login", "liuxin01");
        assertEquals(PHONE, user.optString("mobile"));
        JSONObject stored = backend.find("venues", "name", "新天地游乐场");
        assertEquals("周一至周五 09:00-18:00", stored.optString("operate_time"));
        assertEquals(510104, stored.optInt("areaId"));
        assertEquals(0, stored.optInt("review"));
        assertTrue(stored.optString("img_four").startsWith(backend.BASE + "uploads/"));
        assertEquals(user.optString("uid"), stored.optJSONArray("staff").optString(0));
        // The new account can log in straight after registration.
        assertTrue(logsIn("liuxin01", "secret1"));
    }

    @Test
    public void registerManufacturer() {
        RegisterFactoryTwoActivity form = registerStepOne(1, RegisterFactoryTwoActivity.class);
        assertEquals("厂家注册", text(form, R.id.title_back));
        fillAccount(form, "changjia01", "secret1");
        type(form, R.id.user_tell_ed, "13800138000");
        type(form, R.id.position_ed, "经理");
        click(form, R.id.add_gameroom_bt);
        AddFactoryActivity factory = next(form, AddFactoryActivity.class);
        type(factory, R.id.name_edit, "蓉城游艺设备厂");
        type(factory, R.id.faren_name_edit, "周法人");
        type(factory, R.id.user_card_edit, "510104199001011234");
        pickNearbyPlace(factory);
        choosePhoto(factory, R.id.img_one);
        choosePhoto(factory, R.id.img_two);
        choosePhoto(factory, R.id.img_four);
        click(factory, R.id.right_bar_bt);
        assertTrue(factory.isFinishing());
        assertNull(photoTwoAfterItIsTakenOff(form, AddFactoryActivity.class));
        // The add button is expected to be hidden once one manufacturer entry exists.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.add_gameroom_bt).getVisibility());

        click(form, R.id.commit_bt);
        settle();
        assertEquals("注册成功", toast());
        JSONObject company = backend.find("companies", "company", "蓉城游艺设备厂");
        assertEquals("周法人", company.optString("legalPerson"));
        assertEquals("刘新", company.optString("contactPerson"));
        assertEquals("13800138000", company.optString("contactPhone"));
        // The user record points at the stored company by its id.
        assertEquals(company.optInt("id"), backend.find("users", "user_login", "changjia01").optInt("company"));
        assertTrue(logsIn("changjia01", "secret1"));
    }

    @Test
    public void recoverPassword() throws Exception {
        ForgetPasswordActivity one = start(ForgetPasswordActivity.class, null);
        sendCode(one);
        click(one, R.id.next_bt);
        settle();
        ForgetPasswordTwoActivity two = next(one, ForgetPasswordTwoActivity.class);
        type(two, R.id.password_ed, "newpass1");
        type(two, R.id.conf_password_ed, "newpass2");
        click(two, R.id.commit_bt);
        // A mismatched confirmation is refused on the screen itself, with no server call, so no
        // settle comes before the toast.
        assertEquals("两次密码不一致", toast());
        type(two, R.id.conf_password_ed, "newpass1");
        // PHONE has no account yet: the server refuses
        click(two, R.id.commit_bt);
        settle();
        assertEquals("该手机号未注册", toast());
        // Gives user 2 this phone. That user's account is the one logged in at the end, so the
        // reset lands on an existing account.
        backend.find("users", "uid", "2").put("mobile", PHONE);
        click(two, R.id.commit_bt);
        settle();
        assertEquals("密码重置成功", toast());
        assertTrue(two.isFinishing());
        // Success finishes both recovery screens, not only the second.
        assertTrue(one.isFinishing());
        assertTrue(logsIn("shanghu01", "newpass1"));
    }

    @Test
    public void pickAddress() {
        AddGameRoomActivity form = start(AddGameRoomActivity.class, null);
        SelectAddressActivity select = addressScreen(form);
        ListView list = (ListView) select.findViewById(R.id.mylv);
        // nearby: only the place within 1000 m of the host's location
        assertEquals(1, list.getAdapter().getCount());

        // typed: the tips of the city on the button
        assertEquals("成都市", text(select, R.id.city_bt));
        // All three places contain the typed character, but only two lie in the city on the
        // button, so the list waits for two rows.
        type(select, R.id.search_input, "街");
        waitFor(() -> list.getAdapter().getCount() == 2);

        click(select, R.id.city_bt);
        CityPickerActivity picker = next(select, CityPickerActivity.class);
        // The picker's content view holds the city list as its first child. Item 0 is expected to
        // set the button to the city checked below.
        ListView cityList = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        cityList.performItemClick(null, 0, 0);
        // The picker's result code and intent are passed to the address screen by hand.
        shadowOf(select).receiveResult(new Intent(select, CityPickerActivity.class), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals("北京", text(select, R.id.city_bt));
        type(select, R.id.search_input, "天安");
        // Only the place in the newly chosen city matches this query, leaving one row.
        waitFor(() -> list.getAdapter().getCount() == 1);

        tapRow(list, 0);
        assertTrue(select.isFinishing());
        // The expected text joins city, district, the place's first address line (itself city,
        // district and street) and its name.
        assertEquals("北京市东城区北京市东城区长安街天安门", text(form, R.id.address_text));
    }

    @Test
    public void pickAddressFromATipWithoutCoordinates() {
        AddGameRoomActivity form = start(AddGameRoomActivity.class, null);
        SelectAddressActivity select = addressScreen(form);
        ListView list = (ListView) select.findViewById(R.id.mylv);
        // The coordinates are cleared, so hasLatitude and hasLongitude report false; the tip has a
        // name but no point.
        Address district = place("锦江区", "成都市", "", "", 0, 0); // a district: no point
        district.clearLatitude();
        district.clearLongitude();
        // Replaces the geocoder's answer with this single district for the rest of the test.
        shadowOf(HostGeocoder.get(select)).setFromLocation(Arrays.asList(district));
        type(select, R.id.search_input, "锦江");
        // Waits on the first row's title rather than the count, because the nearby row already
        // fills the list before the query's answer.
        waitFor(() -> "锦江区".equals(((SelectAddress) list.getAdapter().getItem(0)).getTitle()));
        tapRow(list, 0);
        // Picking it still fills the address: city, the empty district, the address line that is
        // just the city, then the name.
        assertEquals("成都市成都市锦江区", text(form, R.id.address_text));
    }

    @Test
    public void pickAddressWithoutLocationPermission() {
        // Runs after the setup grant, so only this test works without the location permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // a page closed before its fix hears nothing more
        ActivityController<SelectAddressActivity> closed = Robolectric.buildActivity(SelectAddressActivity.class).create();
        // Destroyed right after create, before settle runs any pending work. No permission request
        // should be recorded for it.
        closed.destroy();
        settle();
        assertNull(shadowOf(closed.get()).getLastRequestedPermission());
        SelectAddressActivity select = start(SelectAddressActivity.class, null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(select).getLastRequestedPermission().requestedPermissions[0]);
        // The callback is driven by hand with the same request code for both answers. A denial
        // toasts and keeps the page open; a later grant toasts and finishes it, so the page must
        // be reopened.
        select.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未开启定位权限,请手动到设置去开启权限", toast());
        select.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("请重新打开页面", toast());
        assertTrue(select.isFinishing());
    }

    @Test
    public void addAndEditVenueAsMerchant() throws Exception {
        // Signs in as user 2, whose id the saved venue's staff list is expected to contain.
        loginAs("2");
        // With is_register false the form submits to the server, as its button label shows,
        // instead of returning an entry to a registration list.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddGameRoomActivity.class).putExtra("is_register", false);
        AddGameRoomActivity form = start(AddGameRoomActivity.class, add);
        assertEquals("提交", text(form, R.id.right_bar_bt));
        fillVenue(form, "欢乐二店");
        click(form, R.id.right_bar_bt);
        settle();
        assertTrue(form.isFinishing());
        JSONObject stored = backend.find("venues", "name", "欢乐二店");
        assertTrue(stored.optJSONArray("staff").toString().contains("\"2\""));

        // The venue is marked as reviewed before editing, so the final check shows that an edit
        // sets review back to 0.
        stored.put("review", 1);
        GameRoomInfo model = new GameRoomInfo();
        model.modelWithJSONObject(stored);
        // Keeps the add intent's extras and adds edit mode plus the model parsed from the stored
        // record.
        Intent edit = new Intent(add).putExtra("is_edit", true).putExtra("model", model);
        AddGameRoomActivity editForm = start(AddGameRoomActivity.class, edit);
        assertEquals("确认修改", text(editForm, R.id.right_bar_bt));
        // Outside registration, the delete button is hidden in edit mode.
        assertEquals(View.GONE, editForm.findViewById(R.id.delete_bt).getVisibility());
        assertEquals(text(form, R.id.address_text), text(editForm, R.id.address_text));
        type(editForm, R.id.name_edit, "欢乐三店");
        click(editForm, R.id.right_bar_bt);
        // An edit asks for confirmation first, and the save happens only after the positive
        // button.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认修改经营场地信息吗", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("修改成功", toast());
        assertEquals("欢乐三店", stored.optString("name"));
        assertEquals(0, stored.optInt("review"));
    }

    @Test
    public void readAgreementFromRegistration() {
        RegisterTwoActivity form = start(RegisterTwoActivity.class, null);
        click(form, R.id.protocol_bt);
        ProtocolActivity protocol = next(form, ProtocolActivity.class);
        assertEquals("用户协议和隐私政策", text(protocol, R.id.title));
    }

    // ---- rules, branches and refusals the jobs rest on ----

    @Test
    public void registerStepOneRefusals() {
        RegisterOneActivity one = start(RegisterOneActivity.class, null);
        // Ten digits, one short of a mobile number, so the send is refused on the screen.
        type(one, R.id.tell_ed, "1391234567");
        click(one, R.id.yz_bt);
        assertEquals("请输入正确的手机号", toast());
        // With no registration type chosen, next names the missing type first.
        click(one, R.id.next_bt);
        assertEquals("请选择注册类型", toast());
        click(one, R.id.type_bt);
        pick(1);
        assertEquals("厂家注册", text(one, R.id.type_bt));
        sendCode(one);
        // Appending a digit makes the code wrong. The screen must then start no second step.
        type(one, R.id.code_ed, backend.codes.get(PHONE) + "1");
        click(one, R.id.next_bt);
        settle();
        assertEquals("验证码错误", toast());
        assertNull(started(one));
    }

    /** Runs each step and then taps the form's save button; answers the toasts, in order. */
    private static List<String> checks(Activity form, int save, Runnable... steps) {
        // Steps build on one another and leave their input in place, so the toast after each step
        // names the first check the form still fails. For example, step 1 of the venue-operator
        // form fills the name and a five-letter account, so the next failure is the account
        // format.
        List<String> said = new ArrayList<>();
        for (Runnable step : steps) {
            step.run();
            // No settle between clicks, so each toast here must come from the form's own checks.
            click(form, save);
            said.add(toast());
        }
        return said;
    }

    @Test
    public void venueOperatorFormChecksInOrder() {
        // The code extra is empty, so once every check passes the server refuses the code, as
        // asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class)
                .putExtra("tell", PHONE).putExtra("code", "");
        RegisterTwoActivity form = start(RegisterTwoActivity.class, intent);
        List<String> said = checks(form, R.id.commit_bt,
                () -> { },
                () -> { type(form, R.id.username_ed, "刘新"); type(form, R.id.account_ed, "liu01"); },
                () -> type(form, R.id.account_ed, "12345678"),
                () -> type(form, R.id.account_ed, "liuxin01"),
                () -> type(form, R.id.password_ed, "12345"),
                () -> { type(form, R.id.password_ed, "123456"); type(form, R.id.conf_password_ed, "123457"); },
                () -> type(form, R.id.conf_password_ed, "123456"),
                () -> {
                    // The venue added here is also the one deleted at the end of the test.
                    click(form, R.id.add_gameroom_bt);
                    AddGameRoomActivity venue = next(form, AddGameRoomActivity.class);
                    fillVenue(venue, "新天地游乐场");
                    click(venue, R.id.right_bar_bt);
                    // This click turns agreement off, so the step ends at the agreement check. The
                    // click after the list turns it back on.
                    click(form, R.id.agree_bt);
                });
        assertEquals(Arrays.asList("姓名不能为空", "用户名为6-16个全英文或英文+数字格式", "用户名不可为纯数字", "密码不可为空",
                "密码最低6位", "两次密码输入不一致", "至少添加一个经营场所信息", "未同意条款和隐私政策"), said);

        // an unreadable reply and a refused code that was never sent; the form can be sent again
        click(form, R.id.agree_bt);
        // The next merchantRegister reply is not JSON, so the form reports bad data. The following
        // commit gets the normal reply, which refuses the empty code.
        backend.answerNext("client/merchantRegister", r -> "<html>");
        click(form, R.id.commit_bt);
        settle();
        assertEquals("返回数据错误", toast());
        click(form, R.id.commit_bt);
        settle();
        assertEquals("验证码错误", toast());
        // Neither failure disables the commit button or creates the account.
        assertTrue(form.findViewById(R.id.commit_bt).isEnabled());
        assertNull(backend.find("users", "user_login", "liuxin01"));

        // a venue of the list opens for editing in registration mode, where it can be deleted
        ListView list = (ListView) form.findViewById(R.id.mylv);
        // The saved venue's row reopens the editor with its values and a save label, and delete
        // there empties the registration list.
        tapRow(list, 0);
        AddGameRoomActivity entry = next(form, AddGameRoomActivity.class);
        assertEquals("新天地游乐场", text(entry, R.id.name_edit));
        assertEquals("保存", text(entry, R.id.right_bar_bt));
        click(entry, R.id.delete_bt);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void manufacturerFormChecksInOrder() {
        // No extras are needed: the refusals end at the manufacturer list, before any server call.
        RegisterFactoryTwoActivity form = start(RegisterFactoryTwoActivity.class, null);
        List<String> said = checks(form, R.id.commit_bt,
                () -> { },
                () -> type(form, R.id.username_ed, "刘新"),
                () -> type(form, R.id.user_tell_ed, "13800138000"),
                () -> type(form, R.id.position_ed, "经理"),
                () -> type(form, R.id.account_ed, "1234567"),
                () -> type(form, R.id.account_ed, "changjia01"),
                () -> type(form, R.id.password_ed, "12345"),
                () -> type(form, R.id.password_ed, "123456"),
                () -> type(form, R.id.conf_password_ed, "123456"));
        // The seven-digit account passes the length rule but fails the all-digits rule. The
        // confirmation left empty fails the match.
        assertEquals(Arrays.asList("联系人姓名不能为空", "联系人手机号码不能为空", "职务不能为空", "用户名为6-16个全英文或英文+数字格式",
                "用户名不可为纯数字", "密码不可为空", "密码最低6位", "两次密码输入不一致", "至少添加一个生产厂家信息"), said);
    }

    @Test
    public void entryFormsChecksInOrder() {
        AddFactoryActivity factory = start(AddFactoryActivity.class, null);
        List<String> said = checks(factory, R.id.right_bar_bt,
                () -> { },
                () -> type(factory, R.id.name_edit, "蓉城游艺设备厂"),
                () -> {
                    // the legal person's name keeps what was typed: tapping it opens no period picker
                    type(factory, R.id.faren_name_edit, "周法人");
                    // Tapping the legal-person field must keep its text and open no dialog, unlike
                    // the venue form's time field.
                    click(factory, R.id.faren_name_edit);
                    assertNull(ShadowDialog.getLatestDialog());
                    assertEquals("周法人", text(factory, R.id.faren_name_edit));
                },
                () -> type(factory, R.id.user_card_edit, "510104199001011234"),
                () -> type(factory, R.id.address_text, "成都市锦江区"),
                () -> pickNearbyPlace(factory),
                () -> choosePhoto(factory, R.id.img_one));
        // Typed address text alone is not enough. The position is refused until a nearby place is
        // picked, and then the form asks for photos.
        assertEquals(Arrays.asList("生产厂家名称不能为空", "法人姓名不能为空", "法人身份证不能为空", "生产厂家地址不能为空",
                "请选择生产厂家具体位置", "至少上传一张企业形象图片", "请上传营业执照"), said);

        AddGameRoomActivity venue = start(AddGameRoomActivity.class, null);
        said = checks(venue, R.id.right_bar_bt,
                () -> { },
                () -> type(venue, R.id.name_edit, "新天地游乐场"),
                () -> type(venue, R.id.address_text, "成都市锦江区"),
                () -> pickNearbyPlace(venue),
                () -> {
                    // rili_bt opens the same three pickers as time_edit. Days 5 to 6 give the
                    // weekend, then the times 10:30 and 22:00.
                    click(venue, R.id.rili_bt);
                    pick(5, 0, 6);
                    pick(10, 30);
                    pick(22, 0);
                    assertEquals("周六至周日 10:30-22:00", text(venue, R.id.time_edit));
                    // The licence is chosen here, so the next refusals are about shop photos only.
                    choosePhoto(venue, R.id.img_four);
                },
                // a shop photo taken off again counts no more
                () -> { choosePhoto(venue, R.id.img_two); click(venue, R.id.delete_two); },
                () -> { choosePhoto(venue, R.id.img_three); click(venue, R.id.delete_four); });
        // A slot-two photo chosen and then removed still counts as none. Keeping slot three while
        // removing the licence leaves only the licence refusal.
        assertEquals(Arrays.asList("经营场地名称不能为空", "经营场地地址不能为空", "请选择经营场地具体位置", "请选择经营时间",
                "至少上传一张店内图片", "至少上传一张店内图片", "请上传营业执照"), said);
    }

    @Test
    public void failedPhotosCountNot() throws Exception {
        AddGameRoomActivity venue = start(AddGameRoomActivity.class, null);
        fillVenue(venue, "新天地游乐场");
        // a file that cannot be read leaves the licence shown as it was
        ImageView licence = (ImageView) venue.findViewById(R.id.img_four);
        // The suffixed path does not exist, so reading it fails. The licence already shown must
        // keep a live bitmap.
        choose(venue, R.id.img_four, new File(photo.getPath() + ".gone"));
        assertFalse(((BitmapDrawable) licence.getDrawable()).getBitmap().isRecycled());
        // a licence whose upload answers no URL is no licence
        backend.answerNext("api/common/v1/upload", r -> "<html>");
        choose(venue, R.id.img_four, photo);
        click(venue, R.id.right_bar_bt);
        assertEquals("请上传营业执照", toast());

        AddFactoryActivity factory = start(AddFactoryActivity.class, null);
        type(factory, R.id.name_edit, "蓉城游艺设备厂");
        type(factory, R.id.faren_name_edit, "周法人");
        type(factory, R.id.user_card_edit, "510104199001011234");
        pickNearbyPlace(factory);
        // A failure reply's message is shown as a toast, and the slot stays empty.
        backend.answerNext("api/common/v1/upload", r -> Backend.fail("上传失败"));
        choose(factory, R.id.img_one, photo);
        assertEquals("上传失败", toast());
        click(factory, R.id.right_bar_bt);
        assertEquals("至少上传一张企业形象图片", toast());
    }

    @Test
    public void recoverPasswordRefusals() {
        ForgetPasswordActivity one = start(ForgetPasswordActivity.class, null);
        assertEquals("忘记密码", text(one, R.id.title_back));
        // Eleven digits are still refused by the screen's phone check.
        type(one, R.id.tell_ed, "12345678901");
        click(one, R.id.yz_bt);
        assertEquals("请输入正确的手机号", toast());
        type(one, R.id.tell_ed, PHONE);
        // A code that was never sent is refused when next is tapped, and no screen starts.
        type(one, R.id.code_ed, "123");
        click(one, R.id.next_bt);
        settle();
        assertEquals("验证码错误", toast());
        assertNull(started(one));

        // Opens the second screen directly with a phone and a code that were never sent.
        Intent intent = new Intent(one, ForgetPasswordTwoActivity.class).putExtra("tell", "13800000002").putExtra("code", "123");
        ForgetPasswordTwoActivity two = start(ForgetPasswordTwoActivity.class, intent);
        click(two, R.id.commit_bt);
        assertEquals("密码不能为空", toast());
        type(two, R.id.password_ed, "1");
        // A one-character password gets past the screen's checks here. The refusal comes from the
        // server, and user 2's password stays as it was.
        type(two, R.id.conf_password_ed, "1");
        click(two, R.id.commit_bt);
        settle();
        assertEquals("验证码错误", toast());
        assertFalse(two.isFinishing());
        assertEquals("123456", backend.find("users", "uid", "2").optString("password"));
    }

    @Test
    public void venueEditRefusedForAnotherMerchantsVenue() throws Exception {
        loginAs("2");
        GameRoomInfo model = new GameRoomInfo();
        // The model comes from venue 2. The refusal is expected from the server's reply after the
        // confirmation.
        model.modelWithJSONObject(backend.find("venues", "id", "2"));
        // A licence address is set on the model before the form opens.
        model.setImg_four("http://127.0.0.1:8080/images/licence2.png");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddGameRoomActivity.class)
                .putExtra("is_register", false).putExtra("is_edit", true).putExtra("model", model);
        AddGameRoomActivity form = start(AddGameRoomActivity.class, edit);
        click(form, R.id.right_bar_bt);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("没有该经营场地的权限", toast());
        // A refused edit keeps the form open and leaves the stored name unchanged.
        assertFalse(form.isFinishing());
        assertEquals("星际电玩城", backend.find("venues", "id", "2").optString("name"));
    }
}
