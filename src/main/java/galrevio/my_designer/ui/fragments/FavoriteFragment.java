/*
 * Shows the user's favourite products in a two-column grid, loading them page by page from the
 * favorites endpoint and letting each card be unliked or added to and removed from the cart.
 * getData appends each page to productModelList, which the ProductAdapter and the
 * PaginatorDataViewModel share; swipe-to-refresh and scrolling to the end trigger it, and the
 * last_page value from each response caps paging. Taps come back through onItemClickedCallBack:
 * the heart PUTs favorites/{id}, and the cart button either removes at once or opens a bottom
 * sheet dialog where a size and a colour must both be picked before addToCard PUTs products/{id}.
 * Each toggle changes the list and adapter before the response arrives and reverses that change in
 * onFailure. onActivityResult copies like and cart flags returned with request code 1 onto the
 * card last opened.
 */
package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.api.GeneralData;
import galrevio.my_designer.models.ColorsModel;
import galrevio.my_designer.models.FilterModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.models.SizeModel;
import galrevio.my_designer.modelviews.PaginatorDataViewModel;
import galrevio.my_designer.ui.adapters.ProductAdapter;
import galrevio.my_designer.ui.adapters.TextItemWithSelected;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.Tools;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click callback both for product cards and for the size and colour lists in the
 * bottom sheet dialog.
 */
public class FavoriteFragment extends Fragment implements ProductAdapter.OnItemClickedCallBack, TextItemWithSelected.OnItemSelectedCallBack {
    Activity activity;
    RecyclerView recyclerView;
    private List<ProductModel> productModelList;
    private GridLayoutManager gridLayoutManager;
    private LinearLayout detailsBottomSheet;
    private PaginatorDataViewModel paginatorDataViewModel;
    private ProductAdapter productAdapter;
    /**
     * Highest page from the last successful response; it stays 0 until then, so the scroll
     * listener's page < lastPage test fails and no further page is requested before the first load
     * returns.
     */
    private int lastPage = 0;
    private BottomSheetBehavior bottomSheetBehavior;
    BottomSheetDialog mBottomSheetDialog;

