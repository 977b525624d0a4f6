/*
 * Decides whether a Google Play purchase should complete by asking a remote receipt check.
 * validate gets the receipt URL from native code and fetches it on a single background thread.
 * Meanwhile it parses the first order's productId and orderId from the purchase JSON. It then
 * waits for the fetch and hands the HTTP code, body and IDs to the native parseValidationResult.
 */
package com.gartenia.billing;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.robotmedia.billing.security.ISignatureValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingValidator implements ISignatureValidator {

    /**
     * One worker thread serves all calls, so fetches run one at a time in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private native String getReceiptURL( String purchaseData, String signature);
    private native boolean parseValidationResult(int httpCode, String response, String productId, String orderId);

    /**
     * Filled by the fetch task; httpCode stays 0 and result null when the connection fails before
     * a response, and both go to parseValidationResult as they are.
     */
    private static class Result {
        int httpCode;
        String result;
    }

    // Fetches the receipt URL and lets the native code decide whether
    // the transaction should complete; defaults to true on any failure.
    @Override
    public boolean validate(String purchaseData, String signature) {
        boolean shouldCompleteTransaction = true;
        Log.d("FWA", "validating " + purchaseData + " with signature " + signature);
        final String url = getReceiptURL(purchaseData, signature);
        Log.d("FWA", "url: " + url);

        Future<Result> result = executor.submit(new Callable<Result>(){
                @Override
                public Result call(){
                    Result httpResult = new Result();

                    try {

                        URL javaUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) javaUrl.openConnection();
                        conn.connect();
                        // The code is stored before the body is read, so for a 404 getInputStream
                        // throws, httpCode keeps 404 and result stays null.
                        httpResult.httpCode = conn.getResponseCode();

                        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                        // The body is read in chunks of up to 4086 bytes until the stream ends.
                        byte[] b = new byte[4086];
                        StringBuilder sb = new StringBuilder();

                        int count;
                        while ( (count = in.read(b)) != -1 )
                            sb.append( new String(b, 0, count));

                        httpResult.result = sb.toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    return httpResult;
                }
            });

        // retrieve transaction id and product id
        String transactionId = "";
        String productId = "";

        try {
            JSONObject response = new JSONObject(purchaseData);
            JSONArray orders = response.optJSONArray("orders");

            // Only the first order is used; when the array is missing or empty, or the JSON is
            // malformed, both IDs stay empty.
            if (orders != null && orders.length() >= 1) {
                JSONObject order = orders.getJSONObject(0);

                // retrieve product identifier
                productId = order.optString("productId", "");

                // retrieve transaction identifier
                transactionId = order.optString("orderId", "");

            }
        } catch (JSONException e) {
        }

        try {
            final long validationTimeoutSeconds = 3;
            // Waits at most 3 seconds; on timeout the fetch is not cancelled and keeps the worker
            // busy, and the native parser is not called.
            Result httpResult = result.get(validationTimeoutSeconds, TimeUnit.SECONDS);
            Log.d("FWA", "" + httpResult.httpCode + " result: " + httpResult.result);

            shouldCompleteTransaction = parseValidationResult(httpResult.httpCode, httpResult.result, productId, transactionId);
        } catch (InterruptedException e){
        }catch (ExecutionException e) {
        }catch(TimeoutException e) {
        }

        return shouldCompleteTransaction;
    }
}
