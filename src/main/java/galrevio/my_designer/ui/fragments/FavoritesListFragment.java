/*
 * Inflates the favourites layout and hands its recycler and a new, empty product list to a
 * PaginatorDataViewModel, keeping all three in fields.
 */
package galrevio.my_designer.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.modelviews.PaginatorDataViewModel;

import java.util.ArrayList;
import java.util.List;

public class FavoritesListFragment extends Fragment {

    RecyclerView recyclerView;
    List<ProductModel> productModels;
    PaginatorDataViewModel paginatorDataViewModel;

    public FavoritesListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        productModels = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recycler);
        // The paginator gets the same list object held in productModels.
        paginatorDataViewModel=new PaginatorDataViewModel<>(rootView,recyclerView,productModels);

        return rootView;
    }

}
