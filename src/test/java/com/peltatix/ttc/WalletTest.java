/*
 * Tests the wallet screens reached from the mine tab: payout accounts (add, edit, delete), balance
 * and points records, withdrawing and the points mall. `account` opens `MyAccountActivity` through
 * the tab and keeps its controller in a field, so a test can `pause` and `resume` it to force a
 * reload. Most tests check the server's records as well as the views. `resultShown` tells the
 * final result dialog apart from the progress and address dialogs shown on the way. `withText`
 * finds a view by its label when it has no usable id.
 */
package com.peltatix.ttc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peltatix.ttc.activities.AddaccountActivity;
import com.peltatix.ttc.activities.GetMoneyActivity;
import com.peltatix.ttc.activities.JifenRecordActivity;
import com.peltatix.ttc.activities.MainActivity;
import com.peltatix.ttc.activities.MoneyRecordActivity;
import com.peltatix.ttc.activities.MyAccountActivity;
import com.peltatix.ttc.activities.ReviseMessageActivity;
import com.peltatix.ttc.activities.ShoppingmallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.peltatix.ttc.MineTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My account (payout accounts, records), withdrawing, the points mall. */
public class WalletTest extends AppTest {
    /**
     * Set by `account` and reused by tests that need to resume the same screen.
     */
    private ActivityController<MyAccountActivity> account;

    /** MyAccountActivity opened from the mine tab, once my_account has listed the rows. */
    private MyAccountActivity account(int rows) throws Exception {
        // Goes through the tab and the button rather than building the intent by hand, so the real
        // start intent is used.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tab_mys);
        click(main.getSupportFragmentManager().findFragmentByTag("mys").getView(), R.id.mAccount);
        Intent intent = waitForStart(main);
        account = Robolectric.buildActivity(MyAccountActivity.class, intent).setup();
        answered(); // it loads in onCreate and onResume; a late answer would undo later steps
        // Checks the row count right after the answers arrive, so a wrong count fails here.
        assertEquals(rows, ((ListView) account.get().findViewById(R.id.account_list)).getAdapter().getCount());
        return account.get();
    }

    private ListView listed(Activity a, int id, int rows) throws Exception {
        final ListView l = (ListView) a.findViewById(id);
        // Waits until the list holds exactly `rows` items, for example after a reload or a delete.
        waitUntil(() -> l.getAdapter().getCount() == rows);
        return l;
    }

    /**
     * Builds a fresh, detached row view with no view to recycle.
     */
    private static View row(ListView l, int pos) { return l.getAdapter().getView(pos, null, l); }

