/*
 * Shows an order summary for a cart passed in by intent, covering products, address, delivery
 * price, extra price, coupon discount and total, and then places the order. Address data comes
 * either from the login session in onCreate or from the address form's result. A form result must
 * pass a phone check (a verify request, then a code dialog) before its fields are copied and the
 * confirm button is enabled. Cash on delivery posts the order at once. The other methods first
 * open a payment page in a web view and post the order only when that page reaches the callback
 * address.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.ShoppingCartModel;
import galrevio.my_designer.sharedpreferences.ConfigurationFile;
import galrevio.my_designer.sharedpreferences.LoginSession;
import galrevio.my_designer.ui.adapters.ProductImageAdapter2;
import galrevio.my_designer.ui.dialogs.CheckCodeDialog;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen holds the whole checkout state in fields: address values, coupon and discount,
 * payment method and delivery price. Those fields are read again each time the order request is
 * built.
 */
public class SummeryRequestActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout backIMG;
    private TextView nameTV, streetTV, countryAndCityTV, productsNumTV, totalPriceTV, paymentMethodTV, discountTV, deliveryPriceTV, extraPriceTV, totalRequestPriceTV;
    private FrameLayout addBTN, addedDataLayout, discountLayout, extraPriceLayout;
    private CardView Card, secoundCard;
    private RecyclerView requestRecycler;
    private ImageView paymentMethodIMG;
    private Button confirmBTN;
    private Activity activity;
    private LinearLayout changePaymentMethod;
    private NestedScrollView myActivityVisibile;
    private FrameLayout myActivityVisibile2;
    private WebView webView;
    /**
     * Address values sent with the order; filled from the session in onCreate or from the verified
     * address form in checkCode.
     */
    private String fristName, lastname, email, phone, street;
    private String country_id, area_id, code_country_id;
    private String country, area;
    private ShoppingCartModel shoppingCartModel;
    /**
     * Coupon code from the intent; an empty string means no coupon, which hides the discount row
     * and leaves the code out of the order request.
     */
    String copuon = "";
    /**
     * Discount as a percent, so 10 means 10% off the products and extra price, not the delivery.
     */
    double discount = 0.0d;
    /**
     * Selected payment method: 1 cash on delivery, 2 and 3 card methods paid through the web page;
     * 0 means none chosen yet.
     */
    private int paymentMethod = 0;
    /**
     * Delivery price of the chosen city; it is added to every total and is never discounted.
     */
    private double delivieryPrice = 0.0;
    /**
     * Set once the payment page reaches its callback or error address, so repeated progress events
     * act only once.
     */
    private boolean isResult = false;
    private LinearLayout loginLayout,ifLoginLayout;

    /**
     * Payment method picker, inflated once in initView and shown again on each tap of the payment
     * row.
     */
    BottomSheetDialog bottomSheetDialog;
    LinearLayout bottomSheetLayout;
    BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the session block below, since that block writes into views
        // found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_summery);
        activity = this;
        // A saved address brings its city's delivery price, as the address form's result does.
        if (LoginSession.isLoggedIn(this) && LoginSession.getUserData(activity).getCityModel() != null)
            delivieryPrice = LoginSession.getUserData(activity).getCityModel().getCode();
        initView();

        // A logged-in user's saved address fills the summary without opening the form.
        if (LoginSession.isLoggedIn(this)) {
            nameTV.setText(LoginSession.getUserData(activity).getFirstName() + " " + LoginSession.getUserData(activity).getLastName());
            streetTV.setText(LoginSession.getUserData(activity).getStreet());
            if (LoginSession.getUserData(activity).getCounteryModel() != null)
                countryAndCityTV.setText(LoginSession.getUserData(activity).getCityModel().getName() + "," + LoginSession.getUserData(activity).getCounteryModel().getName());
            fristName = LoginSession.getUserData(activity).getFirstName();
            lastname = LoginSession.getUserData(activity).getLastName();
            email = LoginSession.getUserData(activity).getEmail();
            phone = LoginSession.getUserData(activity).getPhone();
            street = LoginSession.getUserData(activity).getStreet();
            // The address counts as complete only with a country model; only then is the confirm
            // button enabled.
            if (LoginSession.getUserData(activity).getCounteryModel()!=null){
                country_id = LoginSession.getUserData(activity).getCounteryModel().getId();
                code_country_id = LoginSession.getUserData(activity).getCounteryModel().getId();
                area_id = LoginSession.getUserData(activity).getCityModel().getId();

                addBTN.setVisibility(View.GONE);
                addedDataLayout.setVisibility(View.VISIBLE);
                confirmBTN.setEnabled(true);
            }else {
                addBTN.setVisibility(View.VISIBLE);
                addedDataLayout.setVisibility(View.GONE);
                confirmBTN.setEnabled(false);
            }



        } else {
            // Guests always start with the add button; confirm is enabled only after a verified
            // address comes back from the form.
            addedDataLayout.setVisibility(View.GONE);
            addBTN.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs last in initView, so the total it writes replaces the one set earlier there. With no
     * coupon, delivery 20, products 100 and extra 10 show 130.0, because + adds the numbers left
     * to right before joining the string.
     */
    private void setHaveExtraPrice() {
        //if the product have extra price
        if (shoppingCartModel.getDoublePrice() > 0) {
            extraPriceLayout.setVisibility(View.VISIBLE);


        } else {
            extraPriceLayout.setVisibility(View.GONE);
        }

        // The extra price text is written even when its row is hidden.
        extraPriceTV.setText(shoppingCartModel.getDoublePrice() + "\t" + activity.getString(R.string.real));

        if (copuon.isEmpty()){
            discountLayout.setVisibility(View.GONE);
            totalPriceTV.setText(delivieryPrice+shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice() + " " + getString(R.string.real));
        }else {
            discountTV.setText(discount + "%");
            totalPriceTV.setText(totalPrice() + " " + getString(R.string.real));
        }


    }

    /** The total shown and charged: delivery + products + extra price, less the coupon percent. */
    private double totalPrice() {
        // Example: delivery 20, products 100, extra 10 and discount 10 give 20 + 110 × 0.9 =
        // 119.0.
        return delivieryPrice + (shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice()) * (1 - discount / 100);
    }


    private void initView() {


        // The extras must be read first, because the cart model and coupon are used by every step
        // below; the intent is expected to carry "model" and "code".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shoppingCartModel = extras.getParcelable("model");
            paymentMethod = extras.getInt("method");
            copuon = extras.getString("code");
            discount = extras.getDouble("discount", 0);

        }


        extraPriceLayout = findViewById(R.id.extraPriceLayout);
        extraPriceTV = findViewById(R.id.extraPriceTV);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        // The picker layout goes into a BottomSheetDialog, separate from the bottom sheet
        // behaviour on the in-page layout, which starts hidden.
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_select_payment_method, null);
        bottomSheetBehavior.setPeekHeight(bottomSheetLayout.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(sheetView);

        backIMG = findViewById(R.id.backIMG);
        myActivityVisibile = findViewById(R.id.my_activity_visibile);
        myActivityVisibile2 = findViewById(R.id.my_activity_visibile_2);
        webView = findViewById(R.id.web_view);
        ifLoginLayout = findViewById(R.id.ifLoginLayout);
        backIMG.setOnClickListener(this);
        loginLayout = findViewById(R.id.loginLayout);
        // A logged-in user has no need for the login prompt, so it is hidden.
        if (LoginSession.isLoggedIn(activity)) {
        ifLoginLayout.setVisibility(View.GONE);
        loginLayout.setOnClickListener(this);
        }
        productsNumTV = findViewById(R.id.productsNumTV);
        addedDataLayout = findViewById(R.id.addedDataLayout);
        nameTV = findViewById(R.id.nameTV);
        countryAndCityTV = findViewById(R.id.countryAndCityTV);
        streetTV = findViewById(R.id.streetTV);
        addBTN = findViewById(R.id.addBTN);
        Card = findViewById(R.id.Card);
        totalRequestPriceTV = findViewById(R.id.totalRequestPriceTV);
        // The products-only subtotal, before delivery, extra price or discount.
        totalRequestPriceTV.setText(shoppingCartModel.getTotalPrice()+" "+getString(R.string.real));

        discountLayout = findViewById(R.id.discountLayout);
        changePaymentMethod = findViewById(R.id.changePaymentMethod);
        discountTV = findViewById(R.id.discountTV);
        deliveryPriceTV = findViewById(R.id.deliveryPriceTV);
        // With no delivery price known yet, the layout's own text is left in place until an
        // address is verified.
        if (delivieryPrice!=0.0){
            deliveryPriceTV.setText(delivieryPrice+" "+getString(R.string.real));

        }
        totalPriceTV = findViewById(R.id.totalPriceTV);
        if (copuon.isEmpty()){
            discountLayout.setVisibility(View.GONE);
            // A provisional total; setHaveExtraPrice at the end of this method rewrites it with
            // the extra price included.
            totalPriceTV.setText(delivieryPrice+shoppingCartModel.getTotalPrice() + " " + getString(R.string.real));
        }else {
            discountTV.setText(discount + "%");
            totalPriceTV.setText(totalPrice() + " " + getString(R.string.real));
        }

        // Counts cart entries, not item quantities.
        productsNumTV.setText(shoppingCartModel.getCart().size() + " " + getString(R.string.product));
        paymentMethodTV = findViewById(R.id.paymentMethodTV);
        paymentMethodIMG = findViewById(R.id.paymentMethodIMG);
        // Must follow the lookup of the payment views just above, since it writes into them.
        changePaymentMethodView();
        secoundCard = findViewById(R.id.secoundCard);
        requestRecycler = findViewById(R.id.requestRecycler);
        confirmBTN = findViewById(R.id.confirmBTN);

        requestRecycler.setHasFixedSize(true);
        // Product images scroll in a single horizontal row.
        requestRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ProductImageAdapter2 adapter = new ProductImageAdapter2(activity, shoppingCartModel.getCart());
        requestRecycler.setAdapter(adapter);
        Log.e("essam",shoppingCartModel.getCart().get(0).getName());

        //click listener
        addedDataLayout.setOnClickListener(this);
        addBTN.setOnClickListener(this);
        confirmBTN.setOnClickListener(this);
        // The login row is wired for all users; for logged-in users it is hidden anyway.
        loginLayout.setOnClickListener(this);
        changePaymentMethod.setOnClickListener(this);

        setHaveExtraPrice();
    }

    /**
     * Maps the method number to an icon and label. Any value other than 1, 2 or 3, such as the
     * starting 0, leaves the layout defaults.
     */
    private void changePaymentMethodView() {
        if (paymentMethod == 1) {
            paymentMethodIMG.setImageResource(R.drawable.ic_cash);
            paymentMethodTV.setText(getString(R.string.pay_when_delifery));
        } else if (paymentMethod == 2) {
            paymentMethodIMG.setImageResource(R.drawable.ic_visa);
            paymentMethodTV.setText(getString(R.string.pay_usage_vsia));

        } else if (paymentMethod == 3) {
            paymentMethodIMG.setImageResource(R.drawable.ic_mada);
            paymentMethodTV.setText(getString(R.string.pay_when_mada));

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the add button and the filled address card open the form, prefilled with the
            // current values. Request code 1 is the one onActivityResult waits for.
            case R.id.addBTN:
            case R.id.addedDataLayout:
                Intent intent = new Intent(activity, AddressActivity.class);
                Bundle bundle = new Bundle();

                bundle.putBoolean("fromProfileView", false);
                bundle.putString("firstName", fristName);
                bundle.putString("lastName", lastname);
                bundle.putString("email", email);
                bundle.putString("phone", phone);
                bundle.putString("street", street);
                bundle.putString("country_id", country_id);
                bundle.putString("area_id", area_id);
                bundle.putString("code_country_id", code_country_id);
                Log.e("essam",bundle.toString());


                intent.putExtras(bundle);
                startActivityForResult(intent, 1);

                break;
            case R.id.backIMG:
                onBackPressed();
                break;
            case R.id.confirmBTN:
                // Only cash on delivery posts the order here. Every other value, including 0, goes
                // through the payment page first.
                if (paymentMethod == 1) {
                    makeOrder(activity);
                } else {
                    myFatoorahAPI(activity);
                }
                break;
            // The login and payment rows are matched by view reference rather than by id.
            default:
                if (loginLayout==view) {
                    IntentClass.goToActivity(activity,LoginActivity.class,null, R.anim.fade_in, R.anim.fade_out);
                }
                else if(changePaymentMethod==view) {
                    showBottomSheetDialog(activity);
                }

                break;
        }
    }

    private void showBottomSheetDialog(final Activity activity) {
        // The buttons live in the picker dialog's content, so they are found on the dialog. Their
        // listeners are set again on each opening, replacing the old ones.
        LinearLayout deliviryBTN = bottomSheetDialog.findViewById(R.id.deliviryBTN);
        LinearLayout visaBTN = bottomSheetDialog.findViewById(R.id.visaBTN);
        LinearLayout madaBTN = bottomSheetDialog.findViewById(R.id.madaBTN);

        deliviryBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each choice stores the method, refreshes the payment row and closes the picker.
                paymentMethod = 1;
                changePaymentMethodView();
                bottomSheetDialog.dismiss();
            }
        });

        visaBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod = 2;
                changePaymentMethodView();
                bottomSheetDialog.dismiss();

            }
        });

        madaBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentMethod = 3;
                changePaymentMethodView();
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the address form is handled. Its phone and dial-code country are
        // stored at once, while the other fields wait for the code check.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            phone = bundle.getString("phone");
            code_country_id = bundle.getString("code_country_id");
            // The whole result bundle is carried through verification so checkCode can copy it
            // after success.
            veriCode(phone, bundle.getString("code_country_phone"), bundle);
        }
    }

    private void makeOrder(final Activity activity) {
        RequestParams requestParams = new RequestParams();
        // The order body is built from the current fields, so an address changed after
        // verification is the one sent.
        requestParams.put("payment", paymentMethod);
        requestParams.put("first_name", fristName);
        requestParams.put("last_name", lastname);
        requestParams.put("email", email);
        requestParams.put("phone", phone);
        // The server's city id takes the selected area id.
        requestParams.put("city_id", area_id);
        requestParams.put("street", street);
        // The coupon is sent only when present, so the server can apply its discount.
        if (!copuon.isEmpty())
            requestParams.put("code", copuon);

        Log.e("essam",requestParams.toString());

        APIModel.postMethod(activity, "orders", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading dialog opens on start and closes in onFinish, after either success
                // or failure.
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
                Log.e("essam", statusCode + "\t" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("essam", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The response's "data" field holds the new order id, which is shown on the
                    // confirmation screen. Finishing removes the summary from the back stack.
                    String id = jsonObject.getString("data");

                    Intent intent = new Intent(activity, ConfirmRequestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    // A response that is not the expected JSON shows a generic error, and the user
                    // stays on the summary.
                    e.printStackTrace();
                    Dialogs.showToast(getString(R.string.something_wrong), activity);
                }
            }

            @Override
            public void onFinish() {
                Dialogs.dismissLoadingDialog();

                super.onFinish();
            }
        });

    }


    //payment method from myFatoorah
    private void myFatoorahAPI(final Activity activity) {
        RequestParams requestParams = new RequestParams();
        // The invoice is priced in SAR and uses the app's current language.
        requestParams.put("DisplayCurrencyIso", "SAR");
        requestParams.put("Language", ConfigurationFile.getCurrentLanguage(activity));
        // Method 2 uses gateway method id 2; every other method reaching here, in practice 3, uses
        // id 6.
        if (paymentMethod == 2)
            requestParams.put("PaymentMethodId", 2);
        else
            requestParams.put("PaymentMethodId", 6);
        // The amount charged is the total the summary shows.
        requestParams.put("InvoiceValue", totalPrice());
        // These success and error addresses are where the gateway sends the browser afterwards.
        // The progress watcher below reads the loaded address to learn the outcome.
        requestParams.put("CallBackUrl", "http://google.com");
        requestParams.put("ErrorUrl", "https://www.youtube.com");

        APIModel.postMethodMyFatoorahAPI(activity, "https://api.myfatoorah.com/v2/ExecutePayment", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
                Log.e("essam", statusCode + "\t" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("essam", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The gateway response nests the page address under Data.PaymentURL; a missing
                    // key throws JSONException and lands in the catch below.
                    String PaymentURL = jsonObject.getJSONObject("Data").getString("PaymentURL");
                    Log.e("response", jsonObject.toString());
                    // The summary views are hidden so the payment page fills the screen.
                    myActivityVisibile.setVisibility(View.GONE);
                    myActivityVisibile2.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                    // A plain WebViewClient keeps redirects inside this web view, so the watcher
                    // can see the callback address.
                    webView.setWebViewClient(new WebViewClient());
                    // JavaScript is enabled for the payment page; the viewport settings fit a
                    // desktop-width page to the screen.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.loadUrl(PaymentURL);

                    // Progress events fire several times per page, so the address check below
                    // repeats and relies on isResult.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            // Until the first page commits, the web view has no address to check.
                            if (view.getUrl() == null)
                                return;
                            Log.e("WEB_URL", webView.getUrl());
                            // the payment page redirects to the callback or error url when done
                            if (view.getUrl().contains("https://www.google.com")) {
                                if (!isResult) {
                                    myActivityVisibile.setVisibility(View.VISIBLE);
                                    myActivityVisibile2.setVisibility(View.GONE);
                                    webView.setVisibility(View.GONE);
                                    isResult = true;
                                    makeOrder(activity);
                                }
                            }
                            else if (view.getUrl().contains("https://m.youtube.com")) {
                                if (!isResult) {
                                    isResult = true;
                                    Dialogs.showToast(getResources().getString(R.string.something_wrong),activity);
                                    finish();
                                }
                            }
                            super.onProgressChanged(view, progress);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    Dialogs.showToast(getString(R.string.something_wrong), activity);
                }
            }

            @Override
            public void onFinish() {
                Dialogs.dismissLoadingDialog();
                super.onFinish();
            }
        });

    }


    /**
     * Asks the server to send a code to the phone. The code in the response's "data" goes to the
     * dialog together with the full number, built from the dial code followed by the phone.
     */
    private void veriCode(final String phoneNumber, final String code_country_phone, final Bundle bundle) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phoneNumber);

        APIModel.postMethod(activity, "verify", requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Dialogs.showLoadingDialog(activity);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request hands off to the shared handler; the address stays unverified
                // and confirm keeps its state.
                APIModel.handleFailure(activity, i, s, null);


            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("data");
                    checkCode(code_country_phone + phoneNumber, code, bundle);
                    Log.e("essam", code + "\t" + s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Dialogs.dismissLoadingDialog();
            }
        });
    }

    private void checkCode(String phoneNumber, String code, final Bundle bundle) {
        // The dialog gets the full number, the expected code and mode 2, and it calls back only
        // after a successful match.
        final CheckCodeDialog checkCodeDialog = new CheckCodeDialog(phoneNumber, code, 2);
        checkCodeDialog.show(getSupportFragmentManager(), "showCheckCode");
        checkCodeDialog.setAfterVerifyPhone(new CheckCodeDialog.AfterVerifyPhone() {
            @Override
            public void AfterVerifyPhone() {
                // Once verified, the form's fields replace the current address, and the summary is
                // redrawn to match.
                checkCodeDialog.dismiss();

                fristName = bundle.getString("firstName");
                lastname = bundle.getString("lastName");
                email = bundle.getString("email");
                street = bundle.getString("street");
                country_id = bundle.getString("country_id");
                country = bundle.getString("country");
                area_id = bundle.getString("area_id");
                area = bundle.getString("area");
                // Bundle.getDouble returns 0.0 when the key is missing, so delivery then adds
                // nothing to the total.
                delivieryPrice = bundle.getDouble("delivieryPrice");
                Log.e("essam",""+String.valueOf(bundle));

                addedDataLayout.setVisibility(View.VISIBLE);
                addBTN.setVisibility(View.GONE);

                // Unlike initView, the delivery text here is written even when the price is 0.
                deliveryPriceTV.setText(delivieryPrice+" "+getString(R.string.real));
                if (copuon.isEmpty()){
                    discountLayout.setVisibility(View.GONE);
                    // Same sum as setHaveExtraPrice, now with the new delivery price; delivery 25,
                    // products 100 and extra 0 show 125.0.
                    totalPriceTV.setText(delivieryPrice+shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice() + " " + getString(R.string.real));
                }else {
                    discountTV.setText(discount + "%");
                    totalPriceTV.setText(totalPrice() + " " + getString(R.string.real));
                }

                nameTV.setText(fristName + " " + lastname);
                streetTV.setText(street);
                countryAndCityTV.setText(area + "," + country);
                // Confirm is enabled only after this step, so an unverified form result can never
                // place an order.
                confirmBTN.setEnabled(true);
            }
        });
    }
}
