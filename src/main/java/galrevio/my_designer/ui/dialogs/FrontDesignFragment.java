/*
 * Lets the user place and edit stickers over a product image, and holds the code that sizes the
 * sticker area to that image. onCreateView reads the model and front/back flag from the arguments,
 * then initView looks up the views, shows the chosen side's image, gives the StickerView its
 * delete, zoom and flip icons and a click listener, and ends by calling loadSticker to add the
 * starting stickers. changeAllDesignsArea reads the image's pixel bounds, adjusts them by the
 * model id and passes them to changeSize, which resizes and re-margins the sticker view and
 * submitArea in the same way.
 */
package galrevio.my_designer.ui.dialogs;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.ProductModel;

import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.util.Arrays;

/**
 * Fragment that shows a StickerView over the selected product image. The model and the front/back
 * flag come in through the constructor; the model's image of that side is shown at once, and both
 * are read later when sizing the design area.
 */
public class FrontDesignFragment extends Fragment {

    private FrameLayout allDesignFrame, chooseColorBTN, submitArea;
    private ImageView desginImage, editTextIMG, editImage, editImageBTN;
    private StickerView mainMotionView;
    private CardView addTextBTN, addImageBTN, bottom, cardView, colorImage;
    private LinearLayout addedTextLayout, editTextayout, addImageLayout, editImageLayout;
    private TextView editTextTV;
    private TextSticker sticker;
    private Button showBottomSheetBTN;
    /**
     * Chooses which side's image initView shows; set from the arguments in onCreateView, and used
     * by changeAllDesignsArea for models "7" and "17".
     */
    boolean frontSelected;
    /**
     * Supplies the image resources and the id that changeAllDesignsArea branches on; replaced from
     * the arguments in onCreateView.
     */
    ProductModel selectedModel;
    BitmapStickerIcon deleteIcon;

    public FrontDesignFragment() {
    }

    public FrontDesignFragment(ProductModel selectedModel, boolean frontSelected) {
        // Kept in the arguments too, so a fragment the system recreates gets them back.
        Bundle arguments = new Bundle();
        arguments.putParcelable("model", selectedModel);
        arguments.putBoolean("frontSelected", frontSelected);
        setArguments(arguments);
        this.frontSelected = frontSelected;
        this.selectedModel = selectedModel;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_front_design, container, false);
        // Reading the arguments instead of trusting the fields also covers an instance the system
        // rebuilds through the no-arg constructor, where both fields start unset.
        selectedModel = getArguments().getParcelable("model");
        frontSelected = getArguments().getBoolean("frontSelected");

