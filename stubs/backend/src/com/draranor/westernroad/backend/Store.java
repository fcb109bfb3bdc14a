/*
 * The backend stand-in's data: members with their cards and transactions (seeded from
 * data/members.json, kept in memory and changed by the calls), and the catalogue of brands, branches,
 * offers, menus and tiers (data/catalog.json). Every method is synchronized: the server answers on
 * several threads.
 */
package com.draranor.westernroad.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class Store {

    public static class Member {
        public String LoyaltyCustomerID, MobileNumber, Email, Password, FirstName, LastName,
                Gender = "M", City = "", DOB = "", MaritalStatus = "Single", CardNo, CardPIN;
        public boolean MobileVerified;
        public List<Transaction> Transactions = new ArrayList<>();

        public String fullName() {
            return (FirstName + " " + LastName).trim();
        }
    }

    public static class Transaction {
        public String TransactionID, PartnerName, BranchTitle, Date, Invoice;
        /** 1 earn, 2 redeem, 3 or 4 cancelled. */
        public String TransactionCode;
        public int Points;
        public double Amount;
    }

    static final Gson GSON = new Gson();

    public final JsonObject catalog;
    private final List<Member> members;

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

    /** The member whose mobile number or email is the given user id, or null. */
    public synchronized Member find(String userId) {
        for (Member member : members) {
            if (userId.equals(member.MobileNumber) || userId.equalsIgnoreCase(member.Email)) {
                return member;
            }
        }
        return null;
    }
}
