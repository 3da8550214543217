/*
 * Builds the list of share categories that fit the incoming parameters and shows them in a
 * two-column grid with a full-width logo footer. A chosen category then goes either to an editor
 * screen or straight to sharing. onCreate reads a ParamsObject from the launching intent and keeps
 * each category whose shouldAppear accepts it. Location, Map and MapSelfie must also pass a
 * route-length test. Grid clicks return through onViewHolderClick, which indexes mCategories by
 * adapter position, so category cells occupy positions 0 to size-1 and the footer sits at position
 * size.
 */
package com.nortedex.f22share.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.IElement;
import com.nortedex.f22share.categories.IImageable;
import com.nortedex.f22share.categories.IStatsable;
import com.nortedex.f22share.categories.ITextable;
import com.nortedex.f22share.categories.Image;
import com.nortedex.f22share.categories.InspirationCategory;
import com.nortedex.f22share.categories.Location;
import com.nortedex.f22share.categories.Map;
import com.nortedex.f22share.categories.MapSelfie;
import com.nortedex.f22share.categories.PhotoFilter;
import com.nortedex.f22share.categories.ShoutMyThoughts;
import com.nortedex.f22share.categories.Superheroes;
import com.nortedex.f22share.categories.TextCategory;
import com.nortedex.f22share.categories.ThatStrong;
import com.nortedex.f22share.categories.WeightCategory;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.nortedex.f22share.viewholders.CategoriesViewHolder;
import com.nortedex.f22share.views.GridSpacingItemDecoration;
import com.nortedex.f22share.views.ShareTextView;
import com.nortedex.f22share.views.ViewHolder;

import java.util.ArrayList;

public class CategorySelectionActivity extends BaseActivity implements OnViewHolderClickListener {

    RecyclerView recyclerView;

    /**
     * Order of this list is the order of cells in the grid and the index used by click handling.
     */
    ArrayList<AbstractCategory> mCategories;

    GridLayoutManager gridLayoutManager;

