/*
 * Walks the household inspection module through its screens as a user would. The home entry opens
 * a hub of four lists, and plans lead to task lists. A tapped task opens an inspection form whose
 * answers, photos and signature are submitted, and records and hazard lists show what was saved.
 * The helpers work by visible text: row and rows read laid-out list rows, tap sends a real touch,
 * next finds the input after a label, and checkedTexts gathers checked options in screen order.
 * pick and sign hand the form what the picture selector and signature pad would return, and settle
 * runs after clicks so replies and layouts arrive.
 */
package com.evlalio.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evlalio.until.signature.view.SignatrureActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 入户安检 from the home entry: plans and their tasks, the inspection form, records, hazards and
 * their handling, against the stand-in's security.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a screen that shows every row of these short lists
public class SecurityCheckJobsTest extends AppTestSupport {
    /**
     * Static and never reset, so each picked file gets a new media id across all tests of the run.
     */
    private static int mediaId;

    @Test
    public void inspectionHomeOpensItsFourLists() {
        // The hub shows exactly these four row labels in this order. Each row starts its own
        // screen, identified by its action bar title.
        EventMainActivity hub = securityHome();
        assertEquals(Arrays.asList("任务制定", "我的记录", "实时风险-工商业", "实时风险-居民"), visibleTexts(hub.findViewById(R.id.fl_main)));
        assertEquals("安检任务", title(open(hub, R.id.ll_security_check_plan, SecurityCheckPlanActivity.class)));
        assertEquals("安检记录", title(open(hub, R.id.ll_security_check_my_record, SecurityCheckRecordListActivity.class)));
        assertEquals("工商隐患记录", title(open(hub, R.id.ll_security_check_risk_1, SecurityCheckRiskListActivity.class)));
        assertEquals("居民隐患记录", title(open(hub, R.id.ll_security_check_risk, SecurityCheckRiskListActivity.class)));
    }

    @Test
    public void plansAreFilteredAndACountOpensItsTasks() {
        SecurityCheckPlanActivity plans = open(securityHome(), R.id.ll_security_check_plan, SecurityCheckPlanActivity.class);
        // The shop plan's four counters read 2, 1, 0 and 1: total, checked, unchecked and
        // uncomplete, by their view ids.
        View shop = row(plans, R.id.list, "商业街商户安检");
        assertEquals(Arrays.asList("2", "1", "0", "1"), Arrays.asList(text(shop, R.id.tv_total_count),
                text(shop, R.id.tv_CheckCount_count), text(shop, R.id.tv_unCheckCount_count), text(shop, R.id.tv_uncomplete_count)));
        // rows returns one joined string, so contains matches a substring of any row.
        assertTrue(rows(plans, R.id.list).contains("幸福小区春季安检"));
        assertFalse(rows(plans, R.id.list).contains("去年冬季安检"));

        plans.findViewById(R.id.filter_bt).performClick();
        // A June range drops the spring plan but keeps the shop plan, and refresh brings the
        // default list back.
        filter("2024-06-01", "2024-06-30", "");
        waitFor(() -> !rows(plans, R.id.list).contains("幸福小区春季安检"));
        assertTrue(rows(plans, R.id.list).contains("商业街商户安检"));
        plans.findViewById(R.id.refresh_bt).performClick();
        row(plans, R.id.list, "幸福小区春季安检");

        // The total counter opens all of the plan's tasks, and the search text then narrows them
        // by name. The uncomplete counter shows only the unfinished one.
        row(plans, R.id.list, "商业街商户安检").findViewById(R.id.btn_total_count).performClick();
        row(plans, R.id.recyclerview, "孙八面包店");
        assertTrue(rows(plans, R.id.recyclerview).contains("赵六餐馆"));
        plans.findViewById(R.id.button_btn_fitter).performClick();
        filter(null, null, "赵六");
        waitFor(() -> !rows(plans, R.id.recyclerview).contains("孙八面包店"));
        plans.onBackPressed();
        row(plans, R.id.list, "商业街商户安检").findViewById(R.id.btn_uncomplete_count).performClick();
        row(plans, R.id.recyclerview, "赵六餐馆");
        assertFalse(rows(plans, R.id.recyclerview).contains("孙八面包店"));
    }

