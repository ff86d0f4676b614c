/*
 * Shows one category's products in a two-column grid loaded from the server, and lets the user
 * search, filter, mark favorites and add items to the cart. onCreate reads the category, wires the
 * views and requests page 1. After that, typing in the search field switches between searchData
 * and getData, and a FilterActivity result switches to getFilterData. Every loader fills the
 * single shared productModelList in onSuccess, then hands it to the paginator in onFinish.
 * Favorite and cart taps change the model and views at request start and undo the change on
 * failure, while the cart badge reads from shoppingCartModel, which getTotal_quantity loads.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.CategoryModel;
import galrevio.my_designer.models.ColorsModel;
import galrevio.my_designer.models.FilterModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.models.ShoppingCartModel;
import galrevio.my_designer.models.SizeModel;
import galrevio.my_designer.modelviews.PaginatorDataViewModel;
import galrevio.my_designer.ui.adapters.ProductAdapter;
import galrevio.my_designer.ui.dialogs.AddToCartBottomSheet;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to two kinds of clicks: plain view clicks for the toolbar buttons, and the adapter
 * callback for buttons inside each grid item.
 */
public class ProductsActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.OnItemClickedCallBack {

    RecyclerView recyclerView;
    Activity activity;
    GridLayoutManager gridLayoutManager;
    private ProductAdapter productAdapter;
    /**
     * The same list instance is given to the adapter and to the paginator, and the code only
     * clears it or adds to it, never reassigns it, so both keep seeing the current contents.
     */
    private List<ProductModel> productModelList;
    private FrameLayout backIMG, filterBTN, shoppingCartImg;
    /**
     * lastPage is written from the last_page field of filter and search responses;
     * selectedPosition is the list index that the request code 1 result is written back to.
     */
    private int lastPage = 0, selectedPosition = 0;
    private PaginatorDataViewModel paginatorDataViewModel;
    CategoryModel categoryModel;
    TextView titleToolbarTV;
    private TextView countItemsTV;
    private Toolbar toolbar;
    /**
     * Stays null until the first carts response parses; the cart add handlers skip the badge
     * update while it is null.
     */
    ShoppingCartModel shoppingCartModel;
    private EditText searchET;
    ConstraintLayout parentLayout;
    /**
     * ifFilter and filterModels are set together when FilterActivity returns RESULT_OK and cleared
     * on result code 150, and onResume uses them to choose which query to repeat.
     */
    boolean ifFilter = false;
    ArrayList<FilterModel> filterModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the layout has a
        // search field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_products);
        Bundle bundle = getIntent().getExtras();

        titleToolbarTV = findViewById(R.id.titleToolbarTV);
        // The intent must carry a "category_model" parcelable; if the extras bundle is null,
        // getParcelable throws a NullPointerException, and if the entry is missing, getTitle on
        // the next line does.
        categoryModel = bundle.getParcelable("category_model");
        titleToolbarTV.setText(categoryModel.getTitle());
        activity = this;
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Takes the first child of the window's content frame, which is the root view inflated
        // from activity_products, for the paginator to work with.
        ViewGroup contentViewGroup = ((ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0));

