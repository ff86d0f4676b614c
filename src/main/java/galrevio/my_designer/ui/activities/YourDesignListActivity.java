/*
 * Shows a two-column, paginated grid of products of type 2 from the API, lets the user pick one
 * and hands it to the design-creation screen. Pages come from a GET of products in normal mode, or
 * from a POST to departments once FilterActivity returns a filter. The ifFilter flag and
 * filterModels decide which request the scroll and pull-to-refresh handlers repeat. Both loaders
 * append into yourDesignsModelList, the one list shared by the adapter and the
 * PaginatorDataViewModel, and both store last_page for the scroll guard. The cart badge is
 * reloaded on every resume.
 */
package galrevio.my_designer.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.FilterModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.models.ShoppingCartModel;
import galrevio.my_designer.modelviews.PaginatorDataViewModel;
import galrevio.my_designer.ui.adapters.YourDesignsAdapter;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, next, filter and cart views, and as the adapter's
 * item-selection callback.
 */
public class YourDesignListActivity extends BaseActivity implements View.OnClickListener, YourDesignsAdapter.OnItemSelected {
    private static final String TAG = "DesignList";
    /**
     * Set to this in onCreate. It serves as the context for the adapter, layout manager, intents
     * and API calls, including those made inside the anonymous handlers.
     */
    Activity activity;


    private Toolbar toolbar;
    private FrameLayout backIMG, filterBTN;
    private TextView titleToolbarTV;
    private RecyclerView recycler;
    private Button nextBTN;

    private YourDesignsAdapter yourDesignsAdapter;

    GridLayoutManager gridLayoutManager;
    /**
     * Highest page reported by the server in the last loaded response. It starts at 0, so the
     * first scroll listener asks for no further page until a response has arrived.
     */
    private int lastPage = 0;