    @Test
    public void inspectingAHouseholdSubmitsTheCheckAndDoneChangesTheCounts() {
        SecurityCheckPlanActivity plans = open(securityHome(), R.id.ll_security_check_plan, SecurityCheckPlanActivity.class);
        // The checked count is read first so the later wait expects exactly one more.
        int checked = Integer.parseInt(text(row(plans, R.id.list, "幸福小区春季安检"), R.id.tv_CheckCount_count));
        row(plans, R.id.list, "幸福小区春季安检").findViewById(R.id.btn_uncomplete_count).performClick();
        tap(plans, R.id.recyclerview, "张三");
        View form = page(plans);
        assertTrue(visibleTexts(form).containsAll(Arrays.asList("地址：(幸福小区) 1栋101", "用户信息", "燃气表", "已装设施", "用户签名")));
        find(form, "正常入户").performClick();
        ((TextView) next(form, "家庭人口")).setText("3");
        find(form, "超期(月)").performClick();
        ((TextView) next(form, "超期(月)")).setText("6");
        find(form, "阀门").performClick();
        // Two picks leave three cells: the two pictures plus the add cell, which pick always taps
        // as the last item.
        pick(plans, next(form, "现场照片"), "home_a.png");
        pick(plans, next(form, "现场照片"), "home_b.png");
        assertEquals(3, ((AdapterView<?>) next(form, "现场照片")).getCount());
        sign(plans, next(form, "用户签名"));
        submit(plans);

        // A successful submit removes the form page. Only after that are the count and the saved
        // check read back.
        waitFor(() -> !form.isAttachedToWindow());
        plans.onBackPressed();
        waitFor(() -> text(row(plans, R.id.list, "幸福小区春季安检"), R.id.tv_CheckCount_count).equals("" + (checked + 1)));
        row(plans, R.id.list, "幸福小区春季安检").findViewById(R.id.btn_CheckCount_count).performClick();
        tap(plans, R.id.recyclerview, "张三");
        View details = plans.findViewById(R.id.fl_main);
        waitFor(() -> visibleTexts(details).contains("已装设施"));
        // The saved check shows the same choices in screen order, with two photo cells and no add
        // cell, and one signature.
        assertEquals(Arrays.asList("正常入户", "超期(月)", "阀门"), checkedTexts(details));
        assertEquals("3", ((TextView) next(details, "家庭人口")).getText().toString());
        assertEquals("6", ((TextView) next(details, "超期(月)")).getText().toString());
        assertEquals(2, ((AdapterView<?>) next(details, "现场照片")).getCount());
        assertEquals(1, ((AdapterView<?>) next(details, "用户签名")).getCount());
    }

    @Test
    public void myRecordsByDatesAndSearchOpenTheCheckWithItsHandledHazard() {
        SecurityCheckRecordListActivity records = open(securityHome(), R.id.ll_security_check_my_record, SecurityCheckRecordListActivity.class);
        // The default list holds only this inspector's checks.
        row(records, R.id.recyclerview, "2栋201 [王五]");
        assertFalse("another inspector's check", rows(records, R.id.recyclerview).contains("吴十"));
        records.findViewById(R.id.ll_filter).performClick();
        // March dates and the search text 202 leave the 202 household, and the wait runs until the
        // 201 row is gone.
        filter("2024-03-01", "2024-03-31", "202");
        waitFor(() -> !rows(records, R.id.recyclerview).contains("王五"));
        tap(records, R.id.recyclerview, "[居民] (幸福小区) 2栋202 [钱七]");
        View details = records.findViewById(R.id.fl_main);
        waitFor(() -> visibleTexts(details).contains("已更换表具"));
        // The record's checked options appear in screen order, ending with the handled note that
        // carries its time and handler.
        assertEquals(Arrays.asList("正常入户", "是", "是", "有", "超期(月)", "阀门", "报警器", "有", "已处理 2024-03-15 16:20:00 [巡检员]"),
                checkedTexts(details));
        assertEquals("4", ((TextView) next(details, "家庭人口")).getText().toString());
        assertTrue(visibleTexts(details).containsAll(Arrays.asList("钱七", "8", "表具漏气；", "隐患处理描述")));
        // A saved record opens without the edit bar.
        assertEquals(View.GONE, records.findViewById(R.id.ly_root_edit).getVisibility());
    }

