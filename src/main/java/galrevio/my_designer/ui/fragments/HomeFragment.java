/*
 * Builds the home screen: a button that opens YourDesignListActivity and a vertical list of
 * categories, each holding its own products, loaded from the home endpoint whenever the view is
 * created. HomeCategoryAdapter reports a product tap as a category index and a product index;
 * showDetailsBottomSheet opens an AddToCartBottomSheet for that product, and its callback passes
 * the chosen colour, size and quantity to addToCard. addToCard PUTs products/{id}, marks the
 * product as in the cart before the reply, and clears that mark again if the request fails.
 */
package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.CategoryModel;
import galrevio.my_designer.models.ColorsModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.models.SizeModel;
import galrevio.my_designer.ui.activities.YourDesignListActivity;
import galrevio.my_designer.ui.adapters.HomeCategoryAdapter;
import galrevio.my_designer.ui.dialogs.AddToCartBottomSheet;
import galrevio.my_designer.utilities.Dialogs;
import galrevio.my_designer.utilities.IntentClass;
import galrevio.my_designer.utilities.LoadingDialog;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private Button createYourDesignBTN;
    private RecyclerView recyclerView;
    HomeCategoryAdapter adapter;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        activity = getActivity();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        createYourDesignBTN = rootView.findViewById(R.id.createYourDesignBTN);
        createYourDesignBTN.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.productsRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the list field itself, which is created at declaration and filled later
        // by getData.
        adapter = new HomeCategoryAdapter(activity, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickCallBack(new HomeCategoryAdapter.OnItemClickedCallBack() {
            @Override
            public void onItemClickedCallBack(View view, String id, int parent, int child) {
                // parent is the category's index in list and child the product's index within that
                // category.
                showDetailsBottomSheet(getActivity(), child, parent);

            }
        });
        // Loads the categories once the adapter is attached, so notifyDataSetChanged in onSuccess
        // reaches it.
        getData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.createYourDesignBTN) {
            // Opens the design list with fade animations and no extras.
            IntentClass.goToActivity(activity, YourDesignListActivity.class, null, R.anim.fade_in, R.anim.fade_out);
        }
    }

    List<CategoryModel> list = new ArrayList<>();

    private void getData() {

        // Shown in onStart and dismissed in onFinish, which runs after both success and failure.
        final LoadingDialog loadingDialog = new LoadingDialog();
        APIModel.getMethodV2(activity, "home", new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Dialogs.showLoading(activity, loadingDialog);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Dialogs.dismissLoading(loadingDialog);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                APIModel.handleFailure(activity, statusCode, responseString, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                try {

                    JSONObject jsonObject = new JSONObject(responseString);
                    // With status false the earlier categories stay on screen unchanged.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A view made again loads again, so the earlier categories are dropped.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(new CategoryModel(jsonArray.getJSONObject(i)));

                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    int parent;

    private void showDetailsBottomSheet(Activity activity, int child, int parent) {
        try {
            // Both static selections are reset so the new sheet opens with no size or colour
            // picked.
            SizeModel.selectedPosition = -1;
            ColorsModel.selectedPosition = -1;
            this.parent = parent;

            // An index out of range throws here, is caught below and is shown as a toast.
            ProductModel productModel = list.get(parent).getProductsList().get(child);

            AddToCartBottomSheet colorPickerBottomSheetDialog = new AddToCartBottomSheet(productModel, child);
            // Shown through the child fragment manager under the tag "1".
            colorPickerBottomSheetDialog.show(getChildFragmentManager(), "1");
            colorPickerBottomSheetDialog.setOnAddToCartCAllBack(new AddToCartBottomSheet.OnAddToCartCAllBack() {
                @Override
                public void onAddToCard(View view, int pos, int selectedColorId, int selectedSizeId, int quantity) {
                    // The sheet's position is used as the product index, with its quantity.
                    addToCard(activity, pos, parent, selectedColorId, selectedSizeId, quantity);
                }
            });

        } catch (Exception e) {
            Dialogs.showToast(e.getMessage(), activity);
            e.printStackTrace();
        }

    }


    /**
     * Sends the cart request for the product at list[parent].products[child] with the picked
     * colour, size and quantity.
     */
    private void addToCard(Activity activity, final int child, final int parent, int selectedColorId, int selectedSizeId, int quantity) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("color_id", selectedColorId);
        requestParams.put("size_id", selectedSizeId);
        requestParams.put("quantity", quantity);
        Log.e("Tester", "addToCard: products/" + list.get(parent).getProductsList().get(child).getId() + "\n" + requestParams.toString());
        // The product is looked up again by its two indexes when the request is built.
        APIModel.putMethod(activity, "products/" + list.get(parent).getProductsList().get(child).getId(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Marked as in the cart before the reply; the whole adapter is refreshed because
                // the product sits inside a category row.
                list.get(parent).getProductsList().get(child).setCart(true);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("response", String.valueOf(responseString));

                APIModel.handleFailure(activity, statusCode, responseString, null);
                // revert the optimistic cart state
                list.get(parent).getProductsList().get(child).setCart(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("response", responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String msg = jsonObject.getString("message");
                    // The server's message is shown as a toast on success.
                    Dialogs.showToast(msg, activity);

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
