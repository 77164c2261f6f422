/*
 * Tests the device statistics screen and the area device list it opens, using the area and device
 * rows in the backend tables. The statistics tests pick a city and a district from the two area
 * buttons. They check the four count tiles, the progress arc, the ring and the one bar per
 * sub-area, then check which list intent a tile or a bar starts. The list tests page with pull
 * gestures, filter by state, and check that an area the account does not supervise is refused.
 */
package hxkj.jgpt.function;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.AreaDeviceListActivity;
import hxkj.jgpt.activity.function.DeviceDetailActivity;
import hxkj.jgpt.activity.function.DeviceStatisticsActivity;
import hxkj.jgpt.customView.ArcProgressBar;

public class DeviceStatisticsTest extends FunctionTest {

    /**
     * The tiles are checked in the order total, online, offline and fault. For 锦江区 the bar reads
     * 在线16 故障6 离线5 while the tiles read 27, 16, 5, 6, so zx is online, lx offline and gz fault,
     * with 16 + 5 + 6 = 27.
     */
    private static void assertTiles(DeviceStatisticsActivity stats, int total, int zx, int lx, int gz) {
        assertEquals(String.valueOf(total), text(stats, R.id.total_count_text));
        assertEquals(String.valueOf(zx), text(stats, R.id.zx_count_text));
        assertEquals(String.valueOf(lx), text(stats, R.id.lx_count_text));
        assertEquals(String.valueOf(gz), text(stats, R.id.gz_count_text));
    }

    private static ViewGroup bars(DeviceStatisticsActivity stats) {
        return stats.findViewById(R.id.colum_content_view);
    }

    private static void assertOpensList(DeviceStatisticsActivity stats, int areaId, String areaName, int type) {
        Intent list = startedScreen(stats, AreaDeviceListActivity.class);
        assertEquals(areaId, list.getIntExtra("areaId", 0));
        assertEquals(areaName, list.getStringExtra("areaName"));
        // The defaults of 0 and -9 make a missing extra fail the check, because -1, meaning every
        // state, is a real value.
        assertEquals(type, list.getIntExtra("type", -9));
    }

    @Test
    public void theChosenAreasCountsShowAndOpenItsDevices() throws Exception {
        loginAs("1").put("area_id", "510000"); // a province account: 全部, 成都市, 绵阳市
        DeviceStatisticsActivity stats = open(DeviceStatisticsActivity.class);
        assertEquals("全部", text(stats, R.id.city_bt));
        // Province totals are 22 online, 6 offline and 7 fault, making 35, spread over 2 city
        // bars.
        assertTiles(stats, 35, 22, 6, 7);
        assertEquals(2, bars(stats).getChildCount());

        click(stats, R.id.city_bt);
        pick(1); // 成都市: its districts behind a first 全部
        assertEquals("全部", text(stats, R.id.area_bt));
        assertTiles(stats, 32, 19, 6, 7);
        assertEquals(3, bars(stats).getChildCount());
        click(stats, R.id.total_count_view);
        // With the district still on 全部, the total tile opens the chosen city, 510100, with type
        // -1 for all states.
        assertOpensList(stats, 510100, "成都市", -1);

        click(stats, R.id.area_bt);
        pick(1); // 锦江区
        assertTiles(stats, 27, 16, 5, 6);
        // The arc shows the online share, 16 / 27 * 100, which is about 59.26.
        assertEquals(16 / 27f * 100, ((ArcProgressBar) stats.findViewById(R.id.arc_progress_bar)).getProgress(), 0.01);
        ViewGroup ring = stats.findViewById(R.id.ring_statistics_content_view);
        assertEquals("总数 27", ring.getChildAt(0).getContentDescription());
        assertEquals("锦江区 在线16 故障6 离线5", bars(stats).getChildAt(0).getContentDescription());

        click(stats, R.id.gz_count_view);
        // The fault tile sends type 2 and the bar sends -1, both for 锦江区.
        assertOpensList(stats, 510104, "锦江区", 2);
        bars(stats).getChildAt(0).performClick();
        assertOpensList(stats, 510104, "锦江区", -1);
    }

    @Test
    public void aTileTappedAfterTheAreasFailedToLoadOpensNothing() {
        loginAs("1");
        // Answering the area request with null makes it fail with 网络错误, and after that a tapped
        // tile opens no list.
        backend.answerNext("client/getArea", r -> null);
        DeviceStatisticsActivity stats = open(DeviceStatisticsActivity.class);
        assertEquals("网络错误", toast());
        click(stats, R.id.total_count_view);
        assertEquals(null, started(stats));
    }