        initView(view);
        return view;
    }

    private void initView(View view) {
        allDesignFrame = view.findViewById(R.id.allDesignFrame);
        desginImage = view.findViewById(R.id.desginImage);
        // Must run after selectedModel and frontSelected are restored, which is why initView is
        // only called once onCreateView has read the arguments.
        desginImage.setImageResource(frontSelected ? selectedModel.getResFrontImage() : selectedModel.getResBackImage());
        mainMotionView = view.findViewById(R.id.main_motion_view);
        submitArea = view.findViewById(R.id.submit_area);
        bottom = view.findViewById(R.id.bottom);
        addTextBTN = view.findViewById(R.id.addTextBTN);
        addedTextLayout = view.findViewById(R.id.addedTextLayout);
        editTextayout = view.findViewById(R.id.editTextayout);
        editTextTV = view.findViewById(R.id.editTextTV);
        editTextIMG = view.findViewById(R.id.editTextIMG);
        addImageBTN = view.findViewById(R.id.addImageBTN);
        addImageLayout = view.findViewById(R.id.addImageLayout);
        editImageLayout = view.findViewById(R.id.editImageLayout);
        editImage = view.findViewById(R.id.editImage);
        editImageBTN = view.findViewById(R.id.editImageBTN);
        chooseColorBTN = view.findViewById(R.id.chooseColorBTN);
        cardView = view.findViewById(R.id.cardView);
        colorImage = view.findViewById(R.id.colorImage);
        showBottomSheetBTN = view.findViewById(R.id.showBottomSheetBTN);
        // Each icon pairs a drawable with a position constant and an event that the StickerView
        // runs when the icon is touched on the selected sticker.
        deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getActivity(),
                R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getActivity(),
                R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getActivity(),
                R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        // The list given here replaces the icons the StickerView draws around the selected
        // sticker.
        mainMotionView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));


        // resizeText comes after the text, colour and alignment are set, so the fitted size is
        // worked out from those values.
        sticker = new TextSticker(getActivity());
        sticker.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.sticker_transparent_background));
        sticker.setText("Hello, world!");
        sticker.setTextColor(Color.BLACK);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();

        mainMotionView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d("Sami", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Only text stickers react to a click: their colour changes to red, replace swaps
                // the updated sticker in for the current one, and invalidate makes the view redraw
                // so the change shows at once.
                if (sticker instanceof TextSticker) {
                    ((TextSticker) sticker).setTextColor(Color.RED);
                    mainMotionView.replace(sticker);
                    mainMotionView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });
        // Runs after the icons and listener are set, so the stickers added here get the icons and
        // trigger onStickerAdded.
        loadSticker();
    }

    /**
     * Adds three stickers: one with the one-argument addSticker, and two whose second argument is
     * a position flag passed to the StickerView.
     */
    private void loadSticker() {
        Drawable drawable =
                ContextCompat.getDrawable(getActivity(), R.drawable.facebook);
        Drawable drawable3 =
                ContextCompat.getDrawable(getActivity(), R.drawable.facebook);

        mainMotionView.addSticker(new DrawableSticker(drawable));
        mainMotionView.addSticker(new DrawableSticker(drawable3), 24);
        Drawable drawableText =
                ContextCompat.getDrawable(getActivity(), R.drawable.facebook);

        // The setters return the sticker, so the drawable, text, maximum text size and resizeText
        // chain into a single argument; resizeText comes last so it fits the text already set.
        mainMotionView.addSticker(new TextSticker(getActivity())
                .setDrawable(drawableText)
                .setText("Sticker\n")
                .setMaxTextSize(14)
                .resizeText(), 2);
    }

    /**
     * Picks per-model offsets from the image's own size; every branch ends in a changeSize call,
     * so the sticker view and submitArea always get the same height, width and margins.
     */
    private void changeAllDesignsArea() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the dimensions are decoded and no bitmap is allocated; the
        // bounds come from the front image whichever side is selected.
        BitmapFactory.decodeResource(getResources(), selectedModel.getResFrontImage(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // The first else pairs with the frontSelected check inside model "7"; the else-if chain
        // that follows pairs with this id check. For a 1000 px tall front image of model "7",
        // imageHeight becomes 800 and the area gets a bottom margin of 90.
        if (selectedModel.getId().equals("7"))
            if (frontSelected) {
                imageHeight = imageHeight - 200;
                changeSize(0, 90, 0, 0, imageHeight, imageWidth);
            } else {
                imageHeight = imageHeight - 60;
                changeSize(28, 0, 0, 0, imageHeight, imageWidth);
            }

        else if (selectedModel.getId().equals("9") || selectedModel.getId().equals("8")) {
            imageHeight = imageHeight - 150;
            imageWidth = imageWidth + 35;
            changeSize(0, 40, 0, 0, imageHeight, imageWidth);
        } else if (selectedModel.getId().equals("10") || selectedModel.getId().equals("12")) {
            imageHeight = imageHeight - 150;
            imageWidth = imageWidth - 40;
            changeSize(50, 0, 0, 0, imageHeight, imageWidth);
        } else if (selectedModel.getId().equals("11")) {
            imageHeight = imageHeight - 400;
            changeSize(70, 0, 0, 0, imageHeight, imageWidth);
        } else if (selectedModel.getId().equals("13")) {
            imageHeight = imageHeight - 230;
            // Here the width is derived from the adjusted height, not from imageWidth: a 1000 px
            // tall image gives height 770 and width 900.
            changeSize(150, 0, 0, 0, imageHeight, imageHeight + 130);
        } else if (selectedModel.getId().equals("14")) {
            imageHeight = imageHeight - 200;
            changeSize(100, 0, 0, 0, imageHeight, imageWidth);
        } else if (selectedModel.getId().equals("15")) {
            // Both sides grow by 350 and the call then takes 185 and 15 off, so a 600 by 400 image
            // is passed as height 765 and width 735, before setSizeFrame adds its own 180 and 15.
            imageHeight = imageHeight + 350;
            imageWidth = imageWidth + 350;
            changeSize(0, 0, 0, 0, imageHeight - 185, imageWidth - 15);
        } else if (selectedModel.getId().equals("16")) {
            imageWidth = imageWidth + 150;
            changeSize(0, 0, 0, 0, imageHeight, imageWidth);
        } else if (selectedModel.getId().equals("17")) {
            // The back of model "17" is mirrored by scaling the sticker view and the image by -1
            // on x; the front resets the image and submitArea to 1, and the right margins differ,
            // 140 against -110.
            if (frontSelected) {
                imageHeight = imageHeight + 130;
                imageWidth = imageWidth + 210;
                changeSize(0, 0, 0, 140, imageHeight, imageWidth);
                desginImage.setScaleX(1);
                submitArea.setScaleX(1);
            } else {
                imageHeight = imageHeight + 130;
                imageWidth = imageWidth + 210;
                changeSize(0, 0, 0, -110, imageHeight, imageWidth);
                mainMotionView.setScaleX(-1);
                desginImage.setScaleX(-1);
            }

        } else if (selectedModel.getId().equals("18")) {
            imageHeight = imageHeight - 200;
            imageWidth = imageWidth + 200;
            changeSize(0, 140, 0, 0, imageHeight, imageWidth);
        } else
            changeSize(0, 0, 0, 0, imageHeight, imageWidth);
    }

    /**
     * Applies the size first and the margins second to both frames, each step fetching the current
     * layout params, so the two views end up with matching bounds.
     */
    private void changeSize(int top, int bottom, int left, int right, int imageHeight, int imageWidth) {
        setSizeFrame(mainMotionView, imageHeight, imageWidth);
        setSizeFrame(submitArea, imageHeight, imageWidth);
        setMarignFrame(mainMotionView, top, bottom, left, right);
        setMarignFrame(submitArea, top, bottom, left, right);
    }

    /**
     * Pads the given size: for height 850 and width 835 the frame's params become 1030 by 850. The
     * params are cast to FrameLayout.LayoutParams, so the frame's parent has to be a FrameLayout.
     */
    private void setSizeFrame(FrameLayout
                                      imageArea, int imageHeight, int imageWidth) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                imageArea.getLayoutParams();
        params.height = imageHeight + 180;
        params.width = imageWidth + 15;
        imageArea.setLayoutParams(params);
    }

    // The left margin is accepted but not applied.
    private void setMarignFrame(FrameLayout
                                        imageArea, int top, int bottom, int left, int right) {
        // Margins are assigned, not added, so a call replaces whatever top, bottom and right
        // margins the layout set.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageArea.
                getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.rightMargin = right;
        imageArea.setLayoutParams(params);

    }
}
