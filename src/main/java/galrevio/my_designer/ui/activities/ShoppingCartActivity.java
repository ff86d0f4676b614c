/*
 * Shows the user's cart as a paged list, lets each line's quantity be raised, lowered or removed
 * through the server, applies a coupon to the shown total, and hands the result to a checkout
 * summary. getData fills shoppingCartModelList and shoppingCartModel, and every other step reads
 * them. Quantity changes and deletions update those two in place. checkCoupon sets
 * discount_precent and code. The payment sheet passes on those two fields with the loaded model,
 * so a coupon has to be checked after the cart has loaded and before a payment method is picked.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.Cart;
import galrevio.my_designer.models.ShoppingCartModel;
import galrevio.my_designer.modelviews.PaginatorDataViewModel;
import galrevio.my_designer.ui.adapters.ShoppingCartAdapter;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter.OnItemCounterChange {
    private Activity activity;
    private FrameLayout backIMG;
    private RecyclerView recycler;
    private TextView numServiceTV;
    private TextView priceTV;
    private EditText codeET;
    private Button checkBTN;
    private Button continuesBTN;
    private ShoppingCartAdapter shoppingCartAdapter;
    private LinearLayoutManager linearLayoutManager;
    private PaginatorDataViewModel paginatorDataViewModel;
    /**
     * Page threshold for the scroll listener: another page is only requested while the paginator's
     * page number is above this value.
     */
    private int lastPage = 1;
    private int selectedPosition = 0;
    /**
     * The same list object is handed to both the adapter and the paginator, and the code only
     * clears, adds to and removes from it; it is never reassigned.
     */
    private List<Cart> shoppingCartModelList = new ArrayList<>();
    private LinearLayout bottom;
    /**
     * The last cart parsed from the server, which stays null until the first successful load;
     * checkCoupon tests for null before sending a code.
     */
    ShoppingCartModel shoppingCartModel;
    BottomSheetBehavior bottomSheetBehavior;
    BottomSheetDialog bottomSheetDialog;
    LinearLayout bottomSheetLayout;
    /**
     * Discount in percent applied to the shown total. It is 0 until a coupon is accepted and is
     * sent to checkout as "discount".
     */
    double discount_precent;
    /**
     * Coupon code handed to checkout; it stays empty unless the server has answered a coupon
     * request successfully.
     */
    String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_card);
        shoppingCartModelList.clear();
        initView();
    }

    private void initView() {
        activity = this;
        // First child of the content frame, which is the root of the inflated layout; the
        // paginator takes it together with the recycler and list.
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        bottomSheetLayout = findViewById(R.id.bottomSheetLayout);
        // The sheet that sits in the layout is only kept hidden; payment choices appear through
        // bottomSheetDialog, which is built from its own inflated layout.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_select_payment_method, null);
        bottomSheetBehavior.setPeekHeight(bottomSheetLayout.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(bottomSheetView);
        recycler = findViewById(R.id.recycler);
        backIMG = findViewById(R.id.backIMG);
        backIMG.setOnClickListener(this);
        bottom = findViewById(R.id.bottom);
        codeET = findViewById(R.id.codeET);
        checkBTN = findViewById(R.id.checkBTN);
        numServiceTV = findViewById(R.id.numServiceTV);
        priceTV = findViewById(R.id.priceTV);
        continuesBTN = findViewById(R.id.continuesBTN);
        continuesBTN.setOnClickListener(this);
        checkBTN.setOnClickListener(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setHasFixedSize(false);
        shoppingCartAdapter = new ShoppingCartAdapter(activity, shoppingCartModelList, true);
        paginatorDataViewModel = new PaginatorDataViewModel<>(root, recycler, shoppingCartModelList);
        recycler.setAdapter(shoppingCartAdapter);
        paginatorDataViewModel.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                paginatorDataViewModel.onRefresh();
                // On success, page 1 replaces the list and any later page appends to it, as
                // handled in getData.
                getData(activity);
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // Skipped while the paginator reports a request in progress or no more data, so a
                // burst of scroll events cannot queue the same page twice.
                if (!paginatorDataViewModel.loading && !paginatorDataViewModel.empty) {
                    // Fires when the last item is on screen: for example, 4 visible children from
                    // first position 6 reach a total of 10. Lists shorter than 10 items never
                    // page, and the page must still be above lastPage.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= 10 && lastPage < paginatorDataViewModel.page) {
                        // The page is advanced before the request so that getData's page test sees
                        // the new number and appends instead of replacing.
                        paginatorDataViewModel.page++;
                        getData(activity);
                    }
                }
            }
        });
        shoppingCartAdapter.setOnitemCounterChange(this);
        codeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables checking as soon as any text exists. Clearing the field does not disable
                // it again; checkCoupon rejects an empty code instead.
                if (editable.length() > 0) {
                    checkBTN.setEnabled(true);
                }
            }
        });
        getData(activity);
    }

    /**
     * Fetches the cart from "carts". The paginator's onStart and onFinish bracket the request on
     * either side of the success or failure handling.
     */
    private void getData(Activity activity) {
        RequestParams params = new RequestParams();
        APIModel.getMethod(activity, "carts", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
                // With no cart loaded there is nothing to check out, so the continue button is
                // turned off.
                continuesBTN.setEnabled(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("tester success", statusCode + "\t" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject object = jsonObject.getJSONObject("data");
                    shoppingCartModel = new ShoppingCartModel(object);
                    // Page 1 replaces the list and later pages append to it, so a refresh does not
                    // duplicate lines.
                    if (paginatorDataViewModel.page == 1) {
                        shoppingCartModelList.clear();
                        shoppingCartModelList.addAll(shoppingCartModel.getCart());
                    } else {
                        shoppingCartModelList.addAll(shoppingCartModel.getCart());
                    }
                    Log.e("size", shoppingCartModelList.size() + "\t" + shoppingCartModel.getCart().size());
                    numServiceTV.setText(shoppingCartModelList.size() + " " + getString(R.string.product));
                    // The shown total is the model's total price plus its double price; no coupon
                    // discount is applied in this step.
                    priceTV.setText(shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice() + " " + getString(R.string.real));
                    // Checkout can only be reached with at least one line in the list.
                    if (shoppingCartModelList.size() == 0) {
                        continuesBTN.setEnabled(false);
                    } else {
                        continuesBTN.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                paginatorDataViewModel.onFinish(recycler, shoppingCartModelList);
                super.onFinish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes the three click targets registered in initView; any other id is ignored.
        if (view.getId() == R.id.backIMG) {
            onBackPressed();
        } else if (view.getId() == R.id.checkBTN) {
            checkCoupon(activity, codeET.getText().toString().intern());
        } else if (view.getId() == R.id.continuesBTN) {
            showBottomSheetDialog(activity);
        }
    }

    /**
     * Adapter callback for a line's minus or plus control, decided by view id. Minus deletes the
     * line at quantity 1 and decrements with status 2 above 1; at quantity 0 or less it does
     * nothing. Plus increments with status 1.
     */
    @Override
    public void onItemChange(View view, int pos, Cart cart, boolean ifAdd) {
        if (view.getId() == R.id.removeIMG) {
            if (cart.getQuantity() == 1) {
                deleteFromCart(activity, cart, pos);
            } else if (cart.getQuantity() > 1) {
                addOrRemoveCounter(activity, cart, pos, 2, false);
            }
        } else if (view.getId() == R.id.addIMG) {
            addOrRemoveCounter(activity, cart, pos, 1, true);
        }
    }

    /**
     * Deletes one cart line on the server, then removes it at pos locally. pos must still index
     * the same line in both the activity list and the model's cart, because both are removed at
     * that index.
     */
    private void deleteFromCart(Activity activity, Cart cart, int pos) {
        APIModel.deleteMethod(activity, "carts/" + cart.getId(), new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // A loading dialog covers the request and is dismissed in onFinish, which the
                // handler runs after both success and failure.
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String msg = jsonObject.getString("message");
                    Dialogs.showSnackbarText(activity.getCurrentFocus(), msg);
                    shoppingCartModelList.remove(pos);
                    shoppingCartModel.getCart().remove(pos);
                    shoppingCartAdapter.notifyItemRemoved(pos);
                    numServiceTV.setText(shoppingCartModelList.size() + " " + getString(R.string.product));
                    // The interim price is the model total less this line's unit price; the
                    // refetch below replaces it while lines remain.
                    priceTV.setText(shoppingCartModel.getTotalPrice() - cart.getPrice() + " " + getString(R.string.real));
                    shoppingCartAdapter.notifyDataSetChanged();
                    // An empty cart disables checkout and skips the refetch; otherwise the cart is
                    // reloaded so the totals come from the server.
                    if (shoppingCartModelList.size() == 0) {
                        continuesBTN.setEnabled(false);
                    } else {
                        getData(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Raises or lowers one line's quantity by one on the server, then applies the same change
     * locally instead of fetching the cart again.
     */
    public void addOrRemoveCounter(Activity activity, Cart cart, int pos, int status, boolean ifAdd) {
        RequestParams params = new RequestParams();
        params.put("status", status); // 1 for add - 2 for remove
        APIModel.putMethod(activity, "carts/" + cart.getId(), params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                Dialogs.showLoadingDialog(activity);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String msg = jsonObject.getString("message");
                    Dialogs.showSnackbarText(activity.getCurrentFocus(), msg);
                    // Local totals move by one unit price and the coupon percent is reapplied.
                    // Example: total 150, double price 50 and a 10% coupon; adding a line priced
                    // 50 gives (200 + 50) * 0.9 = 225.
                    if (ifAdd) {
                        cart.setQuantity(cart.getQuantity() + 1);
                        shoppingCartModel.setTotalPrice(shoppingCartModel.getTotalPrice() + cart.getPrice());
                        priceTV.setText((shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice()) * (1 - discount_precent / 100.0) + " " + getString(R.string.real));
                        // Only this row is redrawn, so it shows the new quantity.
                        shoppingCartAdapter.notifyItemChanged(pos);
                    } else {
                        cart.setQuantity(cart.getQuantity() - 1);
                        shoppingCartModel.setTotalPrice(shoppingCartModel.getTotalPrice() - cart.getPrice());
                        priceTV.setText((shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice()) * (1 - discount_precent / 100.0) + " " + getString(R.string.real));
                        shoppingCartAdapter.notifyItemChanged(pos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * An empty code shows a field error and sends nothing; nor is anything sent before the cart has
     * loaded, as the discount is worked out from its total. A valid coupon updates the shown price
     * and is stored for checkout.
     */
    private void checkCoupon(Activity activity, String text) {
        if (text.isEmpty()) {
            codeET.setError(getString(R.string.feild_required));
        } else if (shoppingCartModel != null) {
            RequestParams params = new RequestParams();
            params.put("code", text);
            Log.e("tester", params.toString());
            APIModel.postMethod(activity, "coupon", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    Dialogs.showLoadingDialog(activity);
                    super.onStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    APIModel.handleFailure(activity, statusCode, responseString, null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Log.e("Tester", "onSuccess: " + responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // The server gives either a percent or a fixed value, and calculatePresent
                        // turns both into a single percent.
                        discount_precent = jsonObject.getJSONObject("data").getDouble("percent");
                        double value = jsonObject.getJSONObject("data").getDouble("value");
                        discount_precent = calculatePresent(value, discount_precent);
                        // Example: a total of 150 plus a double price of 50 with a 10 percent
                        // coupon shows 200 - 0.1 * 200 = 180.
                        priceTV.setText(shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice() - ((discount_precent / 100.0) * (shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice())) + " " + getString(R.string.real));
                        // Stored only once parsing has reached this point, so a reply that fails
                        // earlier keeps the previous code.
                        code = text;
                        String msg = jsonObject.getString("message");
                        // A JSON null message comes back from getString as the text "null" and is
                        // not shown.
                        if (!msg.equals("null"))
                            Dialogs.showSnackbarText(activity.getCurrentFocus(), msg);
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
    }

    /**
     * A positive percent is used as it is. Otherwise the fixed value becomes a percent of the
     * total plus double price: a value of 20 on 150 + 50 gives 20 / 200 * 100 = 10.
     */
    private double calculatePresent(double value, double discount_precent) {
        if (discount_precent > 0)
            return discount_precent;
        else {
            return (value / (shoppingCartModel.getTotalPrice() + shoppingCartModel.getDoublePrice())) * 100;
        }
    }

    /**
     * Sets the three payment listeners each time the sheet opens, replacing any earlier ones. Each
     * option sends the same model, code and discount to SummeryRequestActivity with method 1, 2 or
     * 3, then finishes this screen so back does not return to the cart.
     */
    private void showBottomSheetDialog(Activity activity) {
        LinearLayout deliviry = bottomSheetDialog.findViewById(R.id.deliviryBTN);
        LinearLayout visa = bottomSheetDialog.findViewById(R.id.visaBTN);
        LinearLayout mada = bottomSheetDialog.findViewById(R.id.madaBTN);
        deliviry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("method", 1);
                bundle.putParcelable("model",shoppingCartModel);
                bundle.putString("code", code);
                bottomSheetDialog.dismiss();
                bundle.putDouble("discount", discount_precent);
                IntentClass.goToActivity(activity, SummeryRequestActivity.class, bundle, R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("method", 2);
                bundle.putParcelable("model",shoppingCartModel);
                bundle.putString("code", code);
                bundle.putDouble("discount", discount_precent);
                bottomSheetDialog.dismiss();
                IntentClass.goToActivity(activity, SummeryRequestActivity.class, bundle, R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        mada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("method", 3);
                bundle.putParcelable("model",shoppingCartModel);
                bundle.putString("code", code);
                bundle.putDouble("discount", discount_precent);
                bottomSheetDialog.dismiss();
                // This option opens the summary without the fade animations that the other two
                // options use.
                IntentClass.goToActivity(activity, SummeryRequestActivity.class, bundle);
                finish();
            }
        });
        bottomSheetDialog.show();
    }
}