    View bottomSheetView;
    /**
     * Rebuilt on every opening of the sheet; onItemSelectedCallback refreshes them after each
     * pick.
     */
    TextItemWithSelected sizeTextItemWithSelected, colorItemwithSeleced;
    /**
     * Ids of the picked size and colour, read by the sheet's add button at the moment it is
     * clicked.
     */
    int selectedColorId, selectedSizeId;
    Button addToCartBTN;
    /**
     * Position of the card last opened through itemLayout; onActivityResult writes its returned
     * flags there. Starts at 0.
     */
    private int selectedPosition = 0;

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        activity = getActivity();
        // Inflated with no parent; it becomes the content of mBottomSheetDialog, where
        // showDetailsBottomSheet looks up its views.
        bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_choose_details_product, null);
        detailsBottomSheet = rootView.findViewById(R.id.detailsBottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(detailsBottomSheet);
        bottomSheetBehavior.setPeekHeight(detailsBottomSheet.getHeight());
        // The in-layout sheet is kept hidden; product options are shown in mBottomSheetDialog
        // instead.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        mBottomSheetDialog = new BottomSheetDialog(activity);
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the sheet.
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetBehavior.setHideable(true);
        // recycler
        gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The same list object is handed to the adapter and the paginator, and getData, addToFave,
        // addToCard and onActivityResult all change this object in place.
        productModelList = new ArrayList<>();
        productAdapter = new ProductAdapter(activity, productModelList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(productAdapter);
        // Its page, loading and empty fields and its refreshLayout are read directly in this
        // class; getData brackets every request with its onStart and onFinish.
        paginatorDataViewModel = new PaginatorDataViewModel<>(rootView, recyclerView, productModelList);
        paginatorDataViewModel.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs before getData, so the request URL uses whatever page the paginator holds
                // after its refresh handling.
                paginatorDataViewModel.onRefresh();
                getData(activity);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = gridLayoutManager.getChildCount();
                int totalItemCount = gridLayoutManager.getItemCount();
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

                // A further page is requested only when no load is running, the paginator isn't
                // marked empty, the last row is visible, at least 10 items are loaded and page is
                // below lastPage. Example: first visible 8, 2 visible, 10 total gives 8 + 2 >= 10,
                // so it loads.
                if (!paginatorDataViewModel.loading && !paginatorDataViewModel.empty)
                    if (((visibleItemCount + firstVisibleItem) >= totalItemCount)
                            && firstVisibleItem >= 0 && totalItemCount >= 10 && paginatorDataViewModel.page < lastPage) {
                        paginatorDataViewModel.page += 1;
                        getData(activity);
                    }
            }
        });
        productAdapter.setOnItemClickCallBack(this);
        // The first load uses the paginator's starting page.
        getData(activity);

        return rootView;
    }

    /**
     * Loads one page of favourites, using the page the paginator currently holds, and appends it
     * to the shared list.
     */
    private void getData(Activity activity) {
        // For example, with page 2 the request goes to favorites?page=2.
        APIModel.getMethod(activity, "favorites?page=" + paginatorDataViewModel.page, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("tester error", statusCode + "\t" + responseString);
                // Only the error is reported here; the list keeps its items, and onFinish still
                // runs afterwards.
                APIModel.handleFailure(activity, statusCode, responseString, null);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("tester success", statusCode + "\t" + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Read before the items, so the page limit is updated even if an item further
                    // on fails to parse.
                    lastPage = data.getInt("last_page");
                    JSONArray array = data.getJSONArray("data");
                    // Items are appended to what is already loaded; a JSONException ends the loop
                    // and keeps the items added before the bad one.
                    for (int i = 0; i < array.length(); i++) {
                        ProductModel productModel = new ProductModel(array.getJSONObject(i));
                        productModelList.add(productModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFinish() {
                // onFinish follows success and failure alike, so the adapter and paginator are
                // updated either way.
                productAdapter.notifyDataSetChanged();
                paginatorDataViewModel.onFinish(recyclerView, productModelList);
                super.onFinish();

            }
        });
    }

    @Override
    public void onItemClickedCallBack(View view, String id, final int position) {
        if (view.getId() == R.id.addToFavBTN) {

            // The tapped item's current like flag decides whether the PUT unlikes it (removing the
            // card) or likes it.
            addToFave(activity, position, id, productModelList.get(position).isLike(), view);
        } else if (view.getId() == R.id.addToCartBTN) {
            if (productModelList.get(position).isCart()) {
                // An item already in the cart is removed without the sheet: colour and size ids
                // are 0, quantity is 1, and inCart true makes onStart switch the label back to
                // add.
                addToCard(activity, view.findViewById(R.id.addToCartTV), position, productModelList.get(position).getId(), 0, 0, 1, true);
            } else {
                // Adding needs a size and a colour, so the sheet is opened first.
                showDetailsBottomSheet(activity, position);
            }

        } else if (view.getId() == R.id.itemLayout) {
            // Remembered so onActivityResult knows which card the returned flags belong to.
            selectedPosition = position;

        }
    }

    private void addToFave(Activity activity, final int pos, String id, final boolean isLike, final View favBTN) {
        RequestParams requestParams = new RequestParams();
        // The model object is captured so that removal, and reinsertion after a failure, act on
        // this object even if positions shift meanwhile.
        final ProductModel productModel = productModelList.get(pos);
        // The same PUT favorites/{id} is sent for like and unlike, with empty parameters; the
        // local change depends only on isLike.
        APIModel.putMethod(activity, "favorites/" + id, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // Applied before the response arrives; onFailure undoes exactly this step.
                if (isLike) {
                    ((ImageView) favBTN).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));
                    // Unliking removes the card from this favourites list rather than only
                    // changing its heart.
                    productModelList.remove(productModel);
                    productAdapter.notifyItemRemoved(pos);
                } else {
                    ((ImageView) favBTN).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_red));

                    // Liking keeps the card where it is and just updates its flag.
                    productModel.setLike(true);
                    productAdapter.notifyItemChanged(pos);
                }
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Undoes what onStart did: a removed item goes back to its place (or the end, if
                // the list has shrunk since).
                if (isLike) {
                    ((ImageView) favBTN).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_red));

                    int at = Math.min(pos, productModelList.size());
                    productModelList.add(at, productModel);
                    productAdapter.notifyItemInserted(at);
                } else {
                    ((ImageView) favBTN).setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_favorite_border));
                    productModel.setLike(false);
                    productAdapter.notifyItemChanged(pos);
                }
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String message = jsonObject.getString("message");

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


    /**
     * Fills the shared dialog with the product at position plus the global size and colour lists,
     * wires the add button, then shows the dialog.
     */
    private void showDetailsBottomSheet(Activity activity, final int position) {
        bottomSheetBehavior.setPeekHeight(detailsBottomSheet.getHeight());
        final ProductModel productModel = productModelList.get(position);

        // These views belong to bottomSheetView, the dialog's content, and are looked up again on
        // each opening.
        ImageView productImage = mBottomSheetDialog.findViewById(R.id.productIMG);
        TextView priceTV = mBottomSheetDialog.findViewById(R.id.priceTV);
        TextView titleTV = mBottomSheetDialog.findViewById(R.id.titleTV);
        RecyclerView sizeList = mBottomSheetDialog.findViewById(R.id.sizeList);
        RecyclerView colorList = mBottomSheetDialog.findViewById(R.id.colorList);
        addToCartBTN = mBottomSheetDialog.findViewById(R.id.addToCartBTN);
        // Each product starts with nothing picked and the add button off, as the sheet first opens.
        SizeModel.selectedPosition = -1;
        ColorsModel.selectedPosition = -1;
        ifSizeSelected = false;
        ifColorSeleced = false;
        addToCartBTN.setEnabled(false);

        sizeList.setHasFixedSize(true);
        sizeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Sizes and colours listed here are the global ones from GeneralData, not the product's
        // own.
        sizeTextItemWithSelected = new TextItemWithSelected(activity, GeneralData.generalDataModel.getSizes());
        sizeList.setAdapter(sizeTextItemWithSelected);
        colorList.setHasFixedSize(true);
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // onItemSelectedCallback treats type == 2 as a colour pick and type == 1 as a size pick.
        colorItemwithSeleced = new TextItemWithSelected(activity, GeneralData.generalDataModel.getColors(), 2);
        colorList.setAdapter(colorItemwithSeleced);
        Tools.displayImageOriginal(activity, productImage, productModel.getImage());
        priceTV.setText(productModel.getPrice() + " " + activity.getResources().getString(R.string.real));
        titleTV.setText(productModel.getTitle());
        sizeTextItemWithSelected.setOnItemSelectedCallBack(this);
        colorItemwithSeleced.setOnItemSelectedCallBack(this);
        // Replaced on every opening, so a click uses the position and product of the sheet as it
        // was last opened.
        addToCartBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids are read from the fields at click time; the button only turns on once both a
                // size and a colour have been picked since this opening, so both ids come from
                // this sheet.
                addToCard(activity, addToCartBTN, position, productModel.getId(), selectedColorId, selectedSizeId, 1, productModel.isCart());

            }
        });


        mBottomSheetDialog.show();

    }

    /**
     * Set in onItemSelectedCallback and cleared each time showDetailsBottomSheet opens the sheet.
     */
    boolean ifSizeSelected = false;
    boolean ifColorSeleced = false;
    boolean ifFilter = false;
    ArrayList<FilterModel> filterModels = new ArrayList<>();

    /**
     * PUT products/{id} with color_id, size_id and quantity. inCart is the state before the tap:
     * onStart applies the opposite state to the button label and model at once, and onFailure
     * restores inCart.
     */
    private void addToCard(Activity activity, final TextView view, final int position, String id, int selectedColorId, int selectedSizeId, int quantity, final boolean inCart) {

        // When called to remove an item, the colour and size ids passed in are 0.
        RequestParams requestParams = new RequestParams();
        requestParams.put("color_id", selectedColorId);
        requestParams.put("size_id", selectedSizeId);
        requestParams.put("quantity", quantity);

        // For example, a product with id 15 is sent as PUT products/15 with color_id, size_id and
        // quantity.
        APIModel.putMethod(activity, "products/" + id, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // An add shows the remove label and marks the model as in the cart.
                if (!inCart) {
                    Log.e("tester", inCart + "\t");
                    view.setText(activity.getResources().getString(R.string.remove_from_cart));
                    productModelList.get(position).setCart(true);
                    productAdapter.notifyItemChanged(position);
                    productAdapter.notifyDataSetChanged();

                } else {
                    view.setText(activity.getResources().getString(R.string.add_to_card));
                    productModelList.get(position).setCart(false);
                    productAdapter.notifyItemChanged(position);
                    productAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
                // The label and cart flag go back to their state before the tap.
                if (!inCart) {
                    view.setText(activity.getResources().getString(R.string.add_to_card));
                    productModelList.get(position).setCart(false);
                    productAdapter.notifyItemChanged(position);
                    productAdapter.notifyDataSetChanged();

                } else {
                    view.setText(activity.getResources().getString(R.string.remove_from_cart));
                    productModelList.get(position).setCart(true);
                    productAdapter.notifyItemChanged(position);
                    productAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String msg = jsonObject.getString("message");
                    // The server's message is shown in a snackbar attached to the activity's
                    // focused view.
                    Dialogs.showSnackbarText(activity.getCurrentFocus(), msg);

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


    /**
     * pos indexes the global size and colour lists in GeneralData.generalDataModel, which the sheet
     * lists (favourites carry no sizes or colours of their own). The choice is also written to the
     * static selectedPosition shared by every list of that kind.
     */
    @Override
    public void onItemSelectedCallback(View view, final int pos, int type) {
        if (type == 1) {//size
            SizeModel.selectedPosition = pos;

            // The id comes from the global list at the same index the adapter showed; for example,
            // pos 2 takes getSizes().get(2).
            selectedSizeId = GeneralData.generalDataModel.getSizes().get(pos).getId();
            ifSizeSelected = true;
            sizeTextItemWithSelected.notifyDataSetChanged();
        } else if (type == 2) {
//color
            ColorsModel.selectedPosition = pos;

            selectedColorId = GeneralData.generalDataModel.getColors().get(pos).getId();
            ifColorSeleced = true;
            colorItemwithSeleced.notifyDataSetChanged();
        }
        // The button is only turned on here, once both flags are true; it is switched off again
        // only when the sheet is next opened.
        if (ifSizeSelected && ifColorSeleced) {
            addToCartBTN.setEnabled(true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bundle.getBoolean returns false for a missing "fav" or "cart"
        // key.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            boolean fav = bundle.getBoolean("fav");
            boolean cart = bundle.getBoolean("cart");
            Log.e("tester", fav + "\t" + cart);
            // Applied at selectedPosition, the card last opened through itemLayout.
            productModelList.get(selectedPosition).setCart(cart);
            productModelList.get(selectedPosition).setLike(fav);
            productAdapter.notifyItemChanged(selectedPosition);
        }
    }
}