    private static TextView withText(View v, String s) {
        // Depth-first search for a `TextView` whose text equals `s`. It returns the first match in
        // child order, or null when none matches.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    /** The dialog a request opens after its progress dialog. */
    private static boolean resultShown() {
        Dialog d = dialog();
        // Accepts only a showing dialog that is neither a progress dialog nor the one with an
        // address field, which leaves the result dialog.
        return d != null && d.isShowing() && !(d instanceof ProgressDialog) && d.findViewById(R.id.address) == null;
    }

    private JSONObject user(String phone) { return find("users", "user_phone", phone); }

    @Test
    public void accountsAddEditAndSwipeDelete() throws Exception {
        loginAs("13800000001");
        MyAccountActivity my = account(2);
        // The starting balance is 1250 and the starting points are 1200.
        assertEquals("1250 1200", text(my, R.id.my_money) + " " + text(my, R.id.my_jifen));
        click(my, R.id.add_account);
        AddaccountActivity add = open(AddaccountActivity.class, waitForStart(my));
        assertEquals("张伟", text(add, R.id.bank_holder_name));
        // Saving an empty form is refused with the fill-in toast.
        click(add, R.id.save_data);
        waitForToast("请把上述信息填写完整！");
        // `show_bank` switches the form so the `zfpay_num` field is used; the record below gets
        // type "2".
        click(add, R.id.show_bank);
        type(add, R.id.zfpay_num, "zhangwei@example.com");
        click(add, R.id.save_data);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        JSONObject added = find("accounts", "card_number", "zhangwei@example.com");
        assertEquals("[2, 张伟, 1]", "[" + added.getString("type") + ", " + added.getString("cardholder") + ", " + added.getString("user_id") + "]");

        // Cycling `pause` and `resume` reloads the list, which now holds three accounts.
        account.pause().resume();
        ListView list = listed(my, R.id.account_list, 3);
        // A null view is enough for the item click. Position 0 opens the edit screen with `temp`
        // "0".
        list.performItemClick(null, 0, 0);
        Intent edit = waitForStart(my);
        assertEquals("0", edit.getStringExtra("temp"));
        ReviseMessageActivity revise = open(ReviseMessageActivity.class, edit);
        assertEquals("6225880000000001", text(revise, R.id.bank_num));
        type(revise, R.id.bank_where, "北京望京支行");
        click(revise, R.id.save_data);
        waitForToast("修改成功");
        assertEquals("北京望京支行", find("accounts", "a_id", "1").getString("open_account"));

        // Measuring and laying out the list makes it create child views, which `getChildAt` needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The delete button is found by its label inside the second row's swipe menu and clicked
        // directly.
        withText(list.getChildAt(1), "删除").performClick();
        listed(my, R.id.account_list, 2);
        assertNull(find("accounts", "a_id", "2"));
        // Only account 2 is removed; account 1 stays.
        assertNotNull(find("accounts", "a_id", "1"));
    }

    @Test
    public void addAccountRefusesOverlongCard() throws Exception {
        loginAs("13800000003");
        // This user has no payout accounts, so the empty view shows.
        MyAccountActivity my = account(0);
        assertEquals(View.VISIBLE, my.findViewById(R.id.no_people).getVisibility());
        click(my, R.id.tixian);
        // Withdrawing with no account is refused with a toast.
        waitForToast("请您添加银行卡");
        click(my, R.id.add_account);
        AddaccountActivity add = open(AddaccountActivity.class, waitForStart(my));
        type(add, R.id.bank_name, "建设银行");
        // The 27-digit card number must be refused, and no account is saved.
        type(add, R.id.bank_num, "123456789012345678901234567");
        type(add, R.id.bank_where, "朝阳支行");
        click(add, R.id.save_data);
        waitForToast("请输入有效的银行卡号！");
        assertFalse(add.isFinishing());
        assertNull(find("accounts", "user_id", "3"));
    }

    @Test
    public void balanceAndPointsRecords() throws Exception {
        loginAs("13800000001");
        MyAccountActivity my = account(2);
        click(my, R.id.qiaobaoyue);
        ListView m = listed(open(MoneyRecordActivity.class, waitForStart(my)), R.id.listview, 2);
        View r = row(m, 0);
        // The first balance record is a withdrawal of 200 with its status text.
        assertEquals("提现到招商银行 -200 提现成功", text(r, R.id.account_kinds) + " " + text(r, R.id.account_money) + " " + text(r, R.id.account_progress));
        // Income amounts carry a plus sign.
        assertEquals("+500", text(row(m, 1), R.id.account_money));
        click(my, R.id.myjifen);
        ListView p = listed(open(JifenRecordActivity.class, waitForStart(my)), R.id.listview, 1);
        r = row(p, 0);
        // The points record shows a good exchanged for 300 points.
        assertEquals("车载充电器 -300 兑换商品成功", text(r, R.id.account_kinds) + " " + text(r, R.id.account_money) + " " + text(r, R.id.jifen_state));
    }

    @Test
    public void pointsAndAccountShowARefusal() throws Exception {
        loginAs("13800000001").put("token", "token-elsewhere"); // signed in on another phone since
        JifenRecordActivity p = open(JifenRecordActivity.class);
        // A token that no longer matches makes the load answer with the logged-in-elsewhere toast;
        // the spinner must still hide.
        waitForToast("你的账号已在其他地方登录");
        assertEquals(View.GONE, p.findViewById(R.id.progressbar).getVisibility());
        final MyAccountActivity my = open(MyAccountActivity.class);
        // The account screen shows its bottom bar even though its load is refused.
        waitUntil(() -> my.findViewById(R.id.btm).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, my.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void accountAndWithdrawShowWhenOffline() throws Exception {
        loginAs("13800000001");
        click(account(2), R.id.tixian);
        // The withdraw intent is taken while the server is still up; both screens then open
        // offline.
        Intent withdraw = waitForStart(account.get());
        server.stop();
        final GetMoneyActivity g = open(GetMoneyActivity.class, withdraw);
        final MyAccountActivity my = open(MyAccountActivity.class);
        waitUntil(() -> g.findViewById(R.id.get_money).getVisibility() == View.VISIBLE
                && my.findViewById(R.id.btm).getVisibility() == View.VISIBLE);
        // Offline, both screens must hide their spinners and show their buttons.
        assertEquals(View.GONE, g.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.progressbar).getVisibility());
    }

    private GetMoneyActivity withdrawScreen() throws Exception {
        loginAs("13800000001");
        MyAccountActivity my = account(2);
        click(my, R.id.tixian);
        final GetMoneyActivity g = open(GetMoneyActivity.class, waitForStart(my));
        // The balance showing 1250 marks the end of the load.
        waitUntil(() -> text(g, R.id.mMoney).equals("1250"));
        return g;
    }

    private static void choose(GetMoneyActivity g, int pos) {
        // Clicks the `countent` view inside a detached row view, then runs the posted work on the
        // main looper.
        click(row((ListView) g.findViewById(R.id.listview), pos), R.id.countent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withdrawMultipleOf100() throws Exception {
        GetMoneyActivity g = withdrawScreen();
        choose(g, 0);
        type(g, R.id.put_money, "200");
        click(g, R.id.get_money);
        waitUntil(WalletTest::resultShown);
        // Withdrawing 200 from 1250 leaves 1050.
        assertEquals("1050", user("13800000001").getString("balance"));
        // The withdrawal is recorded with `r_type` "1".
        assertEquals("1", find("records", "r_name", "提现到招商银行").getString("r_type"));
        // Dismissing the result dialog finishes the withdraw screen.
        dialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(g.isFinishing());
    }

    @Test
    public void withdrawRefuses150() throws Exception {
        GetMoneyActivity g = withdrawScreen();
        // The checks run in a fixed order: missing amount, then missing account, then the
        // multiple-of-100 rule, where 150 fails.
        click(g, R.id.get_money);
        waitForToast("请输入提现金额！");
        type(g, R.id.put_money, "150");
        click(g, R.id.get_money);
        waitForToast("请选择提现账户！");
        choose(g, 1);
        click(g, R.id.get_money);
        waitForToast("提现金额必须是100的整数倍");
        // A refused withdrawal leaves the balance unchanged and keeps the screen open.
        assertEquals("1250", user("13800000001").getString("balance"));
        assertFalse(g.isFinishing());
    }

    /** Opens the mall from my account and taps the first good's exchange button. */
    private ShoppingmallActivity mall(String phone, int accounts) throws Exception {
        // `accounts` is the row count this user's account list must show before the mall opens.
        loginAs(phone);
        MyAccountActivity my = account(accounts);
        click(my, R.id.duihuan);
        ShoppingmallActivity s = open(ShoppingmallActivity.class, waitForStart(my));
        // The mall lists three goods, and the first good's exchange button opens the address
        // dialog.
        click(row(listed(s, R.id.listview, 3), 0), R.id.duihuan);
        return s;
    }

    @Test
    public void exchangeAGood() throws Exception {
        ShoppingmallActivity s = mall("13800000001", 2);
        assertEquals("张伟 白银会员", text(s, R.id.m_name) + " " + text(s, R.id.m_rank));
        // The mall shows the member tier and how many points are missing to reach the next one.
        assertEquals("距黄金会员还差3800积分", text(s, R.id.short_jifen));
        assertEquals("注：兑换的商品将在7个工作日内寄出", text(s, R.id.im_msg));
        Dialog d = dialog();
        // The address dialog is prefilled with the user's saved address.
        assertEquals("北京市海淀区中关村大街1号", text(d, R.id.address));
        type(d, R.id.address, "北京市海淀区中关村大街2号");
        click(d, R.id.loginout_finish);
        waitUntil(WalletTest::resultShown);
        // The user's points fall from 1200 to 900, so the first good costs 300 points.
        assertEquals("900", user("13800000001").getString("integral"));
        // The edited address is saved on the user.
        assertEquals("北京市海淀区中关村大街2号", user("13800000001").getString("address"));
        dialog().cancel();
        final View bar = s.findViewById(R.id.r);
        // The points bar is redrawn with the new total once the result dialog is closed.
        waitUntil(() -> withText(bar, "900积分") != null);
    }

    @Test
    public void exchangeNeedsAnAddress() throws Exception {
        mall("13800000002", 1);
        // This user has no saved address, so the field starts empty.
        assertEquals("", text(dialog(), R.id.address));
        click(dialog(), R.id.loginout_finish);
        assertTrue(ShadowToast.showedToast("请填入收货地址"));
        // A refused exchange leaves the user's 5600 points unchanged.
        assertEquals("5600", user("13800000002").getString("integral"));
    }
}
