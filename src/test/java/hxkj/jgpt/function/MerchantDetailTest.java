/*
 * Checks the venue detail screen against the test backend. openVenue fills a GameRoomInfo from a
 * venues row and opens the screen with it and a fixed position. rowsHeight adds up the measured
 * heights of a list's first n rows, so a test can compare that sum with the height the screen gave
 * the list. One test adds a staff member so the expand toggle appears, then follows a device row
 * into its detail screen. The other checks that the device list takes the full height of its rows
 * when the single staff row needs no toggle.
 */
package hxkj.jgpt.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.DeviceDetailActivity;
import hxkj.jgpt.activity.function.MerchantDetailActivity;
import hxkj.jgpt.domain.GameRoomInfo;

public class MerchantDetailTest extends FunctionTest {

    /**
     * The venue comes from the backend's own row, so any change made to that row before this call,
     * such as an added staff id, is carried in the extra.
     */
    private MerchantDetailActivity openVenue(String id) {
        GameRoomInfo venue = new GameRoomInfo();
        venue.modelWithJSONObject(backend.find("venues", "id", id));
        Intent intent = new Intent().putExtra("model", venue).putExtra("lat", 30.657).putExtra("lon", 104.083);
        return open(MerchantDetailActivity.class, intent);
    }

    /** Height of n rows of a list as the screen measures them. */
    private static int rowsHeight(ListView list, int n) {
        int height = 0;
        for (int i = 0; i < n; i++) {
            android.view.View row = row(list, i);
            // A spec of 0 is UNSPECIFIED for both dimensions, so each row reports its natural
            // height. Two rows of 60 and 60 give 120.
            row.measure(0, 0);
            height += row.getMeasuredHeight();
        }
        return height;
    }

    @Test
    public void staffExpandAndADeviceOpensItsDetail() throws Exception {
        loginAs("1");
        // Adding uid "5" to the staff array makes two staff rows, which is what makes the toggle
        // view visible. The second test leaves one row and the toggle hidden.
        backend.find("venues", "id", "1").getJSONArray("staff").put("5");
        MerchantDetailActivity detail = openVenue("1");
        assertEquals("欢乐游艺城", text(detail, R.id.title_text));
        assertEquals("09:00-22:00", text(detail, R.id.detail_address_text));

        ListView staff = detail.findViewById(R.id.staff_list_view);
        assertEquals(2, staff.getAdapter().getCount());
        assertTrue(visible(detail.findViewById(R.id.open_staff_View)));
        click(detail, R.id.open_staff_img);
        // The first tap opens the list to both rows and the second closes it back to the first
        // row's height.
        assertEquals(rowsHeight(staff, 2), staff.getLayoutParams().height);
        click(detail, R.id.open_staff_img);
        assertEquals(rowsHeight(staff, 1), staff.getLayoutParams().height);

        ListView devices = detail.findViewById(R.id.device_list_view);
        assertEquals(12, devices.getAdapter().getCount());
        row(devices, 0).performClick();
        Intent next = startedScreen(detail, DeviceDetailActivity.class);

        DeviceDetailActivity device = open(DeviceDetailActivity.class, next);
        assertEquals("赛车总动员01", text(device, R.id.title_text));
        assertEquals("设备型号：RC-200", text(device, R.id.dev_code_text));
        waitForImages(device.findViewById(R.id.main_img), device.findViewById(R.id.file_img));
    }

    @Test
    public void eachListTakesTheHeightOfItsOwnRows() {
        loginAs("1");
        MerchantDetailActivity detail = openVenue("1"); // one staff member, twelve devices
        ListView devices = detail.findViewById(R.id.device_list_view);
        assertEquals(rowsHeight(devices, 12), devices.getLayoutParams().height);
        assertFalse(visible(detail.findViewById(R.id.open_staff_View)));
    }
}
