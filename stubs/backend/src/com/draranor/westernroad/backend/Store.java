/*
 * The backend stand-in's data: members with their cards, transactions, survey answers and prizes
 * (seeded from data/members.json, then kept in memory and changed by the calls), the orders placed, and
 * the catalogue of tiers, banners, contacts, brands, branches, offers, menus and wheel prizes
 * (data/catalog.json). SMS messages, which a server without an SMS gateway can't send, go to its log.
 * Every method that reads or changes members or orders is synchronized: the server answers on several
 * threads.
 */
package com.draranor.westernroad.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {

    public static class Member {
        public String LoyaltyCustomerID, MobileNumber, Email, Password, FirstName, LastName,
                Gender = "M", City = "", DOB = "", MaritalStatus = "Single", CardNo, CardPIN;
        public boolean MobileVerified;
        public List<Transaction> Transactions = new ArrayList<>();
        /** The PIN last sent to verify the mobile number. */
        public String VerificationPIN;
        /** The wheel prize the member won (its GamificationID), or null before playing. */
        public String WonPrize;

        public String fullName() {
            return (FirstName + " " + LastName).trim();
        }

        int sum(String code) {
            int total = 0;
            for (Transaction t : Transactions) {
                total += code.equals(t.TransactionCode) ? t.Points : 0;
            }
            return total;
        }

        public int earnedPoints() {
            return sum("1");
        }

        public int redeemedPoints() {
            return sum("2");
        }

        /** Earned less redeemed points; cancelled transactions (3, 4) count for neither. */
        public int balance() {
            return earnedPoints() - redeemedPoints();
        }

        public double purchases() {
            double total = 0;
            for (Transaction t : Transactions) {
                total += "1".equals(t.TransactionCode) ? t.Amount : 0;
            }
            return total;
        }
    }

    public static class Transaction {
        public String TransactionID, PartnerName, BranchTitle, Date, Invoice;
        /** 1 earn, 2 redeem, 3 or 4 cancelled. */
        public String TransactionCode;
        public int Points;
        public double Amount;
        /** Survey ratings given for this transaction, r1 to r5. */
        public Map<String, Integer> Survey;
    }

    static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final JsonObject catalog;
    private final List<Member> members;
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    Store(List<Member> members, JsonObject catalog) {
        this.members = members;
        this.catalog = catalog;
    }

    public static Store load(Path dataDir) throws IOException {
        List<Member> members = GSON.fromJson(Files.readString(dataDir.resolve("members.json"), StandardCharsets.UTF_8),
                new TypeToken<List<Member>>() { }.getType());
        JsonObject catalog = GSON.fromJson(Files.readString(dataDir.resolve("catalog.json"), StandardCharsets.UTF_8), JsonObject.class);
        return new Store(members, catalog);
    }

    /** Writes a line to the server's log, where the messages it would send by SMS go. */
    public void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** The member whose mobile number, email or card number is the given user id, or null. */
    public synchronized Member find(String userId) {
        for (Member member : members) {
            if (userId.equals(member.MobileNumber) || userId.equalsIgnoreCase(member.Email) || userId.equals(member.CardNo)) {
                return member;
            }
        }
        return null;
    }

    public synchronized Member add(Member member) {
        member.LoyaltyCustomerID = String.valueOf(50000 + members.size() + 1);
        member.CardNo = "7100" + String.format(Locale.ROOT, "%06d%06d", RANDOM.nextInt(1_000_000), RANDOM.nextInt(1_000_000));
        member.CardPIN = newPin();
        members.add(member);
        return member;
    }

    public synchronized void remove(Member member) {
        members.remove(member);
    }

    /** A fresh 4-digit PIN that does not start with 0. */
    public static String newPin() {
        return String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    public synchronized List<Member> members() {
        return members;
    }

    public synchronized List<JsonObject> orders() {
        return orders;
    }

    /** The tier a member is in: the last one whose From the member's earned points reach. */
    public JsonObject tier(Member member) {
        JsonObject current = null;
        for (JsonElement tier : catalog.getAsJsonArray("Tiers")) {
            if (member.earnedPoints() >= tier.getAsJsonObject().get("From").getAsInt()) {
                current = tier.getAsJsonObject();
            }
        }
        return current;
    }

    /** The tier after the member's, or null in the highest. */
    public JsonObject nextTier(Member member) {
        JsonArray tiers = catalog.getAsJsonArray("Tiers");
        for (int i = 0; i < tiers.size() - 1; i++) {
            if (tiers.get(i).equals(tier(member))) {
                return tiers.get(i + 1).getAsJsonObject();
            }
        }
        return null;
    }

    public JsonObject brand(String id) {
        for (JsonElement brand : catalog.getAsJsonArray("Brands")) {
            if (brand.getAsJsonObject().get("ID").getAsString().equals(id)) {
                return brand.getAsJsonObject();
            }
        }
        return null;
    }

    /** A catalogue text in the asked language: "ar" takes the Arabic one, anything else the English. */
    public static String text(JsonElement value, String lang) {
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (value.isJsonObject()) {
            JsonObject texts = value.getAsJsonObject();
            return texts.has(lang) ? texts.get(lang).getAsString() : texts.get("en").getAsString();
        }
        return value.getAsString();
    }
}
