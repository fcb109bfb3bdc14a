/*
 * The ordering calls of the backend stand-in: JSON POSTs to <base>v2/?opname=<op> (brands with their
 * branches and opening hours, a brand's menu, placing, listing and cancelling orders), and the points
 * transactions under <base>api/v4/Transactions/ (balance, redeem, cancel). Each checks the keys the app
 * sends in its headers.
 */
package com.draranor.westernroad.backend;

import static com.draranor.westernroad.backend.BackendServer.envelope;
import static com.draranor.westernroad.backend.Store.text;

import com.draranor.westernroad.backend.Store.Member;
import com.draranor.westernroad.backend.Store.Transaction;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

/**
 * Both entry points check header keys, then dispatch on the opname parameter (answer) or on the
 * path's end (points). They read and change the shared Store; changes to orders and to members'
 * transactions are made under a lock on the store, so calls on the server's several threads don't
 * interleave.
 */
class OrderingApi {

    /**
     * answer needs mms_secretkey equal to SECRET and mms_merchant equal to MERCHANT; points needs
     * SECRET_V4 as the secret key, AUTH as the Authorization header and the same merchant.
     */
    static final String SECRET = "wr-mms-secret", SECRET_V4 = "wr-mms-secret-v4", MERCHANT = "141", AUTH = "Bearer wr-loyalty";
    /**
     * Page size for getcustomerorders: page 1 holds a customer's 50 newest orders, page 2 the next
     * 50.
     */
    private static final int ORDERS_PAGE = 50;

    private final Store store;

    OrderingApi(Store store) {
        this.store = store;
    }

    /**
     * Wrong keys give a Failed envelope with HTTP 200 here, whereas points throws for a 401. A
     * call with no JSON body is treated as an empty object, so the has() checks in each operation
     * still work.
     */
    JsonElement answer(BackendServer.Call call) throws BackendServer.HttpError {
        if (!SECRET.equals(call.header("mms_secretkey")) || !MERCHANT.equals(call.header("mms_merchant"))) {
            return envelope("Failed", "Not authorised");
        }
        JsonObject body = call.body == null ? new JsonObject() : call.body;
        switch (call.param("opname")) {
            case "getallbrands":
                return brands(call, body);
            case "getmenu":
                return menu(call, body);
            case "neworder":
                return newOrder(call, body);
            case "getcustomerorders":
                return orders(body);
            case "cancelorder":
                return cancel(body);
            default:
                return envelope("Failed", "Unknown operation: " + call.param("opname"));
        }
    }

    /**
     * Only a Local of exactly "ar" picks Arabic; a missing Local or any other value gives English.
     */
    private static String lang(JsonObject body) {
        return body.has("Local") && "ar".equals(body.get("Local").getAsString()) ? "ar" : "en";
    }

