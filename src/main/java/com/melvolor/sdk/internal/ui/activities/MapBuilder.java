/*
 * Stacks five full-size child views in one layout, all tied to a single shared
 * MapBuilderController, which in turn gets a reference to each child and to this layout. Only the
 * render view starts visible; the other four are added hidden. In the layout editor nothing is
 * built.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

class MapBuilder extends RelativeLayout {
    /**
     * Stays null when the view is shown in the layout editor, since init is skipped there.
     */
    private MapBuilderController mapBuilderController;

    public MapBuilder(Context context) {
        super(context);

        // Skipping init in edit mode keeps the layout editor from creating the controller and
        // child views.
        if (isInEditMode())
            return;

        init();
    }

    public MapBuilder(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode())
            return;

        init();
    }

    public MapBuilder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode())
            return;

        init();
    }

    private void init() {
        mapBuilderController = new MapBuilderController();

        BuildRender buildRender = new BuildRender(getContext());
        buildRender.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buildRender.setController(mapBuilderController);
        // Added first, so it is drawn beneath every later child, each of which covers it in full.
        addView(buildRender);

        BuildController buildController = new BuildController(getContext());
        buildController.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buildController.setController(mapBuilderController);
        addView(buildController);
        // Hidden right after adding, so at first only the render view shows.
        buildController.setVisibility(View.GONE);

        BuildSelector buildSelector = new BuildSelector(getContext());
        buildSelector.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buildSelector.setController(mapBuilderController);
        addView(buildSelector);
        buildSelector.setVisibility(View.GONE);

        PasteBuilder pasteBuilder = new PasteBuilder(getContext());
        pasteBuilder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pasteBuilder.setController(mapBuilderController);
        addView(pasteBuilder);
        pasteBuilder.setVisibility(View.GONE);

        FillBuilder fillBuilder = new FillBuilder(getContext());
        fillBuilder.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fillBuilder.setController(mapBuilderController);
        addView(fillBuilder);
        fillBuilder.setVisibility(View.GONE);

        // Runs after every child is added and given the controller, so each child already holds
        // it.
        mapBuilderController.setBuildController(buildController);
        mapBuilderController.setBuildRender(buildRender);
        mapBuilderController.setMapBuilder(this);
        mapBuilderController.setSelector(buildSelector);
        mapBuilderController.setPasteBuilder(pasteBuilder);
        mapBuilderController.setFillBuilder(fillBuilder);
    }

    /**
     * Gives outside code the same controller every child shares.
     */
    public MapBuilderController getMapBuilderController() {
        return mapBuilderController;
    }
}
