/*
 * Shows a paged list of orders from the "orders?page=N" endpoint, adding each page to one list
 * that the adapter and PaginatorDataViewModel share. Pull-to-refresh calls the paginator's
 * onRefresh and then reloads. Scrolling to the bottom raises the paginator's page and loads again,
 * but only while that page is below the last_page the server last reported. Each request is
 * wrapped by the paginator's onStart and onFinish, and its loading flag stops the scroll listener
 * from starting a second request at the same time.
 */
package galrevio.my_designer.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galrevio.my_designer.R;
import galrevio.my_designer.api.APIModel;
import galrevio.my_designer.models.AllRequestModel;
import galrevio.my_designer.modelviews.PaginatorDataViewModel;
import galrevio.my_designer.ui.adapters.AllRequestAdapter;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRequestFragment extends Fragment {


    public AllRequestFragment() {
        // Required empty public constructor
    }


    RecyclerView recyclerView;
    AllRequestAdapter allRequestAdapter;
    List<AllRequestModel> allRequestModels = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    /**
     * Set from each response. At 0, no next page can be requested until the first reply has
     * arrived.
     */
    int lastPage = 0;
    PaginatorDataViewModel paginatorDataViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_request, container, false);

        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // A new view loads from page 1 again, so the orders of an earlier view are dropped first.
        allRequestModels.clear();
        allRequestAdapter = new AllRequestAdapter(getActivity(),allRequestModels);
        // The same list instance goes to both the adapter and the paginator, so items added in
        // getData reach both.
        paginatorDataViewModel = new PaginatorDataViewModel(view,recyclerView,allRequestModels);
        recyclerView.setAdapter(allRequestAdapter);
        paginatorDataViewModel.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Called before getData, so any page change it makes is already in place when
                // getData builds the URL.
                paginatorDataViewModel.onRefresh();
                getData(getActivity());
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
                int visibleItem = linearLayoutManager.getChildCount();
                int totalItems = linearLayoutManager.getItemCount();
                int firstVisibeItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Fires when no request is running, the paginator is not marked empty, and the
                // last visible row is the last item. There must also be a real first row and at
                // least 10 items. Example: 10 items with 4 visible from position 6 gives 6 + 4 =
                // 10 >= 10, so it fires; a first page under 10 items never does.
                if (!paginatorDataViewModel.loading && !paginatorDataViewModel.empty && (visibleItem + firstVisibeItem) >= totalItems && firstVisibeItem >= 0 && totalItems >= 10) {
                    // load the next page only while pages remain
                    if (paginatorDataViewModel.page < lastPage) {
                        // Raised before getData because the URL is built from this field.
                        paginatorDataViewModel.page = paginatorDataViewModel.page + 1;
                        getData(getActivity());
                    }
                }
            }
        });

        getData(getActivity());
        return view;
    }


    private void getData(Activity activity)
    {

        APIModel.getMethod(activity, "orders?page="+paginatorDataViewModel.page, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                paginatorDataViewModel.onStart();
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("devlog error",statusCode +"\t"+responseString);
                APIModel.handleFailure(activity, statusCode, responseString,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("devlog success",statusCode +"\t"+responseString);

                try {
                    JSONObject jsonObject = (new JSONObject(responseString)).getJSONObject("data");
                        // Refreshed on every reply, so the limit used by the scroll listener
                        // follows the server.
                        lastPage = jsonObject.getInt("last_page");

                        // Items are added to the existing list, not swapped in, so pages pile up
                        // in the order they load.
                        JSONArray courseJsonArray = jsonObject.getJSONArray("data");
                    for (int i=0;i<courseJsonArray.length();i++)
                    {
                        AllRequestModel allRequestModel = new AllRequestModel(courseJsonArray.getJSONObject(i));
                        allRequestModels.add(allRequestModel);
                    }

                } catch (JSONException e) {
                    // On a parse error, orders already added from this reply stay in the list.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // Runs after success or failure alike and hands the current list to the paginator.
                paginatorDataViewModel.onFinish(recyclerView,allRequestModels);
                super.onFinish();
            }
        });
    }

}