        parentLayout=findViewById(R.id.parentLayout);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView = findViewById(R.id.recycler);
        toolbar = findViewById(R.id.toolbar);
        backIMG = findViewById(R.id.backIMG);
        filterBTN = findViewById(R.id.filterBTN);
        shoppingCartImg = findViewById(R.id.shoppingCartImg);
        countItemsTV = findViewById(R.id.countItemsTV);
        searchET = findViewById(R.id.searchET);
        recyclerView.setLayoutManager(gridLayoutManager);
        productModelList = new ArrayList<>();
        productAdapter = new ProductAdapter(activity, productModelList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(productAdapter);
        paginatorDataViewModel = new PaginatorDataViewModel(contentViewGroup, recyclerView, productModelList);
        // Making the parent focusable before its descendants lets it take focus when searchET
        // calls clearFocus, instead of focus moving straight back into the search field.
        parentLayout.setEnabled(false);
        parentLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        parentLayout.setFocusable(true);
        parentLayout.setFocusableInTouchMode(true);
        // Touching outside the search field drops its focus
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchET.hasFocus()) {
                    searchET.clearFocus();
                }
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });

        shoppingCartImg.setOnClickListener(this);
        filterBTN.setOnClickListener(this);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change empties the grid and starts a new request. For example, typing
                // "ab" searches for "a" and then for "ab", and deleting back to empty text reloads
                // page 1 of the category.
                productModelList.clear();
                productAdapter.notifyDataSetChanged();
                if (s.length() > 0) {
                    searchData(activity, s.toString());
                } else
                    getData(activity, 1);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backIMG.setOnClickListener(this);
        productAdapter.setOnItemClickCallBack(this);

        getData(activity, 1);

    }


    private void getData(Activity activity, int page) {
        RequestParams params = new RequestParams();
        // For a category with id 7 and page 1, the path is "category/products/7?type=1&page=1".
        APIModel.getMethodV2(activity, "category/products/" + categoryModel.getId() + "?type=1&page=" + page, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("devlog error", statusCode + "\t" + responseString);
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devlog success", statusCode + "\t" + responseString);
                try {
                    JSONObject jObject = new JSONObject(responseString);
                    JSONObject object = jObject.getJSONObject("data");
                    JSONArray array = object.getJSONArray("data");
                    // Page 1 replaces the list, and any later page is appended. If parsing fails
                    // partway, the items added before the exception stay in the list.
                    if (page == 1)
                        productModelList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        ProductModel model = new ProductModel(array.getJSONObject(i), false);
                        productModelList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // The library calls onFinish after either onSuccess or onFailure, so the paginator
                // receives the list in both cases.
                paginatorDataViewModel.onFinish(recyclerView, productModelList);
                super.onFinish();
            }
        });
    }


    @Override
    protected void onResume() {
        // onResume also runs after onCreate, so on first start this repeats the page 1 request.
        // Each return to the screen, for example from the cart, reloads the active query and
        // refreshes the badge.
        if (ifFilter)
            getFilterData(activity, filterModels);
        else
            getData(activity, 1);

        getTotal_quantity(activity);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the leaving animation, the reverse of the pair set in onCreate.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filterBTN:
                Intent intent = new Intent(activity, FilterActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("type","1");
                intent.putExtras(bundle);
                // Request code 2 is matched in onActivityResult, which reads the chosen filters or
                // the reset code from the result.
                startActivityForResult(intent, 2);
                break;
            case R.id.backIMG:
                onBackPressed();
                break;
            case R.id.shoppingCartImg:
                IntentClass.goToActivity(activity, ShoppingCartActivity.class, null, R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onItemClickedCallBack(View view, String id, int position) {
        // The callback is dispatched by the id of the button pressed inside the item; position is
        // the item's index in productModelList.
        if (view.getId() == R.id.addToFavBTN) {
            addToFave(activity, id, productModelList.get(position).isLike(), view, position);
        } else if (view.getId() == R.id.addToCartBTN) {
            // Both branches open the same sheet, whether or not the item is already in the cart.
            if (productModelList.get(position).isCart()) {
                showDetailsBottomSheet(activity, position);
            } else {
                showDetailsBottomSheet(activity, position);
            }
        } else if (view.getId() == R.id.productIMG) {
            // The image tap opens the details screen. This position is where onActivityResult
            // writes the fav and cart flags returned with request code 1.
            selectedPosition = position;
        }
    }

    /**
     * Toggles the favorite through a PUT to favorites/{id} with no parameters. is_like is the
     * state captured at tap time, and it decides both the optimistic change and its rollback.
     */
    private void addToFave(Activity activity, String id, boolean is_like, View favBTN, int position) {
        RequestParams params = new RequestParams();
        APIModel.putMethod(activity, "favorites/" + id, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The change is applied before the server answers. If is_like is true, the icon
                // becomes the border and like becomes false; onFailure puts back the red icon and
                // true.
                if (is_like) {
                    ((ImageView) favBTN).setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                    productModelList.get(position).setLike(false);
                } else {
                    ((ImageView) favBTN).setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_red));
                    productModelList.get(position).setLike(true);
                }
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
                favBTN.startAnimation(animation);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (is_like) {
                    ((ImageView) favBTN).setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_red));
                    productModelList.get(position).setLike(true);
                } else {
                    ((ImageView) favBTN).setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                    productModelList.get(position).setLike(false);
                }
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // On success the optimistic state is kept as is; the response's message is only
                // parsed.
                try {
                    JSONObject jObject = new JSONObject(responseString);
                    String msg = jObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void showDetailsBottomSheet(Activity activity, int position) {
        try {
            // The static selections on SizeModel and ColorsModel are set to -1 before each sheet
            // is built.
            SizeModel.selectedPosition = -1;
            ColorsModel.selectedPosition = -1;
            ProductModel productModel = productModelList.get(position);
            AddToCartBottomSheet addToCartBottomSheet = new AddToCartBottomSheet(productModel, position);
            addToCartBottomSheet.show(getSupportFragmentManager(), "1");

            // The callback's position2 comes back from the sheet, which was constructed with this
            // position, and addToCard uses it as the list index.
            addToCartBottomSheet.setOnAddToCartCAllBack(new AddToCartBottomSheet.OnAddToCartCAllBack() {
                @Override
                public void onAddToCard(View mView, int position2, int color_id, int size_id, int quantity) {
                    addToCard(activity, position2, color_id, size_id, quantity);
                }
            });
        } catch (Exception ex) {
            // Any exception while building or showing the sheet is shown as a toast instead of
            // being thrown.
            Dialogs.showToast(ex.getMessage(), activity);
            ex.printStackTrace();
        }
    }


    /**
     * Sends a PUT to products/{id}, using the id of the item at pos, with the chosen color, size
     * and quantity.
     */
    private void addToCard(Activity activity, int pos, int color_id, int size_id, int quantity) {
        RequestParams params = new RequestParams();
        params.put("color_id", color_id);
        params.put("size_id", size_id);
        params.put("quantity", quantity);
        APIModel.putMethod(activity, "products/" + productModelList.get(pos).getId(), params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The item is marked as in the cart before the server replies.
                        productModelList.get(pos).setCart(true);
                        productAdapter.notifyItemChanged(pos);
                        // Before the cart has loaded there is no count to raise; onSuccess loads
                        // it then.
                        if (shoppingCartModel != null) {
                            countItemsTV.setVisibility(View.VISIBLE);
                            // The badge rises by one per add, whatever the quantity: a count of 2
                            // becomes 3 even when quantity is 3, which matches getTotal_quantity
                            // counting cart entries.
                            shoppingCartModel.setTotal_quantity((shoppingCartModel.getTotal_quantity() + 1));
                            countItemsTV.setText(shoppingCartModel.getTotal_quantity() + "");
                        }
                        productAdapter.notifyDataSetChanged();
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
                        shoppingCartImg.startAnimation(animation);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        APIModel.handleFailure(activity, statusCode, responseString, null);
                        // Rollback on failure: the cart flag is cleared and the count drops by
                        // one, mirroring what onStart added.
                        productModelList.get(pos).setCart(false);
                        productAdapter.notifyItemChanged(pos);
                        productAdapter.notifyDataSetChanged();
                        if (shoppingCartModel != null) {
                            countItemsTV.setVisibility(View.VISIBLE);
                            shoppingCartModel.setTotal_quantity((shoppingCartModel.getTotal_quantity() - 1));
                            countItemsTV.setText(shoppingCartModel.getTotal_quantity() + "");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.e("response", responseString);

                        try {
                            JSONObject jObject = new JSONObject(responseString);
                            Dialogs.showToast(jObject.getString("message"), activity);
                            // If the cart had not loaded before, it is fetched now so the badge
                            // can appear.
                            if (shoppingCartModel == null)
                                getTotal_quantity(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 returns the fav and cart flags for the item tapped last. selectedPosition
        // is set when a productIMG click is received.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Bundle.getBoolean returns false when a key is missing, so an absent "fav" or
                // "cart" clears that flag.
                boolean fav = data.getExtras().getBoolean("fav");
                boolean cart = data.getExtras().getBoolean("cart");
                Log.e("devlog", fav + "\t" + cart);
                productModelList.get(selectedPosition).setCart(cart);
                productModelList.get(selectedPosition).setLike(fav);
                productAdapter.notifyItemChanged(selectedPosition);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                ifFilter = true;
                // Replaces the stored filter list, so later onResume calls repeat the same filter
                // query.
                filterModels = data.getExtras().getParcelableArrayList("models");
                getFilterData(activity, filterModels);
            }else if (resultCode==150){
                paginatorDataViewModel.onRefresh();
                ifFilter = false;
                getData(activity,1);
            }
        }

    }

    /**
     * Empties the grid right away, then POSTs the chosen FilterModel list as department_id to the
     * departments endpoint.
     */
    private void getFilterData(Activity activity, ArrayList<FilterModel> list) {
        productModelList.clear();
        productAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams();
        params.put("department_id", list);
        APIModel.postMethod(activity, "departments", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("devlog error", statusCode + "\t" + responseString);
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devlog success", statusCode + "\t" + responseString);
                try {
                    JSONObject jObject = new JSONObject(responseString);
                    JSONObject data = jObject.getJSONObject("data");
                    lastPage = data.getInt("last_page");
                    JSONArray jsonArray = data.getJSONArray("data");
                    // Unlike getData, whether to replace the list is decided by the response's
                    // current_page rather than by a requested page.
                    if (data.getInt("current_page") == 1)
                        productModelList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ProductModel model = new ProductModel(jsonArray.getJSONObject(i), false);
                        productModelList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                paginatorDataViewModel.onFinish(recyclerView, productModelList);
                super.onFinish();
            }
        });
    }

    private void searchData(Activity activity, String s) {
        // The list is cleared here without an adapter notify; the text watcher that calls this has
        // already cleared it and notified.
        productModelList.clear();
        RequestParams params = new RequestParams();
        // The search is sent with type 1 and the typed text, and the response is read in the same
        // paged shape as the filter response.
        params.put("type", 1);
        params.put("text", s);
        APIModel.postMethod(activity, "products-search", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject jObject = new JSONObject(responseString);
                    JSONObject data = jObject.getJSONObject("data");
                    lastPage = data.getInt("last_page");
                    JSONArray jsonArray = data.getJSONArray("data");
                    if (data.getInt("current_page") == 1)
                        productModelList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.e("devlog success", jsonArray.getJSONObject(i).toString());
                        ProductModel model = new ProductModel(jsonArray.getJSONObject(i), false);
                        productModelList.add(model);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                paginatorDataViewModel.onFinish(recyclerView, productModelList);
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the cart and rebuilds shoppingCartModel from its data object. This is what the
     * add-to-cart handlers adjust by one.
     */
    private void getTotal_quantity(Activity activity) {
        RequestParams params = new RequestParams();
        APIModel.getMethod(activity, "carts", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devlog success", statusCode + "\t" + responseString);

                try {
                    JSONObject jObject = new JSONObject(responseString);
                    JSONObject object = jObject.getJSONObject("data");
                    shoppingCartModel = new ShoppingCartModel(object);
                    // The badge shows the number of cart entries, not the sum of their quantities;
                    // three entries of quantity 2 show 3. total_quantity is then overwritten with
                    // that entry count.
                    if (shoppingCartModel.getCart().size() > 0) {

                        countItemsTV.setVisibility(View.VISIBLE);
                        countItemsTV.setText(shoppingCartModel.getCart().size() + "");
                        shoppingCartModel.setTotal_quantity(shoppingCartModel.getCart().size());
                    } else
                        countItemsTV.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
