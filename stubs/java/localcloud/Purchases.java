// Stand-in for the cloud service (local replacement, not the real service), written from the
// client's calls: store purchases on the service gateway (JSON in, JSON out). The plan catalogue
// the service holds (iab/productlist), the orders made before a store purchase (iab/createorder),
// and the store's purchase of an order (iab/updateorder), which marks it paid and gives the
// account the plan's capacity and a later package expiry, as getinfo then reports.
package localcloud;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localcloud.LocalCloudServer.Call;
import localcloud.Store.Account;

public final class Purchases {
    /** Any other failure: an unknown product or order. */
    static final int FAILED = 999;

    private Purchases() {
    }

    /** One plan the service sells: a store product that gives the package capacityMb for months. */
    public static final class Plan {
        public final String productId, section, group, tab;
        public final long capacityMb;
        public final int months;
        public String sectionContent = "", groupContent = "", titleKey = "";
        public boolean focus, showTitle = true, specialTheme, subscribe = true;

        Plan(String productId, String section, String group, String tab, long capacityMb, int months) {
            this.productId = productId;
            this.section = section;
            this.group = group;
            this.tab = tab;
            this.capacityMb = capacityMb;
            this.months = months;
        }
    }

    /** An order for a plan; paid once the store's purchase of it is reported. */
    public static final class Order {
        public final String paymentId, userid, productId, currency;
        public final Double price;
        public boolean paid;
        public String txnId, postData;

        Order(String paymentId, String userid, String productId, String currency, Double price) {
            this.paymentId = paymentId;
            this.userid = userid;
            this.productId = productId;
            this.currency = currency;
            this.price = price;
        }
    }

    /** The plans (in the order they were added) and the orders. */
    public static final class Catalogue {
        private final List<Plan> plans = new ArrayList<>();
        private final Map<String, Order> orders = new LinkedHashMap<>();
        private long nextPayment = 70001;

        /** Adds a plan: tab "Y" (yearly) or "M" (monthly), in that section and group of the list. */
        public synchronized Plan addPlan(String productId, String section, String group, String tab, long capacityMb, int months) {
            Plan p = new Plan(productId, section, group, tab, capacityMb, months);
            plans.add(p);
            return p;
        }

        public synchronized Plan plan(String productId) {
            for (Plan p : plans) {
                if (p.productId.equalsIgnoreCase(String.valueOf(productId))) return p;
            }
            return null;
        }

        synchronized List<Plan> plans() {
            return new ArrayList<>(plans);
        }

        synchronized Order newOrder(String userid, String productId, String currency, Double price) {
            Order o = new Order(String.valueOf(nextPayment++), userid, productId, currency, price);
            orders.put(o.paymentId, o);
            return o;
        }

        public synchronized Order order(String paymentId) {
            return orders.get(paymentId);
        }

        /** The user's orders, oldest first. */
        public synchronized List<Order> orders(String userid) {
            List<Order> of = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.userid.equalsIgnoreCase(userid)) of.add(o);
            }
            return of;
        }
    }

    static void register(LocalCloudServer s) {
        Store st = s.store();
        s.on("/sg/iab/productlist", c -> productList(c, st));
        s.on("/sg/iab/createorder", c -> createOrder(c, st));
        s.on("/sg/iab/updateorder", c -> updateOrder(c, st));
    }

    /** pages[{sections[{sectionName, sectionContent, sectionKey, groups[{groupName, groupContent, products[...]}]}]}]. */
    private static void productList(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Wire.Doc x = new Wire.Doc("productlist").el("status", a == null ? ServiceGateway.AUTH_FAILED : ServiceGateway.OK);
        if (a != null) {
            Map<String, Map<String, List<Plan>>> sections = new LinkedHashMap<>();
            for (Plan p : st.iab.plans()) {
                sections.computeIfAbsent(p.section, k -> new LinkedHashMap<>()).computeIfAbsent(p.group, k -> new ArrayList<>()).add(p);
            }
            Wire.Doc page = x.open("data").open("pages");
            for (Map.Entry<String, Map<String, List<Plan>>> section : sections.entrySet()) {
                Plan first = section.getValue().values().iterator().next().get(0);
                Wire.Doc sec = page.open("sections").el("sectionName", section.getKey())
                        .el("sectionContent", first.sectionContent).el("sectionKey", section.getKey());
                for (List<Plan> group : section.getValue().values()) {
                    Wire.Doc g = sec.open("groups").el("groupName", group.get(0).group).el("groupContent", group.get(0).groupContent);
                    for (Plan p : group) {
                        g.open("products").el("productId", p.productId).el("tab", p.tab).el("titleKey", p.titleKey)
                                .el("isFocus", p.focus).el("isShowTitle", p.showTitle).el("isSpecialTheme", p.specialTheme)
                                .el("isSubscribe", p.subscribe).close();
                    }
                    g.close();
                }
                sec.close();
            }
        }
        c.json(x);
    }

    /** Stores an order for a listed plan, unpaid; replies its paymentId. */
    private static void createOrder(Call c, Store st) throws Exception {
        Account a = ServiceGateway.tokenAccount(c, st);
        Plan plan = st.iab.plan(c.p("productId"));
        int status = a == null ? ServiceGateway.AUTH_FAILED : plan == null ? FAILED : ServiceGateway.OK;
        Wire.Doc x = new Wire.Doc("createorder").el("status", status);
        if (status == ServiceGateway.OK) {
            String price = c.p("price");
            Order o = st.iab.newOrder(a.userid, plan.productId, c.p("currency"), price == null || price.isEmpty() ? null : Double.valueOf(price));
            x.open("data").el("paymentId", o.paymentId).close();
        }
        c.json(x);
    }

    /**
     * The store's purchase (status 0) of the user's order: the order is paid, and the account gets
     * the plan's capacity (when larger) and an expiry months later than now or its current one. A
     * paid order reported again changes nothing more.
     */
    private static void updateOrder(Call c, Store st) throws Exception {
        Order o = st.iab.order(c.p("paymentId"));
        Account a = o == null ? null : st.account(o.userid);
        boolean mine = a != null && a.userid.equalsIgnoreCase(String.valueOf(c.p("userId")));
        int status = !mine ? FAILED : !"0".equals(c.p("status")) ? FAILED : ServiceGateway.OK;
        if (status == ServiceGateway.OK) {
            Plan plan = st.iab.plan(o.productId);
            synchronized (a) {
                if (!o.paid) {
                    o.paid = true;
                    o.txnId = c.p("txnId");
                    o.postData = c.p("postData");
                    a.capacityMb = Math.max(a.capacityMb, plan.capacityMb);
                    a.packageName = plan.group;
                    long from = Math.max(System.currentTimeMillis(), a.packageExpire);
                    a.packageExpire = java.time.Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC).plusMonths(plan.months).toInstant().toEpochMilli();
                }
            }
        }
        c.json(new Wire.Doc("updateorder").el("status", status));
    }
}
