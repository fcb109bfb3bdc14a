/*
 * The loyalty calls of the backend stand-in: <base>api/?opname=<op>&..., each answered from the Store
 * in the envelope the app reads. "localcode" (or "local") 2 asks for Arabic texts, anything else English.
 */
package com.draranor.westernroad.backend;

import static com.draranor.westernroad.backend.BackendServer.envelope;
import static com.draranor.westernroad.backend.Store.text;

import com.draranor.westernroad.backend.Store.Member;
import com.draranor.westernroad.backend.Store.Transaction;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class LoyaltyApi {

    private static final int PAGE_SIZE = 10;

    private final Store store;
    private final Random random = new Random();

    LoyaltyApi(Store store) {
        this.store = store;
    }

    JsonElement answer(BackendServer.Call call) {
        String op = call.param("opname");
        if (op.equals("loginwithdetails") || op.equals("dashboard")) {
            String version = call.param("appversion");
            if (version.matches("\\d+") && Integer.parseInt(version) < store.catalog.get("MinAppVersion").getAsInt()) {
                JsonObject update = envelope("update required", "com.draranor.westernroad");
                update.addProperty("Message", "A new version of the app is out. Please update to continue.");
                return update;
            }
        }
        switch (op) {
            case "loginwithdetails":
                return login(call);
            case "registration":
                return register(call);
            case "resendpinverification":
                return sendPin(call);
            case "activatepin":
                return activatePin(call);
            case "forgotpassword":
                return forgotPassword(call);
            case "dashboard":
                return dashboard(call);
            case "logout":
                // Logout keeps no session state here. It always answers Done and changes nothing
                // in the store.
                return envelope("Done", "Logged out");
            case "sendcustomerdetails":
                return updateProfile(call);
            case "changepin":
                return changePin(call);
            case "advancetransactiondetails":
                return transactions(call);
            case "SubmitSuvey":
                return survey(call);
            case "getallbrands":
                return brands(call);
            case "getbranches":
                return branches(call);
            case "getalloffers":
                return offers(call);
            case "getgamifications":
                return gamifications(call);
            case "claimprize":
                return claimPrize(call);
            default:
                return envelope("Failed", "Unknown operation: " + op);
        }
    }

    private static String lang(BackendServer.Call call) {
        return "2".equals(call.param("localcode")) || "2".equals(call.param("local")) ? "ar" : "en";
    }

    private static JsonObject profile(Member m) {
        JsonObject p = new JsonObject();
        p.addProperty("MobileNumber", m.MobileNumber);
        p.addProperty("FullName", m.fullName());
        p.addProperty("FirstName", m.FirstName);
        p.addProperty("LastName", m.LastName);
        p.addProperty("LoyaltyCustomerID", m.LoyaltyCustomerID);
        p.addProperty("Gender", m.Gender);
        p.addProperty("Email", m.Email);
        p.addProperty("MaritalStatus", m.MaritalStatus);
        p.addProperty("City", m.City);
        p.addProperty("DOB", m.DOB);
        p.addProperty("CardNo", m.CardNo);
        p.addProperty("CardPIN", m.CardPIN);
        p.addProperty("MobileVerified", m.MobileVerified ? "1" : "0");
        p.addProperty("EmailVerified", "0");
        return p;
    }

    private JsonElement login(BackendServer.Call call) {
        Member member = store.find(call.param("userid"));
        if (member == null || !member.Password.equals(call.param("password"))) {
            JsonObject value = new JsonObject();
            value.addProperty("LoginValue", "Wrong user id or password");
            return envelope("Failed", value);
        }
        JsonObject value = profile(member);
        value.addProperty("CardTier", text(store.tier(member).get("Name"), "en"));
        return envelope("Done", value);
    }

    private JsonElement register(BackendServer.Call call) {
        String mobile = call.param("mobnum");
        if (store.find(mobile) != null || store.find(call.param("email")) != null) {
            return envelope("Failed", "This mobile number or email is already registered");
        }
        Member member = new Member();
        member.MobileNumber = mobile;
        member.Email = call.param("email");
        member.FirstName = call.param("fname");
        member.LastName = call.param("lname");
        member.Password = call.param("password");
        store.add(member);
        JsonObject reply = envelope("Done", "Welcome " + member.fullName());
        JsonObject profile = profile(member);
        profile.addProperty("CardTier", text(store.tier(member).get("Name"), "en"));
        reply.add("Profile", profile);
        return reply;
    }

    private JsonElement sendPin(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member == null) {
            return envelope("Failed", "Unknown mobile number");
        }
        member.VerificationPIN = Store.newPin();
        store.log("SMS to " + member.MobileNumber + ": your verification PIN is " + member.VerificationPIN);
        return envelope("Done", "A PIN was sent to " + member.MobileNumber);
    }

    private JsonElement activatePin(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member == null || member.VerificationPIN == null || !member.VerificationPIN.equals(call.param("pin"))) {
            return envelope("Failed", "Wrong PIN, please check the SMS and try again");
        }
        member.MobileVerified = true;
        member.VerificationPIN = null;
        return envelope("Done", "Your mobile number is verified");
    }

    private JsonElement forgotPassword(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member == null) {
            return envelope("Failed", "This mobile number is not registered");
        }
        member.Password = "Wr" + (100000 + random.nextInt(900000));
        // As with PINs, no SMS is sent here. The new password replaces the old one at once and
        // appears only in the log.
        store.log("SMS to " + member.MobileNumber + ": your new password is " + member.Password);
        return envelope("Done", "A new password was sent to " + member.MobileNumber + ".");
    }

    private JsonElement dashboard(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member == null) {
            JsonObject reply = envelope("Failed", "");
            reply.addProperty("Message", "This account is no longer active");
            return reply;
        }
        String lang = lang(call);
        JsonObject tier = store.tier(member), next = store.nextTier(member);
        int toNext = next == null ? 0 : next.get("From").getAsInt() - member.earnedPoints();
        double pointValue = store.catalog.get("PointValueSAR").getAsDouble();
        JsonObject info = profile(member);
        info.addProperty("CardNumber", member.CardNo);
        info.addProperty("CardTier", text(tier.get("Name"), lang));
        info.addProperty("CardTierID", tier.get("ID").getAsString());
        info.addProperty("CurrentBalancePoints", String.format(Locale.ROOT, "%,d", member.balance()));
        info.addProperty("CurrentBalanceSAR", String.format(Locale.ROOT, "%.2f", member.balance() * pointValue));
        info.addProperty("PointRequiredForNextTier", String.valueOf(toNext));
        info.addProperty("AmountRequiredForNextTier", String.valueOf(toNext));
        info.addProperty("PurchaseEquivalent", String.format(Locale.ROOT, "%.2f", member.purchases()));
        JsonObject account = new JsonObject();
        account.addProperty("TotalEarnedPoints", String.valueOf(member.earnedPoints()));
        account.addProperty("TotalRedeemedPoints", String.valueOf(member.redeemedPoints()));
        account.addProperty("PurchaseEquivalent", String.format(Locale.ROOT, "%.2f", member.purchases()));
        account.addProperty("ExpiredPoints", "0");
        info.add("Account", account);

        JsonArray banners = new JsonArray();
        for (JsonElement banner : store.catalog.getAsJsonArray("Banners")) {
            JsonObject slide = new JsonObject();
            slide.addProperty("ImageLink", call.file(banner));
            banners.add(slide);
        }
        JsonArray tiers = new JsonArray();
        JsonArray all = store.catalog.getAsJsonArray("Tiers");
        for (int i = 0; i < all.size(); i++) {
            JsonObject t = all.get(i).getAsJsonObject(), entry = new JsonObject();
            entry.add("Name", t.get("Name"));
            entry.addProperty("PointsToRemain", String.valueOf(t.get("From").getAsInt()));
            entry.addProperty("PointToUpGraded", i + 1 < all.size() ? String.valueOf(all.get(i + 1).getAsJsonObject().get("From").getAsInt()) : "0");
            tiers.add(entry);
        }
        JsonObject cardTiers = new JsonObject();
        cardTiers.add("Value", tiers);

        JsonObject value = new JsonObject();
        value.add("CustomerInfo", info);
        value.add("ContentsList", banners);
        value.add("cardTiers", cardTiers);
        value.add("contactDetails", store.catalog.get("Contact"));
        return envelope("Done", value);
    }

    private JsonElement updateProfile(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member == null || call.param("firstname").isEmpty()) {
            return envelope("Failed", member == null ? "Member not found" : "The first name is missing");
        }
        member.FirstName = call.param("firstname");
        member.LastName = call.param("lastname");
        member.Gender = call.param("gender").isEmpty() ? member.Gender : call.param("gender");
        if (call.params.containsKey("dob")) {
            member.DOB = call.param("dob");
            member.City = call.param("city");
            member.MaritalStatus = call.param("statuscode");
        }
        if (!call.param("newpassword").isEmpty()) {
            member.Password = call.param("newpassword");
        }
        return envelope("Done", "Your profile was updated");
    }

    private JsonElement changePin(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        String pin = call.param("NewPIN");
        if (member == null || !member.CardPIN.equals(call.param("oldpin"))) {
            return envelope("Failed", "The current PIN does not match");
        }
        if (!pin.matches("[1-9]\\d{3}")) {
            return envelope("Failed", "The new PIN must be 4 digits and not start with 0");
        }
        member.CardPIN = pin;
        return envelope("Done", "Your PIN was changed");
    }

    private JsonElement transactions(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member == null) {
            return envelope("Failed", "Member not found");
        }
        String type = call.param("transactiontype").toLowerCase();
        String code = type.equals("earn") ? "1" : type.equals("redeem") ? "2" : null;
        List<Transaction> list = new ArrayList<>();
        int earned = 0, redeemed = 0, cancelled = 0;
        synchronized (store) {
            for (Transaction t : member.Transactions) {
                earned += t.TransactionCode.equals("1") ? 1 : 0;
                redeemed += t.TransactionCode.equals("2") ? 1 : 0;
                cancelled += t.TransactionCode.equals("3") || t.TransactionCode.equals("4") ? 1 : 0;
                if (code == null || code.equals(t.TransactionCode)) {
                    list.add(t);
                }
            }
        }
        list.sort(Comparator.comparing((Transaction t) -> t.Date).reversed());
        int page = Math.max(1, Integer.parseInt(call.param("pagenumber").isEmpty() ? "1" : call.param("pagenumber")));
        JsonArray rows = new JsonArray();
        for (Transaction t : list.subList(Math.min((page - 1) * PAGE_SIZE, list.size()), Math.min(page * PAGE_SIZE, list.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("PartnerName", t.PartnerName);
            row.addProperty("BranchTitle", t.BranchTitle);
            row.addProperty("Date", t.Date);
            row.addProperty("TransactionID", t.TransactionID);
            row.addProperty("Points", String.valueOf(t.Points));
            row.addProperty("Amount", String.format(Locale.ROOT, "%.2f", t.Amount));
            row.addProperty("TransactionCode", t.TransactionCode);
            row.addProperty("Invoice", t.Invoice);
            rows.add(row);
        }
        JsonObject reply = envelope("Done", rows);
        JsonObject summary = new JsonObject();
        summary.addProperty("TotalEarnedTransactions", earned);
        summary.addProperty("TotalRedeemedTransactions", redeemed);
        summary.addProperty("TotalCanceledTransactions", cancelled);
        reply.add("Summary", summary);
        return reply;
    }

    private JsonElement survey(BackendServer.Call call) {
        Member member = store.find(call.param("mobnum"));
        if (member != null) {
            synchronized (store) {
                for (Transaction t : member.Transactions) {
                    if (t.TransactionID.equals(call.param("tid"))) {
                        Map<String, Integer> ratings = new LinkedHashMap<>();
                        for (int i = 1; i <= 5; i++) {
                            String r = call.param("r" + i);
                            ratings.put("r" + i, r.isEmpty() ? 0 : Integer.parseInt(r));
                        }
                        t.Survey = ratings;
                        return envelope("Done", "Thank you");
                    }
                }
            }
        }
        return envelope("Failed", "Transaction not found");
    }

    private JsonElement brands(BackendServer.Call call) {
        JsonArray brands = new JsonArray();
        for (JsonElement element : store.catalog.getAsJsonArray("Brands")) {
            JsonObject brand = element.getAsJsonObject(), row = new JsonObject();
            row.addProperty("BrandID", brand.get("ID").getAsString());
            row.addProperty("Name", text(brand.get("Name"), lang(call)));
            row.addProperty("Img", call.file(brand.get("Img")));
            row.addProperty("NumOfBranches", String.valueOf(brand.getAsJsonArray("Branches").size()));
            row.addProperty("BranchesAPILink", call.base() + "api/?opname=getbranches&Brand=" + brand.get("ID").getAsString());
            brands.add(row);
        }
        return envelope("Done", brands);
    }

    private JsonElement branches(BackendServer.Call call) {
        JsonObject brand = store.brand(call.param("Brand"));
        if (brand == null) {
            return envelope("Failed", "Unknown brand");
        }
        JsonArray branches = new JsonArray();
        for (JsonElement element : brand.getAsJsonArray("Branches")) {
            JsonObject branch = element.getAsJsonObject(), row = new JsonObject();
            row.addProperty("Name", text(branch.get("Address"), lang(call)));
            row.addProperty("BranchTitle", text(branch.get("Name"), lang(call)));
            row.addProperty("Img", call.file(brand.get("Img")));
            row.addProperty("Latitude", branch.get("Latitude").getAsString());
            row.addProperty("Longitude", branch.get("Longitude").getAsString());
            branches.add(row);
        }
        return envelope("Done", branches);
    }

    private JsonElement offers(BackendServer.Call call) {
        JsonArray offers = new JsonArray();
        for (JsonElement element : store.catalog.getAsJsonArray("Brands")) {
            JsonObject brand = element.getAsJsonObject();
            for (JsonElement offerElement : brand.getAsJsonArray("Offers")) {
                JsonObject offer = offerElement.getAsJsonObject(), row = new JsonObject();
                row.addProperty("PartnerName", text(brand.get("Name"), lang(call)));
                row.addProperty("PartnerOffer", text(offer.get("Text"), lang(call)));
                row.addProperty("PartnerImg", call.file(brand.get("Img")));
                row.addProperty("PromotionImg", call.file(offer.get("Img")));
                offers.add(row);
            }
        }
        return envelope("Done", offers);
    }

    private JsonElement gamifications(BackendServer.Call call) {
        Member member = store.find(call.param("cardno"));
        if (member == null) {
            JsonObject reply = envelope("Failed", "Unknown card");
            reply.addProperty("Status", "-1");
            return reply;
        }
        if (member.WonPrize != null) {
            JsonObject reply = envelope("Done", "");
            reply.addProperty("Status", "1");
            reply.addProperty("Message", lang(call).equals("ar") ? "لقد لعبت من قبل" : "You have already played");
            return reply;
        }
        JsonArray values = new JsonArray();
        for (JsonElement element : store.catalog.getAsJsonArray("Gamifications")) {
            JsonObject prize = element.getAsJsonObject(), row = new JsonObject();
            row.addProperty("GamificationID", prize.get("GamificationID").getAsString());
            row.addProperty("Title", text(prize.get("Title"), lang(call)));
            row.addProperty("Description", text(prize.get("Description"), lang(call)));
            row.addProperty("URL", prize.get("Points").getAsInt() < 0 ? ""
                    : call.base() + "api/?opname=claimprize&prize=" + prize.get("GamificationID").getAsString() + "&cardno=");
            row.addProperty("Image", call.file(prize.get("Image")));
            row.addProperty("Color", prize.get("Color").getAsString());
            values.add(row);
        }
        JsonObject reply = envelope("Done", "");
        reply.addProperty("Status", "0");
        reply.add("Values", values);
        return reply;
    }

    private JsonElement claimPrize(BackendServer.Call call) {
        Member member = store.find(call.param("cardno"));
        if (member == null) {
            return envelope("Failed", "Unknown card");
        }
        synchronized (store) {
            if (member.WonPrize != null) {
                return envelope("Failed", "You have already played");
            }
            for (JsonElement element : store.catalog.getAsJsonArray("Gamifications")) {
                JsonObject prize = element.getAsJsonObject();
                if (prize.get("GamificationID").getAsString().equals(call.param("prize"))) {
                    member.WonPrize = call.param("prize");
                    if (prize.get("Points").getAsInt() > 0) {
                        Transaction bonus = new Transaction();
                        bonus.TransactionID = "W" + member.LoyaltyCustomerID;
                        bonus.PartnerName = "Spin wheel";
                        bonus.BranchTitle = "-";
                        bonus.Date = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
                        bonus.Invoice = "-";
                        bonus.TransactionCode = "1";
                        bonus.Points = prize.get("Points").getAsInt();
                        member.Transactions.add(bonus);
                    }
                    return envelope("Done", "Prize claimed");
                }
            }
        }
        return envelope("Failed", "Unknown prize");
    }
}