    private PaginatorDataViewModel paginatorDataViewModel;
    /**
     * The single list instance handed to both the adapter and the paginator. Loaders add to it and
     * getFilterData clears it, but nothing replaces it, so both always see the current items.
     */
    private List<ProductModel> yourDesignsModelList = new ArrayList<>();
    /**
     * Product last tapped in the grid, sent on to the next screen; it stays null until an item is
     * selected.
     */
    private ProductModel selectedModel;
    private FrameLayout bottom;
    private FrameLayout shoppingCartImg;
    private TextView countItemsTV;
    /**
     * Cart parsed from the latest carts response in getTotal_quantity.
     */
    ShoppingCartModel shoppingCartModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_designs);
        activity = this;
        // Sets the slide animation pair for the transition into this screen; onPause sets the
        // opposite pair for leaving.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void initView() {
        // First child of the window's content frame, which is the root of activity_your_designs.
        // The paginator takes it as rootView and exposes the refreshLayout used below.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // The adapter wraps yourDesignsModelList itself, so adding to that list and notifying is
        // enough to show new items.
        yourDesignsAdapter = new YourDesignsAdapter(activity, yourDesignsModelList);
        // Two columns. The same manager is read in the scroll listeners to find the visible range.
        gridLayoutManager = new GridLayoutManager(activity, 2);

        toolbar = findViewById(R.id.toolbar);
        backIMG = findViewById(R.id.backIMG);
        filterBTN = findViewById(R.id.filterBTN);
        titleToolbarTV = findViewById(R.id.titleToolbarTV);
        shoppingCartImg = findViewById(R.id.shoppingCartImg);
        countItemsTV = findViewById(R.id.countItemsTV);
        recycler = findViewById(R.id.recycler);
        // Tells RecyclerView that item changes do not change the size of the RecyclerView itself.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setAdapter(yourDesignsAdapter);

        bottom = findViewById(R.id.bottom);
        nextBTN = findViewById(R.id.nextBTN);

        backIMG.setOnClickListener(this);
        nextBTN.setOnClickListener(this);

        yourDesignsAdapter.setOnItemSelected(this);
        nextBTN.setOnClickListener(this);
        shoppingCartImg.setOnClickListener(this);

        // Built after the adapter is attached and given the same list and recycler. Its loading,
        // empty and page fields are read and written by the listeners and loaders below.
        paginatorDataViewModel = new PaginatorDataViewModel<>(rootView, recycler, yourDesignsModelList);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                // No new page is asked for while a request is in flight, or once the paginator has
                // marked the list empty.
                if (!paginatorDataViewModel.loading && !paginatorDataViewModel.empty) {
                    // True when the last item is visible. For example, 6 visible children starting
                    // at position 14 in a list of 20 gives 20 >= 20. findFirstVisibleItemPosition
                    // returns -1 when nothing is laid out, and the second test excludes that case.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // Fewer than 10 loaded items never trigger paging from scrolling.
                        if (totalItemCount >= 10) {
                            // page advances only while it is below lastPage. With lastPage 3,
                            // scrolling at page 2 requests page 3, and at page 3 nothing more is
                            // requested.
                            if (paginatorDataViewModel.page < lastPage) {
                                paginatorDataViewModel.page++;
                                // The reload follows the current mode, so filtered results page
                                // through the departments request using the stored filterModels.
                                if (ifFilter) {
                                    getFilterData(activity, filterModels);
                                } else {
                                    addItems();
                                }
                            }
                        }
                    }
                }
            }
        });
        // Pull-to-refresh runs the paginator's refresh step first, then reloads in whichever mode
        // is active.
        paginatorDataViewModel.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                paginatorDataViewModel.onRefresh();
                if (ifFilter) {
                    getFilterData(activity, filterModels);
                } else {
                    addItems();

                }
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
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                if (!paginatorDataViewModel.loading && !paginatorDataViewModel.empty) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                        if (totalItemCount >= 10) {
                                paginatorDataViewModel.page++;
                                if (ifFilter) {
                                    getFilterData(activity, filterModels);
                                } else {
                                    addItems();
                                }

                        }
                    }
                }
            }
        });

        filterBTN.setOnClickListener(this);

        // Loads the first unfiltered page as soon as the views are wired.
        addItems();
    }

    /**
     * Fetches the cart with a GET of carts and shows the number of cart entries on the badge. It
     * is called from onResume, so the count is current each time the screen comes back to the
     * foreground.
     */
    private void getTotal_quantity(final Activity activity) {

        final TextHttpResponseHandler handler = new TextHttpResponseHandler() {


            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Error handling is left to APIModel; the badge keeps its previous state.
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("DesignList success", statusCode + "\t" + responseString);
                try {
                    // The cart sits under the data key of the response.
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    shoppingCartModel = new ShoppingCartModel(jsonObject);
                    // The badge counts entries in the cart list, not summed quantities, and that
                    // count is also written back as total_quantity. For example, 3 entries show 3;
                    // an empty cart hides the badge.
                    if (shoppingCartModel.getCart().size() > 0) {
                        countItemsTV.setVisibility(View.VISIBLE);
                        countItemsTV.setText(shoppingCartModel.getCart().size() + "");
                        shoppingCartModel.setTotal_quantity(shoppingCartModel.getCart().size());
                    } else {
                        countItemsTV.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed body leaves the badge as it was.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        APIModel.getMethod(activity, "carts", handler);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first display loads the cart count too, and it
        // runs again after returning from the cart screen.
        getTotal_quantity(activity);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backIMG) {
            onBackPressed();
        } else if (view.getId() == R.id.nextBTN) {
            Intent intent = new Intent(activity, YourDesignCreateActivity2.class);
            Bundle bundle = new Bundle();
            // The selected product travels as a Parcelable under the key model.
            bundle.putParcelable("model", selectedModel);
            intent.putExtras(bundle);
            startActivity(intent);
            // Resets the static selected position, set in onItemSelected, once the next screen has
            // been started.
            ProductModel.SelectedPosition = -1;
        } else if (view.getId() == R.id.filterBTN) {
            Intent filterIntent = new Intent(activity, FilterActivity.class);
            Bundle bundle = new Bundle();
            // The value 2 is the same product type this screen requests in its products query.
            bundle.putString("type", "2");
            filterIntent.putExtras(bundle);
            // Request code 2 is the one onActivityResult treats as a filter result.
            startActivityForResult(filterIntent, 2);
        } else if (view.getId() == R.id.shoppingCartImg) {
            Intent intent = new Intent(activity, ShoppingCartActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Requests the unfiltered products page held in paginatorDataViewModel.page and appends the
     * recognised items to the shared list. It is reached from initView, the scroll listeners,
     * refresh, and clearing the filter.
     */
    private void addItems() {
        final TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // The paginator's start step runs when the request begins, paired with its finish
                // step in onFinish below.
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("DesignList error", statusCode + "\t" + responseString);
                // The failure is handed to APIModel; the list is left unchanged.
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("DesignList success", statusCode + "\t" + responseString);
                try {
                    // The response nests the page metadata in data, with the items in a further
                    // data array inside it.
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    // Stored for the scroll guard, so paging stops at the server's last page.
                    lastPage = jsonObject.getInt("last_page");
                    Log.e("DesignList success", statusCode + "\t" + jsonObject.getString("last_page"));
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item is parsed first; its id then picks local front and back
                        // drawables.
                        ProductModel model = new ProductModel(jsonArray.getJSONObject(i), false);
                        Log.e(TAG, jsonArray.getJSONObject(i).toString());
                        // Ids are compared as strings. An item whose id matches none of the
                        // branches is dropped and never reaches the grid, so fewer items than the
                        // page size may be added.
                        if (model.getId().equals("1")) {
                            model.setResFrontImage(R.drawable.white_front);
                            model.setResBackImage(R.drawable.white_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("2")) {
                            model.setResFrontImage(R.drawable.w_white_front);
                            model.setResBackImage(R.drawable.w_white_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("7")) {
                            model.setResFrontImage(R.drawable.white_hoodie_front);
                            model.setResBackImage(R.drawable.white_hoodie_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("8")) {
                            model.setResFrontImage(R.drawable.plastic_cup_2);
                            model.setResBackImage(R.drawable.plastic_cup_2);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("9")) {
                            model.setResFrontImage(R.drawable.plastic_cup_1);
                            model.setResBackImage(R.drawable.plastic_cup_1);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("10")) {
                            model.setResFrontImage(R.drawable.paper_cup_5);
                            model.setResBackImage(R.drawable.paper_cup_5);
                            // Ids 10, 11 and 12 are also marked with setNoColor(true); no other
                            // branch sets it.
                            model.setNoColor(true);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("11")) {
                            model.setResFrontImage(R.drawable.paper_cup_6);
                            model.setResBackImage(R.drawable.paper_cup_6);
                            model.setNoColor(true);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("12")) {
                            model.setResFrontImage(R.drawable.paper_cup_7);
                            model.setResBackImage(R.drawable.paper_cup_7);
                            model.setNoColor(true);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("13")) {
                            model.setResFrontImage(R.drawable.white_textile_bag);
                            model.setResBackImage(R.drawable.white_textile_bag);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("14")) {
                            model.setResFrontImage(R.drawable.white_paper_bag);
                            model.setResBackImage(R.drawable.white_paper_bag);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("15")) {
                            model.setResFrontImage(R.drawable.white_pillow);
                            model.setResBackImage(R.drawable.white_pillow);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("16")) {
                            model.setResFrontImage(R.drawable.plate);
                            model.setResBackImage(R.drawable.plate);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("17")) {
                            model.setResFrontImage(R.drawable.white_mug);
                            model.setResBackImage(R.drawable.white_mug);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("18")) {
                            model.setResFrontImage(R.drawable.white_cap);
                            model.setResBackImage(R.drawable.white_cap);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("151")) {
                            model.setResFrontImage(R.drawable.t_shirt_1_front);
                            model.setResBackImage(R.drawable.t_shirt_1_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("150")) {
                            model.setResFrontImage(R.drawable.t_shirt_front);
                            model.setResBackImage(R.drawable.t_shirt_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("149")) {
                            model.setResFrontImage(R.drawable.child);
                            model.setResBackImage(R.drawable.child);

                            yourDesignsModelList.add(model);
                        }

                    }
                } catch (JSONException e) {
                    // A parse error stops the loop. Items already added stay in the list, and
                    // lastPage keeps any value already read.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

                // In this library onFinish follows both onSuccess and onFailure, so the
                // paginator's finish step and the grid update run however the request ends.
                paginatorDataViewModel.onFinish(recycler, yourDesignsModelList);
                Log.e(TAG, yourDesignsModelList.size() + "\t" + paginatorDataViewModel.page);
                super.onFinish();
            }
        };

        // The page number goes into the query string, so page must already hold the wanted value
        // when this runs. Loading is set here already, so no scroll event asks again before
        // onStart.
        paginatorDataViewModel.loading = true;
        APIModel.getMethod(activity, "products?type=2&page=" + paginatorDataViewModel.page, handler);
    }

    @Override
    public void onItemSelected(View view, int position) {

        // position is the tapped position in yourDesignsModelList, the same list the adapter draws.
        selectedModel = yourDesignsModelList.get(position);
        // Stored in a static field of ProductModel, so it outlives this screen until onClick
        // resets it to -1. notifyDataSetChanged then rebinds every cell.
        ProductModel.SelectedPosition = position;
        yourDesignsAdapter.notifyDataSetChanged();
        // Next stays enabled from the first selection on.
        nextBTN.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 only logs the fav and cart flags from its extras.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                Log.e(TAG, bundle.getBoolean("fav") + "\t" + bundle.getBoolean("cart"));

            }
        } else if (requestCode == 2) {
            // A successful filter result turns on filter mode, keeps the chosen departments and
            // restarts at page 1, which makes getFilterData clear the grid before loading.
            if (resultCode == Activity.RESULT_OK) {
                ifFilter = true;
                Bundle bundle = data.getExtras();
                filterModels = bundle.getParcelableArrayList("models");
                paginatorDataViewModel.page = 1;
                getFilterData(activity, filterModels);


            } else if (resultCode == 150) {
                // Result code 150 leaves filter mode: the paginator's refresh step runs and the
                // unfiltered list loads again. Any other result code changes nothing.
                paginatorDataViewModel.onRefresh();
                ifFilter = false;
                addItems();

            }

        }

    }

    // whether a filter is currently applied
    boolean ifFilter = false;
    /**
     * Departments from the last filter result, read from the models extra. Scroll and refresh pass
     * them back to getFilterData for later pages.
     */
    ArrayList<FilterModel> filterModels = new ArrayList<>();

    /**
     * Replaces the grid with the products of the given departments, posted as department_id to
     * "departments"; later pages (paginatorDataViewModel.page) are appended.
     */
    private void getFilterData(final Activity activity,ArrayList<FilterModel> dep_ids) {
        // Cleared before the request of the first page, so the results replace the current items
        // instead of being appended to them.
        if (paginatorDataViewModel.page == 1) {
            yourDesignsModelList.clear();
            yourDesignsAdapter.notifyDataSetChanged();
        }
        // The department list and the page travel as parameters of the POST, not in the path.
        RequestParams params = new RequestParams();
        params.put("department_id", dep_ids);
        params.put("page", paginatorDataViewModel.page);
        final TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("DesignList error", statusCode + "\t" + responseString);

                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("DesignList success", statusCode + "\t" + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    // The filtered response has the same shape as the products one. Its last_page
                    // replaces lastPage, so scrolling stops at the filtered result's last page.
                    lastPage = jsonObject.getInt("last_page");
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ProductModel model = new ProductModel(jsonArray.getJSONObject(i), false);

                        // Same id-to-drawable mapping as in addItems. A change to one set of
                        // branches needs the same change in the other, or filtered and unfiltered
                        // grids will show different images or items.
                        if (model.getId().equals("1")) {
                            model.setResFrontImage(R.drawable.white_front);
                            model.setResBackImage(R.drawable.white_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("2")) {
                            model.setResFrontImage(R.drawable.w_white_front);
                            model.setResBackImage(R.drawable.w_white_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("7")) {
                            model.setResFrontImage(R.drawable.white_hoodie_front);
                            model.setResBackImage(R.drawable.white_hoodie_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("8")) {
                            model.setResFrontImage(R.drawable.plastic_cup_2);
                            model.setResBackImage(R.drawable.plastic_cup_2);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("9")) {
                            model.setResFrontImage(R.drawable.plastic_cup_1);
                            model.setResBackImage(R.drawable.plastic_cup_1);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("10")) {
                            model.setResFrontImage(R.drawable.paper_cup_5);
                            model.setResBackImage(R.drawable.paper_cup_5);
                            model.setNoColor(true);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("11")) {
                            model.setResFrontImage(R.drawable.paper_cup_6);
                            model.setResBackImage(R.drawable.paper_cup_6);
                            model.setNoColor(true);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("12")) {
                            model.setResFrontImage(R.drawable.paper_cup_7);
                            model.setResBackImage(R.drawable.paper_cup_7);
                            model.setNoColor(true);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("13")) {
                            model.setResFrontImage(R.drawable.white_textile_bag);
                            model.setResBackImage(R.drawable.white_textile_bag);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("14")) {
                            model.setResFrontImage(R.drawable.white_paper_bag);
                            model.setResBackImage(R.drawable.white_paper_bag);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("15")) {
                            model.setResFrontImage(R.drawable.white_pillow);
                            model.setResBackImage(R.drawable.white_pillow);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("16")) {
                            model.setResFrontImage(R.drawable.plate);
                            model.setResBackImage(R.drawable.plate);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("17")) {
                            model.setResFrontImage(R.drawable.white_mug);
                            model.setResBackImage(R.drawable.white_mug);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("18")) {
                            model.setResFrontImage(R.drawable.white_cap);
                            model.setResBackImage(R.drawable.white_cap);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("151")) {
                            model.setResFrontImage(R.drawable.t_shirt_1_front);
                            model.setResBackImage(R.drawable.t_shirt_1_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("150")) {
                            model.setResFrontImage(R.drawable.t_shirt_front);
                            model.setResBackImage(R.drawable.t_shirt_back);
                            yourDesignsModelList.add(model);
                        } else if (model.getId().equals("149")) {
                            model.setResFrontImage(R.drawable.child);
                            model.setResBackImage(R.drawable.child);

                            yourDesignsModelList.add(model);
                        }

                    }
                } catch (JSONException e) {
                    // A parse error keeps the items added so far.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFinish() {
                // Reached after success or failure, as in addItems, so the paginator's finish step
                // always runs.
                paginatorDataViewModel.onFinish(recycler, yourDesignsModelList);
                super.onFinish();
            }
        };
        // Marked as loading before posting, so scroll events that arrive before onStart do not
        // start a second request.
        paginatorDataViewModel.loading = true;
        APIModel.postMethod(activity, "departments", params, handler);

    }

}
