/*
 * Flattens list rows into strings through the rows each adapter builds, so a whole list can be
 * compared in one assertion. numbers joins dispatch numbers and messages joins type:content pairs,
 * each entry ending in ';'. One test checks that the repairer's messages are listed newest first
 * whether or not the poll has delivered them. The other checks that the history screen shows only
 * the current month's work orders until the picker moves it to the month before.
 */
package hxkj.jgpt.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.MainTabBarActivity;
import hxkj.jgpt.activity.mine.MessageActivity;
import hxkj.jgpt.activity.mine.MineHomeActivity;
import hxkj.jgpt.activity.search.SearchHomeActivity;

/** The messages MessageActivity lists and the repairer's history (SearchHomeActivity): both served by RepairApi. */
public class MessageAndHistoryTest extends MineTestBase {

    private static String numbers(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // row builds a fresh view from the adapter each time, so these texts are exactly what
            // the adapter binds.
            out.append(text(row(list, i), R.id.dispatch_num_text)).append(';');
        }
        return out.toString();
    }

    private static String messages(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(row(list, i), R.id.type_text)).append(':').append(text(row(list, i), R.id.content_text)).append(';');
        }
        return out.toString();
    }

    @Test
    public void messagesListAllTheUsersMessagesNewestFirst() throws Exception {
        loginAs("3");
        backend.find("push_messages", "id", "601").put("delivered", true); // the poll has handed it out
        // The added message 9001 is undelivered and has the higher id, and it leads the expected
        // text ahead of the delivered 601.
        backend.table("push_messages").put(new JSONObject().put("id", 9001).put("u_id", "3").put("message_type", 4)
                .put("message", "工单W0001验收通过").put("delivered", false));
        open(MainTabBarActivity.class);
        MineHomeActivity mine = open(MineHomeActivity.class);
        click(mine, R.id.message_view);
        assertStarted(MessageActivity.class, mine);
        String expected = "验收通过 :工单W0001验收通过;收到派单通知:您有新的派单：工单PD206;";
        MessageActivity first = open(MessageActivity.class);
        assertEquals(expected, messages(list(first, R.id.list_view)));
        assertFalse(visible(first.findViewById(R.id.no_message_text)));
        // A second open gives the same list, so reading the messages does not remove them.
        assertEquals(expected, messages(list(open(MessageActivity.class), R.id.list_view)));

        loginAs("2");
        MessageActivity none = open(MessageActivity.class);
        // Account 2 has no messages: the adapter is empty and the empty-state text shows.
        assertEquals(0, list(none, R.id.list_view).getAdapter().getCount());
        assertTrue(visible(none.findViewById(R.id.no_message_text)));
    }

    @Test
    public void historyListsTheMonthAndThePickerChangesIt() throws Exception {
        loginAs("3");
        Calendar last = Calendar.getInstance();
        // last is the current moment moved back one calendar month.
        last.add(Calendar.MONTH, -1);
        JSONArray orders = backend.table("work_orders");
        JSONObject template = orders.getJSONObject(0);
        // Each order is a copy of the first row made through toString, so the template row is left
        // untouched. dispatch_time is stored in seconds.
        orders.put(new JSONObject(template.toString()).put("id", 9101).put("u_id", "3")
                .put("dispatch_num", "HNOW").put("dispatch_time", System.currentTimeMillis() / 1000));
        orders.put(new JSONObject(template.toString()).put("id", 9102).put("u_id", "3")
                .put("dispatch_num", "HLAST").put("dispatch_time", last.getTimeInMillis() / 1000));

        open(MainTabBarActivity.class);
        SearchHomeActivity history = open(SearchHomeActivity.class);
        ListView list = list(history, R.id.mylv);
        assertTrue(numbers(list).contains("HNOW;"));
        assertFalse(numbers(list).contains("HLAST;"));

        click(history, R.id.right_bar_bt);
        // Calendar.MONTH is zero-based, so +1 gives the 1–12 month the picker expects. January is
        // 0 and is picked as 1.
        pick(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1);
        // The button shows the chosen month as a two-digit year and month in the yy年MM月 pattern.
        assertEquals(new SimpleDateFormat("yy年MM月").format(last.getTime()), text(history, R.id.right_bar_bt));
        assertTrue(numbers(list).contains("HLAST;"));
        assertFalse(numbers(list).contains("HNOW;"));
    }
}
