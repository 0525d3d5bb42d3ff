/*
 * Tests customer search across two screens. SearchActivity collects tag taps, a name and date
 * ranges, then finishes and starts SearchResult with the conditions. Each test builds SearchResult
 * from that started intent, so the query runs against the fake server. setUp seeds three customers
 * of one logged-in user with different tag_id and import_status values and gives one of them a
 * follow-up dated now, so each filter leaves out a known subset. Results are compared as the name
 * text of each list row, in list order.
 */
package com.peltatix.crm.activity;

import static com.peltatix.crm.Ui.text;
import static com.peltatix.crm.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatix.crm.R;
import com.peltatix.crm.ServerRule;
import com.peltatix.crm.Ui;
import com.peltatix.crm.utils.TimeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import crmserver.CrmServer;

/** Search (job 23): SearchActivity builds the conditions, SearchResult lists the matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public ServerRule server = new ServerRule();

    private CrmServer.Customer zhangSan, zhangSi, liSi;

    @Before
    public void setUp() {
        String uuid = server.loggedIn("13800000000");
        zhangSan = server.server().addCustomer(uuid, "张三", "13900000001");
        zhangSan.tag_id = "1";
        zhangSi = server.server().addCustomer(uuid, "张四", "13900000002");
        zhangSi.tag_id = "2";
        // import_status 1 is set on two of the three customers, the ones the importance tag in the
        // follow-up-age test can match.
        zhangSi.import_status = 1;
        liSi = server.server().addCustomer(uuid, "李四", "13900000003");
        liSi.tag_id = "1";
        liSi.import_status = 1;
        // A follow-up dated now on the third customer is what the three-days-without-follow-up tag
        // must exclude.
        server.server().addFollowUp(liSi.cu_id, "刚联系过", System.currentTimeMillis() / 1000);
    }

    /** Clicks the tags, types the name and confirms; returns the result screen started from it. */
    private SearchResult search(String name, int... tags) {
        // A new SearchActivity is built for each call, so tag taps from an earlier search never
        // carry over.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (int tag : tags) {
            search.findViewById(tag).performClick();
        }
        ((EditText) search.findViewById(R.id.searEdit)).setText(name);
        search.findViewById(R.id.sureSearch).performClick();
        // Confirming must finish the search screen. The next started intent carries the
        // conditions, and building SearchResult from it runs the query.
        assertTrue(search.isFinishing());
        Intent result = shadowOf(search).getNextStartedActivity();
        return Robolectric.buildActivity(SearchResult.class, result).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // populateItems makes the ListView create its rows from the adapter, because without a
        // layout pass it has no children to read. getChildCount then counts the rows created.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.sort_name));
        }
        return names;
    }

    @Test
    public void levelAndNameGiveTheMatchingCustomersAndARowOpensTheDetail() {
        // Tag 1 plus the name prefix leaves only the customer with tag_id 1 and a matching name.
        // Clicking row 0 must start CustomerDetail with that customer's cu_id.
        SearchResult result = search("张", R.id.search_tag1);
        ListView list = result.findViewById(R.id.country_lvcountry);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(Collections.singletonList("张三"), names(list));

        shadowOf(list).performItemClick(0);
        Intent detail = Ui.started(CustomerDetail.class);
        assertEquals(zhangSan.cu_id, detail.getStringExtra("cu_id"));
    }

    @Test
    public void followUpAgeAndImportanceFilterAndASecondTapDropsATag() {
        // level tag 1 tapped twice is no condition; "3天未跟进" leaves out 李四, followed up just now
        SearchResult result = search("", R.id.search_tag1, R.id.search_tag1, R.id.search_tag7, R.id.search_tag19);
        ListView list = result.findViewById(R.id.country_lvcountry);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(Collections.singletonList("张四"), names(list));
    }

    /** Opens the date wheel from a range field, turns it to the item (365 is today) and confirms. */
    private static void pickDate(SearchActivity search, int field, int item) {
        search.findViewById(field).performClick();
        Ui.pick(R.id.tag_date_picker, item);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void customCreatedRangeFromTheDateWheel() {
        // Moving add_time ten days back puts this customer outside the picked range, which runs
        // from two days before today to one day after.
        zhangSi.add_time -= 10 * 86400;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // search_tag21 switches to the custom created-in range before the two date fields are set.
        search.findViewById(R.id.search_tag21).performClick();
        pickDate(search, R.id.startTime, 365 - 2);
        pickDate(search, R.id.endTime, 365 + 1);
        Ui.settle();
        for (int box : new int[]{R.id.startTime, R.id.endTime}) { // the whole date and weekday on one line
            Layout shown = ((TextView) search.findViewById(box)).getLayout();
            // One line with no ellipsis means the field fits both the date and the weekday at
            // 360dp wide, measured with real font metrics.
            assertEquals(1, shown.getLineCount());
            assertEquals(0, shown.getEllipsisCount(0));
        }
        search.findViewById(R.id.sureSearch).performClick();
        SearchResult result = Robolectric.buildActivity(SearchResult.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = result.findViewById(R.id.country_lvcountry);
        until(() -> list.getAdapter().getCount() > 0);
        // The two customers created today remain, in the order the result screen lists them.
        assertEquals(Arrays.asList("李四", "张三"), names(list));
    }

    /** Taps the views in turn (the range fields pick the day before today), confirms and returns the created-in start. */
    private static String createdBegin(int... taps) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (int tap : taps) {
            if (tap == R.id.startTime || tap == R.id.endTime) {
                // On the wheel, item 365 is today, so item 365 - 1 is the day before today.
                pickDate(search, tap, 365 - 1);
            } else {
                search.findViewById(tap).performClick();
            }
        }
        search.findViewById(R.id.sureSearch).performClick();
        // The conditions extra is read as a HashMap. A missing create_begin_time key becomes the
        // string "null" by concatenation with "".
        return ((HashMap<?, ?>) shadowOf(search).getNextStartedActivity().getSerializableExtra("searchConditions")).get("create_begin_time") + "";
    }

    @Test
    public void theCreatedTagOrCustomRangeLastPickedIsTheOneSearched() {
        // getToday()[0] is the start value expected when tag13 is the last thing picked.
        String today = TimeUtil.getToday()[0];
        // Whichever of tag13 and the custom range was picked last wins. A range with dates
        // followed by tag13 gives today's start. tag13 followed by the range with no dates picked
        // sends no start. Tapping tag13 again after the range restores today's start.
        assertEquals(today, createdBegin(R.id.search_tag21, R.id.startTime, R.id.endTime, R.id.search_tag21, R.id.search_tag13));
        assertEquals("null", createdBegin(R.id.search_tag13, R.id.search_tag21));
        assertEquals(today, createdBegin(R.id.search_tag13, R.id.search_tag21, R.id.search_tag13));
    }
}
