/*
 * Tracks paging state for a RecyclerView list and switches the refresh spinner, the load-more
 * progress bar and the no-data text around each load. A caller resets state with onRefresh, calls
 * onStart before requesting a page, and calls onFinish with the loaded list. The class never
 * advances page itself, so the caller reads and updates the public page field. The public loading
 * flag is set true by onStart and cleared by onFinish or onRefresh. setOnRefresh stores a callback
 * and invokes it at once.
 */
package galrevio.my_designer.modelviews;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galrevio.my_designer.R;

import java.util.List;

public class PaginatorDataViewModel<T> {
    SwipeLayout swipeLayout;
    public int limit=10;
    public int page=1;

    public boolean loading=false;
    public boolean empty=false;
    List<T> list;
    RecyclerView recyclerView;

    public TextView noDataTxv;
    public RelativeLayout noResultLayout;
    public ImageView nodataImg;
    public RelativeLayout progressRel;

    public RelativeLayout progressMoreDataRel;
    public SwipeRefreshLayout refreshLayout ;

    public interface SwipeLayout{
        void onRefrrsh();
    }

    /**
     * Every status view is looked up by id inside v, so v must be the layout that contains them;
     * the swipe spinner cycles blue, white, blue.
     */
    public PaginatorDataViewModel(View v, RecyclerView recyclerView, List<T>list) {
        this.list=list;
        this.recyclerView=recyclerView;
        noDataTxv = v.findViewById(R.id.no_data_txv);
        noResultLayout = v.findViewById(R.id.no_result_layout);
        nodataImg = v.findViewById(R.id.nodata_img);
        progressMoreDataRel = v.findViewById(R.id.progrsMoreData_layout);
        refreshLayout = v.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.BLUE,Color.WHITE, Color.BLUE);

    }

    public void setOnRefresh(SwipeLayout swipeLayout){
        this.swipeLayout=swipeLayout;
        // The callback runs as soon as it is registered, which starts the first load without
        // waiting for a swipe.
        if (this.swipeLayout!=null)
            swipeLayout.onRefrrsh();
    }

    public void onRefresh(){
        // Clears the shared list in place and notifies the adapter so old rows vanish before the
        // reload. It then rewinds to page 1, so the next onStart shows the swipe spinner instead
        // of the load-more bar.
        list.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        page=1;
        loading=false;
        empty=false;
    }

    public void onStart() {
        loading = true;
        // Both indicators are reset first, so only the one matching page ends up on: page 1 shows
        // the swipe spinner, and any later page shows the bottom progress bar.
        progressMoreDataRel.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (page == 1) {
            // first page
            refreshLayout.setRefreshing(true);
        } else {
            //more data
            progressMoreDataRel.setVisibility(View.VISIBLE);
        }
    }

    public void onFinish(RecyclerView recyclerView, List<T> list) {
        loading = false;
        // Emptiness is judged on the list passed in, not the stored one; an empty list hides the
        // RecyclerView and shows the no-data text.
        if (list.size() == 0) {
            //empty
            recyclerView.setVisibility(View.GONE);
            noDataTxv.setVisibility(View.VISIBLE);
        } else {
            //not empty
            noDataTxv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        progressMoreDataRel.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
