/*
 * Drives the shop's ordering screens in Robolectric against the test backend. Items are put in the
 * cart through the API. The cart, checkout summary, address form, phone-code dialog, confirmation,
 * orders list and order details are then worked through their views and checked against totals and
 * records read back from the same API. A checkout chains the private helpers at the end in order:
 * openCart, toSummary, then giveAddress. Every test starts in English with real spinner selection,
 * which english sets and defaultSpinners resets. The inline comments trace how each SAR total is
 * summed.
 */
package galrevio.my_designer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import galrevio.my_designer.models.UserModel;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.activities.AddressActivity;
import galrevio.my_designer.ui.activities.ConfirmRequestActivity;
import galrevio.my_designer.ui.activities.MainActivity;
import galrevio.my_designer.ui.activities.RequestDetailsActivity;
import galrevio.my_designer.ui.activities.ShoppingCartActivity;
import galrevio.my_designer.ui.activities.SummeryRequestActivity;
import galrevio.my_designer.ui.dialogs.CheckCodeDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11-16: cart, checkout, address form, order confirmation, orders list, order details. */
public class OrdersTest extends AppTest {
    /** A design with a back side: unit 40 + 25 design price, and 10 extra for the back. */
    private static final String DESIGN_WITH_BACK = "color_id=1&size_id=2&quantity=1&front_image=iVBORw0KGgo%3D&text_back=Hi";
    /**
     * Shared by the helpers that read resources, build intents or touch the session and language
     * settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A user who picked English, so names and the server's messages come in English. Spinners tell
     * their listener after layout, as on a device (Robolectric's default calls it at once with no view).
     */
    @Before
    public void english() {
        ConfigurationFile.setCurrentLanguage(app, "en");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Cleared after each test so later tests in the JVM get Robolectric's default spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void cartListsLinesAddsOneTakesCouponAndOpensCheckout() throws Exception {
        // Two lines: product 200 at 80 and product 201 at 150, so the cart opens at 230.
        addToCart(null, "200", 1, 2);
        addToCart(null, "201", 2, 3);
        ShoppingCartActivity cart = openCart(2);
        RecyclerView lines = cart.findViewById(R.id.recycler);
        assertTrue(texts(row(lines, 0)).containsAll(Arrays.asList("Classic cotton T-shirt", "M,White", "80.0 SAR", "1")));
        assertEquals("2 products", text(cart, R.id.numServiceTV));
        assertEquals("230.0 SAR", total(cart));
        // One more T-shirt gives 80 × 2 + 150 = 310. The test waits for the counter and the total
        // because the change goes through the server.
        click(row(lines, 0).findViewById(R.id.addIMG));
        waitUntil("quantity 2", () -> "310.0 SAR".equals(total(cart)) && "2".equals(text(row(lines, 0), R.id.counterTV)));
        assertEquals(2, cartLines().getJSONObject(0).getInt("quantity"));
        // SAVE10 takes 10 % off: 310 − 31 = 279. The summary then repeats that total and shows the
        // discount as a percentage.
        applyCoupon(cart, "SAVE10");
        waitUntil("coupon", () -> "279.0 SAR".equals(total(cart)));
        SummeryRequestActivity summary = toSummary(cart, R.id.deliviryBTN);
        assertEquals("Cash on delivery", text(summary, R.id.paymentMethodTV));
        assertEquals("10.0%", text(summary, R.id.discountTV));
        assertEquals("279.0 SAR", text(summary, R.id.totalPriceTV));
    }

    @Test
    public void cartQuantityKeepsExtraPriceAndCouponAndACouponWaitsForTheCart() throws Exception {
        addToCart(null, "200", 1, 2);
        // The T-shirt plus the design make 80 + 65 + 10 extra = 155 before any coupon.
        api("PUT", "products/1", null, DESIGN_WITH_BACK);
        ShoppingCartActivity cart = openCart(2);
        applyCoupon(cart, "SAVE10");
        waitUntil("coupon", () -> "139.5 SAR".equals(total(cart)));   // (145 + 10 extra) - 10 %
        RecyclerView lines = cart.findViewById(R.id.recycler);
        // Row 0 is the T-shirt, so +1 adds 80: (160 + 65 + 10) − 10 % = 211.5. The extra price and
        // the coupon must both survive the quantity change.
        click(row(lines, 0).findViewById(R.id.addIMG));
        waitUntil("+1", () -> "2".equals(text(row(lines, 0), R.id.counterTV)));
        assertEquals("211.5 SAR", total(cart));   // (225 + 10) - 10 %
        click(row(lines, 0).findViewById(R.id.removeIMG));
        waitUntil("-1", () -> "1".equals(text(row(lines, 0), R.id.counterTV)));
        assertEquals("139.5 SAR", total(cart));

        // Opened offline, the cart has no total to discount: a coupon tapped once back online waits for it.
        int port = backend.getPort();
        // Stopping the backend makes the new cart screen fail to load. Restarting it on the same
        // port lets the coupon request through afterwards, yet continue must stay disabled because
        // no total was ever loaded.
        backend.stop();
        ShoppingCartActivity offline = launch(ShoppingCartActivity.class, null);
        waitUntil("offline", () -> "No network connection".equals(lastToast()));
        backend.start(port);
        applyCoupon(offline, "SAVE10");
        idle(500);
        assertFalse(offline.findViewById(R.id.continuesBTN).isEnabled());
    }

