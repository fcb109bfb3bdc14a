/*
 * Stand-in for the PayTabs SDK's payment screen: PayTabs is a payment service that can't be had here,
 * so the screen answers at once that nothing was paid, as the SDK does for a payment that fails.
 */
package com.paytabs.paytabs_sdk.payment.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayTabActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pt_response_code", "481");
        result.putExtra("pt_transaction_id", "");
        result.putExtra("pt_result", "Payment service unavailable: not paid");
        setResult(RESULT_OK, result);
        finish();
    }
}
