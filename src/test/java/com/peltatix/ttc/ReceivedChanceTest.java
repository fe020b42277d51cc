/*
 * Tests a consultant's received leads through `GetchancedetailActivity` and the screens its
 * buttons open: calling the customer, confirming an order, invoices, deal info, thanking the
 * recommender, and recommending again. Each test logs in by phone, may edit the server's records
 * first, then drives the screens and checks both the views and the records the server ends up
 * holding. `detail` opens a lead and waits for all its answers before checking the state button's
 * text. `tap` clicks a view and returns the intent that click started. Lead seeding, picking,
 * grading and dialog helpers come statically from `ChanceTest`.
 */
package com.peltatix.ttc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.Request;
import com.peltatix.ttc.activities.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.peltatix.ttc.ChanceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A consultant's received leads, from the list through call, order, invoice, deal, thanks and recommending again. */
public class ReceivedChanceTest extends AppTest {

    private GetchancedetailActivity detail(String oId, String state) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetchancedetailActivity.class).putExtra("o_id", oId);
        GetchancedetailActivity a = open(GetchancedetailActivity.class, intent);
        answered(); // it loads in onCreate and onResume; a late answer would undo later steps
        // The state button's text shows which branch of the lead's status the screen took, so each
        // caller names the one it expects.
        assertEquals(state, text(a, R.id.youstate));
        return a;
    }

    private Intent tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Returns the next started activity after the click, waiting for it if the start comes
        // later.
        return waitForStart(a);
    }

    @Test
    public void receivedListPagesAndOpensDetail() throws Exception {
        loginAs("13800000002");
        // Adds eight more leads through `ChanceTest`'s helper, enough for a second page.
        addLeads(server.data(), "1", "2", 8);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.get_ly).performClick();
        ListView list = (ListView) main.findViewById(R.id.getchance_list);
        answered(); // both first-page loads, else a late one is appended to page 2
        // The first page holds ten rows.
        assertEquals(10, list.getAdapter().getCount());
        // Selecting the last row of the first page makes the list request the next one; two more
        // rows make twelve.
        list.setSelection(9);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        clickRow(list, "吴磊");
        // The row's click opens the detail for that lead's `o_id`, which is 4 here.
        assertEquals("4", open(GetchancedetailActivity.class, waitForStart(main)).getIntent().getStringExtra("o_id"));
    }

    @Test
    public void callingTheCustomerIsReported() throws Exception {
        loginAs("13800000002");
        // Call permission must be granted before the screen offers the dialer.
        grantCalls();
        GetchancedetailActivity a = detail("1", "点击确认定车");
        // The touch goes to the row that holds the call icon, not to the icon itself.
        ViewGroup call = (ViewGroup) a.findViewById(R.id.callphone).getParent();
        View label = call.getChildAt(1); // a finger on the label "拨打电话"
        // `getX` and `getY` are in the parent's coordinates, so this is the label's centre inside
        // that row.
        float x = label.getX() + label.getWidth() / 2f, y = label.getY() + label.getHeight() / 2f;
        call.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN then an UP at the same point, 50 ms apart, makes the row handle a real tap
        // through its touch path rather than through `performClick`.
        call.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the posted click run and the confirm dialog show.
        ShadowLooper.idleMainLooper();
        // The dialog shows the customer's number with its middle digits masked, while the dial
        // intent below uses the full number.
        assertEquals("139****0001", dialogText(R.id.phoneNum));
        ShadowDialog.getLatestDialog().findViewById(R.id.loginout_finish).performClick();
        assertEquals("tel:13900000001", waitForStart(a).getDataString());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f); // the dialog's dimming ends with it
        JSONObject lead = find("opportunities", "o_id", "1");
        // Confirming the dial also moves the lead's status on the server.
        assertEquals("好友同意", lead.getString("status"));

        // `is_call` is set to "1" so the reset to "0" after the call is visible.
        lead.put("is_call", "1");
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // The state goes off-hook and is broadcast twice before the line goes idle.
        a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        a.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Advances the looper clock by a second so delayed work after the idle state runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitUntil(() -> lead.getString("is_call").equals("0"));
        // Robolectric keeps phone-state listeners in a private field. Reading it by reflection is
        // the only way to see that the listener was unregistered.
        Field listeners = ShadowTelephonyManager.class.getDeclaredField("phoneStateRegistrations");
        listeners.setAccessible(true);
        assertTrue(((Map<?, ?>) listeners.get(shadowOf(tm))).isEmpty()); // the call's listener is gone with the call
    }

    @Test
    public void confirmOrderThenAddInvoiceWithPhoto() throws Exception {
        loginAs("13800000002");
        GetchancedetailActivity a = detail("2", "点击确认订车");
        // The state button opens a confirm dialog.
        a.findViewById(R.id.youstate).performClick();
        waitForDialog(this, R.id.cancel);
        // The dialog's `R.id.cancel` button is the one that confirms the order, as the next two
        // asserts show.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("填写发票信息", text(a, R.id.youstate));
        assertEquals("好友订车", find("opportunities", "o_id", "2").getString("status"));

        // A controller is used instead of `open` so the test can cycle `pause` and `resume`.
        ActivityController<WriteMsgActivity> c = Robolectric.buildActivity(WriteMsgActivity.class, tap(a, R.id.youstate)).setup();
        WriteMsgActivity w = c.get();
        pick(this, w, R.id.choice_care_ly, "奥迪Q5L");
        // The chosen model shows only after the screen resumes, so `pause` and `resume` run before
        // the check.
        c.pause().resume();
        assertEquals("奥迪Q5L", text(w, R.id.choice_care));
        w.findViewById(R.id.send_money_ly).performClick();
        // Picks a gift option from the gift dialog; its text is what ends up in the invoice's
        // gifts field.
        ShadowDialog.getLatestDialog().findViewById(R.id.two_in).performClick();
        // 400000 is the deal amount stored as the invoice's money. The second amount is not among
        // the fields checked below.
        type(w, R.id.cjmoney, "400000");
        type(w, R.id.officermoney, "430000");

        w.findViewById(R.id.addphoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
        ShadowActivity sw = shadowOf(w);
        // The gallery is started for a result, and the test answers it with a media content URI.
        Intent gallery = sw.getNextStartedActivityForResult().intent;
        sw.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Next the screen starts a crop for a result, naming an output file in its `output` extra.
        Intent crop = sw.getNextStartedActivityForResult().intent;
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        out.getParentFile().mkdirs();
        // No crop app runs, so the test writes an 8×8 PNG to that output file itself.
        try (FileOutputStream f = new FileOutputStream(out)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        // The crop result carries no data; the screen reads the output file.
        sw.receiveResult(crop, Activity.RESULT_OK, null);
        // A Glide `Request` in the ImageView's tag shows the image was handed to Glide to load.
        assertTrue(((ImageView) w.findViewById(R.id.addphoto)).getTag() instanceof Request);

        w.findViewById(R.id.tijiao).performClick();
        waitForToast("提交成功，请等待审核");
        // After a successful submit, the state field shows the under-review label.
        assertEquals("审核中", text(w, R.id.mstate));
        JSONObject invoice = find("invoices", "o_id", "2");
        assertEquals("奥迪Q5L 2000元以内 400000", invoice.getString("models") + " " + invoice.getString("gifts") + " " + invoice.getString("money"));
        // `i_img` must name an entry in the server's uploads, which proves the photo was uploaded.
        assertTrue(server.data().getJSONObject("uploads").containsKey(invoice.getString("i_img")));
    }

    private Intent newInvoice(String oId) {
        // `iswrite` "0" opens an empty form for a new invoice;
        // `aFailedLoadShowsTheScreenInsteadOfSpinning` passes "1" to load an existing one.
        return new Intent(RuntimeEnvironment.getApplication(), WriteMsgActivity.class)
                .putExtra("o_id", oId).putExtra("iswrite", "0").putExtra("b_id", "1").putExtra("b_name", "奥迪");
    }

    @Test
    public void newInvoiceFormDoesNotKeepTheLastFormsModel() throws Exception {
        loginAs("13800000002");
        ActivityController<WriteMsgActivity> c = Robolectric.buildActivity(WriteMsgActivity.class, newInvoice("2")).setup();
        pick(this, c.get(), R.id.choice_care_ly, "奥迪Q5L");
        c.pause().resume();
        // Finishes the first form after a model was picked and shown. The second form, for another
        // lead, must start with an empty model field.
        click(c.get(), R.id.actionbar_finish);
        assertEquals("", text(open(WriteMsgActivity.class, newInvoice("3")), R.id.choice_care));
    }

    @Test
    public void invoiceWithoutPhotoIsRefused() throws Exception {
        loginAs("13800000002");
        WriteMsgActivity w = open(WriteMsgActivity.class, newInvoice("2"));
        type(w, R.id.cjmoney, "400000");
        type(w, R.id.officermoney, "430000");
        // Both amounts are filled but there is no photo, so the submit must be refused with the
        // fill-in-everything toast.
        w.findViewById(R.id.tijiao).performClick();
        assertEquals("请把上述信息填写完整！", ShadowToast.getTextOfLatestToast());
        // A refused submit must not create an invoice.
        assertNull(find("invoices", "o_id", "2"));
    }

    @Test
    public void rejectedInvoiceIsShownAndResubmitted() throws Exception {
        loginAs("13800000001");
        // Lead 5 belongs to consultant 1 and already has an invoice, so the state button opens the
        // saved form.
        ActivityController<WriteMsgActivity> c = Robolectric.buildActivity(WriteMsgActivity.class, tap(detail("5", "查看发票信息"), R.id.youstate)).setup();
        WriteMsgActivity w = c.get();
        // The rejection remark arriving marks the end of the invoice load.
        waitUntil(() -> text(w, R.id.loser_remarks).equals("发票照片不清晰，请重新上传"));
        // The saved photo is already handed to Glide.
        assertTrue(((ImageView) w.findViewById(R.id.addphoto)).getTag() instanceof Request);
        assertEquals("修改发票信息", text(w, R.id.tijiao));
        // The first tap on this button only switches the form to edit mode, which the label change
        // proves.
        w.findViewById(R.id.tijiao).performClick();
        assertEquals("提交审核", text(w, R.id.tijiao));
        type(w, R.id.cjmoney, "390000");
        pick(this, w, R.id.choice_care_ly, "宝马3系");
        c.pause().resume();
        w.findViewById(R.id.tijiao).performClick();
        waitForToast("提交成功，请等待审核");
        JSONObject invoice = find("invoices", "i_id", "3");
        // Resubmitting sets `is_state` back to "1", along with the new money and model.
        assertEquals("1 390000 宝马3系", invoice.getString("is_state") + " " + invoice.getString("money") + " " + invoice.getString("models"));

        invoice.put("is_state", "2"); // rejected again, then resubmitted as it is
        click(w, R.id.actionbar_finish);
        WriteMsgActivity again = open(WriteMsgActivity.class, tap(detail("5", "查看发票信息"), R.id.youstate));
        waitUntil(() -> text(again, R.id.choice_care).equals("宝马3系"));
        // Two taps again: the first enters edit mode, the second submits unchanged data.
        click(again, R.id.tijiao);
        click(again, R.id.tijiao);
        waitUntil(() -> invoice.getString("is_state").equals("1"));
        // The resubmit keeps the saved model.
        assertEquals("宝马3系", invoice.getString("models"));
    }

    @Test
    public void dealInfoAndOtherLeadsOfTheCustomer() throws Exception {
        loginAs("13800000002");
        Intent deal = tap(detail("4", "查看成交信息"), R.id.youstate);
        // The deal screen receives the customer's phone as an extra.
        assertEquals("13900000004", deal.getStringExtra("phone"));
        SalesconfirmationActivity s = open(SalesconfirmationActivity.class, deal);
        waitUntil(() -> text(s, R.id.mName).equals("吴磊"));
        // The consultant, the shop and a day count are joined with spaces so one assert checks all
        // three.
        assertEquals("李娜 北京奥迪望京4S店 28", text(s, R.id.cjgw) + " " + text(s, R.id.foursdian) + " " + text(s, R.id.time_num));

        OtherMsgActivity other = open(OtherMsgActivity.class, tap(detail("1", "点击确认定车"), R.id.othermsg));
        // The title counts the customer's other leads in brackets.
        waitUntil(() -> text(other, R.id.title).equals("其他线索（1）"));
    }

    @Test
    public void thankTheRecommenderOfADeal() throws Exception {
        loginAs("13800000002");
        GetchancedetailActivity a = detail("4", "查看成交信息");
        assertEquals("感谢推荐人", text(a, R.id.tuijianagin));
        Intent thanks = tap(a, R.id.tuijianagin);
        assertEquals(ThankpeopleActivity.class.getName(), thanks.getComponent().getClassName());
        ThankpeopleActivity t = open(ThankpeopleActivity.class, thanks);
        // The balance field showing 300 marks the end of the load.
        waitUntil(() -> text(t, R.id.howmoney).equals("300"));
        // Sends 100 points and 50 cash together with a message.
        type(t, R.id.thankjifen, "100");
        type(t, R.id.thankmoney, "50");
        type(t, R.id.thankliuyan, "谢谢推荐");
        t.findViewById(R.id.btmtwo).performClick();
        waitForToast("感谢已送达");
        assertTrue(t.isFinishing());
        JSONObject me = find("users", "user_id", "2"), recommender = find("users", "user_id", "1");
        // The sender goes from 5600 points and 300 cash to 5500 and 250. The recommender goes from
        // 1200 points and 1250 cash (the figures `WalletTest` shows) to 1300 and 1300, so the same
        // amounts move across.
        assertEquals("5500 250", me.getString("integral") + " " + me.getString("balance"));
        assertEquals("1300 1300", recommender.getString("integral") + " " + recommender.getString("balance"));
    }

    @Test
    public void thanksNeedALoadedBalanceAndAReadableAmount() throws Exception {
        loginAs("13800000002");
        Intent thanks = new Intent(RuntimeEnvironment.getApplication(), ThankpeopleActivity.class).putExtra("o_id", "4");
        find("users", "user_id", "2").put("token", "elsewhere"); // the balance load answers code 1000
        ThankpeopleActivity t = open(ThankpeopleActivity.class, thanks);
        // Waits for the refused load, so the screen has no balance when the buttons are tapped.
        answered();
        click(t, R.id.btmtwo);
        assertEquals("您还没有积分跟现金哦，快去挣去吧", ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the second check sees only the toast from `allthis`.
        ShadowToast.reset();
        click(t, R.id.allthis);
        assertEquals("您还没有积分跟现金哦，快去挣去吧", ShadowToast.getTextOfLatestToast());

        // Logging in again makes the stored token match, so this load succeeds.
        loginAs("13800000002");
        ThankpeopleActivity again = open(ThankpeopleActivity.class, thanks);
        waitUntil(() -> text(again, R.id.howmoney).equals("300"));
        // A lone "." passes as typed input but is not a readable amount.
        type(again, R.id.thankmoney, ".");
        click(again, R.id.btmtwo);
        assertEquals("请填写正确的金额或积分！", ShadowToast.getTextOfLatestToast());

        JSONObject me = find("users", "user_id", "2");
        me.remove("balance");
        me.remove("integral"); // the load answers code 0 without them
        ThankpeopleActivity bare = open(ThankpeopleActivity.class, thanks);
        answered();
        click(bare, R.id.btmtwo);
        // With the fields missing, a successful load counts as no balance, just like a refused
        // one.
        assertEquals("您还没有积分跟现金哦，快去挣去吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadShowsTheScreenInsteadOfSpinning() throws Exception {
        loginAs("13800000004");
        MainActivity main = open(MainActivity.class);
        answered();
        click(main, R.id.get_ly);
        // The received-leads view is shown before the server stops.
        assertEquals(View.VISIBLE, v(main, R.id.mytuijian).getVisibility());
        server.stop();
        click(main, R.id.refresh);
        // After a failed refresh, the spinner must hide and the swipe-refresh list must show.
        waitUntil(() -> v(main, R.id.progress_bar).getVisibility() == View.GONE && v(main, R.id.swiprefresh).getVisibility() == View.VISIBLE);

        loginAs("13800000002");
        // `iswrite` "1" makes the form load an existing invoice, which fails here.
        WriteMsgActivity w = open(WriteMsgActivity.class, newInvoice("3").putExtra("iswrite", "1"));
        waitUntil(() -> v(w, R.id.progressbar).getVisibility() == View.GONE && v(w, R.id.content).getVisibility() == View.VISIBLE);
        ThankpeopleActivity t = open(ThankpeopleActivity.class, new Intent(RuntimeEnvironment.getApplication(), ThankpeopleActivity.class).putExtra("o_id", "4"));
        waitUntil(() -> v(t, R.id.progressbar).getVisibility() == View.GONE && v(t, R.id.btmtwo).getVisibility() == View.VISIBLE);
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), GetchancedetailActivity.class).putExtra("o_id", "4");
        GetchancedetailActivity d = open(GetchancedetailActivity.class, detail);
        waitUntil(() -> v(d, R.id.progressbar).getVisibility() == View.GONE && v(d, R.id.scrollview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recommendTheCustomerAgainToAnotherBrand() throws Exception {
        loginAs("13800000002");
        GetchancedetailActivity a = detail("2", "点击确认订车");
        assertEquals("再次推荐", text(a, R.id.tuijianagin));
        Intent again = tap(a, R.id.tuijianagin);
        // Recommend-again passes `temp` "1", unlike the current-period screen's "0".
        assertEquals("1", again.getStringExtra("temp"));
        ActivityController<TuijianChanceActivity> c = Robolectric.buildActivity(TuijianChanceActivity.class, again).setup();
        TuijianChanceActivity r = c.get();
        // The customer's name is filled in from the lead.
        assertEquals("刘洋", text(r, R.id.kehuname));
        pick(this, r, R.id.choicepp, "宝马");
        grade(this, r);
        // The picked brand and grade take effect after a `pause` and `resume`, as on the invoice
        // form.
        c.pause().resume();
        r.findViewById(R.id.tijiao).performClick();
        // The result dialog names the consultant the new lead went to.
        assertEquals("推荐成功，已交给销售顾问张伟", waitForDialog(this, R.id.tuijianstate));
        ShadowDialog.getLatestDialog().cancel();
        // The new lead is read at index 6, the position right after the data's existing leads.
        JSONObject lead = server.data().getJSONArray("opportunities").getJSONObject(6);
        // The new lead carries the same customer phone and brand 2, with the logged-in user as
        // recommender and user 1 as consultant.
        assertEquals("13900000002 2 2 1", String.join(" ", lead.getString("customer_phone"), lead.getString("b_id"),
                lead.getString("recommender"), lead.getString("consultant")));
    }

    @Test
    public void statusButtonsOfAReceivedLead() throws Exception {
        // o_id, changes to the lead, state button, left bottom button (null: only "联系推荐人" shows); o_id 6 is 王强's
        String[][] cases = {{"1", "", "点击确认定车", "再次推荐"}, {"2", "", "点击确认订车", "再次推荐"}, {"3", "", "查看发票信息", null},
                {"4", "", "查看成交信息", "感谢推荐人"}, {"4", "gratitude_integral=100", "查看成交信息", null},
                {"1", "is_valid=3", "点击确认定车", "感谢推荐人"}, {"2", "is_valid=2 platform_complete=2", "该机会已被平台完成", null},
                {"6", "", "该机会已失效", null}};
        // Each case applies its edits and opens the detail. Edits are not undone, so a later case
        // for the same lead sees the earlier ones.
        for (String[] k : cases) {
            // Lead 6 belongs to another consultant, so that case logs in as the consultant it
            // belongs to.
            loginAs(k[0].equals("6") ? "13800000003" : "13800000002");
            JSONObject lead = find("opportunities", "o_id", k[0]);
            // The edits are space-separated `key=value` pairs written into the live server record.
            for (String kv : k[1].isEmpty() ? new String[0] : k[1].split(" ")) lead.put(kv.split("=")[0], kv.split("=")[1]);
            GetchancedetailActivity a = detail(k[0], k[2]);
            // Exactly one bottom bar shows: `btmone` with its second button when `k[3]` is set,
            // otherwise `btmtwo` alone.
            assertEquals(k[0], k[3] != null, a.findViewById(R.id.btmone).getVisibility() == View.VISIBLE);
            assertEquals(k[0], k[3] == null, a.findViewById(R.id.btmtwo).getVisibility() == View.VISIBLE);
            if (k[3] != null) assertEquals(k[3], text(a, R.id.tuijianagin));
            // The state button is clickable unless `is_valid` is "2".
            assertEquals(k[0], !lead.getString("is_valid").equals("2"), a.findViewById(R.id.youstate).isClickable());
        }
        // Lead 4 still has `gratitude_integral`=100 from its second case, so the thanks field
        // shows the amount with a unit suffix.
        assertEquals("100分", text(detail("4", "查看成交信息"), R.id.gxjifen));
        // Lead 1 keeps `is_valid`=3 from its case. Tapping its state button before contacting the
        // customer only shows the get-in-touch toast.
        detail("1", "点击确认定车").findViewById(R.id.youstate).performClick();
        assertEquals("请您先与好友取得联系", ShadowToast.getTextOfLatestToast());
    }
}