    @Test
    public void aHazardIsHandledAndItsListShowsItHandled() {
        EventMainActivity hub = securityHome();
        SecurityCheckRiskListActivity homes = open(hub, R.id.ll_security_check_risk, SecurityCheckRiskListActivity.class);
        // Household and shop hazards sit in separate lists, reached from the two risk rows.
        row(homes, R.id.recycle_View, "钱七");
        assertFalse(rows(homes, R.id.recycle_View).contains("孙八面包店"));
        SecurityCheckRiskListActivity shops = open(hub, R.id.ll_security_check_risk_1, SecurityCheckRiskListActivity.class);
        row(shops, R.id.recycle_View, "孙八面包店");
        assertFalse(rows(shops, R.id.recycle_View).contains("已处理"));
        tap(shops, R.id.recycle_View, "孙八面包店");
        waitFor(() -> checkedTexts(shops.findViewById(R.id.fl_main)).contains("正常入户"));
        // On a hazard's saved check, the upload button first opens the handling page. The same
        // button then submits that page.
        shops.findViewById(R.id.btn_security_check_upload).performClick();
        View amend = shops.findViewById(R.id.fl_main);
        assertEquals("2024-06-05 14:00:00 报警器失效；", text(amend, R.id.tv_task_name));
        ((TextView) next(amend, "隐患处理描述")).setText("已更换报警器");
        pick(shops, next(amend, "隐患处理照片"), "amend_a.png");
        shops.findViewById(R.id.btn_security_check_upload).performClick();
        // Once the handling is sent, the shop list shows the row as handled.
        waitFor(() -> rows(shops, R.id.recycle_View).contains("已处理"));

        tap(shops, R.id.recycle_View, "孙八面包店");
        waitFor(() -> visibleTexts(shops.findViewById(R.id.fl_main)).contains("已更换报警器"));
        assertEquals(1, ((AdapterView<?>) next(shops.findViewById(R.id.fl_main), "隐患处理照片")).getCount());
        assertEquals(View.GONE, shops.findViewById(R.id.ly_root_edit).getVisibility());
    }

    // ------------------------------------------------------------------ the form's rules

