/*
 * Tests the venue map screen and its searchable list. setHostLocation grants fine location and
 * plants a GPS last-known fix through Robolectric's shadows. openMap builds the map activity
 * through full setup and keeps its controller, and closeMaps destroys every map opened in the
 * test. Markers are read as the map view's direct children whose tag is a Marker, matched by
 * content description. The tests drive marker taps, the navigation chooser, the city, district and
 * keyword filters of the list, accounts of different reach, and the location permission answers.
 */
package hxkj.jgpt.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.MerchantDetailActivity;
import hxkj.jgpt.activity.function.MerchantManageActivity;
import hxkj.jgpt.activity.function.MerchantManageListActivity;
import hxkj.jgpt.domain.GameRoomInfo;

public class MerchantManageTest extends FunctionTest {

    /** The host's location: on Chunxi Road, Chengdu (permission granted). */
    private static void setHostLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.655);
        here.setLongitude(104.081);
        here.setTime(System.currentTimeMillis());
        // The fix is set for the GPS provider only, on the shadow of the application's
        // LocationManager.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * One controller for each map opened in the current test. A test may open several, as the
     * merchant test does after switching accounts, and closeMaps destroys them all.
     */
    private final List<ActivityController<MerchantManageActivity>> maps = new ArrayList<>();

    /** Opens the map screen; it is destroyed after the test (it listens for the list's choice until then). */
    private MerchantManageActivity openMap() {
        // setup() takes the activity through create, start and resume, and settle() runs before
        // the activity is handed out, so markers can be counted right away.
        maps.add(Robolectric.buildActivity(MerchantManageActivity.class).setup());
        settle();
        // The newest controller is the one just added.
        return maps.get(maps.size() - 1).get();
    }

    @After
    public void closeMaps() {
        for (ActivityController<MerchantManageActivity> map : maps) map.destroy();
    }

    private static List<View> markers(MerchantManageActivity map) {
        ViewGroup mapView = map.findViewById(R.id.map);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            // Only direct children of the map view are inspected, so a marker view nested deeper
            // would not be counted.
            if (mapView.getChildAt(i).getTag() instanceof Marker) out.add(mapView.getChildAt(i));
        }
        return out;
    }

    private static View markerOf(MerchantManageActivity map, String name) {
        for (View marker : markers(map)) {
            if (name.equals(marker.getContentDescription())) return marker;
        }
        // An AssertionError that names the venue fails the test at once, instead of a null
        // reaching performClick later.
        throw new AssertionError("no marker " + name);
    }

    @Test
    public void aMarkerPerVenueRaisesItsPanelThatOpensTheDetail() {
        loginAs("1"); // supervises 锦江区: three venues
        setHostLocation();
        MerchantManageActivity map = openMap();
        assertEquals(3, markers(map).size());

        View panel = map.findViewById(R.id.bottom_view);
        markerOf(map, "星际电玩城").performClick();
        // Advancing the main looper's virtual clock by 600 ms gives the panel's translation time
        // to change before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(panel.getTranslationY() < 0); // raised
        assertEquals("星际电玩城", text(map, R.id.title_text));
        // The part before " | " depends on the host position. Without one it is a fixed message,
        // as the permission test shows, so only the address part is compared.
        assertTrue(text(map, R.id.address_text).endsWith(" | 成都市锦江区东大街120号"));
        assertEquals("10:00-23:00", text(map, R.id.detail_address_text));

        click(map, R.id.bottom_view);
        Intent detail = startedScreen(map, MerchantDetailActivity.class);
        // The detail intent carries the selected venue (id 2) and the host latitude planted by
        // setHostLocation.
        assertEquals(2, ((GameRoomInfo) detail.getParcelableExtra("model")).getId());
        assertEquals(30.655, detail.getDoubleExtra("lat", 0), 1e-9);

        click(map, R.id.map); // empty map: the panel goes down and nothing is selected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // A delta of 0 demands that the panel is exactly back at translation 0.
        assertEquals(0, panel.getTranslationY(), 0);
        click(map, R.id.bottom_view);
        // With nothing selected, a tap on the panel starts no screen.
        assertEquals(null, started(map));
    }

    /** Opens the navigation choice, chooses the app at index and confirms. */
    private void navigate(MerchantManageActivity map, int index) {
        click(map, R.id.nav_bt);
        // The latest alert dialog is the chooser that nav_bt just opened; the item is clicked
        // before the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void navigationTellsTheMapAppIsNotInstalledAndOpensItsStorePage() {
        loginAs("1");
        setHostLocation();
        MerchantManageActivity map = openMap();
        markerOf(map, "欢乐游艺城").performClick();

        navigate(map, 1); // 高德地图
        assertEquals("您尚未安装高德地图", toast());
        // started returns the last started intent, so each navigate call is checked against its
        // own store page.
        assertEquals("market://details?id=com.autonavi.minimap", started(map).getDataString());
        navigate(map, 0); // 百度地图
        assertEquals("您尚未安装百度地图", toast());
        assertEquals("market://details?id=com.baidu.BaiduMap", started(map).getDataString());
    }

    @Test
    public void theListFindsVenuesByCityDistrictAndKeywordAndSelectsOneOnTheMap() throws Exception {
        // The returned row is live, so the new area_id turns account 1 into a province account,
        // which shows six markers instead of three.
        loginAs("1").put("area_id", "510000"); // a province account
        // A third city under the province with no district rows, so picking it at index 2 reaches
        // the branch that lists the city's own venues.
        backend.table("areas").put(new JSONObject("{\"id\": 510800, \"parentId\": 510000, \"areaName\": \"广元市\", \"level\": 2}"));
        setHostLocation();
        MerchantManageActivity map = openMap();
        assertEquals(6, markers(map).size());
        click(map, R.id.list_image);
        Intent toList = startedScreen(map, MerchantManageListActivity.class);

        MerchantManageListActivity list = open(MerchantManageListActivity.class, toList);
        // The list opens on the first city and its first district, with that district's three
        // venues.
        assertEquals("成都市", text(list, R.id.city_bt));
        assertEquals("锦江区", text(list, R.id.area_bt));
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(3, rows.getAdapter().getCount());

        click(list, R.id.city_bt);
        pick(1); // 绵阳市: its districts are asked for, the first is chosen
        assertEquals("绵阳市", text(list, R.id.city_bt));
        assertEquals("涪城区", text(list, R.id.area_bt));
        assertEquals(1, rows.getAdapter().getCount());
        click(list, R.id.area_bt);
        pick(1);
        assertEquals("游仙区", text(list, R.id.area_bt));
        // 游仙区 has no venues, so the adapter is empty.
        assertEquals(0, rows.getAdapter().getCount());

        click(list, R.id.city_bt);
        pick(2); // 广元市: no districts, so the city's own venues
        assertEquals("广元市", text(list, R.id.area_bt));
        assertEquals(0, rows.getAdapter().getCount());

        click(list, R.id.city_bt);
        pick(0); // 成都市 again: its districts are kept, and its district's venues are listed again
        assertEquals("锦江区", text(list, R.id.area_bt));
        assertEquals(3, rows.getAdapter().getCount());
        click(list, R.id.area_bt);
        pick(0);
        // The keyword narrows 锦江区's three venues to one. settle() lets the filtering finish before
        // the count is read.
        type(list, R.id.search_input, "东大街");
        settle();
        assertEquals(1, rows.getAdapter().getCount());
        row(rows, 0).performClick();
        // Tapping a row finishes the list. waitFor then polls until the map shows the chosen
        // venue, and the camera is checked at zoom 18.
        assertTrue(list.isFinishing());
        waitFor(() -> "星际电玩城".equals(text(map, R.id.title_text)));
        assertEquals(18, ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().zoom, 0);
    }

    @Test
    public void aMerchantAccountSeesItsOwnVenuesAndAnAreaWithoutVenuesSaysSo() throws Exception {
        loginAs("2"); // the merchant account (role 12): staff of 欢乐游艺城 only
        setHostLocation();
        MerchantManageActivity map = openMap();
        assertEquals(1, markers(map).size());
        markerOf(map, "欢乐游艺城");

        loginAs("1").put("area_id", "510704"); // 游仙区 has no venues
        map = openMap();
        assertEquals(0, markers(map).size());
        // An area with no venues gives no markers and a toast saying so.
        assertEquals("没有经营场地数据", toast());
    }

    @Test
    public void withoutLocationPermissionItAsksForItAndTheListWaitsForAPosition() {
        loginAs("1");
        MerchantManageActivity map = openMap();
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // The request code is 200, which is the code the result calls below answer with.
        assertEquals(200, shadowOf(map).getLastRequestedPermission().requestCode);
        click(map, R.id.list_image);
        // Without a position, the list button only toasts and starts nothing.
        assertEquals("正在获取位置", toast());
        markerOf(map, "星际电玩城").performClick(); // without a position the distance is not known
        assertEquals("无法获取您的位置 | 成都市锦江区东大街120号", text(map, R.id.address_text));
        click(map, R.id.bottom_view);
        Intent detail = startedScreen(map, MerchantDetailActivity.class);
        assertEquals("无法获取您的位置 | 成都市锦江区东大街120号", text(open(MerchantDetailActivity.class, detail), R.id.address_text));

        // A denial only toasts. A grant toasts and finishes the screen so that it is reopened.
        map.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("未开启定位权限,请手动到设置去开启权限", toast());
        map.onRequestPermissionsResult(200, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("请重新打开页面", toast());
        assertTrue(map.isFinishing());
    }

    @Test
    public void aDistrictAccountHasNoOtherCityOrDistrictToChoose() {
        loginAs("1"); // supervises 锦江区 only
        // The list is opened directly, with the position extras only.
        MerchantManageListActivity list = open(MerchantManageListActivity.class, new Intent().putExtra("lat", 30.655).putExtra("lon", 104.081));
        assertEquals("锦江区", text(list, R.id.area_bt));
        assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        click(list, R.id.city_bt);
        // Account 1 supervises a single district, so both pickers refuse with a toast instead of
        // opening.
        assertEquals("没有其他城市的权限", toast());
        click(list, R.id.area_bt);
        assertEquals("没有可以选择的区域", toast());
    }
}