    @Test
    public void guestCheckoutVerifiesPhoneAndPlacesCashOrderFromCart() throws Exception {
        addToCart(null, "200", 1, 2);
        addToCart(null, "213", 1, 1);
        SummeryRequestActivity summary = toSummary(openCart(2), R.id.deliviryBTN);
        // Country position 1 and city position 2 are Saudi Arabia and Jeddah.
        CheckCodeDialog check = giveAddress(summary, 1, 2);   // Saudi Arabia, Jeddah (delivery 25)
        assertEquals("Check your phone", text(check.getView(), R.id.text1));
        assertEquals("We have sent a code to +966500000009", text(check.getView(), R.id.textHavePhoneTV));
        // Picks a wrong code by choosing a first digit that differs from the real one, 0 when it
        // starts with 9 and 9 otherwise, so it can never match. The dialog must refuse it and the
        // summary keeps its add button.
        enterCode(check, code(check).charAt(0) == '9' ? "0000" : "9999");
        assertEquals("Please enter the right verification code", lastToast());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.addBTN).getVisibility());
        enterCode(check, code(check));
        assertEquals("Sara Ali", text(summary, R.id.nameTV));
        assertEquals("Jeddah,Saudi Arabia", text(summary, R.id.countryAndCityTV));
        assertEquals("25.0 SAR", text(summary, R.id.deliveryPriceTV));
        click(summary.findViewById(R.id.confirmBTN));
        waitUntil("order placed", () -> shadowOf(summary).peekNextStartedActivity() != null);
        ConfirmRequestActivity confirm = follow(summary, ConfirmRequestActivity.class);
        assertEquals("Order number 1", text(confirm, R.id.requestOrderTV));
        JSONObject order = api("GET", "orders/1", null, null).getJSONObject("data");
        // The stored order is checked field by field. Its final price is 80 + 55 + Jeddah 25 = 160
        // and it holds both products.
        assertEquals("Sara 500000009 2 1 2 160.0", order.getString("first_name") + " " + order.getString("phone") + " " + order.getJSONObject("city").getInt("id")
                + " " + order.getInt("payment") + " " + order.getJSONArray("products").length() + " " + order.getDouble("final_price"));
        // Placing the order empties the server-side cart.
        assertEquals(0, cartLines().length());
    }

    @Test
    public void cardChargesTheShownTotalAndWaitsForThePageAddress() throws Exception {
        addToCart(null, "200", 1, 2);
        api("PUT", "products/1", null, DESIGN_WITH_BACK);
        ShoppingCartActivity cart = openCart(2);
        // MINUS20 takes a fixed 20: 155 − 20 = 135.
        applyCoupon(cart, "MINUS20");
        waitUntil("coupon", () -> "135.0 SAR".equals(total(cart)));
        SummeryRequestActivity summary = toSummary(cart, R.id.visaBTN);
        CheckCodeDialog check = giveAddress(summary, 1, 2);   // Jeddah, delivery 25
        enterCode(check, code(check));
        // Adding Jeddah's delivery gives 135 + 25 = 160.
        assertEquals("160.0 SAR", text(summary, R.id.totalPriceTV));
        click(summary.findViewById(R.id.confirmBTN));
        WebView web = summary.findViewById(R.id.web_view);
        waitUntil("payment page", () -> web.getVisibility() == View.VISIBLE);
        String paymentUrl = shadowOf(web).getLastLoadedUrl();
        // The invoice id is the last path segment of the payment URL, and the backend's invoice
        // for it must hold the same 160 the summary showed.
        assertEquals(160.0, backend.invoiceValue(Integer.parseInt(paymentUrl.substring(paymentUrl.lastIndexOf('/') + 1))), 0.001);
        // On a device, progress is reported before the first page commits, while the web view has no address.
        ReflectionHelpers.setField(shadowOf(web), "originalUrl", null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertFalse(summary.isFinishing());
    }

    @Test
    public void addressFromProfileIsSavedToAccountAndShownAgain() throws Exception {
        login();
        // MyProfileFragment starts the form with no extras, so it saves to the account.
        AddressActivity address = openAddress(new Intent(app, AddressActivity.class));
        fill(address, "Sara", "Ali", "sara@mail.example", "501112222", "Corniche 3");
        choose(address.findViewById(R.id.countrySpinner), 2);   // United Arab Emirates, the last one
        waitUntil("cities", () -> ((Spinner) address.findViewById(R.id.citySpinner)).getCount() == 3);
        choose(address.findViewById(R.id.citySpinner), 2);      // Abu Dhabi
        // Submitting without extras saves to the account. The form finishes with RESULT_OK and a
        // confirmation toast.
        click(address.findViewById(R.id.nextBTN));
        waitUntil("saved", address::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("Your address was saved", lastToast());
        // A fresh login reads the account back from the server, proving the street, address phone
        // and city were stored there. The next assert checks the local session too.
        JSONObject user = api("POST", "login", null, "email=sara@shop.example&password=secret1").getJSONObject("data");
        assertEquals("Corniche 3 501112222 Abu Dhabi", user.getString("street") + " " + user.getString("address_phone") + " " + user.getJSONObject("city").getString("name"));
        assertEquals("Abu Dhabi", LoginSession.getUserData(app).getCityModel().getName());

        // Reopening the form must preselect the saved country, city and matching phone code. The
        // city is only selected after its list loads, hence the wait.
        AddressActivity again = openAddress(new Intent(app, AddressActivity.class));
        Spinner country = again.findViewById(R.id.countrySpinner), city = again.findViewById(R.id.citySpinner);
        waitUntil("saved city preselected", () -> city.getSelectedItemPosition() > 0);
        assertEquals("United Arab Emirates", country.getSelectedItem().toString());
        assertEquals("Abu Dhabi", city.getSelectedItem().toString());
        assertEquals("+971", ((Spinner) again.findViewById(R.id.codePhoneSpinner)).getSelectedItem().toString());
    }

    @Test
    public void confirmationGoesHomeOrToTheNewOrder() throws Exception {
        // The same intent is launched twice to test both buttons. Next finishes and opens the
        // details of the same order id, and goToMarker finishes and returns to MainActivity.
        String id = placeOrder("");
        Intent fromSummary = new Intent(app, ConfirmRequestActivity.class).putExtra("id", id);
        ConfirmRequestActivity confirm = launch(ConfirmRequestActivity.class, fromSummary);
        assertEquals("Order number " + id, text(confirm, R.id.requestOrderTV));
        click(confirm.findViewById(R.id.nextBTN));
        assertTrue(confirm.isFinishing());
        assertEquals(id, follow(confirm, RequestDetailsActivity.class).getIntent().getStringExtra("id"));

        ConfirmRequestActivity again = launch(ConfirmRequestActivity.class, fromSummary);
        click(again.findViewById(R.id.goToMarkerBTN));
        assertTrue(again.isFinishing());
        follow(again, MainActivity.class);
    }

    @Test
    public void ordersFromDrawerShowNewestFirstWithStatusAndOpenDetails() throws Exception {
        placeOrder("");
        String second = placeOrder("");
        MainActivity main = launch(MainActivity.class, null);
        // The drawer entry swaps the orders list into MainActivity and retitles the toolbar.
        click(main.findViewById(R.id.allRequestLayout));
        assertEquals("My orders", text(main, R.id.titleToolbarTV));
        RecyclerView orders = ordersList(main);
        waitUntil("orders", () -> orders.getAdapter().getItemCount() == 2);
        idle(100);
        View first = row(orders, 0);
        // Newest first, so row 0 is the second order, priced 80 + Riyadh 20 = 100.
        assertEquals("#" + second, text(first, R.id.requestNumberTV));
        assertEquals("100.0 SAR", text(first, R.id.priceTV));   // 80 + Riyadh delivery 20
        assertEquals(app.getResources().getColor(R.color.neon_red), ((TextView) first.findViewById(R.id.readyRequestTV)).getCurrentTextColor());
        click(first.findViewById(R.id.showDetailsBTN));
        RequestDetailsActivity details = follow(main, RequestDetailsActivity.class);
        waitUntil("order shown", () -> ("#" + second).equals(text(details, R.id.requestNumberTV)));
    }

    @Test
    public void ordersRowsShowOnlyTheirOwnStepsWhenViewsAreReused() throws Exception {
        // Orders 1 and 2 get statuses 1 and 2 and the other ten get status 3. Listed newest first,
        // they land in rows 11 and 10, after rows of status-3 orders have been scrolled past.
        for (int i = 1; i <= 12; i++) {
            backend.setOrderStatus(placeOrder(""), i < 3 ? i : 3);
        }
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.allRequestLayout));
        RecyclerView orders = ordersList(main);
        // The rows of the two oldest orders reuse views that showed done orders.
        pageToTheLastOfTwelve(orders);
        int red = app.getResources().getColor(R.color.neon_red), grey = Color.parseColor("#9E9E9E");
        // Row 10 (status 2) must show delivery red and done grey. Row 11 (status 1) shows ready
        // red and the two later steps grey, so no colour may carry over from a reused view.
        assertEquals(Arrays.asList(red, grey), Arrays.asList(colour(row(orders, 10), R.id.deliveryTV), colour(row(orders, 10), R.id.doneTV)));
        assertEquals(Arrays.asList(red, grey, grey), Arrays.asList(colour(row(orders, 11), R.id.readyRequestTV),
                colour(row(orders, 11), R.id.deliveryTV), colour(row(orders, 11), R.id.doneTV)));
    }

    private static int colour(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void orderDetailsShowCustomerAddressLinesDiscountAndTotals() throws Exception {
        addToCart(null, "201", 2, 3);
        // Together with the T-shirt placeOrder adds, the order holds 80 + 150 = 230 in two
        // products.
        String id = placeOrder("MINUS20");   // 80 + 150, Riyadh 20, 20 off
        RequestDetailsActivity details = launch(RequestDetailsActivity.class, new Intent(app, RequestDetailsActivity.class).putExtra("id", id));
        waitUntil("order shown", () -> ("#" + id).equals(text(details, R.id.requestNumberTV)));
        // The date is read from the API so the check does not depend on how the server formats it.
        String date = api("GET", "orders/" + id, null, null).getJSONObject("data").getString("date");
        // products 230, delivery 20, discount 20: total 230
        assertTrue(texts(details.findViewById(android.R.id.content)).containsAll(Arrays.asList(date, "Sara Ali", "+966500000009",
                "sara@mail.example", "King Road 5", "Saudi Arabia,Riyadh", "Cash on delivery", "2 products")));
        assertEquals("230.0 SAR|20.0 SAR|20.0 SAR|230.0 SAR|230.0 SAR", text(details, R.id.totalRequestPriceTV) + "|" + text(details, R.id.deliveryPriceTV)
                + "|" + text(details, R.id.discount_couponTV) + "|" + text(details, R.id.totalPriceTV) + "|" + text(details, R.id.grandTotalTV));
        // The coupon row must be visible because this order carries a discount.
        assertEquals(View.VISIBLE, details.findViewById(R.id.discount_couponLayout).getVisibility());
    }

    @Test
    public void cartPlusMinusAndDeleteKeepTotalsInStepWithServer() throws Exception {
        addToCart(null, "200", 1, 2);
        addToCart(null, "201", 2, 3);
        ShoppingCartActivity cart = openCart(2);
        RecyclerView lines = cart.findViewById(R.id.recycler);
        // Row 1 is the hoodie: +1 gives 80 + 300 = 380, and −1 brings it back to 230.
        click(row(lines, 1).findViewById(R.id.addIMG));
        waitUntil("+1", () -> "380.0 SAR".equals(total(cart)));
        click(row(lines, 1).findViewById(R.id.removeIMG));
        waitUntil("-1", () -> "230.0 SAR".equals(total(cart)));
        assertEquals(1, cartLines().getJSONObject(1).getInt("quantity"));
        click(row(lines, 0).findViewById(R.id.removeIMG));   // at 1: deleted
        // Deleting the T-shirt leaves only the hoodie, so the count drops to 1 and the total to
        // 150.
        waitUntil("line deleted", () -> lines.getAdapter().getItemCount() == 1 && "150.0 SAR".equals(total(cart)));
        assertEquals("1 products", text(cart, R.id.numServiceTV));
        assertEquals("Zip hoodie", cartLines().getJSONObject(0).getString("name"));
        click(row(lines, 0).findViewById(R.id.removeIMG));
        waitUntil("cart empty", () -> lines.getAdapter().getItemCount() == 0);
        assertEquals("0.0 SAR", total(cart));
        // An empty cart shows 0.0 and disables continue, and the server holds no lines either.
        assertFalse(cart.findViewById(R.id.continuesBTN).isEnabled());
        assertEquals(0, cartLines().length());
    }

    @Test
    public void couponEmptyUnknownPercentAndFixedValue() throws Exception {
        addToCart(null, "200", 1, 2);
        addToCart(null, "201", 2, 3);
        ShoppingCartActivity cart = openCart(2);
        // An empty code is refused on the spot with a field error, asserted without waiting for
        // any request.
        applyCoupon(cart, "");
        assertEquals("This field is required", ((TextView) cart.findViewById(R.id.codeET)).getError());
        // An unknown code is refused by a toast and leaves the total at 230.
        applyCoupon(cart, "NOPE");
        waitUntil("refused", () -> "Invalid coupon code".equals(lastToast()));
        assertEquals("230.0 SAR", total(cart));
        // SAVE10 gives 230 − 23 = 207. MINUS20 then replaces it rather than stacking: 230 − 20 =
        // 210, not 187.
        applyCoupon(cart, "SAVE10");
        waitUntil("percent", () -> "207.0 SAR".equals(total(cart)));
        applyCoupon(cart, "MINUS20");
        waitUntil("value", () -> "210.0 SAR".equals(total(cart)));
    }

    @Test
    public void checkoutTotalsFollowCouponDeliveryAndExtraPriceLikeTheOrder() throws Exception {
        addToCart(null, "200", 1, 2);
        api("PUT", "products/1", null, DESIGN_WITH_BACK);
        ShoppingCartActivity cart = openCart(2);
        assertEquals("155.0 SAR", total(cart));
        applyCoupon(cart, "MINUS20");
        waitUntil("coupon", () -> "135.0 SAR".equals(total(cart)));
        SummeryRequestActivity summary = toSummary(cart, R.id.deliviryBTN);
        assertEquals("135.0 SAR", text(summary, R.id.totalPriceTV));
        click(summary.findViewById(R.id.confirmBTN));   // no address yet: the server refuses
        waitUntil("refused", () -> "Choose a valid city".equals(lastToast()));
        CheckCodeDialog check = giveAddress(summary, 1, 2);
        enterCode(check, code(check));
        assertEquals("160.0 SAR", text(summary, R.id.totalPriceTV));   // 155 + 25 - 20
        click(summary.findViewById(R.id.confirmBTN));
        waitUntil("order placed", () -> shadowOf(summary).peekNextStartedActivity() != null);
        // The server's final price for the placed order equals the 160 the summary showed.
        assertEquals(160.0, api("GET", "orders/1", null, null).getJSONObject("data").getDouble("final_price"), 0.001);
    }

    @Test
    public void loggedInCheckoutNeedsAnAddressThenReusesTheSavedOne() throws Exception {
        String token = login();
        addToCart(token, "200", 1, 2);
        api("PUT", "products/1", token, DESIGN_WITH_BACK);
        SummeryRequestActivity summary = toSummary(openCart(2), R.id.deliviryBTN);
        // Logged in with no saved address, confirm stays disabled until an address is given.
        assertFalse(summary.findViewById(R.id.confirmBTN).isEnabled());
        CheckCodeDialog check = giveAddress(summary, 2, 1);   // United Arab Emirates, Dubai (delivery 40)
        enterCode(check, code(check));
        assertTrue(summary.findViewById(R.id.confirmBTN).isEnabled());
        assertEquals("195.0 SAR", text(summary, R.id.totalPriceTV));   // 80 + 65 + 10 extra + 40
        click(summary.findViewById(R.id.confirmBTN));
        waitUntil("order placed", () -> shadowOf(summary).peekNextStartedActivity() != null);
        // Dubai, city position 1 of the second country, is stored as city id 4.
        assertEquals(4, api("GET", "orders/1", token, null).getJSONObject("data").getJSONObject("city").getInt("id"));

        // The second order reuses the saved address. The summary shows it without the form, adds
        // Dubai's 40 to 55 and sends the earlier phone.
        addToCart(token, "213", 1, 1);
        SummeryRequestActivity next = toSummary(openCart(1), R.id.deliviryBTN);
        assertEquals(View.VISIBLE, next.findViewById(R.id.addedDataLayout).getVisibility());
        assertEquals("King Road 5", text(next, R.id.streetTV));
        assertEquals("Dubai,United Arab Emirates", text(next, R.id.countryAndCityTV));
        assertEquals("40.0 SAR", text(next, R.id.deliveryPriceTV));   // the saved city's delivery
        assertEquals("95.0 SAR", text(next, R.id.totalPriceTV));
        click(next.findViewById(R.id.confirmBTN));
        waitUntil("order placed", () -> shadowOf(next).peekNextStartedActivity() != null);
        JSONObject order = api("GET", "orders/2", token, null).getJSONObject("data");
        assertEquals("500000009", order.getString("phone"));
        assertEquals(95.0, order.getDouble("final_price"), 0.001);   // 55 + Dubai 40

        addToCart(token, "213", 1, 1);
        ShoppingCartActivity cart = openCart(1);
        // With SAVE10 the item falls to 49.5, and the summary adds the saved city's delivery after
        // the discount.
        applyCoupon(cart, "SAVE10");
        waitUntil("coupon", () -> "49.5 SAR".equals(total(cart)));
        SummeryRequestActivity withCoupon = toSummary(cart, R.id.deliviryBTN);
        assertEquals("40.0 SAR", text(withCoupon, R.id.deliveryPriceTV));
        assertEquals("89.5 SAR", text(withCoupon, R.id.totalPriceTV));   // 55 - 10 % + Dubai 40
        click(withCoupon.findViewById(R.id.confirmBTN));
        waitUntil("order placed", () -> shadowOf(withCoupon).peekNextStartedActivity() != null);
        assertEquals(89.5, api("GET", "orders/3", token, null).getJSONObject("data").getDouble("final_price"), 0.001);
    }

    @Test
    public void addressFieldChecksAndPhoneCodeChoice() throws Exception {
        AddressActivity address = openAddress(new Intent(app, AddressActivity.class).putExtra("fromProfileView", false));
        String[] values = {"Sara", "Ali", "sara@mail.example", "500000009", "King Road 5"};
        int[] fields = {R.id.firstNameET, R.id.lastNameET, R.id.emailET, R.id.phoneET, R.id.bulidingET};
        // Each pass blanks one field and fills the rest. Next must flag exactly the blank one and
        // keep the form open.
        for (int missing = 0; missing < fields.length; missing++) {
            for (int i = 0; i < fields.length; i++) {
                type(address, fields[i], i == missing ? "" : values[i]);
            }
            click(address.findViewById(R.id.nextBTN));
            assertEquals("This field is required", ((TextView) address.findViewById(fields[missing])).getError());
            assertFalse(address.isFinishing());
        }
        // With all texts filled, the next two submits are refused for a missing country and then a
        // missing city.
        type(address, R.id.bulidingET, "King Road 5");
        click(address.findViewById(R.id.nextBTN));   // no country and city chosen
        assertFalse(address.isFinishing());
        choose(address.findViewById(R.id.countrySpinner), 1);
        click(address.findViewById(R.id.nextBTN));   // no city chosen
        assertFalse(address.isFinishing());
        waitUntil("cities", () -> ((Spinner) address.findViewById(R.id.citySpinner)).getCount() == 4);
        choose(address.findViewById(R.id.citySpinner), 3);   // Dammam
        Spinner code = address.findViewById(R.id.codePhoneSpinner);
        // Switching the phone code away and back checks that the result follows the final choice,
        // +966.
        choose(code, 1);
        choose(code, 0);   // back to +966
        click(address.findViewById(R.id.nextBTN));
        assertTrue(address.isFinishing());
        Intent result = shadowOf(address).getResultIntent();
        // The result carries the phone code without its plus, the country and city ids and the
        // chosen city's delivery price.
        assertEquals("966 1 3 30.0", result.getStringExtra("code_country_phone") + " " + result.getStringExtra("code_country_id")
                + " " + result.getStringExtra("area_id") + " " + result.getDoubleExtra("delivieryPrice", 0));
    }

    @Test
    public void ordersListLoadsSecondPageOnScroll() throws Exception {
        // Twelve orders are more than one page of ten, so reaching the last needs a second page.
        for (int i = 0; i < 12; i++) {
            placeOrder("");
        }
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.allRequestLayout));
        pageToTheLastOfTwelve(ordersList(main));

        // Back from another screen, page 1 replaces the list and paging still reaches the last order.
        click(main.findViewById(R.id.contactUSLayout));
        // Going back returns to the orders list, which reloads from page 1.
        main.onBackPressed();
        idle(300);
        pageToTheLastOfTwelve(ordersList(main));
    }

    /** 10 orders, then all 12 after scrolling to the end, each once, the oldest last. */
    private static void pageToTheLastOfTwelve(RecyclerView orders) {
        // The first page holds 10. Scrolling to its last row asks for the next page, which brings
        // the count to 12.
        waitUntil("first page", () -> orders.getAdapter().getItemCount() == 10);
        idle(100);
        orders.scrollToPosition(9);
        waitUntil("second page", () -> orders.getAdapter().getItemCount() == 12);
        idle(100);
        // Scrolling to the end again must not load a duplicate page. The last row is the oldest
        // order, #1.
        orders.scrollToPosition(11);
        idle(300);
        assertEquals(12, orders.getAdapter().getItemCount());
        assertEquals("#1", text(row(orders, 11), R.id.requestNumberTV));
    }

    @Test
    public void cardPaymentAnsweredUnpaidShowsErrorAndCreatesNoOrder() throws Exception {
        addToCart(null, "200", 1, 2);
        SummeryRequestActivity summary = toSummary(openCart(1), R.id.visaBTN);
        assertEquals("Pay by Visa", text(summary, R.id.paymentMethodTV));
        // The change button opens a dialog whose option switches the shown payment method.
        click(summary.findViewById(R.id.changePaymentMethod));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.madaBTN));
        assertEquals("Pay by Mada", text(summary, R.id.paymentMethodTV));
        CheckCodeDialog check = giveAddress(summary, 1, 1);
        enterCode(check, code(check));
        click(summary.findViewById(R.id.confirmBTN));
        WebView web = summary.findViewById(R.id.web_view);
        waitUntil("payment page", () -> web.getVisibility() == View.VISIBLE);
        String paymentUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(paymentUrl, paymentUrl.startsWith(app.getString(R.string.payment_host)));
        // Robolectric's WebView loads nothing, so the test plays the browser: the payment page,
        // fetched without following redirects, leads to the ErrorUrl the app gave (unpaid), never
        // to the CallBackUrl.
        HttpURLConnection page = (HttpURLConnection) new URL(paymentUrl).openConnection();
        page.setInstanceFollowRedirects(false);
        // The payment page answers with a redirect whose Location is the error address the app
        // supplied.
        assertEquals(302, page.getResponseCode());
        String next = page.getHeaderField("Location");
        assertTrue(next, next.startsWith("https://www.youtube.com") && !next.contains("google"));
        // On a device that site then redirects the WebView to its mobile address, the URL the app
        // checks; load it and report the progress as the WebView would.
        String mobile = next.replace("https://www.youtube.com", "https://m.youtube.com");
        web.loadUrl(mobile);
        // Progress 100 at the error address must show the error toast and close the summary.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Something went wrong, please try again", lastToast());
        assertTrue(summary.isFinishing());
        idle(300);
        // No order exists and the cart line is kept, so the unpaid attempt leaves no trace.
        assertEquals(0, api("GET", "orders", null, null).getJSONObject("data").getInt("total"));
        assertEquals(1, cartLines().length());
    }

    // ---- helpers ----

    private void addToCart(String token, String product, int color, int size) throws Exception {
        // Quantity is always 1 here. token may be null for a request made without a logged-in
        // user.
        api("PUT", "products/" + product, token, "color_id=" + color + "&size_id=" + size + "&quantity=1");
    }

    private JSONArray cartLines() throws Exception {
        // Reads the cart through the API with no token, the same cart these tests fill.
        return api("GET", "carts", null, null).getJSONObject("data").getJSONArray("cart");
    }

    /** Places a cash order for Sara in Riyadh from this device's cart (one T-shirt added first). */
    private String placeOrder(String coupon) throws Exception {
        // Each call adds one T-shirt at 80 first, so the order is 80 + Riyadh 20 before any
        // coupon. The response's data string is the new order's id.
        addToCart(null, "200", 1, 2);
        return api("POST", "orders", null, "payment=1&first_name=Sara&last_name=Ali&email=sara@mail.example"
                + "&phone=500000009&city_id=1&street=King+Road+5&code=" + coupon).getString("data");
    }

    /** Registers Sara and stores her session as LoginActivity does; returns her token. */
    private String login() throws Exception {
        // Registers through the API, then stores the session so the app runs as this user. The
        // returned token authorises later API calls.
        JSONObject user = api("POST", "register", null, "first_name=Sara&last_name=Ali&email=sara@shop.example&password=secret1").getJSONObject("data");
        LoginSession.setUserData(app, new UserModel(user));
        return user.getString("api_token");
    }

    private ShoppingCartActivity openCart(int lines) {
        ShoppingCartActivity cart = launch(ShoppingCartActivity.class, null);
        RecyclerView list = cart.findViewById(R.id.recycler);
        // Waits for the expected line count, then idles so the rows are laid out before row()
        // looks them up.
        waitUntil("cart lines", () -> list.getAdapter().getItemCount() == lines);
        idle(100);
        return cart;
    }

    /** The cart's total (rows have a priceTV too). */
    private static String total(ShoppingCartActivity cart) {
        return text(cart.findViewById(R.id.bottom), R.id.priceTV);
    }

    private static void applyCoupon(ShoppingCartActivity cart, String code) {
        // Goes through type, so any earlier error on the code field is cleared before the tap.
        type(cart, R.id.codeET, code);
        click(cart.findViewById(R.id.checkBTN));
    }

    /** Continue, then the payment option in the sheet; follows to the summary. */
    private static SummeryRequestActivity toSummary(ShoppingCartActivity cart, int option) {
        click(cart.findViewById(R.id.continuesBTN));
        // The payment sheet is the latest dialog. The button picked sets the payment method the
        // summary shows.
        click(ShadowDialog.getLatestDialog().findViewById(option));
        return follow(cart, SummeryRequestActivity.class);
    }

    /** Opens the form and waits for its countries. */
    private AddressActivity openAddress(Intent intent) {
        AddressActivity address = launch(AddressActivity.class, intent);
        // Three entries in the country spinner means the countries have loaded.
        waitUntil("countries", () -> ((Spinner) address.findViewById(R.id.countrySpinner)).getCount() == 3);
        idle(100);
        return address;
    }

    /** Adds Sara's address in the summary through AddressActivity; returns the phone code dialog. */
    private CheckCodeDialog giveAddress(SummeryRequestActivity summary, int country, int city) {
        click(summary.findViewById(R.id.addBTN));
        // The intent the summary started for a result is used both to open the form and to hand
        // its result back, so it reaches the summary as a reply to that request.
        Intent intent = shadowOf(summary).getNextStartedActivityForResult().intent;
        AddressActivity address = openAddress(intent);
        fill(address, "Sara", "Ali", "sara@mail.example", "500000009", "King Road 5");
        choose(address.findViewById(R.id.countrySpinner), country);
        // Cities load only after a country is chosen. A count above 1 means they have arrived.
        waitUntil("cities", () -> ((Spinner) address.findViewById(R.id.citySpinner)).getCount() > 1);
        choose(address.findViewById(R.id.citySpinner), city);
        click(address.findViewById(R.id.nextBTN));
        assertTrue(address.isFinishing());
        shadowOf(summary).receiveResult(intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // The phone-code dialog appears only once the summary has handled the form's result, so
        // the test waits for its tag.
        waitUntil("code dialog", () -> summary.getSupportFragmentManager().findFragmentByTag("showCheckCode") != null);
        idle(100);
        return (CheckCodeDialog) summary.getSupportFragmentManager().findFragmentByTag("showCheckCode");
    }

    private static void fill(AddressActivity address, String first, String last, String email, String phone, String street) {
        type(address, R.id.firstNameET, first);
        type(address, R.id.lastNameET, last);
        type(address, R.id.emailET, email);
        type(address, R.id.phoneET, phone);
        type(address, R.id.bulidingET, street);
    }

    /** The code the app received from `verify` (sent by SMS on a device) and gave the dialog. */
    private static String code(CheckCodeDialog check) {
        // Reads the dialog's private code field. It must have four digits because enterCode fills
        // four boxes.
        String code = ReflectionHelpers.getField(check, "code");
        assertEquals(4, code.length());
        return code;
    }

    private static void enterCode(CheckCodeDialog check, String code) {
        int[] ids = {R.id.firstET, R.id.secoundtET, R.id.thirdET, R.id.fourET};
        for (int i = 0; i < 4; i++) {
            // One digit per box, in order, before the check button is tapped.
            type(check.getView(), ids[i], code.substring(i, i + 1));
        }
        click(check.getView().findViewById(R.id.checkBTN));
    }

    private static RecyclerView ordersList(MainActivity main) {
        // Looks up the orders screen by the fragment tag "2" and returns its list.
        Fragment orders = main.getSupportFragmentManager().findFragmentByTag("2");
        return orders.getView().findViewById(R.id.recycler);
    }

    private static void choose(Spinner spinner, int position) {
        // With real spinner selection the listener runs after layout, so the idle lets it fire
        // before the test continues.
        spinner.setSelection(position);
        idle(100);
    }

    private static View row(RecyclerView list, int position) {
        // A null holder means the row is not laid out, often because the list was not scrolled to
        // it.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static void type(Activity activity, int id, String text) {
        type(activity.findViewById(android.R.id.content), id, text);
    }

    /**
     * Clears any earlier error before typing, so a later getError check reflects only the latest
     * submit.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setError(null);
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
