/*
 * The loyalty calls of the backend stand-in: <base>api/?opname=<op>&..., each answered from the Store
 * in the envelope the app reads.
 */
package com.draranor.westernroad.backend;

import static com.draranor.westernroad.backend.BackendServer.envelope;

import com.google.gson.JsonElement;

class LoyaltyApi {

    private final Store store;

    LoyaltyApi(Store store) {
        this.store = store;
    }

    JsonElement answer(BackendServer.Call call) {
        String op = call.param("opname");
        switch (op) {
            default:
                return envelope("Failed", "Unknown operation: " + op);
        }
    }
}
