/*
 * Exercises the billing facades through a running activity. The robotmedia BillingController or
 * the Amazon PurchasingManager is told what the store will answer next. The test then starts a
 * purchase and runs the main looper. The calls that reached the game are read back from the log
 * tag game through GameLog. Google Play purchases that succeed are also sent to a TestServer that
 * the receipt.url property points at, and its status decides what the game hears.
 */
package com.gartenia.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.gartenia.billing.AmazonIapBillingFacade;
import com.gartenia.billing.BillingFacade;
import com.gartenia.billing.GooglePlayBillingFacade;
import com.gartenia.billing.GooglePlayBillingFacadeDebug;
import com.gartenia.billing.ProductData;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest.ResponseCode;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction.PurchaseState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Because of setup, create, start and resume have run, so aquarium.billing exists and its
     * start-up hooks are done.
     */
    private static Aquarium start() {
        return Robolectric.buildActivity(Aquarium.class).setup().get();
    }

    // buys the product with the store answering as given; returns the item id the store was asked for
    private static String buy(Aquarium aquarium, BillingFacade billing, String product, ResponseCode response, PurchaseState state)
            throws Exception {
        // A one-shot answer for the next purchase; response codes that carry no purchase pass a
        // null state.
        BillingController.setNextPurchase(response, state);
        billing.startPurchase(product);
        // Runs the queued main-looper work so that the request has started the store activity
        // before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If the purchase never reaches the store, this is null, so buy only suits cases where the
        // store is asked.
        Intent store = shadowOf(aquarium.getApplication()).getNextStartedActivity();
        return store.getStringExtra("ITEM_ID");
    }

    @Test
    public void bothFacadesListTheProducts() {
        Aquarium aquarium = start();
        // The same checks run over the activity's Google Play facade and a new Amazon facade, so
        // both must list the same four products in the same order.
        for (BillingFacade billing : new BillingFacade[] {aquarium.billing, new AmazonIapBillingFacade(aquarium, aquarium)}) {
            List<ProductData> products = new ArrayList<>(billing.getProductsData());
            assertEquals(4, products.size());
            ProductData last = products.get(3);
            assertEquals(List.of("pearl_bundle6", "Box of pearls", "150 pearls", "9.99", "USD"),
                    List.of(last.productIdentifier, last.title, last.description, last.price, last.localeIdentifier));
        }
    }

    @Test
    public void googlePlayPurchasesEndInTheirStatus() throws Exception {
        // Opened before the activity starts, so receipt.url already points at this server whenever
        // the facade reads it.
        try (TestServer receipts = new TestServer("receipt.url")) {
            receipts.answer("/", 200, "{}");
            Aquarium aquarium = start();
            // The store is asked for item ids that differ from the game's product ids:
            // coin_bundle1 goes out as c_coin_bundle1 and coin_bundle3 as c2_coin_bundle3.
            assertEquals("c_coin_bundle1", buy(aquarium, aquarium.billing, "coin_bundle1", ResponseCode.RESULT_USER_CANCELED, null));
            assertEquals("c2_coin_bundle3", buy(aquarium, aquarium.billing, "coin_bundle3", ResponseCode.RESULT_OK, PurchaseState.PURCHASED));
            // Splitting a line like "POST /?purchaseData=X&signature=Y" on both parameter names
            // gives ["POST /?", "X", "Y"], so element 1 is the encoded purchase data. Its first
            // order's orderId must be the token in the second finishTransaction.
            String purchaseData = URLDecoder.decode(receipts.next().line.split("purchaseData=|&signature=")[1], StandardCharsets.UTF_8);
            String orderId = new JSONObject(purchaseData).getJSONArray("orders").getJSONObject(0).getString("orderId");
            // Each remaining state or failure code ends in its own finishTransaction without a
            // token.
            buy(aquarium, aquarium.billing, "pearl_bundle6", ResponseCode.RESULT_OK, PurchaseState.REFUNDED);
            buy(aquarium, aquarium.billing, "pearl_bundle1", ResponseCode.RESULT_OK, PurchaseState.CANCELLED);
            buy(aquarium, aquarium.billing, "coin_bundle1", ResponseCode.RESULT_OK, PurchaseState.EXPIRED);
            buy(aquarium, aquarium.billing, "coin_bundle1", ResponseCode.RESULT_ITEM_UNAVAILABLE, null);
            buy(aquarium, aquarium.billing, "coin_bundle1", ResponseCode.RESULT_SERVICE_UNAVAILABLE, null);
            // the store tells of an order whose nonce is used up: nothing more reaches the game
            ((IBillingObserver) aquarium.billing).onPurchaseStateChanged("c2_coin_bundle3", PurchaseState.PURCHASED);

            // receiptAccepted and receiptRefused lines also land under the game tag, so they are
            // dropped before the order of finishTransaction calls is compared.
            List<String> game = new ArrayList<>(GameLog.game(7));
            game.removeIf(line -> line.startsWith("receipt"));
            // One entry per buy call, in order. The replayed order adds nothing, and item
            // unavailable and service unavailable both give code 6.
            assertEquals(List.of("finishTransaction(coin_bundle1, 3)", "finishTransaction(coin_bundle3, 2, " + orderId + ")",
                    "finishTransaction(pearl_bundle6, 5)", "finishTransaction(pearl_bundle1, 3)", "finishTransaction(coin_bundle1, 4)",
                    "finishTransaction(coin_bundle1, 6)", "finishTransaction(coin_bundle1, 6)"), game);
        }
    }

    @Test
    public void purchaseBeforeBillingIsKnownSupportedIsNotSupported() throws Exception {
        Aquarium aquarium = start();
        // Built after start and used at once, so no looper run has let it learn whether billing is
        // supported; the game gets code 1 with an empty product id.
        new GooglePlayBillingFacade(aquarium, aquarium).startPurchase("coin_bundle1");
        assertEquals(List.of("finishTransaction(, 1)"), GameLog.game(1));
    }

    @Test
    public void receiptServerDecidesWhetherAPurchaseIsReported() throws Exception {
        Aquarium aquarium = start();
        try (TestServer receipts = new TestServer("receipt.url")) {
            // With a 403, the first game line is receiptRefused carrying that status and the store
            // item id.
            receipts.answer("/", 403, "{}");
            buy(aquarium, aquarium.billing, "coin_bundle1", ResponseCode.RESULT_OK, PurchaseState.PURCHASED);
            String refused = GameLog.game(1).get(0);
            assertTrue(refused, refused.startsWith("receiptRefused(403, c_coin_bundle1, "));
        }
        // Bought after the server is closed. The log still holds the earlier refusal at index 0,
        // so this purchase's receiptAccepted with status 0 and its finishTransaction with a token
        // are at indexes 1 and 2.
        buy(aquarium, aquarium.billing, "coin_bundle1", ResponseCode.RESULT_OK, PurchaseState.PURCHASED);
        List<String> game = GameLog.game(3);
        assertTrue(game.get(1), game.get(1).startsWith("receiptAccepted(0, c_coin_bundle1, "));
        assertTrue(game.get(2), game.get(2).startsWith("finishTransaction(coin_bundle1, 2, "));
    }

    @Test
    public void debugPurchaseBuysTheTestItem() throws Exception {
        Aquarium aquarium = start();
        // The idle lets the debug facade's own start-up work on the main looper finish before
        // buying.
        GooglePlayBillingFacadeDebug debug = new GooglePlayBillingFacadeDebug(aquarium, aquarium);
        shadowOf(Looper.getMainLooper()).idle();
        // While useAndroidTestPurchased is set, the store is asked for Google Play's reserved test
        // item in place of the product. The game hears pearl_bundle1 finished with an empty token.
        assertEquals("android.test.purchased", buy(aquarium, debug, "pearl_bundle1", ResponseCode.RESULT_OK, null));
        assertEquals(List.of("finishTransaction(pearl_bundle1, 2, )"), GameLog.game(1));
        // Cleared through reflection; the store is then asked for debug_ followed by the product
        // id.
        ReflectionHelpers.setField(debug, "useAndroidTestPurchased", false);
        assertEquals("debug_pearl_bundle1", buy(aquarium, debug, "pearl_bundle1", ResponseCode.RESULT_USER_CANCELED, null));
    }

    @Test
    public void amazonPurchasesEndInTheirStatus() throws Exception {
        Aquarium aquarium = start();
        AmazonIapBillingFacade amazon = new AmazonIapBillingFacade(aquarium, aquarium);
        amazon.onStart(aquarium);
        // The stub's static observer is the one the facade registered in onStart; it has no userId
        // until a user is signed in and onResume asks for the id again.
        Object observer = ReflectionHelpers.getStaticField(PurchasingManager.class, "observer");
        assertEquals(null, ReflectionHelpers.getField(observer, "userId"));
        PurchasingManager.signIn("amazon-user");
        amazon.onResume(aquarium);
        assertEquals("amazon-user", ReflectionHelpers.getField(observer, "userId"));

        // The first purchase gets the stub's default FAILED status and reaches the game as code 6
        // with an empty id. The second is SUCCESSFUL, so the stub adds a receipt with a random
        // UUID token: 36 characters of hex digits and dashes.
        amazon.startPurchase("coin_bundle1");
        PurchasingManager.setNextPurchaseStatus(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
        amazon.startPurchase("coin_bundle1");
        List<String> game = GameLog.game(2);
        assertEquals("finishTransaction(, 6)", game.get(0));
        assertTrue(game.get(1), game.get(1).matches("finishTransaction\\(coin_bundle1, 2, [-0-9a-f]{36}\\)"));
        // PurchasingManager keeps its user in a static field, so the sign-in is undone for later
        // tests that share it.
        PurchasingManager.signIn(null);
    }
}