    /**
     * Remembered only on the edit path, just before the editor is launched for a result.
     */
    AbstractCategory selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_selection);

        initToolbar(true, false);

        Intent intent = getIntent();
        ParamsObject paramsObject = intent.getParcelableExtra("com.nortedex.f22share.EXTRA_PARAMS_OBJECT");
        mCategories = getFilteredCategories(paramsObject);

        // With no category the screen closes after a toast; the return stops the grid from being
        // built for an activity that is finishing.
        if (mCategories.size() == 0) {
            Toast.makeText(this, getString(R.string.cant_share_right_now), Toast.LENGTH_LONG).show();
            finish();
            return;
        } else if (mCategories.size() == 1) {
            // A single category is selected at once, but setup still continues, so the grid is
            // built and stays visible behind the launched screen or after an offline refusal.
            onCategorySelected(mCategories.get(0));
        }

        GridAdapter gridAdapter = new GridAdapter();

        recyclerView = findViewById(R.id.category_selection_grid_view);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));

        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the footer spans the full row
                int lastItemCount = mCategories.size() + 1;
                // Example: with 3 categories there are 4 items, so position 3 (the footer) takes
                // both columns and positions 0 to 2 take one each.
                return (position + 1) == lastItemCount ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(gridAdapter);
    }

    @Override
    String getScreenTitle() {
        return getString(R.string.sharekit_toolbar_title_share_styles);
    }

    @Override
    void setLeftAction(ShareTextView button) {
        button.setText(R.string.sharekit_toolbar_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Every candidate is built from the same params and added only when its own shouldAppear
     * passes; the fixed sequence here sets the grid order.
     */
    private ArrayList<AbstractCategory> getFilteredCategories(ParamsObject paramsObject){
        ArrayList<AbstractCategory> list = new ArrayList<>();

        // Computed once and shared by the three map-based categories.
        boolean shouldShowMapBasedCategories = isRouteLongEnoughForMapCategory(paramsObject.getRouteArray());

        PhotoFilter photoFilter = new PhotoFilter(paramsObject);
        if (photoFilter.shouldAppear()) list.add(photoFilter);

        WeightCategory weightCategory = new WeightCategory(paramsObject);
        if (weightCategory.shouldAppear()) list.add(weightCategory);

        ThatStrong thatStrong = new ThatStrong(paramsObject);
        if (thatStrong.shouldAppear()) list.add(thatStrong);

        Location location = new Location(paramsObject);
        if (shouldShowMapBasedCategories && location.shouldAppear()) list.add(location);

        Map map = new Map(paramsObject);
        if (shouldShowMapBasedCategories && map.shouldAppear()) list.add(map);

        MapSelfie mapSelfie = new MapSelfie(paramsObject);
        if (shouldShowMapBasedCategories && mapSelfie.shouldAppear()) list.add(mapSelfie);

        InspirationCategory inspirationCategory = new InspirationCategory(paramsObject);
        if (inspirationCategory.shouldAppear()) list.add(inspirationCategory);

        Superheroes superHeroes = new Superheroes(paramsObject);
        if (superHeroes.shouldAppear()) list.add(superHeroes);

        ShoutMyThoughts shoutMyThoughts = new ShoutMyThoughts(paramsObject);
        if (shoutMyThoughts.shouldAppear()) list.add(shoutMyThoughts);

        Image image = new Image(paramsObject);
        if (image.shouldAppear()) list.add(image);

        TextCategory textCategory = new TextCategory(paramsObject);
        if (textCategory.shouldAppear()) list.add(textCategory);

        return list;
    }

    @Override
    public void onViewHolderClick(int viewType, int position) {
        // Category cells report their position back to this activity, and positions match list
        // indices because the footer comes after every category.
        AbstractCategory category = mCategories.get(position);
        onCategorySelected(category);
    }

    private void onCategorySelected(AbstractCategory category) {
        // The three map-based categories are refused while offline, before the edit or share
        // decision, leaving the user on the grid.
        if (!Utils.isNetworkAvailable(this) && (category instanceof MapSelfie || category instanceof Map || category instanceof Location)) {
            Toast.makeText(this, R.string.this_category_require_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // Categories that implement any of the four editable interfaces are sent to the editor;
        // all others are shared directly.
        if (canEditCategory(category)){
            selectedCategory = category;
            Intent intent = new Intent(getContext(), EditCategoryActivity.class);
            intent.putExtra("com.nortedex.f22share.EXTRA_CATEGORY", category);
            startActivityForResult(intent, REQUEST_CODE_EDIT_CATEGORY);
        }
        else{
            openShareView(category);
        }
    }

    private boolean canEditCategory(AbstractCategory category){
        return category instanceof IElement || category instanceof IStatsable || category instanceof ITextable || category instanceof IImageable;
    }

    /**
     * Sums the lengths of consecutive segments in metres and returns false for a list that fails
     * the validity guard. A one-point route runs zero iterations and gives 0.
     */
    private boolean isRouteLongEnoughForMapCategory(ArrayList<LocationPoint> routeArray){
        if (!Utils.isValidArrayListAndHasValue(routeArray)) return false;
        double routeLength = 0;
        for (int i = 0; i < routeArray.size() - 1; i++){
            LocationPoint point1 = routeArray.get(i);
            LocationPoint point2 = routeArray.get(i + 1);
            // segments between two points of type 1 are not counted
            if (point1.getPointType() == 1 && point2.getPointType() == 1) continue;
            // distanceBetween writes the distance in metres to result[0]; a second slot lets it
            // also store the initial bearing.
            float[] result = new float[2];
            android.location.Location.distanceBetween(point1.getLatitude(), point1.getLongitude(), point2.getLatitude(), point2.getLongitude(), result);
            routeLength += result[0];
        }

        // Strictly more than 20 metres. Example: three points 15 m apart give 30 and pass, but if
        // the last two are both type 1 only 15 counts and the map categories are hidden.
        return routeLength > 20.0;
    }

    private Context getContext(){
        return this;
    }

    /**
     * Two cell kinds: inflated category cells and one footer built in code. getItemViewType makes
     * the last position the footer.
     */
    private class GridAdapter extends RecyclerView.Adapter {

        private static final int CELL_TYPE_NORMAL = 1;
        private static final int CELL_TYPE_FOOTER = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Passing the activity as listener is what routes cell clicks to onViewHolderClick.
            if (viewType == CELL_TYPE_NORMAL){
                View v = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_category, parent, false);
                viewHolder = new CategoriesViewHolder(v, CategorySelectionActivity.this);
            }
            else{
                // Footer is a logo centred in a FrameLayout with 32dp margins above and below.
                FrameLayout frameLayout = new FrameLayout(getContext());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.bottomMargin = Utils.dpToPix(getContext(), 32);
                layoutParams.topMargin = Utils.dpToPix(getContext(), 32);
                layoutParams.gravity = Gravity.CENTER;

                ImageView footerImageView = new ImageView(getContext());
                footerImageView.setBackgroundResource(R.drawable.share_cs_logo);
                footerImageView.setLayoutParams(layoutParams);

                frameLayout.addView(footerImageView);

                viewHolder = new ViewHolder(frameLayout);

                frameLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                        // Removing the listener first means the padding is computed only on the
                        // footer view's first attach.
                        view.removeOnAttachStateChangeListener(this);

                        // push the footer to the bottom of the screen when the whole list fits
                        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {

                            // Zero specs are UNSPECIFIED, so getMeasuredHeight below reflects the
                            // footer's natural height.
                            view.measure(0,0);
                            int position = recyclerView.getChildLayoutPosition(view);

                            int[] container_location = new int[2];

                            // Position minus one is the last category cell, whose on-screen top
                            // and height mark where the grid content ends.
                            View previousView = gridLayoutManager.findViewByPosition(position-1);
                            previousView.getLocationOnScreen(container_location);

                            // Top padding is the screen height minus the last cell's top, its
                            // height, the footer height and the action bar height. Example: 1920 −
                            // 900 − 300 − 200 − 150 gives 370 pixels of padding.
                            view.setPadding(0, Utils.getRealScreenSize(getContext())[1] - container_location[1] - previousView.getHeight() - view.getMeasuredHeight() - getSupportActionBar().getHeight(), 0, 0);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {

                    }
                });
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only category cells are bound; the footer has nothing to update.
            if (holder instanceof CategoriesViewHolder){
                // Image categories also pass the user's image to the cell; every other category
                // shows just its name.
                if (mCategories.get(position) instanceof Image){
                    AbstractCategory category = mCategories.get(position);
                    ((CategoriesViewHolder) holder).reset(category.getCategoryName(getContext()), category.getParamsObject().getUserImage());
                }
                else{
                    ((CategoriesViewHolder) holder).reset(mCategories.get(position).getCategoryName(getContext()));
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the footer.
            return mCategories.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position + 1 == getItemCount()){
                return CELL_TYPE_FOOTER;
            }
            return CELL_TYPE_NORMAL;
        }
    }
}
