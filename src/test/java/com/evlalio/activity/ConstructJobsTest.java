/*
 * Robolectric tests that drive EventMainActivity through the construction-site screens: the paged
 * and filtered site list, reporting a new site with its files, the map page's entry points, a
 * site's card and monitoring records, the details page with its close and review flow, and the
 * checks the forms make before sending. The private helpers at the end open screens in a fixed
 * order: openList signs in and waits for the first page, openSite filters to one site and taps it,
 * and openDetails then taps its card. input, option and checkedTexts find form widgets by their
 * visible captions under ly_root, and values and names read JSON fields from the beans behind a
 * RecyclerView. Every expected name, count and text depends on the sites and records the inherited
 * server starts with.
 */
package com.evlalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evlalio.bean.ConstructInfoBean;
import com.evlalio.bean.ConstructRecordBean;
import com.evlalio.component.web.JSCallAndroid;
import com.evlalio.component.web.WebActivity;
import com.evlalio.fragment.EventConstructInfoListFragment;
import com.evlalio.until.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The construction jobs from the home entry 施工管理 and the map page's calls, against the
 * stand-in's ConstructApi, then the form-building and review rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConstructJobsTest extends AppTestSupport {

    /**
     * Opens on a first page of five sites and walks the status spinner, the date and search
     * filter, the reset button and a pull-to-refresh, checking which names each one leaves.
     */
    @Test
    public void listPagesFiltersByStatusDaysAndSearchAndResets() {
        EventMainActivity screen = openList("admin", "admin123");
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Row 0 shows name, reporter, report time and status in that order; later tests rely on
        // the status being the fourth text (index 3).
        assertEquals(Arrays.asList("电力管沟", "管理员", "2024-05-05 16:40:00", "进行中"), visibleTexts(rows).subList(0, 4));
        assertEquals(Arrays.asList("电力管沟", "自来水管抢修", "路灯基础开挖", "光缆敷设", "雨水管网施工"), names(rows));
        // Scrolling to the last loaded row (index 4 of 5) loads the next page, which holds one
        // more site, so the count becomes exactly six.
        rows.scrollToPosition(4);
        waitFor(() -> names(rows).size() == 6);
        assertEquals("燃气管道迁改", names(rows).get(5));

        Spinner status = screen.findViewById(R.id.spinner);
        // Positions 2 and 3 of the status spinner each match exactly one of the starting sites.
        status.setSelection(2);
        waitFor(() -> names(rows).equals(Arrays.asList("人行道改造")));
        status.setSelection(3);
        waitFor(() -> names(rows).equals(Arrays.asList("热力管线施工")));
        status.setSelection(0);
        // Position 0 lists more than the opening page did: 热力管线施工 was on neither loaded page at
        // first and now comes second.
        waitFor(() -> names(rows).size() >= 5 && names(rows).get(1).equals("热力管线施工"));

        // filter takes a start date, an end date and a search text; 2024-05-01 to 2024-05-03
        // leaves three sites.
        filter(screen, "2024-05-01", "2024-05-03", "");
        waitFor(() -> names(rows).equals(Arrays.asList("自来水管抢修", "路灯基础开挖", "光缆敷设")));
        // Passing the placeholder captions 开始日期 and 结束日期 back as the dates removes the date
        // bounds, so only the search 水 applies and it matches the two names that contain it.
        filter(screen, "开始日期", "结束日期", "水");
        waitFor(() -> names(rows).equals(Arrays.asList("自来水管抢修", "雨水管网施工")));
        // tv_defult clears the search and dates and brings the first page of five back.
        click(screen, R.id.tv_defult);
        waitFor(() -> names(rows).size() == 5);
        ((EventConstructInfoListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_main)).onRefresh();
        waitFor(() -> names(rows).size() == 5 && !((SwipeRefreshLayout) screen.findViewById(R.id.swipe_layout)).isRefreshing());
    }

    /**
     * Fills every kind of row in the report form, sends it with a photo, a recording and a video,
     * and checks both the list row and the stored fields of the new site.
     */
    @Test
    public void reportSendsTheFormWithItsFilesAndTheSiteIsListed() throws Exception {
        EventMainActivity screen = openList("admin", "admin123");
        // The floating button swaps in the report form; idling the main looper lets that fragment
        // change finish before the title is read.
        click(screen, R.id.extended_fab);
        ShadowLooper.idleMainLooper();
        assertEquals("施工信息上报", screen.getSupportActionBar().getTitle().toString());
        sendLocation(120.15, 30.28);
        assertEquals("120.15，30.28", text(screen, R.id.tvPoint));
        // The go button starts WebActivity with an encrypted "param" extra; StubServer.decrypt
        // turns it back into JSON, whose type is construct_info and whose x is the longitude that
        // was sent.
        click(screen, R.id.tv_construct_location_go);
        Intent map = shadowOf(screen).getNextStartedActivity();
        JSONObject param = new JSONObject(StubServer.decrypt(map.getStringExtra("param")));
        assertEquals(Arrays.asList(WebActivity.class.getName(), "construct_info", 120.15), Arrays.asList(
                map.getComponent().getClassName(), param.getString("type"), param.getDouble("x")));

        input(screen, "施工名称", EditText.class).setText("天然气管线保护");
        input(screen, "联系人", EditText.class).setText("钱工");
        input(screen, "联系电话", EditText.class).setText("13900000099");
        input(screen, "施工方式", Spinner.class).setSelection(1);
        input(screen, "开挖深度(米)", EditText.class).setText("2.5");
        input(screen, "作业人数", EditText.class).setText("6");
        // 否 is stored as gas_pipe; the two check boxes below it are stored together in protection,
        // comma-joined, as 围挡,夜间警示灯.
        option(screen, "否").performClick();
        option(screen, "围挡").performClick();
        option(screen, "夜间警示灯").performClick();
        // Ticking this box stores notice_signed as 1.
        input(screen, "已签安全告知书", CheckBox.class).performClick();
        GridView pics = input(screen, "现场照片", GridView.class);
        pickPhoto(() -> pics.performItemClick(null, 0, 0), "trench.jpg");
        handBackRecording(screen, input(screen, "现场录音", RecyclerView.class), "brief.mp3");
        handBackRecording(screen, input(screen, "现场视频", RecyclerView.class), "walk.mp4");
        click(screen, R.id.tv_confirm);

        // After a successful send the screen goes back to the list, which is reloaded to five rows
        // with the new site first.
        waitFor(() -> screen.findViewById(R.id.recyclerView) != null && names(screen.findViewById(R.id.recyclerView)).size() == 5);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{"trench.jpg", "brief.mp3", "walk.mp4"}) assertTrue(server.storedFile(name) != null);
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("天然气管线保护", "管理员"), visibleTexts(rows).subList(0, 2));
        // data(rows).get(0) is the ConstructInfoBean of the new site; joining its nine fields with
        // | lets a single assertion compare all of them.
        JSONObject site = ((ConstructInfoBean) data(rows).get(0)).getItemJson();
        assertEquals("顶管|2.5|6|否|围挡,夜间警示灯|1|trench.jpg|brief.mp3|walk.mp4", String.join("|", site.getString("mode"),
                site.getString("depth"), site.getString("workers"), site.getString("gas_pipe"), site.getString("protection"),
                site.getString("notice_signed"), site.getString("pics"), site.getString("voice"), site.getString("video")));
    }

    /**
     * The two JavaScript entry points open two separate lists; a site reported in the inner list
     * shows up there and not in the construction list.
     */
    @Test
    public void mapPageOpensTheConstructionAndTheInnerListsAndReportsToEach() throws Exception {
        startAndSignIn("admin", "admin123");
        // The WebActivity is only built, not created; JSCallAndroid just needs it to start
        // activities, whose intents are then read from its shadow.
        WebActivity page = Robolectric.buildActivity(WebActivity.class).get();
        new JSCallAndroid(page).Construct_Upload_Main();
        // list launches EventMainActivity with the intent the page started and waits until the
        // first page has rows.
        EventMainActivity construction = list(shadowOf(page).getNextStartedActivity());
        assertEquals("电力管沟", names(construction.findViewById(R.id.recyclerView)).get(0));

        new JSCallAndroid(page).ConstructExtend_Upload_Main();
        EventMainActivity inner = list(shadowOf(page).getNextStartedActivity());
        // The inner list starts with only one site, 3号楼立管改造.
        assertEquals(Arrays.asList("3号楼立管改造"), names(inner.findViewById(R.id.recyclerView)));
        click(inner, R.id.extended_fab);
        ShadowLooper.idleMainLooper();
        sendLocation(120.16, 30.29);
        input(inner, "施工名称", EditText.class).setText("5号楼表具更换");
        input(inner, "楼栋", EditText.class).setText("5号楼");
        click(inner, R.id.tv_confirm);
        // Two rows after the send: the new report sits above the one already there.
        waitFor(() -> inner.findViewById(R.id.recyclerView) != null && names(inner.findViewById(R.id.recyclerView)).size() == 2);
        assertEquals("5号楼表具更换", names(inner.findViewById(R.id.recyclerView)).get(0));
        // Opening the plain construction list through goto=construction shows the inner report is
        // not mixed into it.
        RecyclerView rows = list(new Intent(page, EventMainActivity.class).putExtra("goto", "construction")).findViewById(R.id.recyclerView);
        assertFalse(names(rows).contains("5号楼表具更换"));
    }

    /**
     * Checks a site's page (its card and its records) and then the signed-in user's own records,
     * reached from the list menu.
     */
    @Test
    public void siteRowOpensItsCardAndRecordsAndMyRecordsListsTheUsersOwn() {
        EventMainActivity screen = openSite("admin", "admin123", "电力管沟");
        waitFor(() -> data(screen.findViewById(R.id.rvList)).size() == 1);
        assertEquals("施工监控记录", screen.getSupportActionBar().getTitle().toString());
        // The card shows the name and then one text holding contact, phone and mode separated by
        // line breaks.
        assertEquals(Arrays.asList("电力管沟", "联系人：郑工\n联系电话：13900000006\n施工方式：其他"), visibleTexts(screen.findViewById(R.id.baseContent)));
        assertEquals(Arrays.asList("管理员", "警示牌缺失", "2024-05-06 09:00:00"), visibleTexts(screen.findViewById(R.id.rvList)));
        assertTrue(screen.findViewById(R.id.extended_fab).isShown());

        screen.onBackPressed();
        waitFor(() -> screen.findViewById(R.id.recyclerView) != null && names(screen.findViewById(R.id.recyclerView)).size() == 5);
        // construct_upload_record lists the user's records from every site: the one on 电力管沟 and
        // one more.
        shadowOf(screen).clickMenuItem(R.id.construct_upload_record);
        waitFor(() -> screen.findViewById(R.id.rvList) != null && data(screen.findViewById(R.id.rvList)).size() == 2);
        assertEquals("我的记录", screen.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("警示牌缺失", "开挖接近管线，已要求人工开挖"), values(screen.findViewById(R.id.rvList), "content"));
        assertFalse(screen.findViewById(R.id.baseContent).isShown() || screen.findViewById(R.id.extended_fab).isShown());
    }

    /**
     * Adds a monitoring record with a settings-built row set and a photo, then opens it again
     * read-only.
     */
    @Test
    public void monitoringRecordIsAddedWithAPhotoAndViewed() throws Exception {
        EventMainActivity screen = openSite("admin", "admin123", "电力管沟");
        click(screen, R.id.extended_fab);
        ShadowLooper.idleMainLooper();
        assertEquals("施工监控上报", screen.getSupportActionBar().getTitle().toString());
        sendLocation(120.2, 30.3);
        ((EditText) screen.findViewById(R.id.et_check_content)).setText("沟槽支护已完成");
        input(screen, "监护人", EditText.class).setText("郑工");
        input(screen, "巡查距离(米)", EditText.class).setText("15.5");
        input(screen, "发现问题数", EditText.class).setText("0");
        GridView pics = screen.findViewById(R.id.gv_check_pic);
        pickPhoto(() -> pics.performItemClick(null, 0, 0), "support.jpg");
        click(screen, R.id.tv_confirm);

        // Two records now, with the new one listed first.
        waitFor(() -> screen.findViewById(R.id.rvList) != null && data(screen.findViewById(R.id.rvList)).size() == 2);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        RecyclerView records = screen.findViewById(R.id.rvList);
        assertEquals(Arrays.asList("沟槽支护已完成", "警示牌缺失"), values(records, "content"));
        // Tapping a record opens it read-only: the content box is disabled and the confirm button
        // is hidden.
        tapRow(records, 0, 0);
        assertEquals("施工监控记录", screen.getSupportActionBar().getTitle().toString());
        assertEquals("检查人：管理员", text(screen, R.id.tv_check_person));
        assertFalse(screen.findViewById(R.id.et_check_content).isEnabled() || screen.findViewById(R.id.tv_confirm).isShown());
        // Each extra field is shown as its caption followed by its value, in the order they were
        // filled in.
        assertEquals(Arrays.asList("监护人", "郑工", "巡查距离(米)", "15.5", "发现问题数", "0"), visibleTexts(screen.findViewById(R.id.ly_root)));
        assertEquals("120.2,30.3", text(screen, R.id.tvPoint));
        ((GridView) screen.findViewById(R.id.gv_check_pic)).performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("support.jpg"), shadowOf(screen).getNextStartedActivity().getStringArrayListExtra("picList"));
    }

    /**
     * A builder asks to close a site with a chosen reviewer; the admin then approves it and the
     * site ends up 已关闭.
     */
    @Test
    public void detailsShowEveryFieldAndAUsersCloseIsReviewedIntoClosed() {
        EventMainActivity screen = openDetails("builder", "build123", "燃气管道迁改");
        assertEquals(Arrays.asList("进行中", "管理员", "2024-04-28 09:00:00"), Arrays.asList(text(screen, R.id.tvConstructStatus),
                text(screen, R.id.tvConstructReport), text(screen, R.id.tvConstructReportTime)));
        ViewGroup fields = screen.findViewById(R.id.ly_root);
        assertTrue(visibleTexts(fields).containsAll(Arrays.asList("施工须知", "开工前须与管网运维部确认管线位置", "施工名称", "燃气管道迁改",
                "施工方式", "开挖", "开挖深度(米)", "1.5", "作业人数", "8", "现场录音", "现场视频", "更新时间")));
        // The signed-notice box has no text of its own, so checkedTexts takes its row caption
        // 已签安全告知书 instead.
        assertEquals(Arrays.asList("是", "围挡", "专人监护", "已签安全告知书"), checkedTexts(fields));
        ((GridView) input(screen, "现场照片", GridView.class)).performItemClick(null, 0, 0);
        Intent look = shadowOf(screen).getNextStartedActivity();
        // The viewer is started with type look; handing it back RESULT_CANCELED ends that round
        // trip before the video is tapped.
        assertEquals(Arrays.asList("look", "site_gate.png"), Arrays.asList(look.getStringExtra("type"), look.getStringArrayListExtra("picList").get(0)));
        shadowOf(screen).receiveResult(look, Activity.RESULT_CANCELED, null);
        tapRow(input(screen, "现场视频", RecyclerView.class), 0, 0);
        // Tapping a video starts a player on server.url() + /image_view/ + the stored file name.
        assertEquals(server.url() + "/image_view/site_walk.mp4", shadowOf(screen).getNextStartedActivity().getStringExtra("MEDIA_URI"));

        shadowOf(screen).clickMenuItem(R.id.construct_info_close);
        // The reviewer is picked from the person tree: expand 运维部, then 管网组, then tick 管理员:1.
        PersonChooseActivity chooser = openChooser(screen, R.id.tv_receiver_or_handler);
        RecyclerView tree = chooser.findViewById(R.id.person_list_recycleView);
        row(tree, "运维部(4人)").findViewById(R.id.iv).performClick();
        row(tree, "管网组(2人)").findViewById(R.id.iv).performClick();
        check(tree, "管理员:1");
        click(chooser, R.id.btn_confirm);
        // Robolectric does not deliver the chooser's result by itself, so its result code and
        // intent are passed back to the details screen here.
        shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ((EditText) screen.findViewById(R.id.et_upload_descContent)).setText("施工完毕，已回填");
        click(screen, R.id.tv_confirm);
        // Once the close request is sent the record list returns without its add button, so no new
        // records can be added while the request is pending.
        waitFor(() -> screen.findViewById(R.id.rvList) != null && !screen.findViewById(R.id.extended_fab).isShown());

        Utils.backLogin(screen);
        EventMainActivity admin = openDetails("admin", "admin123", "燃气管道迁改");
        // The admin sees the request as 待审核, with the chosen reviewer, the builder's remark and
        // the applicant shown as 施工员.
        assertEquals(Arrays.asList("待审核", "管理员", "施工完毕，已回填", "施工员"), Arrays.asList(text(admin, R.id.tvConstructStatus),
                text(admin, R.id.tv_receiver_text), text(admin, R.id.tv_apply_complete_remark), text(admin, R.id.tv_apply_complete_user)));
        ((EditText) admin.findViewById(R.id.et_upload_descContent)).setText("同意关闭");
        // rb_check_off is not touched, so this review passes and the site ends 已关闭.
        click(admin, R.id.tv_confirm);
        waitFor(() -> admin.findViewById(R.id.rvList) != null);
        admin.onBackPressed();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = admin.findViewById(R.id.recyclerView);
        ((Spinner) admin.findViewById(R.id.spinner)).setSelection(2);
        // The list keeps its search for the site's name.
        waitFor(() -> names(rows).equals(Arrays.asList("燃气管道迁改")));
        assertEquals("已关闭", visibleTexts(rows).get(3));
    }

    /** The report form follows the settings; both forms refuse before any request. */
    @Test
    public void formsAreBuiltFromTheSettingsAndRefusedWithoutPositionOrContent() throws Exception {
        // Checks the report form's rows against the settings, the single choice of a radio group,
        // and the coordinate and content checks that stop both forms before a request is made.
        EventMainActivity screen = openList("builder", "build123");
        click(screen, R.id.extended_fab);
        ShadowLooper.idleMainLooper();
        List<String> form = visibleTexts(screen.findViewById(R.id.ly_root));
        assertEquals(Arrays.asList("施工须知", "开工前须与管网运维部确认管线位置", "施工名称"), form.subList(0, 3));
        // Without the media switch no voice or video rows; the modify time is the server's.
        assertTrue(form.contains("现场照片") && !form.contains("现场录音") && !form.contains("现场视频") && !form.contains("更新时间"));
        // The 施工方式 spinner has four entries.
        assertEquals(4, input(screen, "施工方式", Spinner.class).getCount());
        // Clicking 是 and then 否 leaves only 否 checked.
        option(screen, "是").performClick();
        option(screen, "否").performClick();
        assertEquals(Arrays.asList("否"), checkedTexts(screen.findViewById(R.id.ly_root)));
        // With no location yet the form shows this toast, with its trailing space, and stays open.
        click(screen, R.id.tv_confirm);
        assertEquals("坐标不能为空 ", ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();

        EventMainActivity site = openSite("builder", "build123", "电力管沟");
        click(site, R.id.extended_fab);
        ShadowLooper.idleMainLooper();
        // The monitoring form checks the coordinate first: the content check only appears once a
        // location has been sent.
        click(site, R.id.tv_confirm);
        assertEquals("坐标不能为空 ", ShadowToast.getTextOfLatestToast());
        sendLocation(120.2, 30.3);
        click(site, R.id.tv_confirm);
        assertEquals("请填写检查内容或添加照片", ShadowToast.getTextOfLatestToast());
        // The first back returns to the site with its one record unchanged and the second returns
        // to the list, where 电力管沟 is still first.
        site.onBackPressed();
        waitFor(() -> site.findViewById(R.id.rvList) != null && data(site.findViewById(R.id.rvList)).size() == 1);
        site.onBackPressed();
        waitFor(() -> site.findViewById(R.id.recyclerView) != null && names(site.findViewById(R.id.recyclerView)).size() == 5);
        assertEquals("电力管沟", names(site.findViewById(R.id.recyclerView)).get(0));
    }

    /** Only a listed reviewer reviews; a fail needs a remark and opens the site again; a user closes only with reviewers. */
    @Test
    public void reviewAndCloseFollowTheirRules() {
        // Walks the reviewer-only layout, the required fail remark, a failed review that reopens
        // the site, a direct close, and a close refused without reviewers.
        EventMainActivity screen = openDetails("builder", "build123", "热力管线施工");
        assertEquals("待审核", text(screen, R.id.tvConstructStatus));
        // The builder is not the listed reviewer, so while the site waits (待审核) there is no review
        // layout, no confirm button and no close menu.
        assertFalse(screen.findViewById(R.id.ll_review_layout).isShown() || screen.findViewById(R.id.tv_confirm).isShown());
        assertFalse(menuItem(screen, R.id.construct_info_close).isVisible());
        Utils.backLogin(screen);

        EventMainActivity admin = openDetails("admin", "admin123", "热力管线施工");
        // Choosing fail and confirming with an empty remark only shows a toast.
        admin.<RadioButton>findViewById(R.id.rb_check_off).performClick();
        click(admin, R.id.tv_confirm);
        assertEquals("请填写审核不通过理由", ShadowToast.getTextOfLatestToast());
        ((EditText) admin.findViewById(R.id.et_upload_descContent)).setText("回填不密实");
        click(admin, R.id.tv_confirm);
        // A failed review sends the screen back to the records with the add button showing, since
        // the site is open again.
        waitFor(() -> admin.findViewById(R.id.rvList) != null && admin.findViewById(R.id.extended_fab).isShown());
        click(admin, R.id.baseContent);
        ShadowLooper.idleMainLooper();
        // The site is back to 进行中 and shows the fail remark and the reviewer.
        assertEquals(Arrays.asList("进行中", "回填不密实", "管理员"), Arrays.asList(text(admin, R.id.tvConstructStatus),
                text(admin, R.id.tv_review_refuse_remark), text(admin, R.id.tv_review_refuse_user)));
        assertTrue(menuItem(admin, R.id.construct_info_close).isVisible());

        // A user of another group closes the site himself, without reviewers.
        shadowOf(admin).clickMenuItem(R.id.construct_info_close);
        // The receiver row is hidden for this close, so it needs no reviewer and goes straight to
        // 已关闭.
        assertFalse(admin.findViewById(R.id.ly_event_receiver).isShown());
        ((EditText) admin.findViewById(R.id.et_upload_descContent)).setText("已完工");
        click(admin, R.id.tv_confirm);
        waitFor(() -> admin.findViewById(R.id.rvList) != null && !admin.findViewById(R.id.extended_fab).isShown());
        click(admin, R.id.baseContent);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("已关闭", "已完工", "管理员"), Arrays.asList(text(admin, R.id.tvConstructStatus),
                text(admin, R.id.tv_review_complete_remark), text(admin, R.id.tv_review_complete_user)));
        Utils.backLogin(admin);

        // The builder's close without a receiver is refused with a toast, and the site stays 进行中.
        EventMainActivity user = openDetails("builder", "build123", "电力管沟");
        shadowOf(user).clickMenuItem(R.id.construct_info_close);
        click(user, R.id.tv_confirm);
        assertEquals("请选择接收人员", ShadowToast.getTextOfLatestToast());
        assertEquals("进行中", text(user, R.id.tvConstructStatus));
    }

    /** Signs in and opens 施工管理 once its first page is in. */
    private static EventMainActivity openList(String user, String password) {
        // openEntry opens the R.string.main_construction entry from the signed-in main screen;
        // list then waits for the first page.
        return list(openEntry(startAndSignIn(user, password), R.string.main_construction));
    }

    /** From the list, a site found by its name: its card and records once they are in. */
    private static EventMainActivity openSite(String user, String password, String name) {
        EventMainActivity screen = openList(user, password);
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // When the name is not on the opening page, the list is widened to spinner position 0,
        // which is known to have loaded once 热力管线施工 shows, and is then searched until the name is
        // the only row; a name contained in another site's name would never reduce to one row.
        if (!names(rows).contains(name)) {
            ((Spinner) screen.findViewById(R.id.spinner)).setSelection(0);
            waitFor(() -> names(rows).contains("热力管线施工"));
            filter(screen, "开始日期", "结束日期", name);
            waitFor(() -> names(rows).equals(Arrays.asList(name)));
        }
        ShadowLooper.idleMainLooper();
        tapRow(rows, names(rows).indexOf(name), 0);
        // The wait needs both an adapter on the record list and this site's name on the card
        // before the screen is returned.
        waitFor(() -> screen.findViewById(R.id.rvList) != null && ((RecyclerView) screen.findViewById(R.id.rvList)).getAdapter() != null
                && name.equals(text(screen, R.id.tvConstructName)));
        return screen;
    }

    /** The site's card, then its details. */
    private static EventMainActivity openDetails(String user, String password, String name) {
        EventMainActivity screen = openSite(user, password, name);
        click(screen, R.id.baseContent);
        ShadowLooper.idleMainLooper();
        // The title check makes sure the card tap really opened the details page.
        assertEquals("施工信息详情", screen.getSupportActionBar().getTitle().toString());
        return screen;
    }

    /**
     * Launches EventMainActivity with the given intent and waits until the list has data.
     */
    private static EventMainActivity list(Intent start) {
        EventMainActivity screen = launch(EventMainActivity.class, start);
        waitFor(() -> !data(screen.findViewById(R.id.recyclerView)).isEmpty());
        return screen;
    }

    /** The input of a form row by its caption. */
    private static <T extends View> T input(EventMainActivity screen, String caption, Class<T> type) {
        // Only the direct children of ly_root are scanned; a row matches when its first visible
        // text equals the caption, and the first matching view of the type inside it is returned.
        ViewGroup root = screen.findViewById(R.id.ly_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            List<String> texts = visibleTexts(root.getChildAt(i));
            if (!texts.isEmpty() && texts.get(0).equals(caption)) return find(root.getChildAt(i), type);
        }
        // The error lists every text under ly_root, so a wrong caption shows what the form
        // actually has.
        throw new AssertionError("no row " + caption + " in " + visibleTexts(root));
    }

    /** The option of a radio or check box group showing this text. */
    private static View option(EventMainActivity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any text that contains this one, ignoring case, so views
        // whose text is not exactly equal are dropped next; get(0) throws when nothing is left.
        screen.findViewById(R.id.ly_root).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !text.equals(((TextView) view).getText().toString()));
        return found.get(0);
    }

    /** The texts of the checked boxes and radio buttons. */
    private static List<String> checkedTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A checked box with empty text is named by the first visible text of its parent, which is
        // how the signed-notice box gets its caption.
        if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).isChecked()) {
            texts.add(((TextView) view).getText().length() > 0 ? ((TextView) view).getText().toString()
                    : visibleTexts((View) view.getParent()).get(0));
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in layout order, so the result follows the order
            // shown on screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(checkedTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** A field of the shown sites or records. */
    private static List<String> values(RecyclerView rows, String field) {
        List<String> values = new ArrayList<>();
        for (Object o : data(rows)) {
            // Items are either ConstructInfoBean or ConstructRecordBean, so any other type fails
            // the cast; optString gives an empty string for a missing field.
            values.add((o instanceof ConstructInfoBean ? ((ConstructInfoBean) o).getItemJson() : ((ConstructRecordBean) o).getItemJson()).optString(field));
        }
        return values;
    }

    private static List<String> names(RecyclerView rows) {
        return values(rows, "name");
    }
}