    /**
     * A missing key makes body.get return null and throw, and a non-numeric string fails to parse;
     * both give 0. So a getallbrands call without Lat and Log measures distances from latitude 0,
     * longitude 0.
     */
    private static double number(JsonObject body, String key) {
        try {
            return Double.parseDouble(body.get(key).getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /* A refusal, with its reason both as the Value and as the Message that the ordering screens show. */
    private static JsonObject failed(String reason) {
        JsonObject reply = envelope("Failed", reason);
        reply.addProperty("Message", reason);
        return reply;
    }

    /* Puts an object's English name under enName and its name in the asked language under Name. */
    private static void names(JsonObject object, String lang) {
        // enName must be read before Name is replaced: swapping the two lines would take the
        // English text out of the already-localized string.
        object.addProperty("enName", text(object.get("Name"), "en"));
        object.addProperty("Name", text(object.get("Name"), lang));
    }

    /* Great-circle distance in kilometres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula on a sphere of radius 6371 km. Two points one degree of latitude
        // apart: dLat = 0.01745 rad, a = sin²(0.00873) ≈ 7.6e-5, and the result is about 111.2 km.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /* Today's opening hours of a branch, with whether it is open now and the minutes until it closes. */
    static JsonObject openingHours(JsonObject branch, LocalDateTime now) {
        // Open and Close must be ISO times such as "09:00"; anything else throws, and
        // BackendServer.handle turns that into a Failed envelope.
        LocalTime open = LocalTime.parse(branch.get("Open").getAsString()), close = LocalTime.parse(branch.get("Close").getAsString());
        JsonArray hours = new JsonArray();
        // LocalTime prints nine o'clock as "09:00", so appending ":00" gives "09:00:00".
        hours.add(open + ":00");
        hours.add(close + ":00");
        JsonArray weekDays = new JsonArray();
        // Every weekday gets the same hours; one array instance is shared by all seven days and by
        // Today.
        for (DayOfWeek day : DayOfWeek.values()) {
            JsonObject weekDay = new JsonObject();
            weekDay.addProperty("DayID", day.getValue());
            weekDay.addProperty("DayStr", day.getDisplayName(TextStyle.FULL, Locale.ENGLISH));
            weekDay.add("Hours", hours);
            weekDays.add(weekDay);
        }
        LocalTime time = now.toLocalTime();
        // A close earlier than open means the branch closes after midnight. With 18:00 to 02:00,
        // it is open at 23:00 (not before open) and at 01:00 (before close).
        boolean overnight = close.isBefore(open);
        boolean isOpen = overnight ? !time.isBefore(open) || time.isBefore(close) : !time.isBefore(open) && time.isBefore(close);
        // Minutes until closing, or 0 when closed. At 23:00 with close 02:00, the duration is -21
        // h; time is after close, so a day is added, giving 180. At 01:00 it is simply 60.
        long left = isOpen ? java.time.Duration.between(time, close).plusDays(time.isAfter(close) ? 1 : 0).toMinutes() : 0;
        JsonObject today = new JsonObject();
        today.addProperty("DayID", now.getDayOfWeek().getValue());
        today.addProperty("DayStr", now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
        // This uses left rather than isOpen: at 21:59:30 with close 22:00, only 30 seconds remain,
        // toMinutes gives 0, and Open is false.
        today.addProperty("Open", left > 0);
        today.add("Hours", hours);
        // 0 when closed or under a minute is left; 2 when 30 or fewer minutes remain (30 gives 2,
        // 45 gives 1); 1 otherwise.
        today.addProperty("BranchStatus", left == 0 ? 0 : left <= 30 ? 2 : 1);
        today.addProperty("TimeLeft", left);
        JsonObject openingHours = new JsonObject();
        openingHours.add("WeekDays", weekDays);
        openingHours.add("Today", today);
        return openingHours;
    }

    /**
     * Brands without a Menu are left out. now is taken once, so every branch is judged at the same
     * moment. Locale.ROOT keeps a dot as the decimal separator whatever the machine's default
     * locale is.
     */
    private JsonElement brands(BackendServer.Call call, JsonObject body) {
        double lat = number(body, "Lat"), lng = number(body, "Log");
        LocalDateTime now = LocalDateTime.now();
        JsonArray brands = new JsonArray();
        for (JsonElement element : store.catalog.getAsJsonArray("Brands")) {
            JsonObject brand = element.getAsJsonObject();
            if (!brand.has("Menu")) {
                continue;
            }
            JsonArray branches = new JsonArray();
            for (JsonElement branchElement : brand.getAsJsonArray("Branches")) {
                JsonObject branch = branchElement.getAsJsonObject(), row = new JsonObject();
                row.addProperty("ID", branch.get("ID").getAsString());
                row.addProperty("Name", text(branch.get("Name"), lang(body)));
                row.addProperty("BranchTitle", text(branch.get("Name"), lang(body)));
                row.addProperty("Address", text(branch.get("Address"), lang(body)));
                row.addProperty("Latitude", branch.get("Latitude").getAsString());
                row.addProperty("Longitude", branch.get("Longitude").getAsString());
                row.addProperty("Distance", String.format(Locale.ROOT, "%.1f", distance(lat, lng,
                        branch.get("Latitude").getAsDouble(), branch.get("Longitude").getAsDouble())));
                row.addProperty("PointsConversion", "1");
                row.add("OpeningHours", openingHours(branch, now));
                branches.add(row);
            }
            JsonObject row = new JsonObject();
            row.addProperty("ID", brand.get("ID").getAsString());
            row.addProperty("Name", text(brand.get("Name"), lang(body)));
            row.addProperty("Img", call.file(brand.get("Img")));
            row.addProperty("DineIn", brand.getAsJsonObject("Menu").get("DineIn").getAsBoolean());
            // The count is of branches actually listed, sent as a string.
            row.addProperty("NumOfBranches", String.valueOf(branches.size()));
            row.add("Branches", branches);
            brands.add(row);
        }
        return envelope("Done", brands);
    }

    private JsonElement menu(BackendServer.Call call, JsonObject body) {
        // A call without BrandID looks up the empty ID. An unknown brand, or one without a Menu,
        // is refused with a Message.
        JsonObject brand = store.brand(body.has("BrandID") ? body.get("BrandID").getAsString() : "");
        if (brand == null || !brand.has("Menu")) {
            return failed("No menu for this brand");
        }
        JsonObject source = brand.getAsJsonObject("Menu"), menu = new JsonObject();
        menu.addProperty("ID", brand.get("ID").getAsString());
        menu.addProperty("Name", text(brand.get("Name"), lang(body)));
        menu.addProperty("enName", text(brand.get("Name"), "en"));
        menu.addProperty("Logo", call.file(brand.get("Img")));
        for (String key : new String[]{"Tax", "Discount", "DeliveryCharges"}) {
            menu.add(key, source.get(key));
        }
        menu.add("payments", source.get("payments"));
        JsonArray categories = new JsonArray();
        for (JsonElement categoryElement : source.getAsJsonArray("Categories")) {
            // deepCopy keeps the catalog untouched: names() and the Image rewrites change only the
            // copy. Without it, each call would overwrite the stored Name with localized text and
            // turn Image into a URL that the next call would prefix again. Products, modifiers and
            // items lie inside the copy, so they are copied too.
            JsonObject category = categoryElement.getAsJsonObject().deepCopy();
            names(category, lang(body));
            category.addProperty("Image", call.file(category.get("Image")));
            for (JsonElement productElement : category.getAsJsonArray("Products")) {
                JsonObject product = productElement.getAsJsonObject();
                names(product, lang(body));
                product.addProperty("Description", text(product.get("Description"), lang(body)));
                product.addProperty("Image", call.file(product.get("Image")));
                for (JsonElement modifierElement : product.getAsJsonArray("Modifiers")) {
                    JsonObject modifier = modifierElement.getAsJsonObject();
                    names(modifier, lang(body));
                    for (JsonElement itemElement : modifier.getAsJsonArray("Items")) {
                        JsonObject item = itemElement.getAsJsonObject();
                        names(item, lang(body));
                    }
                }
            }
            categories.add(category);
        }
        menu.add("Categories", categories);
        // Combos are always empty; the menu is sent as the single entry of Value.Brands.
        menu.add("Combos", new JsonArray());
        JsonArray brands = new JsonArray();
        brands.add(menu);
        JsonObject value = new JsonObject();
        value.add("Brands", brands);
        return envelope("Done", value);
    }

    private JsonElement newOrder(BackendServer.Call call, JsonObject order) {
        // The member is found by customer.customerMobile. A customer object without that key
        // throws, and handle answers Failed.
        Member member = order.has("customer") ? store.find(order.getAsJsonObject("customer").get("customerMobile").getAsString()) : null;
        if (member == null || !order.has("products") || order.getAsJsonArray("products").size() == 0) {
            return failed("The order has no member or no products");
        }
        double byPoints = 0;
        // Only payments with PaymentID 3 are points. Their PaymentReferenceID must be the invoice
        // of one of this member's redeems still in code "2" (a cancelled redeem has "4"). The
        // redeem's cash Amount is added to byPoints.
        for (JsonElement paymentElement : order.getAsJsonArray("orderpayment")) {
            JsonObject payment = paymentElement.getAsJsonObject();
            if (payment.get("PaymentID").getAsInt() == 3) {
                Transaction redeem = redeemed(member, payment.get("PaymentReferenceID").getAsString());
                if (redeem == null || !"2".equals(redeem.TransactionCode)) {
                    return failed("The points payment was not found");
                }
                byPoints += redeem.Amount;
            }
        }
        // The request body itself becomes the stored orderObject, after the brand's English name
        // and image URL are added to it.
        JsonObject brand = store.brand(order.get("brandID").getAsString());
        JsonObject brandObject = order.has("brand") ? order.getAsJsonObject("brand") : new JsonObject();
        brandObject.addProperty("brandName", text(brand.get("Name"), "en"));
        brandObject.addProperty("brandImage", call.file(brand.get("Img")));
        order.add("brand", brandObject);
        order.addProperty("orderPayedByPoints", String.valueOf(byPoints));
        JsonObject stored = new JsonObject();
        // IDs count up from 1001 by the number of stored orders: with three orders the next is
        // 1004. The lock keeps two concurrent orders from taking the same count.
        synchronized (store) {
            stored.addProperty("orderID", String.valueOf(1001 + store.orders().size()));
            stored.addProperty("orderStatus", "New");
            stored.addProperty("orderStatusCode", "1");
            // orderDate is epoch milliseconds, as a string.
            stored.addProperty("orderDate", String.valueOf(System.currentTimeMillis()));
            stored.addProperty("LoyaltyCustomerID", member.LoyaltyCustomerID);
            stored.add("orderObject", order);
            store.orders().add(stored);
        }
        JsonObject reply = envelope("Done", stored.get("orderID").getAsString());
        reply.addProperty("Message", "Your order " + stored.get("orderID").getAsString() + " was placed");
        reply.addProperty("StatusCode", "1");
        return reply;
    }

    private JsonElement orders(JsonObject body) {
        String customer = body.has("LoyaltyCustomerID") ? body.get("LoyaltyCustomerID").getAsString() : "";
        // A Pageno below 1 is raised to 1.
        int page = body.has("Pageno") ? Math.max(1, body.get("Pageno").getAsInt()) : 1;
        JsonArray rows = new JsonArray();
        synchronized (store) {
            List<JsonObject> orders = store.orders();
            int skipped = 0;
            // Walks from the end of the list, newest first. skipped++ runs only for this
            // customer's orders (&& short-circuits), so the first (page-1)*50 matches are passed
            // over. On page 2, matches with skipped 0 to 49 are dropped, and the 51st (skipped 50)
            // is the first added. The loop stops at 50 rows.
            for (int i = orders.size() - 1; i >= 0 && rows.size() < ORDERS_PAGE; i--) {
                if (customer.equals(orders.get(i).get("LoyaltyCustomerID").getAsString()) && skipped++ >= (page - 1) * ORDERS_PAGE) {
                    // The copies are taken under the lock, so serialising the reply after it is
                    // released can't see a concurrent cancel's change half made.
                    rows.add(orders.get(i).deepCopy());
                }
            }
        }
        return envelope("Done", rows);
    }

    /**
     * Only an order in status code "1" (New) can be cancelled; it moves to "5". reason and comment
     * are stored on orderObject, as JSON null when absent. An unknown orderID gives Failed.
     */
    private JsonElement cancel(JsonObject body) {
        String id = body.has("orderID") ? body.get("orderID").getAsString() : "";
        synchronized (store) {
            for (JsonObject order : store.orders()) {
                if (order.get("orderID").getAsString().equals(id)) {
                    if (!"1".equals(order.get("orderStatusCode").getAsString())) {
                        return envelope("Failed", "This order can't be cancelled now");
                    }
                    order.addProperty("orderStatusCode", "5");
                    order.addProperty("orderStatus", "Cancelled");
                    order.getAsJsonObject("orderObject").add("reason", body.get("reason"));
                    order.getAsJsonObject("orderObject").add("comment", body.get("comment"));
                    JsonObject reply = envelope("Done", id);
                    reply.addProperty("Message", "Your order " + id + " was cancelled");
                    reply.addProperty("StatusCode", "5");
                    return reply;
                }
            }
        }
        return envelope("Failed", "Order not found");
    }

    /* Points transactions: <base>api/v4/Transactions/<op>. */
    JsonElement points(BackendServer.Call call) throws BackendServer.HttpError {
        // Refusals here throw HttpError, so the reply is a 401 with statusCode and responseMessage
        // rather than the usual envelope.
        if (!SECRET_V4.equals(call.header("mms_secretkey")) || !AUTH.equals(call.header("Authorization"))
                || !MERCHANT.equals(call.header("mms_merchant"))) {
            throw new BackendServer.HttpError(401, "Not authorised");
        }
        JsonObject body = call.body == null ? new JsonObject() : call.body;
        // The greedy .* removes everything up to the last "/Transactions/":
        // /api/v4/Transactions/Redeem gives "Redeem". A path without that segment stays whole and
        // reaches the 404 default.
        String op = call.exchange.getRequestURI().getPath().replaceAll(".*/Transactions/", "");
        double pointValue = store.catalog.get("PointValueSAR").getAsDouble();
        JsonObject reply = new JsonObject();
        switch (op) {
            case "Balance": {
                // card throws a 401 for an unknown card or a wrong PIN. A missing CardNo throws
                // instead, which handle answers with Failed.
                Member member = card(body.get("CardNo").getAsString(), body.get("CardPIN").getAsString());
                JsonObject statement = new JsonObject();
                statement.addProperty("points", member.balance());
                // Balance times the cash value of one point, with two decimals: 250 points at 0.1
                // give "25.00".
                statement.addProperty("cashEquivalent", String.format(Locale.ROOT, "%.2f", member.balance() * pointValue));
                reply.add("accountStatment", statement);
                reply.addProperty("responsemessage", "OK");
                return reply;
            }
            case "Redeem": {
                JsonObject customer = body.getAsJsonObject("Customer");
                Member member = card(customer.get("CardNo").getAsString(), customer.get("CardPIN").getAsString());
                double price = body.get("Price").getAsDouble();
                // Points are rounded up: price 12.6 at 0.5 a point needs 26. The 1e-9 stops float
                // error from adding one: 1.1 / 0.1 is 11.000000000000002, which would otherwise
                // round up to 12.
                int points = (int) Math.ceil(price / pointValue - 1e-9);
                synchronized (store) {
                    // The balance check and the new transaction share one lock, so two concurrent
                    // redeems can't both pass against the same points. A price of 0 or less is
                    // refused with status 51.
                    if (price <= 0 || member.balance() < points) {
                        reply.addProperty("transactionStatus", "51");
                        reply.addProperty("responseMessage", "Not enough points");
                        return reply;
                    }
                    Transaction redeem = new Transaction();
                    // For member "77" with 4 transactions, the ID is "R577" and the invoice
                    // "RDM-R577". neworder's PaymentReferenceID and Cancel's InvoiceNumber must
                    // match this invoice.
                    redeem.TransactionID = "R" + (member.Transactions.size() + 1) + member.LoyaltyCustomerID;
                    redeem.Invoice = "RDM-" + redeem.TransactionID;
                    redeem.PartnerName = "Online order";
                    redeem.BranchTitle = "-";
                    redeem.Date = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
                    redeem.TransactionCode = "2";
                    redeem.Points = points;
                    // Amount keeps the cash price, which newOrder adds up as orderPayedByPoints.
                    redeem.Amount = price;
                    member.Transactions.add(redeem);
                    reply.addProperty("transactionStatus", "00");
                    reply.addProperty("invoiceNo", redeem.Invoice);
                    reply.addProperty("amount", price);
                    return reply;
                }
            }
            // All members are searched for the invoice. Only an active redeem (code "2") becomes
            // "4", after which neworder no longer accepts it. An unknown or already cancelled
            // invoice gives 404.
            case "Cancel": {
                String invoice = body.get("InvoiceNumber").getAsString();
                synchronized (store) {
                    for (Member member : store.members()) {
                        Transaction redeem = redeemed(member, invoice);
                        if (redeem != null && "2".equals(redeem.TransactionCode)) {
                            redeem.TransactionCode = "4";
                            reply.addProperty("transactionStatus", "00");
                            return reply;
                        }
                    }
                }
                throw new BackendServer.HttpError(404, "No redeem with invoice " + invoice);
            }
            default:
                throw new BackendServer.HttpError(404, "Unknown operation: " + op);
        }
    }

    private Member card(String cardNo, String pin) throws BackendServer.HttpError {
        Member member = store.find(cardNo);
        // The PIN must match exactly; any mismatch or unknown card is a 401.
        if (member == null || !member.CardPIN.equals(pin)) {
            throw new BackendServer.HttpError(401, "The card number or PIN is not valid");
        }
        return member;
    }

    /**
     * Returns the first transaction with this invoice, whatever its code; callers check for "2"
     * themselves. Returns null when none matches.
     */
    private static Transaction redeemed(Member member, String invoice) {
        for (Transaction t : member.Transactions) {
            if (invoice.equals(t.Invoice)) {
                return t;
            }
        }
        return null;
    }
}