    @Test
    public void aCityWithoutDistrictsCountsAsItsOwnAll() throws Exception {
        // Adds 广元市 under the province with no district rows, so choosing it leaves only 全部 below
        // it.
        backend.table("areas").put(new JSONObject("{\"id\": 510800, \"parentId\": 510000, \"areaName\": \"广元市\", \"level\": 2}"));
        loginAs("1").put("area_id", "510800"); // a city account of a city without districts
        DeviceStatisticsActivity stats = open(DeviceStatisticsActivity.class);
        assertEquals("广元市", text(stats, R.id.city_bt));
        assertEquals("全部", text(stats, R.id.area_bt));
        assertTiles(stats, 0, 0, 0, 0);

        loginAs("1").put("area_id", "510000"); // a province account: 全部, 成都市, 绵阳市, 广元市
        stats = open(DeviceStatisticsActivity.class);
        click(stats, R.id.city_bt);
        // Index 3 is 广元市, after 全部, 成都市 and 绵阳市. With no districts, the city itself is counted and
        // listed as 510800.
        pick(3);
        assertEquals("全部", text(stats, R.id.area_bt));
        assertTiles(stats, 0, 0, 0, 0);
        click(stats, R.id.total_count_view);
        assertOpensList(stats, 510800, "广元市", -1);
    }

    private AreaDeviceListActivity openList(int areaId, int type) {
        // The area name is fixed at 锦江区 whatever area id is passed.
        Intent intent = new Intent().putExtra("areaId", areaId).putExtra("type", type).putExtra("areaName", "锦江区");
        return open(AreaDeviceListActivity.class, intent);
    }

    /** Drags the list on past its end (fromEnd) or its top, and lets the refresh answer. */
    private void pull(AreaDeviceListActivity activity, boolean fromEnd) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.mylv)).getRefreshableView();
        // Ending on the last row or the first puts the list at the edge the drag must pass. The
        // single MOVE then jumps 300 pixels, up for the next page or down for a refresh.
        list.setSelection(fromEnd ? list.getCount() - 1 : 0);
        settle();
        long now = SystemClock.uptimeMillis();
        float from = 300, to = fromEnd ? 0 : 600;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, to, 0));
        settle();
    }

    private static int rows(AreaDeviceListActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.mylv)).getRefreshableView().getAdapter().getCount();
    }

    @Test
    public void anAreasDevicesPageAndRefresh() {
        loginAs("1");
        // The 27 devices fill page 1 with 20 and page 2 with 7. A third pull finds no more and
        // shows a toast, and pulling down reloads page 1.
        AreaDeviceListActivity list = openList(510104, -1); // 27 placed devices
        assertEquals("锦江区", text(list, R.id.title_back));
        assertEquals(20, rows(list));
        pull(list, true);
        assertEquals(27, rows(list));
        pull(list, true);
        assertEquals("获取记录到底", toast());
        assertEquals(27, rows(list));
        pull(list, false);
        assertEquals(20, rows(list));

        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.mylv)).getRefreshableView();
        row(lv, 0).performClick();
        startedScreen(list, DeviceDetailActivity.class);
    }

    @Test
    public void afterAFailedFirstLoadPullingFromTheEndLoadsTheFirstPage() {
        loginAs("1");
        // Only the first list request is answered with null, so the opening load fails with 网络错误.
        backend.answerNext("client/machine/usbMachineList", r -> null);
        AreaDeviceListActivity list = openList(510104, -1);
        assertEquals("网络错误", toast());
        pull(list, true);
        assertEquals(20, rows(list)); // page 1, not page 2's 7
    }

    @Test
    public void theListFollowsTheStateAndTellsAnEmptyOrForbiddenArea() throws Exception {
        loginAs("1"); // supervises 锦江区
        // Type 2 lists the 6 fault devices and type 0 the 5 offline ones, matching the 锦江区 tiles.
        assertEquals(6, rows(openList(510104, 2)));
        assertEquals(5, rows(openList(510104, 0)));
        openList(510704, -1); // 游仙区, not the account's
        assertEquals("没有该区域的权限", toast());
        // Once the account's area is 510700, 游仙区 is allowed, has no devices and shows the 没有数据
        // toast.
        backend.find("users", "uid", "1").put("area_id", "510700");
        assertEquals(0, rows(openList(510704, -1)));
        assertEquals("没有数据", toast());
    }
}