    /** A 工商 task gets the 工商 form; a missing visit result, photo or signature is refused; a refused submit may be sent again. */
    @Test
    public void shopFormRefusesWhatIsMissingAndSubmitsAgainAfterARefusal() throws IOException {
        SecurityCheckPlanActivity plans = open(securityHome(), R.id.ll_security_check_plan, SecurityCheckPlanActivity.class);
        row(plans, R.id.list, "商户复查").findViewById(R.id.btn_uncomplete_count).performClick();
        tap(plans, R.id.recyclerview, "钱记茶楼");
        View form = page(plans);
        assertTrue(visibleTexts(form).containsAll(Arrays.asList("单位信息", "报警器失效", "负责人签名")));
        assertFalse(visibleTexts(form).contains("用户信息"));
        String[] refusals = {"请选择 入户检查 类型！", "请添加照片！", "请手动签名！"};
        // Each pass submits and expects the next refusal. Fixing only what that refusal named
        // leads to the following one, until the signature is the last thing missing.
        for (int step = 0; step < refusals.length; step++) {
            submit(plans);
            assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
            if (step == 0) find(form, "到访不遇").performClick();
            if (step == 1) pick(plans, next(form, "现场照片"), "shop.png");
        }
        sign(plans, next(form, "负责人签名"));

        // Task 31 is checked first by another user through the server, so this submit is refused
        // with an already-checked message. The button is enabled again and the form stays, ready
        // to resend.
        otherInspectorChecks(31);
        View button = plans.findViewById(R.id.btn_security_check_upload);
        submit(plans);
        waitFor(() -> "该户已安检，请刷新任务".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertTrue(form.isAttachedToWindow());
    }

    /** A hazard answer fills the hazard, which needs its photo; a hazard seen on another task's form is not the one sent. */
    @Test
    public void aHazardAnswerAddsANewHazardOfThatTask() {
        EventMainActivity hub = securityHome();
        SecurityCheckPlanActivity plans = open(hub, R.id.ll_security_check_plan, SecurityCheckPlanActivity.class);
        row(plans, R.id.list, "幸福小区春季安检").findViewById(R.id.btn_total_count).performClick();
        tap(plans, R.id.recyclerview, "吴十");
        // Opening a checked task's upload shows its recheck form with the earlier hazard listed.
        // Backing out sends nothing.
        waitFor(() -> visibleTexts(plans.findViewById(R.id.fl_main)).contains("再次安检"));
        plans.findViewById(R.id.btn_security_check_upload).performClick();
        waitFor(() -> visibleTexts(plans.findViewById(R.id.fl_main)).contains("如需重新提交请勾选"));
        assertTrue(visibleTexts(plans.findViewById(R.id.fl_main)).contains("灶具老化"));
        plans.onBackPressed();

        tap(plans, R.id.recyclerview, "李四");
        View form = page(plans);
        find(form, "正常入户").performClick();
        // Answering yes within the leak group checks the hazard option and fills the hazard
        // description.
        find((ViewGroup) next(form, "表具漏气"), "是").performClick();
        assertTrue(checkedTexts(form).contains("有，勾选后请输入说明和拍照"));
        assertEquals("表具漏气；", ((TextView) next(form, "隐患描述")).getText().toString());
        pick(plans, next(form, "现场照片"), "leak.png");
        sign(plans, next(form, "用户签名"));
        submit(plans);
        // A hazard without its own photo is refused, even with a site photo and a signature
        // present.
        assertEquals("请添加隐患照片！", ShadowToast.getTextOfLatestToast());
        pick(plans, next(form, "隐患照片"), "leak_meter.png");
        submit(plans);
        waitFor(() -> !form.isAttachedToWindow());

        SecurityCheckRiskListActivity homes = open(hub, R.id.ll_security_check_risk, SecurityCheckRiskListActivity.class);
        // Each hazard row ends with its own task's description: the new leak for one household,
        // and the older hazard still for the other.
        assertTrue(String.join("|", visibleTexts(row(homes, R.id.recycle_View, "1栋102 [李四]"))).endsWith("  表具漏气；"));
        assertTrue(String.join("|", visibleTexts(row(homes, R.id.recycle_View, "3栋301 [吴十]"))).endsWith("  灶具老化"));
    }

    /** 再次安检 on a refused task: the check is updated, the earlier visit kept as not entered, its hazard sent again. */
    @Test
    public void recheckUpdatesTheCheckAndItsHazard() {
        SecurityCheckPlanActivity plans = open(securityHome(), R.id.ll_security_check_plan, SecurityCheckPlanActivity.class);
        row(plans, R.id.list, "幸福小区春季安检").findViewById(R.id.btn_total_count).performClick();
        tap(plans, R.id.recyclerview, "周九");
        // The refused visit opens read-only, and its upload button leads to the recheck form with
        // the earlier hazard.
        waitFor(() -> checkedTexts(plans.findViewById(R.id.fl_main)).contains("拒绝安检"));
        plans.findViewById(R.id.btn_security_check_upload).performClick();
        View form = page(plans);
        waitFor(() -> visibleTexts(form).contains("软管老化"));
        find(form, "正常入户").performClick();
        // Checking this option lets the hazard go again with its new description and photo.
        find(form, "如需重新提交请勾选").performClick();
        ((TextView) next(form, "隐患描述")).setText("软管老化需更换");
        pick(plans, next(form, "隐患照片"), "hose.png");
        pick(plans, next(form, "现场照片"), "recheck.png");
        sign(plans, next(form, "用户签名"));
        submit(plans);

        waitFor(() -> !form.isAttachedToWindow());
        tap(plans, R.id.recyclerview, "周九");
        View details = plans.findViewById(R.id.fl_main);
        waitFor(() -> visibleTexts(details).contains("软管老化需更换"));
        // The details keep the earlier visit as its own entry, with time and inspector, next to
        // the new normal entry.
        assertTrue(visibleTexts(details).containsAll(Arrays.asList("未入户检查", "2024-03-12 15:00:00   巡检员")));
        assertTrue(checkedTexts(details).contains("正常入户"));
        assertEquals(View.GONE, plans.findViewById(R.id.ly_root_edit).getVisibility());
    }

    // ------------------------------------------------------------------ steps

    private static EventMainActivity securityHome() {
        return launch(EventMainActivity.class, openEntry(startAndSignIn("admin", "admin123"), R.string.main_security_check));
    }

    /** Taps a row of the inspection home; returns the screen it starts. */
    private static <T extends Activity> T open(EventMainActivity hub, int rowId, Class<T> type) {
        // The row's click only records a started activity. launch builds that intent so the
        // returned screen is live.
        hub.findViewById(rowId).performClick();
        return launch(type, shadowOf(hub).getNextStartedActivity());
    }

    /** The page the screen shows now (its top fragment's view). */
    private static View page(Activity screen) {
        // Forms and details are fragments inside fl_main, and the first child is the one on show.
        return ((ViewGroup) screen.findViewById(R.id.fl_main)).getChildAt(0);
    }

    private static CharSequence title(AppCompatActivity screen) {
        return screen.getSupportActionBar().getTitle();
    }

    /** Lets replies and layout passes run. */
    private static void settle() {
        // Advances the main looper's clock by 50 ms, so posted and delayed work, delivered replies
        // included, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The texts of a list's rows (the list is looked up anew: a screen coming back builds a new one). */
    private static String rows(Activity screen, int listId) {
        settle();
        View list = screen.findViewById(listId);
        // A null list yields an empty string, so callers can test contains without a null check.
        return list == null ? "" : String.join("|", visibleTexts(list));
    }

    /** Waits for a row showing the text and returns it. */
    private static View row(Activity screen, int listId, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            settle();
            RecyclerView list = screen.findViewById(listId);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // Only laid-out children are scanned, and the last matching child wins because the
                // loop does not stop at the first.
                if (String.join("|", visibleTexts(list.getChildAt(i))).contains(text)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the row as a finger does (the list's item-touch listener opens it). */
    private static void tap(Activity screen, int listId, String text) {
        View row = row(screen, listId, text);
        RecyclerView list = screen.findViewById(listId);
        // getX and getY are relative to the list, so the centre is in the coordinates
        // dispatchTouchEvent expects. A down at 0 ms and an up at 10 ms make a short tap, not a
        // long press.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The view right after one showing this text: a label's input, option group or photo grid. */
    private static View next(View root, String text) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ViewGroup group = (ViewGroup) root;
            View child = group.getChildAt(i);
            // The search is depth-first. The first TextView, checkbox labels included, whose text
            // is exactly equal and that has a following sibling yields that sibling. A match that
            // is the last child is passed over.
            if (i + 1 < group.getChildCount() && child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return group.getChildAt(i + 1);
            }
            View found = next(child, text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> checkedTexts(View root) {
        List<String> texts = new ArrayList<>();
        // A parent is added before its children, so the list follows layout order as the asserts
        // expect.
        if (root instanceof CompoundButton && ((CompoundButton) root).isChecked()) texts.add(((TextView) root).getText().toString());
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts.addAll(checkedTexts(((ViewGroup) root).getChildAt(i)));
        }
        return texts;
    }

    /** In the filter popup: the dates as the date picker leaves them, the search text, confirm. */
    private static void filter(String start, String end, String search) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Dates are set only when a start is given, and then the end too. The search text is
        // always set, so an empty string clears it.
        if (start != null) {
            ((TextView) popup.findViewById(R.id.tv_filter_start_time)).setText(start);
            ((TextView) popup.findViewById(R.id.tv_filter_end_time)).setText(end);
        }
        ((TextView) popup.findViewById(R.id.tv_search_text)).setText(search);
        popup.findViewById(R.id.tv_confirm).performClick();
    }

    /** Taps the grid's add cell and answers as the picture selector does: the earlier picks and the new ones. */
    private static void pick(Activity screen, View grid, String name) {
        try {
            // The selector ignores a call within 600 ms of the one before (its clock runs across tests).
            java.lang.reflect.Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Long.MIN_VALUE/2 puts the last click far in the past without overflow. Now minus it
            // is about now plus 2^62, still positive, whereas MIN_VALUE itself would wrap
            // negative.
            last.setLong(null, Long.MIN_VALUE / 2);
            File file = new File(screen.getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(file)) {
                // A few text bytes under a picture name are enough for the path to exist.
                out.write(("picture " + name).getBytes(StandardCharsets.UTF_8));
            }
            AdapterView<?> cells = (AdapterView<?>) grid;
            // The add cell is always the grid's last item.
            cells.performItemClick(null, cells.getCount() - 1, 0);
            SelectorConfig selector = SelectorProviders.getInstance().getSelectorConfig();
            // The result starts from the selector's current selection, so earlier picks stay in
            // it.
            ArrayList<LocalMedia> result = new ArrayList<>(selector.getSelectedResult());
            LocalMedia media = LocalMedia.generateLocalMedia(file.getPath(), "image/png");
            media.setId(++mediaId);
            media.setRealPath(file.getPath());
            media.setCompressPath(file.getPath());
            media.setCompressed(true);
            result.add(media);
            // Calling the result listener directly hands the form the list as if the selector had
            // finished.
            selector.onResultCallListener.onResult(result);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the signature cell, signs on the pad, saves; the form gets the pad's result. */
    private static void sign(Activity screen, View grid) {
        AdapterView<?> cells = (AdapterView<?>) grid;
        cells.performItemClick(null, cells.getCount() - 1, 0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        SignatrureActivity pad = launch(SignatrureActivity.class, request.intent);
        View canvas = pad.findViewById(R.id.signature_pad);
        // A three-point stroke marks the pad, so saving yields a signature.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 80, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 140, 50, 0));
        pad.findViewById(R.id.btn_signature_save).performClick();
        // The pad's own result code and intent go back to the form screen that asked for them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    private static void submit(Activity screen) {
        screen.findViewById(R.id.btn_security_check_upload).performClick();
        settle();
    }

    /** Another inspector's device checks the household first. */
    private static void otherInspectorChecks(int task) throws IOException {
        // Posts a check for the given task straight to the server's post endpoint, as user 2 of
        // the same project, before this device submits its own.
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/html/post").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"type\":\"add_anjian_check\",\"project\":\"demo\",\"task_ID\":" + task
                + ",\"task_type\":\"工商\",\"userId\":2,\"userName\":\"巡检员\",\"status\":1,\"hasRisk\":0,\"content\":\"{}\"}")
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }
}
