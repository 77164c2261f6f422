/*
 * Tests the company list and company detail screens. Searching narrows each list, and a tapped row
 * opens the next screen. A search with no result shows the empty view. Two kinds of backend reply,
 * a late one and one without data, must leave the shown list as it is.
 */
package hxkj.jgpt.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import backend.Backend;
import hxkj.jgpt.R;
import hxkj.jgpt.activity.function.CompanyDetailActivity;
import hxkj.jgpt.activity.function.CompanyListActivity;
import hxkj.jgpt.activity.function.DeviceDetailActivity;

public class CompanyTest extends FunctionTest {

    @Test
    public void searchACompanyThenItsDevicesAndOpenOne() {
        loginAs("1");
        CompanyListActivity companies = open(CompanyListActivity.class);
        ListView list = companies.findViewById(R.id.mylv);
        assertEquals(2, list.getAdapter().getCount()); // those with audited devices, not deleted
        type(companies, R.id.search_input, "世宇");
        settle();
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the single match opens its detail, and startedScreen hands back the intent that
        // open uses next.
        row(list, 0).performClick();
        Intent next = startedScreen(companies, CompanyDetailActivity.class);

        CompanyDetailActivity company = open(CompanyDetailActivity.class, next);
        assertEquals("世宇动漫设备有限公司", text(company, R.id.title_text));
        assertEquals("联系电话: 0760-8800002", text(company, R.id.tell_text));
        ListView devices = company.findViewById(R.id.mylv);
        assertEquals(13, devices.getAdapter().getCount()); // its audited devices
        type(company, R.id.search_input, "赛车");
        settle();
        // Of the company's 13 devices, 2 match 赛车, and the second row is 赛车总动员22.
        assertEquals(2, devices.getAdapter().getCount());
        row(devices, 1).performClick();
        next = startedScreen(company, DeviceDetailActivity.class);
        assertEquals("赛车总动员22", text(open(DeviceDetailActivity.class, next), R.id.title_text));
    }

    @Test
    public void noMatchingCompanyShowsTheEmptyView() {
        loginAs("1");
        CompanyListActivity companies = open(CompanyListActivity.class);
        // The empty view stays hidden while rows exist and shows once a search finds none.
        assertFalse(visible(companies.findViewById(R.id.no_data_view)));
        type(companies, R.id.search_input, "成都新游"); // its devices are not audited
        settle();
        assertEquals(0, ((ListView) companies.findViewById(R.id.mylv)).getAdapter().getCount());
        assertTrue(visible(companies.findViewById(R.id.no_data_view)));
    }

    @Test
    public void aLateReplyToAnOlderSearchDoesNotReplaceTheNewerList() {
        loginAs("1");
        CompanyListActivity companies = open(CompanyListActivity.class);
        row(companies.findViewById(R.id.mylv), 1).performClick();
        CompanyDetailActivity company = open(CompanyDetailActivity.class, startedScreen(companies, CompanyDetailActivity.class));
        // The reply to the next device search is held back 300 ms, so the reply to 赛车 lands after
        // the one to 赛车总动员2. The single row left shows that the older two-row answer did not
        // replace the newer list.
        backend.answerNext("client/getDeviceListByCompanyId", r -> {
            Thread.sleep(300); // answers after the next search
            return backend.dispatch(r);
        });
        type(company, R.id.search_input, "赛车");
        type(company, R.id.search_input, "赛车总动员2");
        settle();
        assertEquals(1, ((ListView) company.findViewById(R.id.mylv)).getAdapter().getCount());
    }

    @Test
    public void aReplyWithoutDataKeepsTheList() {
        loginAs("1");
        CompanyListActivity companies = open(CompanyListActivity.class);
        // A success carrying null data must leave the 2 loaded companies shown rather than empty
        // the list.
        backend.answerNext("client/getProductCompanyList", r -> Backend.success(null));
        type(companies, R.id.search_input, "世宇");
        settle();
        assertEquals(2, ((ListView) companies.findViewById(R.id.mylv)).getAdapter().getCount());
    }
}
