/*
 * Runs one Google Play purchase screen started with buying_code, item_code and is_auto extras. It
 * connects the billing client, looks up item_code as a subscription when is_auto is Y or as a
 * one-time product otherwise, and launches the purchase flow. The outcome arrives in
 * onPurchasesUpdated. Every failure goes through failFinish, which logs, shows a toast and closes
 * the screen, and onDestroy ends the client connection.
 */
package com.telnofen.plus.billing;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telnofen.plus.base.BaseActivity;

import java.util.Collections;
import java.util.List;

/**
 * 구글 인앱 결제 (JavaScriptInterface.googlepay): item_code 상품의 결제창을 띄운다.
 * 결제 처리(지급)는 하지 않으며, 스토어를 쓸 수 없거나 상품이 없거나 결제가 실패하면 알리고 닫는다.
 */
public class BillingActivity extends BaseActivity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private String buying_code;
    private String item_code;
    private String is_auto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buying_code = getIntent().getStringExtra("buying_code");
        item_code = getIntent().getStringExtra("item_code");
        is_auto = getIntent().getStringExtra("is_auto");

        // Without an item there is nothing to look up, so the screen closes before a billing
        // client is ever created.
        if (item_code == null || item_code.equals("")) {
            failFinish("상품 정보가 없습니다");
            return;
        }

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        // Both setup failure and disconnection end the screen; failFinish's isFinishing check
        // keeps a second failure from finishing it twice.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySku();
                } else {
                    failFinish("결제 서비스를 사용할 수 없습니다");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                failFinish("결제 서비스 연결이 끊어졌습니다");
            }
        });
    }

    private void querySku() {
        // Any value other than Y, null included, queries the one-time product type.
        String type = "Y".equals(is_auto) ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(item_code))
                .setType(type)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Only list.get(0) is used, since exactly one code was asked for.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    failFinish("상품을 찾을 수 없습니다");
                    return;
                }
                BillingFlowParams.Builder flow = BillingFlowParams.newBuilder().setSkuDetails(list.get(0));
                // buying_code is attached to the purchase as its profile id only when it is
                // non-empty.
                if (buying_code != null && !buying_code.equals("")) flow.setObfuscatedProfileId(buying_code);
                BillingResult result = billingClient.launchBillingFlow(BillingActivity.this, flow.build());
                // A non-OK launch result closes the screen here; otherwise the screen stays open
                // until onPurchasesUpdated.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    failFinish("결제를 시작할 수 없습니다");
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A user cancel differs from other failures only in its message; all three outcomes close
        // the screen.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            failFinish("결제가 취소되었습니다");
        } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            failFinish("결제에 실패했습니다");
        } else {
            finish();
        }
    }

    private void failFinish(final String msg) {
        // Billing callbacks may arrive off the main thread, so the toast and finish run on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "BillingActivity " + item_code + " : " + msg);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                if (!isFinishing()) finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // billingClient stays null when onCreate returned early for a missing item_code.
        if (billingClient != null) billingClient.endConnection();
    }
}
