/*
 * Bottom sheet that shows a product's image, price and title with horizontal size and color lists,
 * and hands the chosen color and size back to the host. Both lists report taps to
 * onItemSelectedCallback, which records the picked ids, writes the static selectedPosition of
 * SizeModel or ColorsModel, and enables addToCartBTN once both kinds have been picked. The product
 * must arrive through the constructor before onCreateView. The host must call
 * setOnAddToCartCAllBack before the button is tapped, otherwise the tap does nothing.
 */
package galrevio.my_designer.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ColorsModel;
import galrevio.my_designer.models.ProductModel;
import galrevio.my_designer.models.SizeModel;
import galrevio.my_designer.ui.adapters.TextItemWithSelected;
import galrevio.my_designer.utilities.Tools;

public class AddToCartBottomSheet extends BottomSheetDialogFragment implements TextItemWithSelected.OnItemSelectedCallBack {
    RecyclerView sizeList,colorList;
    TextItemWithSelected sizeTextItemWithSelected,colorItemwithSeleced;
    Activity activity;
    ProductModel productModel;
    ImageView productIMG;
    TextView priceTV,titleTV;
    Button addToCartBTN;
    /**
     * Only ever set to true, so once both lists have had a pick the button stays enabled even when
     * the user picks again.
     */
    boolean ifSizeSelected=false,ifColorSeleced=false;


    /**
     * The ids stay 0 until a pick is made; position is the product's index in the host's list and
     * is passed back unchanged.
     */
    int selectedSizeId,selectedColorId,position;

    OnAddToCartCAllBack onAddToCartCAllBack;

    public AddToCartBottomSheet() {
    }

    public AddToCartBottomSheet(ProductModel productModel, int position) {
        this.productModel=productModel;
        this.position = position;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product and onAddToCartCAllBack are the host's and are not restored, so it closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.bottom_choose_details_product,container,false);
        activity=getActivity();
        productIMG=view.findViewById(R.id.productIMG);
        priceTV=view.findViewById(R.id.priceTV);
        titleTV=view.findViewById(R.id.titleTV);
        sizeList=view.findViewById(R.id.sizeList);
        colorList=view.findViewById(R.id.colorList);
        addToCartBTN=view.findViewById(R.id.addToCartBTN);
        // Back press and a touch outside both close the sheet without adding anything.
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        sizeList.setHasFixedSize(true);
        sizeList.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
        // onItemSelectedCallback reads a type 1 callback as a pick in this list.
        sizeTextItemWithSelected=new TextItemWithSelected(activity,productModel.getSizeModels());
        sizeList.setAdapter(sizeTextItemWithSelected);
        colorList.setHasFixedSize(true);
        colorList.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
        // type 2 marks the color list
        colorItemwithSeleced=new TextItemWithSelected(activity,productModel.getColorModels(),2);
        colorList.setAdapter(colorItemwithSeleced);

        Tools.displayImageOriginal(activity,productIMG,productModel.getImage());
        // Price and currency are joined with a space, so a price of 120 reads as 120, a space,
        // then the R.string.real text.
        priceTV.setText(productModel.getPrice()+" "+activity.getResources().getString(R.string.real));
        titleTV.setText(productModel.getTitle());
        sizeTextItemWithSelected.setOnItemSelectedCallBack(this);
        colorItemwithSeleced.setOnItemSelectedCallBack(this);



        addToCartBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered callback the tap is ignored and the sheet stays open.
                if(onAddToCartCAllBack != null){
                    // Quantity is always 1 from this sheet; the argument order is color id then
                    // size id, matching onAddToCard.
                    onAddToCartCAllBack.onAddToCard(addToCartBTN,position,selectedColorId,selectedSizeId,1);
                    dismiss();
                }
            }
        });

        // Expanding on show puts the whole sheet on screen at once instead of stopping at the
        // collapsed peek height, so both lists and the button are visible.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return view;
    }

    /**
     * position indexes the list named by type. The pick is kept in a static field shared by every
     * instance of that model class, then the whole list is redrawn. Any other type changes nothing
     * but still reaches the enable check. Example: picking size 0 and then color 2 sets both
     * flags, so the second call enables the button.
     */
    @Override
    public void onItemSelectedCallback(View view, int position, int type) {
        // type 1: size list, type 2: color list
        if(type== 1){
            SizeModel.selectedPosition=position;
            selectedSizeId=productModel.getSizeModels().get(position).getId();
            ifSizeSelected=true;
            sizeTextItemWithSelected.notifyDataSetChanged();
        }else if(type == 2){
            ColorsModel.selectedPosition=position;
            selectedColorId=productModel.getColorModels().get(position).getId();
            ifColorSeleced=true;
            colorItemwithSeleced.notifyDataSetChanged();
        }
        if(ifSizeSelected&&ifColorSeleced){
            addToCartBTN.setEnabled(true);
        }
    }

    /**
     * Must be called before the button is tapped; the sheet keeps this reference but does not
     * restore it.
     */
    public void setOnAddToCartCAllBack(OnAddToCartCAllBack onAddToCartCAllBack) {
        this.onAddToCartCAllBack = onAddToCartCAllBack;
    }

    public interface OnAddToCartCAllBack{
        void onAddToCard(View view,int possition,int colorId,int sizeId,int quantity);
    }
}
