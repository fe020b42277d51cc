// Stand-in for the app's backend: the in-memory state (seeded from seed.json) and one method per API action.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Backend {
    private static final List<String> NEED_TOKEN = Arrays.asList(("audit personal_data add_img update_company find_personal_data"
            + " my_information update_information feedback add_account update_account del my_account withdrawal_index withdrawal"
            + " wallet_record records invitation find_exchange_goods exchange_goods update_pwd banner my_referral get_opportunity"
            + " call_phone search success_rate check_ins add_opportunity again_add_opportunity get_thanks_integral"
            + " thanks_recommended find_lat_lng update_lat_lng screening hidden_display search_user find_user bonus_ranking").split(" "));
    private static final String[] STEPS = {"提交完成", "好友同意", "好友订车", "好友成交"};
    private static final int PAGE = 10;
    final JSONObject data;
    /** The Host header of the request being answered: the pages' addresses are on this server. */
    String host;
    private final Random random = new Random();
    private Map<String, String> p;
    private Map<String, byte[]> files;
    private JSONObject me;

    Backend(JSONObject data) {
        this.data = data;
    }

    Object call(String path, Map<String, String> params, Map<String, byte[]> fileParts) {
        p = params;
        files = fileParts;
        String token = p.get("token");
        me = token == null || token.isEmpty() ? null : find("users", "token", token);
        if (me == null && (token != null || NEED_TOKEN.contains(path.substring(path.indexOf('/') + 1)))) {
            return r("1000", "你的账号已在其他地方登录");
        }
        switch (path) {
            case "xgh_user/get_verification_code": return sendCode(false);
            case "xgh_user/update_pwd_sms": return sendCode(true);
            case "xgh_user/registered": return registered();
            case "xgh_user/login": return login();
            case "xgh_user/audit": return r(me.getString("audit"), auditText(me)).fluentPut("res", pick(me, "user_phone user_pwd token user_img name")
                    .fluentPut("brand", brandName(me.getString("brand"))).fluentPut("city", me.getString("city")));
            case "xgh_user/forgot_pwd": return forgotPwd();
            case "xgh_user/update_pwd": return updatePwd();
            case "xgh_user/personal_data": return personalData();
            case "xgh_user/add_img": return addImg();
            case "xgh_user/find_brand": return ok("", rows("brands", "", "b_id b_name initial=b_initial"));
            case "xgh_user/find_city": return ok("", rows("cities", "", "city_id city_name initial"));
            case "xgh_user/find_county": return ok("", rows("counties", "city_id", "county_id county_name initial"));
            case "xgh_user/find_business_circle": return ok("", rows("circles", "county_id", "bc_id bc_name initial"));
            case "xgh_user/find_company": JSONArray dealers = rows("companies", "city_id b_id", "c_id c_name initial");
                return dealers.isEmpty() ? r("1", "该城市暂无此品牌的4S店") : ok("", dealers);
            case "xgh_opportunity/find_models": return ok("", rows("models", "b_id", "m_id m_name initial"));
            case "xgh_user/update_company": return updateCompany();
            case "xgh_user/find_personal_data": return ok("", place(me));
            case "xgh_user/my_information": return ok("", pick(me, "user_img name sex age state integral balance").fluentPut("rank", rank(me))
                    .fluentPut("recommended", String.valueOf(opps("recommender", me, false).size()))
                    .fluentPut("receive", String.valueOf(opps("consultant", me, false).size())));
            case "xgh_user/update_information": return updateInformation();
            case "xgh_user/feedback": return feedback();
            case "xgh_user/add_account": return saveAccount(null);
            case "xgh_user/update_account": return saveAccount(mine("accounts", "a_id"));
            case "xgh_user/del": return delAccount();
            case "xgh_user/my_account": return ok("", pick(me, "balance integral").fluentPut("account", mineAll("accounts")));
            case "xgh_user/withdrawal_index": return ok("", pick(me, "balance").fluentPut("rules", setting("withdraw_rules")));
            case "xgh_user/withdrawal": return withdrawal();
            case "xgh_user/wallet_record": return paged(r("0", ""), records("1 3"), "maxPages");
            case "xgh_user/records": return paged(r("0", ""), records(s("r_type").isEmpty() ? "1 2 3" : s("r_type")), "maxPages");
            case "xgh_user/invitation": return invitation();
            case "xgh_user/find_exchange_goods": return exchangeGoods();
            case "xgh_user/exchange_goods": return exchange();
            case "xgh_user/user_agreement": return setting("user_agreement");
            case "xgh_user/rule_description": return page("规则说明", setting("rule_description"));
            case "xgh_user/integral_rules": return page("积分规则", setting("integral_rules"));
            case "xgh_user/contact": return ok("", new JSONObject().fluentPut("qq", setting("qq")).fluentPut("phone", setting("phone")));
            case "wdj_index/WhetherTheLatestVersion": return version();
            case "xgh_opportunity/banner": return ok("", new JSONObject().fluentPut("name", rate(opps("recommender", me, false)))
                    .fluentPut("integral_tj", setting("integral_tj")).fluentPut("money_tj", setting("money_tj")).fluentPut("img", setting("banner")));
            case "xgh_opportunity/my_referral": return paged(r("0", ""), opps("recommender", me, true), "maxPages");
            case "xgh_opportunity/get_opportunity": return paged(r("0", ""), opps("consultant", me, true), "maxPage");
            case "xgh_opportunity/referral_details": return details();
            case "xgh_opportunity/call_phone": return callPhone();
            case "xgh_opportunity/confirm_ordering": return confirmOrdering();
            case "xgh_opportunity/add_invoice": return addInvoice();
            case "xgh_opportunity/find_invoice": return findInvoice();
            case "xgh_opportunity/update_invoice": return updateInvoice();
            case "xgh_opportunity/find_clinch_information": return clinch();
            case "xgh_opportunity/other_clues": return otherClues();
            case "xgh_opportunity/search": return search();
            case "xgh_opportunity/success_rate": return successRate();
            case "xgh_opportunity/check_ins": return checkIn();
            case "xgh_opportunity/add_opportunity": return addOpportunity(false);
            case "xgh_opportunity/again_add_opportunity": return addOpportunity(true);
            case "xgh_opportunity/get_thanks_integral": return r("0", "").fluentPut("balance", me.getString("balance")).fluentPut("integral", me.getString("integral"));
            case "xgh_opportunity/thanks_recommended": return thanks();
            case "xgh_circle/find_lat_lng": return findLatLng();
            case "xgh_circle/update_lat_lng": return locate() ? r("0", "位置已更新") : r("1", "位置信息有误");
            case "xgh_circle/screening": return me.getString("lat").isEmpty() ? r("1", "请先获取您的位置") : ok("", near(s("sex"), ""));
            case "xgh_circle/hidden_display": return hiddenDisplay();
            case "xgh_circle/search_user": return searchUser();
            case "xgh_circle/find_user": return findUser();
            case "xgh_notice/notice": return ok("", linked("notices", "n_id", "notice"))
                    .fluentPut("res2", new JSONObject().fluentPut("n_img", data.getJSONObject("current").getString("n_img")));
            case "xgh_notice/current_aggregation": return ok("", ((JSONObject) data.getJSONObject("current").clone()).fluentPut("href", href("current")));
            case "xgh_notice/bonus_ranking": return bonusRanking();
            case "xgh_notice/bonus_ranking_one": return bonusRankingOne();
            case "xgh_notice/brand_ranking": return brandRanking();
            case "xgh_notice/find_brand_price": return ok("", linked("brands", "b_id", "brand"));
            default: return null;
        }
    }

    // ---- accounts and profile

    private JSONObject sendCode(boolean reset) {
        String phone = s("user_phone");
        if (!phone.matches("1\\d{10}")) {
            return r("1", "请输入正确的手机号");
        }
        if (reset != (user(phone) != null)) {
            return r("1", reset ? "该手机号尚未注册" : "该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        data.getJSONObject("sms").put(phone, code);
        System.out.println("SMS gateway: to " + phone + " 验证码 " + code);
        return r("0", "验证码已发送，请注意查收");
    }

    private boolean codeOk(String phone) {
        String sent = data.getJSONObject("sms").getString(phone);
        if (sent == null || !sent.equals(s("sms_no"))) {
            return false;
        }
        data.getJSONObject("sms").remove(phone);
        return true;
    }

    private JSONObject registered() {
        String phone = s("user_phone"), pwd = s("user_pwd"), invite = s("invite_code");
        JSONObject inviter = invite.isEmpty() ? null : find("users", "invite_code", invite);
        if (user(phone) != null) {
            return r("1", "该手机号已注册");
        } else if (!pwdLengthOk(pwd)) {
            return r("1", "密码长度须为6-20位");
        } else if (!invite.isEmpty() && inviter == null) {
            return r("1", "邀请码不存在");
        } else if (!codeOk(phone)) {
            return r("1", "验证码错误");
        }
        String id = nextId();
        JSONObject u = new JSONObject();
        for (String k : "name sex age user_img business_card brand city county bc_id lat lng checkin address".split(" ")) {
            u.put(k, "");
        }
        u.fluentPut("user_id", id).fluentPut("user_phone", phone).fluentPut("user_pwd", pwd).fluentPut("token", newToken())
                .fluentPut("audit", "1").fluentPut("state", "0").fluentPut("balance", "0").fluentPut("integral", "0")
                .fluentPut("invite_code", String.format("TTC%04d", Integer.parseInt(id))).fluentPut("hidden", "0")
                .fluentPut("inviter", inviter == null ? "" : inviter.getString("user_id"));
        data.getJSONArray("users").add(u);
        return r("0", "注册成功").fluentPut("token", u.getString("token"));
    }

    private static boolean pwdLengthOk(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 20;
    }

    private JSONObject login() {
        JSONObject u = user(s("user_phone"));
        if (u == null) {
            return r("4", "该手机号尚未注册");
        } else if (!u.getString("user_pwd").equals(s("user_pwd"))) {
            return r("5", "密码错误");
        }
        u.put("token", newToken());
        return r(u.getString("audit"), auditText(u)).fluentPut("token", u.getString("token")).fluentPut("brand", brandName(u.getString("brand")))
                .fluentPut("name", u.getString("name")).fluentPut("user_img", u.getString("user_img")).fluentPut("city", u.getString("city"));
    }

    private static String auditText(JSONObject u) {
        switch (u.getString("audit")) {
            case "0": return "登录成功";
            case "1": return "请完善您的资料";
            case "2": return "您的资料正在审核中";
            case "3": return "您的资料未通过审核";
            case "6": return "您的公司信息正在审核中";
            default: return "您的公司信息未通过审核";
        }
    }

    private JSONObject forgotPwd() {
        JSONObject u = user(s("user_phone"));
        String pwd = s("user_pwd");
        if (u == null) {
            return r("1", "该手机号尚未注册");
        } else if (!pwdLengthOk(pwd)) {
            return r("1", "密码长度须为6-20位");
        } else if (!codeOk(s("user_phone"))) {
            return r("1", "验证码错误");
        }
        u.put("user_pwd", pwd);
        return r("0", "密码已重置，请重新登录");
    }

    private JSONObject updatePwd() {
        String pwd = s("new_pwd");
        if (!me.getString("user_pwd").equals(s("old_pwd"))) {
            return r("1", "原密码错误");
        } else if (!pwdLengthOk(pwd)) {
            return r("1", "密码长度须为6-20位");
        }
        me.put("user_pwd", pwd);
        return r("0", "密码修改成功");
    }

    private JSONObject personalData() {
        for (String k : "sex name brand city county bc_id".split(" ")) {
            if (s(k).isEmpty()) {
                return r("1", "请把资料填写完整");
            }
        }
        if (s("name").length() > 10) {
            return r("1", "姓名不能超过十个字符");
        }
        for (String k : "sex name brand city county bc_id state".split(" ")) {
            me.put(k, s(k));
        }
        String img = upload("img_post");
        if (img != null) {
            me.put("user_img", img);
        }
        return r("0", "资料已保存");
    }

    private JSONObject addImg() {
        String card = upload("business_card");
        if (card == null) {
            return r("1", "请上传名片照片");
        }
        me.fluentPut("business_card", card).fluentPut("audit", "2");
        return r("0", "提交成功，请等待审核");
    }

    private JSONObject updateCompany() {
        String bc = s("bc_id");
        if (s("city").isEmpty() || s("brand").isEmpty() || s("county").isEmpty() || bc.isEmpty()) {
            return r("1", "请把公司信息填写完整");
        }
        me.fluentPut("city", s("city")).fluentPut("brand", s("brand")).fluentPut("county", s("county")).fluentPut("bc_id", bc).fluentPut("audit", "6");
        return r("0", "修改成功，请等待审核");
    }

    private JSONObject place(JSONObject u) {
        JSONObject county = find("counties", "county_id", u.getString("county")), bc = find("circles", "bc_id", u.getString("bc_id"));
        JSONObject city = find("cities", "city_id", u.getString("city"));
        return new JSONObject().fluentPut("b_id", u.getString("brand")).fluentPut("b_name", brandName(u.getString("brand")))
                .fluentPut("city_id", u.getString("city")).fluentPut("city_name", city == null ? "" : city.getString("city_name"))
                .fluentPut("county_id", u.getString("county")).fluentPut("county_name", county == null ? "" : county.getString("county_name"))
                .fluentPut("bc_id", u.getString("bc_id")).fluentPut("bc_name", bc == null ? "" : bc.getString("bc_name"));
    }

    private JSONObject updateInformation() {
        if (s("name").isEmpty() || s("name").length() > 10) {
            return r("1", "姓名不能为空且不能超过十个字符");
        }
        for (String k : "name sex age state".split(" ")) {
            me.put(k, s(k));
        }
        String img = upload("user_img");
        if (img != null) {
            me.put("user_img", img);
        }
        return r("0", "修改成功");
    }

    private JSONObject feedback() {
        if (s("content").trim().isEmpty()) {
            return r("1", "请输入反馈内容");
        }
        data.getJSONArray("feedback").add(new JSONObject().fluentPut("user_id", me.getString("user_id")).fluentPut("qq", s("qq"))
                .fluentPut("other_code", s("other_code")).fluentPut("content", s("content")).fluentPut("create_time", now()));
        return r("0", "感谢您的反馈");
    }

    // ---- wallet and points

    private JSONObject saveAccount(JSONObject a) {
        boolean bank = a == null ? s("type").equals("1") : a.getString("type").equals("1");
        if (a == null && !s("a_id").isEmpty()) {
            return r("1", "账户不存在");
        } else if (a == null && !bank && !s("type").equals("2")) {
            return r("1", "账户类型有误");
        }
        String[] fields = (bank ? "card_number bank_name open_account cardholder" : "card_number cardholder").split(" ");
        for (String k : fields) {
            if (s(k).trim().isEmpty()) {
                return r("1", "请把账户信息填写完整");
            }
        }
        if (a == null) {
            a = new JSONObject().fluentPut("a_id", nextId()).fluentPut("user_id", me.getString("user_id")).fluentPut("type", bank ? "1" : "2")
                    .fluentPut("bank_name", "").fluentPut("open_account", "");
            data.getJSONArray("accounts").add(a);
        }
        for (String k : fields) {
            a.put(k, s(k));
        }
        return r("0", s("a_id").isEmpty() ? "添加成功" : "修改成功");
    }

    private JSONObject delAccount() {
        JSONObject a = mine("accounts", "a_id");
        if (a == null) {
            return r("1", "账户不存在");
        }
        data.getJSONArray("accounts").remove(a);
        return r("0", "删除成功");
    }

    private JSONObject withdrawal() {
        JSONObject a = mine("accounts", "a_id");
        double money = num(s("money")), balance = num(me.getString("balance"));
        if (a == null) {
            return r("1", "请选择提现账户");
        } else if (!(money > 0) || money % 100 != 0) {
            return r("1", "提现金额必须是100的整数倍");
        } else if (money > balance) {
            return r("1", "提现金额不能超过余额");
        }
        me.put("balance", fmt(balance - money));
        record(me, "1", "提现到" + (a.getString("type").equals("1") ? a.getString("bank_name") : "支付宝"), fmt(money), "1");
        return r("0", "提现申请已提交，请等待处理");
    }

    private void record(JSONObject u, String type, String name, String number, String state) {
        data.getJSONArray("records").add(new JSONObject().fluentPut("rec_id", nextId()).fluentPut("user_id", u.getString("user_id"))
                .fluentPut("r_type", type).fluentPut("r_name", name).fluentPut("number", number).fluentPut("create_time", now()).fluentPut("state", state));
    }

    private List<Object> records(String types) {
        List<Object> all = new ArrayList<Object>();
        List<String> wanted = Arrays.asList(types.split(" "));
        for (Object o : mineAll("records")) {
            if (wanted.contains(((JSONObject) o).getString("r_type"))) {
                all.add(o);
            }
        }
        Collections.reverse(all);
        return newestFirst(all, "create_time");
    }

    private static List<Object> newestFirst(List<Object> list, final String key) {
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                return ((JSONObject) b).getString(key).compareTo(((JSONObject) a).getString(key));
            }
        });
        return list;
    }

    private JSONObject invitation() {
        int n = 0;
        for (Object u : data.getJSONArray("users")) {
            n += me.getString("user_id").equals(((JSONObject) u).getString("inviter")) ? 1 : 0;
        }
        return r("0", "").fluentPut("invite_code", me.getString("invite_code")).fluentPut("shareUrl", setting("share_url") + me.getString("invite_code"))
                .fluentPut("msg", "您已成功邀请" + n + "位好友").fluentPut("microcode", setting("qr"));
    }

    private JSONObject exchangeGoods() {
        JSONArray levels = data.getJSONArray("levels");
        double points = num(me.getString("integral"));
        int k = levels.indexOf(level(me));
        JSONObject next = k + 1 < levels.size() ? levels.getJSONObject(k + 1) : null;
        double min = num(level(me).getString("min")), ratio = next == null ? 1 : (points - min) / (num(next.getString("min")) - min);
        JSONObject res = pick(me, "integral").fluentPut("current_rank", rank(me)).fluentPut("ratio", String.format(Locale.ROOT, "%.2f", ratio))
                .fluentPut("user_name", me.getString("name"))
                .fluentPut("content", next == null ? "您已是最高等级" : "距" + next.getString("name") + "还差" + fmt(num(next.getString("min")) - points) + "积分");
        JSONObject out = paged(r("0", ""), data.getJSONArray("goods"), null);
        res.put("goods", out.remove("res"));
        return out.fluentPut("res", res).fluentPut("msg", setting("mall_msg")).fluentPut("address", me.getString("address"));
    }

    private JSONObject exchange() {
        JSONObject g = find("goods", "eg_id", s("eg_id"));
        double points = num(me.getString("integral"));
        if (g == null) {
            return r("1", "商品不存在");
        } else if (s("address").trim().isEmpty()) {
            return r("1", "请填入收货地址");
        } else if (points < num(g.getString("eg_integral"))) {
            return r("1", "您的积分不足");
        }
        me.fluentPut("integral", fmt(points - num(g.getString("eg_integral")))).fluentPut("address", s("address"));
        record(me, "2", g.getString("eg_name"), g.getString("eg_integral"), "1");
        return r("0", "兑换成功");
    }

    private JSONObject checkIn() {
        String today = now().substring(0, 10);
        if (today.equals(me.getString("checkin"))) {
            return r("3", "今天已经签到过了");
        }
        me.fluentPut("checkin", today).fluentPut("integral", fmt(num(me.getString("integral")) + num(setting("checkin_points"))));
        return r("0", "签到成功，获得" + setting("checkin_points") + "积分");
    }

    // ---- recommendations

    private List<Object> opps(String role, JSONObject u, boolean rows) {
        List<Object> all = new ArrayList<Object>();
        JSONArray list = data.getJSONArray("opportunities");
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject o = list.getJSONObject(i);
            if (u.getString("user_id").equals(o.getString(role))) {
                all.add(o);
            }
        }
        newestFirst(all, "createdate");
        for (int i = 0; rows && i < all.size(); i++) {
            all.set(i, row((JSONObject) all.get(i)));
        }
        return all;
    }

    private JSONObject row(JSONObject o) {
        return pick(o, "o_id status b_id grade createdate customer_name is_call").fluentPut("b_name", brandName(o.getString("b_id")))
                .fluentPut("o_type", o.getString("is_valid").equals("2") ? "3" : "0");
    }

    private JSONObject opp() {
        return find("opportunities", "o_id", s("o_id"));
    }

    private JSONObject details() {
        JSONObject o = opp();
        if (o == null) {
            return r("1", "该机会不存在");
        }
        JSONObject con = byId(o.getString("consultant"));
        JSONObject op = pick(o, "o_id b_id status grade customer_name customer_phone peer_name county models remarks is_valid platform_complete"
                + " is_invoice is_call recommended_integral recommended_balance gratitude_integral gratitude_balance thanking")
                .fluentPut("recommended_time", o.getString("createdate")).fluentPut("b_name", brandName(o.getString("b_id")))
                .fluentPut("company", company(o)).fluentPut("integral", o.getString("recommended_integral")).fluentPut("balance", o.getString("recommended_balance"));
        JSONArray cons = new JSONArray();
        if (con != null) {
            cons.add(person(con));
        }
        return r("0", "").fluentPut("state", o.getJSONArray("state")).fluentPut("opportunity", op)
                .fluentPut("recommended", person(byId(o.getString("recommender")))).fluentPut("consultant", cons);
    }

    private JSONObject person(JSONObject u) {
        return pick(u, "state user_phone user_img name").fluentPut("brand", brandName(u.getString("brand")));
    }

    private String company(JSONObject o) {
        JSONObject c = find("companies", "c_id", o.getString("c_id"));
        if (c == null) {
            JSONObject con = byId(o.getString("consultant"));
            c = con == null ? null : dealer(con);
        }
        return c == null ? "" : c.getString("c_name");
    }

    private JSONObject dealer(JSONObject u) {
        for (Object c : data.getJSONArray("companies")) {
            JSONObject co = (JSONObject) c;
            if (co.getString("b_id").equals(u.getString("brand")) && co.getString("bc_id").equals(u.getString("bc_id"))) {
                return co;
            }
        }
        return null;
    }

    private JSONObject received() {
        JSONObject o = opp();
        return o != null && me.getString("user_id").equals(o.getString("consultant")) ? o : null;
    }

    private void step(JSONObject o, String status) {
        o.put("status", status);
        o.getJSONArray("state").add(new JSONObject().fluentPut("o_status", status).fluentPut("s_date", now()));
    }

    private JSONObject callPhone() {
        JSONObject o = received();
        if (o == null) {
            return r("1", "该机会不存在");
        } else if (o.getString("is_valid").equals("2")) {
            return r("1", "该机会已失效");
        }
        o.put("is_call", "0");
        if (o.getString("status").equals(STEPS[0])) {
            step(o, STEPS[1]);
        }
        return r("0", "已记录联系");
    }

    private JSONObject confirmOrdering() {
        JSONObject o = opp();
        if (o == null || o.getString("is_valid").equals("2")) {
            return r("1", "该机会已失效");
        } else if (!o.getString("is_call").equals("0")) {
            return r("1", "请您先与好友取得联系");
        } else if (!o.getString("status").equals(STEPS[0]) && !o.getString("status").equals(STEPS[1])) {
            return r("1", "该机会已确认订车");
        }
        if (o.getString("status").equals(STEPS[0])) {
            step(o, STEPS[1]);
        }
        step(o, STEPS[2]);
        return r("0", "确认订车成功");
    }

    private JSONObject addInvoice() {
        JSONObject o = opp();
        if (o == null || !o.getString("status").equals(STEPS[2])) {
            return r("1", "确认订车后才能填写发票信息");
        } else if (o.getString("is_invoice").equals("1")) {
            return r("1", "发票信息已提交");
        }
        for (String k : "money offer models gifts".split(" ")) {
            if (s(k).isEmpty()) {
                return r("1", "请把发票信息填写完整");
            }
        }
        String img = upload("i_img");
        if (img == null) {
            return r("1", "请上传发票照片");
        }
        data.getJSONArray("invoices").add(pick(new JSONObject(new HashMap<String, Object>(p)), "o_id money offer models gifts").fluentPut("i_id", nextId())
                .fluentPut("i_img", img).fluentPut("is_state", "1").fluentPut("remarks", ""));
        o.put("is_invoice", "1");
        return r("0", "提交成功，请等待审核");
    }

    private JSONObject findInvoice() {
        JSONObject inv = find("invoices", "o_id", s("o_id"));
        return inv == null ? r("1", "暂无发票信息") : ok("", inv);
    }

    private JSONObject updateInvoice() {
        JSONObject inv = find("invoices", "i_id", s("i_id"));
        if (inv == null) {
            return r("1", "发票信息不存在");
        } else if (!inv.getString("is_state").equals("2")) {
            return r("1", "该发票不能修改");
        }
        String brand = brandName(find("opportunities", "o_id", inv.getString("o_id")).getString("b_id")) + "-";
        if (s("models").startsWith(brand)) {
            p.put("models", s("models").substring(brand.length())); // the app puts the brand in front of the model
        }
        for (String k : "money offer models gifts".split(" ")) {
            if (!s(k).isEmpty()) {
                inv.put(k, s(k));
            }
        }
        String img = upload("i_img");
        if (img != null) {
            inv.put("i_img", img);
        }
        inv.fluentPut("is_state", "1").fluentPut("remarks", "");
        return r("0", "提交成功，请等待审核");
    }

    private JSONObject clinch() {
        JSONObject o = opp();
        if (o == null || !o.getString("status").equals(STEPS[3])) {
            return r("1", "该机会尚未成交");
        }
        Set<String> brands = new HashSet<String>(), cons = new HashSet<String>();
        for (Object x : data.getJSONArray("opportunities")) {
            JSONObject same = (JSONObject) x;
            if (same.getString("customer_phone").equals(o.getString("customer_phone"))) {
                brands.add(same.getString("b_id"));
                if (!same.getString("consultant").isEmpty()) {
                    cons.add(same.getString("consultant"));
                }
            }
        }
        JSONObject con = byId(o.getString("consultant"));
        String end = date(o, STEPS[3]);
        return ok("", pick(o, "grade customer_name customer_phone").fluentPut("b_num", String.valueOf(brands.size()))
                .fluentPut("consultant", String.valueOf(cons.size())).fluentPut("day", String.valueOf(days(o.getString("createdate"), end)))
                .fluentPut("user_name", con == null ? "" : con.getString("name")).fluentPut("b_name", brandName(o.getString("b_id")))
                .fluentPut("company", company(o)).fluentPut("end_time", end));
    }

    private JSONObject otherClues() {
        JSONArray res = new JSONArray();
        for (Object x : data.getJSONArray("opportunities")) {
            JSONObject o = (JSONObject) x;
            if (o.getString("customer_phone").equals(s("customer_phone")) && !o.getString("o_id").equals(s("o_id"))) {
                JSONObject con = byId(o.getString("consultant"));
                JSONArray st = o.getJSONArray("state");
                res.add(new JSONObject().fluentPut("brand", brandName(o.getString("b_id"))).fluentPut("company", company(o))
                        .fluentPut("name", con == null ? "待分配" : con.getString("name")).fluentPut("state", st.getJSONObject(st.size() - 1)));
            }
        }
        return ok("", res);
    }

    private JSONObject search() {
        JSONArray res = new JSONArray();
        String val = s("val").trim(), status = s("status");
        for (Object x : opps(s("type").equals("1") ? "recommender" : "consultant", me, false)) {
            JSONObject o = (JSONObject) x;
            boolean text = val.isEmpty() || o.getString("customer_name").contains(val) || o.getString("customer_phone").contains(val)
                    || brandName(o.getString("b_id")).contains(val);
            if (text && (status.isEmpty() || status.equals(o.getString("status")))) {
                res.add(row(o));
            }
        }
        return res.isEmpty() ? r("1", "没有找到相关的机会") : ok("", res);
    }

    private JSONObject successRate() {
        List<Object> sent = opps("recommender", me, false), got = opps("consultant", me, false), all = new ArrayList<Object>(sent);
        all.addAll(got);
        return ok("", new JSONObject().fluentPut("turnover_rate_tj", rate(sent)).fluentPut("turnover_rate_hq", rate(got)).fluentPut("turnover_rate", rate(all)));
    }

    private String rate(List<Object> list) {
        return list.isEmpty() ? "0%" : Math.round(100.0 * deals(list) / list.size()) + "%";
    }

    private int deals(List<Object> list) {
        int n = 0;
        for (Object o : list) {
            n += ((JSONObject) o).getString("status").equals(STEPS[3]) ? 1 : 0;
        }
        return n;
    }

    private JSONObject addOpportunity(boolean again) {
        String phone = s("customer_phone"), b = s("b_id"), c = s("c_id").isEmpty() ? "0" : s("c_id");
        JSONObject src = again ? received() : null, company = find("companies", "c_id", c);
        for (String k : "customer_name customer_phone b_id grade".split(" ")) {
            if (s(k).isEmpty()) {
                return r("1", "请把客户信息填写完整");
            }
        }
        if (again && src == null) {
            return r("1", "该机会不存在");
        } else if (!phone.matches("1\\d{10}") || phone.equals(me.getString("user_phone"))) {
            return r("1", "请输入正确的客户手机号");
        } else if (find("brands", "b_id", b) == null) {
            return r("1", "请选择意向品牌");
        } else if (b.equals(me.getString("brand"))) {
            return r("1", "不能推荐自己所在的品牌");
        } else if (!c.equals("0") && (company == null || !company.getString("b_id").equals(b))) {
            return r("1", "所选4S店不属于该品牌");
        }
        for (Object x : data.getJSONArray("opportunities")) {
            JSONObject o = (JSONObject) x;
            if (o.getString("customer_phone").equals(phone) && o.getString("b_id").equals(b) && !o.getString("is_valid").equals("2")) {
                return r("1", "该客户已被推荐过此品牌");
            }
        }
        JSONObject con = null;
        int conLeads = 0;
        for (Object x : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) x;
            if (u.getString("audit").equals("0") && u.getString("brand").equals(b) && u != me && (company == null || company == dealer(u))) {
                int leads = opps("consultant", u, false).size();
                if (con == null || leads < conLeads) {
                    con = u;
                    conLeads = leads;
                }
            }
        }
        String now = now();
        JSONObject o = pick(new JSONObject(new HashMap<String, Object>(p)), "customer_name customer_phone b_id grade peer_name models county remarks").fluentPut("o_id", nextId())
                .fluentPut("recommender", me.getString("user_id")).fluentPut("consultant", con == null ? "" : con.getString("user_id"))
                .fluentPut("c_id", c).fluentPut("createdate", now).fluentPut("status", STEPS[0]).fluentPut("state", new JSONArray())
                .fluentPut("is_call", "1").fluentPut("is_valid", "1").fluentPut("platform_complete", "1").fluentPut("is_invoice", "0").fluentPut("thanking", "");
        for (String k : "recommended_integral recommended_balance gratitude_integral gratitude_balance".split(" ")) {
            o.put(k, "0");
        }
        o.getJSONArray("state").add(new JSONObject().fluentPut("o_status", STEPS[0]).fluentPut("s_date", now));
        data.getJSONArray("opportunities").add(o);
        return r("0", con == null ? "推荐成功，线索待分配" : "推荐成功，已交给销售顾问" + con.getString("name"));
    }

    private JSONObject thanks() {
        JSONObject o = received();
        double points = s("gratitude_integral").isEmpty() ? 0 : num(s("gratitude_integral"));
        double money = s("gratitude_balance").isEmpty() ? 0 : num(s("gratitude_balance"));
        if (o == null) {
            return r("1", "该机会不存在");
        } else if (!o.getString("status").equals(STEPS[3]) && !o.getString("is_valid").equals("3")) {
            return r("1", "成交后才能感谢推荐人");
        } else if (num(o.getString("gratitude_integral")) + num(o.getString("gratitude_balance")) > 0) {
            return r("1", "您已感谢过推荐人");
        } else if (!(points >= 0 && money >= 0 && points + money > 0)) {
            return r("1", "请输入感谢的积分或现金");
        } else if (points > num(me.getString("integral")) || money > num(me.getString("balance"))) {
            return r("1", "您的积分或现金不足");
        }
        JSONObject rec = byId(o.getString("recommender"));
        me.fluentPut("integral", fmt(num(me.getString("integral")) - points)).fluentPut("balance", fmt(num(me.getString("balance")) - money));
        rec.fluentPut("integral", fmt(num(rec.getString("integral")) + points)).fluentPut("balance", fmt(num(rec.getString("balance")) + money));
        if (money > 0) {
            record(me, "3", "感谢推荐人" + rec.getString("name"), "-" + fmt(money), "0");
            record(rec, "3", me.getString("name") + "的感谢金", "+" + fmt(money), "0");
        }
        o.fluentPut("gratitude_integral", fmt(points)).fluentPut("gratitude_balance", fmt(money)).fluentPut("thanking", s("thanking"));
        return r("0", "感谢已送达");
    }

    // ---- circle

    private boolean locate() {
        double lat = num(s("lat")), lng = num(s("lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return false;
        }
        me.fluentPut("lat", s("lat")).fluentPut("lng", s("lng"));
        return true;
    }

    private JSONObject findLatLng() {
        return locate() ? ok("", near("", "")) : r("1", "位置信息有误");
    }

    private JSONArray near(String sex, String name) {
        JSONArray res = new JSONArray();
        for (Object x : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) x;
            boolean sexOk = sex.isEmpty() || sex.equals("全部") || sex.equals(u.getString("sex"));
            if (u != me && u.getString("audit").equals("0") && !u.getString("hidden").equals("1") && sexOk && u.getString("name").contains(name)
                    && (!name.isEmpty() || !u.getString("lat").isEmpty())) {
                boolean both = !u.getString("lat").isEmpty() && !me.getString("lat").isEmpty();
                res.add(pick(u, "user_phone user_img name sex").fluentPut("rank", rank(u)).fluentPut("brand", brandName(u.getString("brand")))
                        .fluentPut("distance", both ? String.valueOf(distance(me, u)) : ""));
            }
        }
        return res;
    }

    private static long distance(JSONObject a, JSONObject b) {
        double la1 = Math.toRadians(num(a.getString("lat"))), la2 = Math.toRadians(num(b.getString("lat")));
        double dl = Math.toRadians(num(b.getString("lng")) - num(a.getString("lng")));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private JSONObject hiddenDisplay() {
        if (!s("code").equals("1") && !s("code").equals("2")) {
            return r("1", "参数有误");
        }
        me.put("hidden", s("code").equals("2") ? "1" : "0");
        return r("0", s("code").equals("2") ? "已隐藏您的位置信息" : "已显示您的位置信息");
    }

    private JSONObject searchUser() {
        JSONArray res = s("name").trim().isEmpty() ? new JSONArray() : near("", s("name").trim());
        return res.isEmpty() ? r("1", "没有找到该用户") : ok("", res);
    }

    private JSONObject findUser() {
        JSONObject u = user(s("user_phone"));
        return u == null ? r("1", "用户不存在") : ok("", new JSONArray().fluentAdd(pick(u, "user_img name")));
    }

    // ---- notices and rankings

    private List<JSONObject> byBalance() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object u : data.getJSONArray("users")) {
            if (((JSONObject) u).getString("audit").equals("0")) {
                list.add((JSONObject) u);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(num(b.getString("balance")), num(a.getString("balance")));
            }
        });
        return list;
    }

    private JSONObject bonusRanking() {
        List<JSONObject> list = byBalance();
        JSONArray res = new JSONArray();
        for (int i = 0; i < list.size() && i < PAGE; i++) {
            res.add(pick(list.get(i), "user_id user_img name balance"));
        }
        return ok("", res).fluentPut("current", pick(me, "user_id user_img name balance").fluentPut("ranking", String.valueOf(list.indexOf(me) + 1)));
    }

    private JSONObject bonusRankingOne() {
        JSONObject u = byId(s("user_id"));
        if (u == null) {
            return r("1", "用户不存在");
        }
        JSONObject dealer = dealer(u);
        List<Object> sent = opps("recommender", u, false), got = opps("consultant", u, false);
        return ok("", pick(u, "sex user_phone integral balance").fluentPut("rank", rank(u)).fluentPut("brand", brandName(u.getString("brand")))
                .fluentPut("company", dealer == null ? "" : dealer.getString("c_name")).fluentPut("recommended", String.valueOf(sent.size()))
                .fluentPut("receive", String.valueOf(got.size())).fluentPut("recommended_clinch", String.valueOf(deals(sent)))
                .fluentPut("receive_clinch", String.valueOf(deals(got))));
    }

    private JSONObject brandRanking() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object b : data.getJSONArray("brands")) {
            int n = 0;
            for (Object o : data.getJSONArray("opportunities")) {
                JSONObject op = (JSONObject) o;
                n += op.getString("b_id").equals(((JSONObject) b).getString("b_id")) && op.getString("status").equals(STEPS[3]) ? 1 : 0;
            }
            list.add(pick((JSONObject) b, "b_id b_name").fluentPut("sales_number", String.valueOf(n)));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Integer.parseInt(b.getString("sales_number")) - Integer.parseInt(a.getString("sales_number"));
            }
        });
        return paged(r("0", ""), list, null);
    }

    private JSONObject version() {
        String[] mine = s("YourVersion").split("\\."), latest = setting("version").split("\\.");
        for (int i = 0; i < Math.max(mine.length, latest.length); i++) {
            if (part(mine, i) != part(latest, i)) {
                return part(mine, i) > part(latest, i) ? r("0", "已是最新版本") : r("1", "检测到新版本")
                        .fluentPut("info", new JSONObject().fluentPut("version", setting("version")).fluentPut("down_herf", setting("down_herf")));
            }
        }
        return r("0", "已是最新版本");
    }

    private static int part(String[] v, int i) {
        try {
            return Integer.parseInt(v[i].replaceAll("\\D", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- helpers

    private static JSONObject r(String code, String reason) {
        return new JSONObject().fluentPut("code", code).fluentPut("reason", reason);
    }

    private static JSONObject ok(String reason, Object res) {
        return r("0", reason).fluentPut("res", res);
    }

    private JSONObject paged(JSONObject out, List<?> all, String maxKey) {
        int from = (Math.max(1, (int) num(s("pageNO"))) - 1) * PAGE;
        out.put("res", new JSONArray(new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())))));
        if (maxKey != null) {
            out.put(maxKey, String.valueOf(Math.max(1, (all.size() + PAGE - 1) / PAGE)));
        }
        return out;
    }

    private String s(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private String setting(String key) {
        return data.getJSONObject("settings").getString(key);
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    private String href(String page) {
        return "http://" + host + "/page/" + page;
    }

    /** Copies of a list's rows, each with the address of its page on this server. */
    private JSONArray linked(String list, String id, String kind) {
        JSONArray out = new JSONArray();
        for (Object o : data.getJSONArray(list)) {
            out.add(((JSONObject) ((JSONObject) o).clone()).fluentPut("href", href(kind + "/" + ((JSONObject) o).getString(id))));
        }
        return out;
    }

    /** The pages that the notices, the current period and the brands' prices link to: /page/notice/ID, /page/current, /page/brand/ID. */
    String page(String path) {
        String[] k = path.split("/");
        String kind = k.length > 2 ? k[2] : "", id = k.length > 3 ? k[3] : "";
        JSONObject n = kind.equals("current") ? data.getJSONObject("current") : kind.equals("notice") ? find("notices", "n_id", id) : null;
        if (n != null) {
            return page(n.getString("title"), n.getString("start_time") + " - " + n.getString("end_time"));
        }
        JSONObject b = kind.equals("brand") ? find("brands", "b_id", id) : null;
        if (b == null) {
            return null;
        }
        StringBuilder prices = new StringBuilder();
        for (Object m : data.getJSONArray("models")) {
            if (id.equals(((JSONObject) m).getString("b_id"))) {
                prices.append(((JSONObject) m).getString("m_name")).append(" ").append(((JSONObject) m).getString("price")).append("<br>");
            }
        }
        return page(b.getString("b_name") + "报价", prices.length() == 0 ? "暂无报价" : prices.toString());
    }

    private JSONObject find(String list, String key, String value) {
        for (Object o : data.getJSONArray(list)) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject user(String phone) {
        return find("users", "user_phone", phone);
    }

    private JSONObject byId(String id) {
        return find("users", "user_id", id);
    }

    private JSONObject mine(String list, String key) {
        JSONObject o = find(list, key, s(key));
        return o != null && me.getString("user_id").equals(o.getString("user_id")) ? o : null;
    }

    private JSONArray mineAll(String list) {
        JSONArray res = new JSONArray();
        for (Object o : data.getJSONArray(list)) {
            if (me.getString("user_id").equals(((JSONObject) o).getString("user_id"))) {
                res.add(o);
            }
        }
        return res;
    }

    private JSONArray rows(String list, String filters, String fields) {
        JSONArray res = new JSONArray();
        next:
        for (Object x : data.getJSONArray(list)) {
            JSONObject o = (JSONObject) x;
            for (String f : filters.isEmpty() ? new String[0] : filters.split(" ")) {
                if (!s(f).isEmpty() && !s(f).equals(o.getString(f))) {
                    continue next;
                }
            }
            JSONObject row = new JSONObject();
            for (String f : fields.split(" ")) {
                row.put(f.replaceAll("=.*", ""), o.getString(f.replaceAll(".*=", "")));
            }
            res.add(row);
        }
        return res;
    }

    private static JSONObject pick(JSONObject src, String keys) {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) {
            o.put(k, src.getString(k) == null ? "" : src.getString(k));
        }
        return o;
    }

    private String brandName(String id) {
        JSONObject b = find("brands", "b_id", id);
        return b == null ? "" : b.getString("b_name");
    }

    private JSONObject level(JSONObject u) {
        JSONObject cur = null;
        for (Object l : data.getJSONArray("levels")) {
            if (cur == null || num(u.getString("integral")) >= num(((JSONObject) l).getString("min"))) {
                cur = (JSONObject) l;
            }
        }
        return cur;
    }

    private String rank(JSONObject u) {
        return level(u).getString("name");
    }

    private static String date(JSONObject o, String status) {
        for (Object s : o.getJSONArray("state")) {
            if (((JSONObject) s).getString("o_status").equals(status)) {
                return ((JSONObject) s).getString("s_date");
            }
        }
        return "";
    }

    private static long days(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return (f.parse(to).getTime() - f.parse(from).getTime()) / 86400000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    private String upload(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        String path = "uploads/" + nextId() + ".jpg";
        data.getJSONObject("uploads").put(path, Base64.getEncoder().encodeToString(bytes));
        return path;
    }

    private String nextId() {
        int n = data.getIntValue("next_id");
        data.put("next_id", n + 1);
        return String.valueOf(n);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.ROOT, "%.2f", d);
    }
}
