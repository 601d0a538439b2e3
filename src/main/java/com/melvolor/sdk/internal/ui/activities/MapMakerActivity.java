/*
 * A map-drawing screen: a MapBuilder view holds the drawing, and the activity wires its buttons to
 * that view's controller, swapping among three bottom bars (the main tool bar, a confirm/cancel
 * bar used while a tool is active, and a selection bar) with slide animations. The controller
 * reports back through IActionListener (onConfirm, onDrop, onUndo, onRedo, onSelect), and the
 * activity then refreshes the undo, redo and paste buttons and the selection action buttons. The
 * refresh menu item asks the controller for a bitmap of a non-empty drawing and shows a progress
 * dialog through the event bus. When onComplete delivers the bitmap, it is saved as a PNG in the
 * cache directory and handed back to the caller as a result Intent. The mode read from the launch
 * extras in onCreate is only echoed back in that result.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.dialogs.ColorPickerDialog;
import com.melvolor.sdk.internal.dialogs.HelpDialog;
import com.melvolor.sdk.internal.dialogs.TextureDialog;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("UnusedDeclaration")
public class MapMakerActivity extends AbstractMelvolorActivity implements MapBuilderController.IActionListener, MapBuilderController.IBitmapListener {

    /**
     * Values for EXTRA_MODE; the mode received at launch is returned unchanged in the result
     * Intent.
     */
    public static final int MODE_NEW_BUILDING = 0;
    public static final int MODE_NEW_FLOOR = 1;
    public static final int MODE_EDIT_FLOOR = 2;
    /**
     * Values for EXTRA_TYPE; upload writes TYPE_NORMAL into every result this activity produces.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_GOOGLE = 3;
    /**
     * Keys shared by the launch Intent (mode, name, building and floor ids) and the result Intent,
     * which also carries the path and type.
     */
    public static final String EXTRA_MODE = "com.melvolor.sdk.EXTRA_MODE";
    public static final String EXTRA_NAME = "com.melvolor.sdk.EXTRA_NAME";
    public static final String EXTRA_TYPE = "com.melvolor.sdk.EXTRA_TYPE";
    public static final String EXTRA_PATH = "com.melvolor.sdk.EXTRA_PATH";
    public static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    public static final String EXTRA_FLOOR_ID = "com.melvolor.sdk.EXTRA_FLOOR_ID";

    /**
     * Milliseconds for each half of a bar swap, so a full hide-then-show swap takes about 200 ms
     * plus one layout pass.
     */
    private static final int ANIMATION_DURATION = 100;
    private MapBuilder mapBuilder;

    private ImageView loadedImage;

    private RelativeLayout bottomActionBar;
    private ImageButton btnPaste;
    private ImageButton btnUndo;
    private ImageButton btnRedo;
    private ImageButton btnFloorTool;
    private ImageButton btnWallTool;
    private ImageButton btnWallSnakeTool;
    private ImageButton btnWallRectangleTool;
    private ImageButton btnDoorTool;
    private ImageButton btnSelectorTool;
    private ImageButton btnColorTool;
    private RelativeLayout bottomActionBarTool;
    private Button btnConfirm;
    private ImageButton btnCancel;
    private ImageView indicatorChosenTool;
    private ImageView indicatorChosenColor;
    private RelativeLayout bottomActionBarSelector;
    private ImageButton btnCopy;
    private ImageButton btnCut;
    private ImageButton btnMove;
    private ImageButton btnDelete;
    private Button btnCancelSelection;
    private ToggleButton swithOrto;

    /**
     * Stays MODE_NEW_BUILDING unless the launch extras hold EXTRA_MODE; read only when building
     * the result.
     */
    private int mode = MODE_NEW_BUILDING;


    /**
     * Puts the controller into wall drawing, shows the confirm/cancel bar, and hides the colour
     * indicator because the wall tool has no fill.
     */
    private View.OnClickListener wallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.DRAW_WALL);
            changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            indicatorChosenColor.setVisibility(View.GONE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0009_wall_chosen));
        }
    };

    /**
     * Same flow as the wall tool, but for the multi-segment snake wall mode.
     */
    private View.OnClickListener snakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.DRAW_WALL_SNAKE);
            changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            indicatorChosenColor.setVisibility(View.GONE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0008_snake_chosen));
        }
    };
    /**
     * Same flow as the wall tool, for rectangles of walls.
     */
    private View.OnClickListener rectangleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.DRAW_RECTANGLE);
            changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            indicatorChosenColor.setVisibility(View.GONE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0002_wall_square_chosen));
        }
    };

    /**
     * Same flow as the wall tool, for doors.
     */
    private View.OnClickListener doorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.DRAW_DOOR);
            changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            indicatorChosenColor.setVisibility(View.GONE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0010_door_chosen));
        }
    };
    /**
     * Swaps to the tool bar before the dialog opens, so cancelling the dialog has to swap back,
     * which onNegativeButtonClick does.
     */
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            indicatorChosenColor.setVisibility(View.VISIBLE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0011_color_chosen));

            ColorPickerDialog.IDialogButtonListener listener = new ColorPickerDialog.IDialogButtonListener() {
                @Override
                public void onPositiveButtonClick(int color) {
                    // The chosen colour is shown as the indicator background, so the image is
                    // cleared to keep it from covering that colour.
                    indicatorChosenColor.setBackgroundColor(color);
                    indicatorChosenColor.setImageDrawable(null);
                    // The fill colour is stored before DRAW_COLOR is chosen, so the mode starts
                    // with the picked colour.
                    mapBuilder.getMapBuilderController().setFillColor(color);
                    mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.DRAW_COLOR);
                }

                @Override
                public void onNegativeButtonClick() {
                    changeBottomActionBars(bottomActionBarTool, bottomActionBar);
                }
            };
            new ColorPickerDialog(MapMakerActivity.this, "", "", "", true, listener).show();
        }
    };


    /**
     * Same bar handling as the colour tool, but the dialog offers the textures in
     * floorTextureArray and the indicator shows the chosen texture image.
     */
    private View.OnClickListener floorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            indicatorChosenColor.setVisibility(View.VISIBLE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0012_texture_chosen));
            new TextureDialog(MapMakerActivity.this, floorTextureArray, true, new TextureDialog.IDialogListListener() {
                @Override
                public void onPositiveButtonClick(int resId) {
                    String name = getResources().getResourceName(resId);
                    // Logs the resource name, its id, and the id found again by looking up that
                    // name.
                    Log.i("RESOURCES", name + " " + resId + " " + getResources().getIdentifier(name, null, null));
                    indicatorChosenColor.setImageDrawable(getResources().getDrawable(resId));
                    // The texture id is set before the mode switch, matching the colour tool's
                    // order.
                    mapBuilder.getMapBuilderController().setResId(resId);
                    mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.DRAW_FLOOR);
                }

                @Override
                public void onNegativeButtonClick() {
                    changeBottomActionBars(bottomActionBarTool, bottomActionBar);
                }
            }).show();
        }
    };

    /**
     * The bar that slides away is whichever one is visible. If neither the main bar nor the
     * selection bar is visible, for example when the tool bar is already up, paste still runs but
     * no bars move.
     */
    private View.OnClickListener pasteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().paste();
            indicatorChosenColor.setVisibility(View.GONE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0010_paste_chosen));
            if (bottomActionBar.getVisibility() == View.VISIBLE) {
                changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            } else if (bottomActionBarSelector.getVisibility() == View.VISIBLE) {
                changeBottomActionBars(bottomActionBarSelector, bottomActionBarTool);
            }
        }
    };


    /**
     * After copying, the selection bar gives way to the main bar, and the paste button is
     * rechecked because the controller may now have something to paste.
     */
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().copy();
            changeBottomActionBars(bottomActionBarSelector, bottomActionBar);
            checkUndoRedoPaste();
        }
    };
    /**
     * Same as copy, and the paste button is rechecked for the same reason.
     */
    private View.OnClickListener cutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().cut();
            changeBottomActionBars(bottomActionBarSelector, bottomActionBar);
            checkUndoRedoPaste();
        }
    };
    /**
     * Uses the same visible-bar choice as paste, so a move started from the selection bar ends on
     * the tool bar with its confirm/cancel buttons.
     */
    private View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().move();
            indicatorChosenColor.setVisibility(View.GONE);
            indicatorChosenTool.setImageDrawable(getResources().getDrawable(R.drawable.ic__0009_selection_move_chosen));
            if (bottomActionBar.getVisibility() == View.VISIBLE) {
                changeBottomActionBars(bottomActionBar, bottomActionBarTool);
            } else if (bottomActionBarSelector.getVisibility() == View.VISIBLE) {
                changeBottomActionBars(bottomActionBarSelector, bottomActionBarTool);
            }
        }
    };

    /**
     * Returns from the selection bar to the main bar without refreshing the undo, redo or paste
     * state here.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().delete();
            changeBottomActionBars(bottomActionBarSelector, bottomActionBar);
        }
    };

    /**
     * Hides the four selection actions before entering selector mode; onSelect shows them again
     * only once the controller reports a selection.
     */
    private View.OnClickListener selectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            btnCopy.setVisibility(View.INVISIBLE);
            btnCut.setVisibility(View.INVISIBLE);
            btnMove.setVisibility(View.INVISIBLE);
            btnDelete.setVisibility(View.INVISIBLE);
            changeBottomActionBars(bottomActionBar, bottomActionBarSelector);
            mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.SELECTOR);

        }
    };


    /**
     * Drawable ids offered by the texture dialog; the chosen id is passed to the controller as is.
     */
    private int[] floorTextureArray = {
            R.drawable.floortex1,
            R.drawable.floortex2,
            R.drawable.floortex3,
            R.drawable.floortex4,
            R.drawable.floortex5,
            R.drawable.floortex6,
            R.drawable.floortex7,
            R.drawable.floortex8,
            R.drawable.floortex9,
            R.drawable.floortex10,
            R.drawable.floortex11,
            R.drawable.floortex12,
            R.drawable.floortex13,
            R.drawable.floortex14,
            R.drawable.floortex15};


    /**
     * Button state is not updated here; onUndo and onRedo call checkUndoRedoPaste when the
     * controller reports back.
     */
    private View.OnClickListener undoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().undo();
        }
    };
    private View.OnClickListener redoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().redo();
        }
    };

    /**
     * Forwards the toggle state to the controller's ortho setting.
     */
    private CompoundButton.OnCheckedChangeListener ortoListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            mapBuilder.getMapBuilderController().setOrtho(b);
        }
    };

    /**
     * Bar changes after a confirm happen in onConfirm, not in this listener.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().confirm();
        }
    };

    /**
     * Used by both the tool bar cancel button and the selection bar cancel button; the resulting
     * bar and button changes run in onDrop.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mapBuilder.getMapBuilderController().drop();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view is looked up here, so all listeners and callbacks assume onCreate has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_maker);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.map_maker_default_title));
        }
        mapBuilder = (MapBuilder) findViewById(R.id.mapBuilder);
        loadedImage = (ImageView) findViewById(R.id.loadedImage);
        bottomActionBar = (RelativeLayout) findViewById(R.id.bottomActionBar);
        btnPaste = (ImageButton) findViewById(R.id.toolPaste);
        btnUndo = (ImageButton) findViewById(R.id.toolUndo);
        btnRedo = (ImageButton) findViewById(R.id.toolRedo);
        btnSelectorTool = (ImageButton) findViewById(R.id.toolSelector);
        btnWallSnakeTool = (ImageButton) findViewById(R.id.toolSnake);
        btnWallTool = (ImageButton) findViewById(R.id.toolWall);
        btnDoorTool = (ImageButton) findViewById(R.id.toolDoor);
        btnColorTool = (ImageButton) findViewById(R.id.toolColor);
        btnFloorTool = (ImageButton) findViewById(R.id.toolFloor);
        bottomActionBarTool = (RelativeLayout) findViewById(R.id.bottomActionBarTool);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        indicatorChosenTool = (ImageView) findViewById(R.id.indicatorChosenTool);
        indicatorChosenColor = (ImageView) findViewById(R.id.indicatorChosenColor);
        bottomActionBarSelector = (RelativeLayout) findViewById(R.id.bottomActionBarSelector);
        btnCopy = (ImageButton) findViewById(R.id.toolCopy);
        btnCut = (ImageButton) findViewById(R.id.toolCut);
        btnMove = (ImageButton) findViewById(R.id.toolMove);
        btnDelete = (ImageButton) findViewById(R.id.toolDelete);
        btnCancelSelection = (Button) findViewById(R.id.btnCancelSelection);
        swithOrto = (ToggleButton) findViewById(R.id.toolOrto);
        btnWallRectangleTool = (ImageButton) findViewById(R.id.toolWallRectangle);
        // The activity registers as the controller's action listener before any button can start a
        // tool, so confirm, drop and select callbacks reach it from the first action.
        mapBuilder.getMapBuilderController().setConfirmListener(this);

        btnPaste.setOnClickListener(pasteClickListener);
        btnUndo.setOnClickListener(undoClickListener);
        btnRedo.setOnClickListener(redoClickListener);
        btnSelectorTool.setOnClickListener(selectorClickListener);
        btnWallSnakeTool.setOnClickListener(snakeClickListener);
        btnWallTool.setOnClickListener(wallClickListener);
        btnDoorTool.setOnClickListener(doorClickListener);
        btnColorTool.setOnClickListener(colorClickListener);
        btnFloorTool.setOnClickListener(floorClickListener);
        btnCopy.setOnClickListener(copyClickListener);
        btnCut.setOnClickListener(cutClickListener);
        btnMove.setOnClickListener(moveClickListener);
        btnDelete.setOnClickListener(deleteClickListener);
        btnConfirm.setOnClickListener(confirmClickListener);
        btnCancel.setOnClickListener(cancelClickListener);
        btnCancelSelection.setOnClickListener(cancelClickListener);
        btnWallRectangleTool.setOnClickListener(rectangleClickListener);

        // The listener is attached before setChecked, so any change the initial value causes is
        // sent straight back to the controller.
        swithOrto.setOnCheckedChangeListener(ortoListener);
        swithOrto.setChecked(mapBuilder.getMapBuilderController().isOrtho());
        // Sets the first undo, redo and paste state from the controller before the user does
        // anything.
        checkUndoRedoPaste();
        // Selection actions start hidden, because nothing is selected yet.
        btnCopy.setVisibility(View.INVISIBLE);
        btnCut.setVisibility(View.INVISIBLE);
        btnMove.setVisibility(View.INVISIBLE);
        btnDelete.setVisibility(View.INVISIBLE);

        // getExtras returns null for an Intent with no extras, and checkIntent keeps the default
        // mode in that case.
        checkIntent(getIntent().getExtras());
    }

    /**
     * Slides bottomToHide down by its own height, then slides bottomToShow up from its height to
     * its resting place. With a 120 px bar, the first animation moves it 0 to 120 px down over 100
     * ms, and the second starts 120 px down and returns to 0.
     */
    private void changeBottomActionBars(final View bottomToHide, final View bottomToShow) {
        Animation animation = new TranslateAnimation(0, 0, 0, bottomToHide.getHeight());
        // Fill-after keeps the hidden bar off screen between the end of its slide and the GONE
        // call, so it does not flash back into place.
        animation.setFillAfter(true);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomToHide.setVisibility(View.GONE);
                // The fill-after transform is cleared so the view is not left shifted when it is
                // shown again later.
                bottomToHide.clearAnimation();
                // INVISIBLE makes layout measure the incoming bar while it stays unseen, so it has
                // a real height to start from.
                bottomToShow.setVisibility(View.INVISIBLE);
                // Posting waits until after that layout pass, so getHeight inside run gives the
                // measured height.
                bottomToShow.post(new Runnable() {
                    @Override
                    public void run() {
                        TranslateAnimation animation = new TranslateAnimation(0, 0, bottomToShow.getHeight(), 0);
                        animation.setFillAfter(false);
                        animation.setDuration(ANIMATION_DURATION);
                        bottomToShow.setVisibility(View.VISIBLE);
                        bottomToShow.startAnimation(animation);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomToHide.startAnimation(animation);
    }

    /**
     * Undo and redo are only enabled or disabled, while paste is removed from the layout with GONE
     * whenever the controller has nothing to paste.
     */
    private void checkUndoRedoPaste() {
        if (mapBuilder.getMapBuilderController().canUndo()) {
            btnUndo.setEnabled(true);
        } else {
            btnUndo.setEnabled(false);

        }

        if (mapBuilder.getMapBuilderController().canRedo()) {
            btnRedo.setEnabled(true);
        } else {
            btnRedo.setEnabled(false);
        }

        if (mapBuilder.getMapBuilderController().canPaste()) {
            btnPaste.setVisibility(View.VISIBLE);
        } else {
            btnPaste.setVisibility(View.GONE);
        }
    }

    /**
     * Only the mode is read here; name and ids are read from getIntent when the result is built.
     */
    private void checkIntent(Bundle bundle) {
        if (bundle != null) {
            mode = bundle.getInt(EXTRA_MODE, MODE_NEW_BUILDING);
        }
    }

    /**
     * Sends titles to the support action bar; when there is none, the title is dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title.toString());
        }
    }

    private void upload(final Bitmap bmp) {
        // Either side over 2000 px rejects the image: 2001x500 is refused, while 2000x2000 is
        // accepted. Only a toast is posted through the bus and no result is set.
        if (bmp.getWidth() > 2000 || bmp.getHeight() > 2000) {
            CApplication.BUS.post(new ToastEvent(getString(R.string.toast_picture_is_too_big), Toast.LENGTH_SHORT));
            return;
        }
        // A fixed cache file name, so each save overwrites the last one.
        File tempFile = new File(getCacheDir(), "temp_map.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            // PNG is lossless, so the quality value of 100 makes no difference; a false return
            // from compress is turned into an IOException so it takes the same path as a write
            // failure.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG compression failed");
            }
        } catch (IOException e) {
            // no result is set when the file could not be written; the activity stays open
            e.printStackTrace();
            return;
        } finally {
            // The bitmap is recycled on both success and failure, so it cannot be used after
            // upload returns from this point.
            bmp.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
        }
        Intent returnIntent = new Intent();
        // The result carries the file URI only after compress and open succeeded.
        returnIntent.putExtra(EXTRA_PATH, Uri.fromFile(tempFile).toString());
        // The launch mode, name, building id and floor id are passed back so the caller can link
        // the image to the target it sent; a missing id becomes -1.
        returnIntent.putExtra(EXTRA_MODE, mode);
        returnIntent.putExtra(EXTRA_TYPE, TYPE_NORMAL);
        returnIntent.putExtra(EXTRA_NAME, getIntent().getStringExtra(EXTRA_NAME));
        returnIntent.putExtra(EXTRA_BUILDING_ID, getIntent().getLongExtra(EXTRA_BUILDING_ID, -1L));
        returnIntent.putExtra(EXTRA_FLOOR_ID, getIntent().getLongExtra(EXTRA_FLOOR_ID, -1L));
        setResult(RESULT_OK, returnIntent);
        // finish runs only after setResult, so the caller gets RESULT_OK with the extras above.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh and help items handled below come from this menu.
        getMenuInflater().inflate(R.menu.menu_create_building, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {

            // With zero elements nothing happens: no progress dialog and no bitmap request. The
            // dialog shown here is hidden again in onComplete.
            if (mapBuilder.getMapBuilderController().getElements().size() > 0) {
                CApplication.BUS.post(ProgressDialogEvent.show());
                mapBuilder.getMapBuilderController().getBitmap(this);
            }
            return true;
        } else if (item.getItemId() == R.id.action_help) {
            // The help image is shown with a listener that does nothing, so closing it has no side
            // effect.
            new HelpDialog(MapMakerActivity.this, R.drawable.help_map_maker, new HelpDialog.IHelpDialogListener() {
                @Override
                public void onClick() {
                }
            }).show();
            return true;
        }

        // Other items, including the home/up button enabled in onCreate, go to the base class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfirm() {
        // Returns whichever bar is active to the main bar; if the main bar is already showing, no
        // animation runs.
        if (bottomActionBarTool.getVisibility() == View.VISIBLE) {
            changeBottomActionBars(bottomActionBarTool, bottomActionBar);
        } else if (bottomActionBarSelector.getVisibility() == View.VISIBLE) {
            changeBottomActionBars(bottomActionBarSelector, bottomActionBar);
        }
        checkUndoRedoPaste();
        // After a confirm in selector mode, the selection actions appear only if the controller
        // still holds a selection.
        if (mapBuilder.getMapBuilderController().hasSelection()) {
            btnCopy.setVisibility(View.VISIBLE);
            btnCut.setVisibility(View.VISIBLE);
            btnMove.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDrop() {
        // Uses the same bar choice as onConfirm, but always hides the selection actions because a
        // drop leaves no selection to act on.
        if (bottomActionBarTool.getVisibility() == View.VISIBLE) {
            changeBottomActionBars(bottomActionBarTool, bottomActionBar);
        } else if (bottomActionBarSelector.getVisibility() == View.VISIBLE) {
            changeBottomActionBars(bottomActionBarSelector, bottomActionBar);
        }
        checkUndoRedoPaste();
        btnCopy.setVisibility(View.INVISIBLE);
        btnCut.setVisibility(View.INVISIBLE);
        btnMove.setVisibility(View.INVISIBLE);
        btnDelete.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUndo() {
        // Undo can change what can be undone or redone, so all three buttons are rechecked.
        checkUndoRedoPaste();
    }

    @Override
    public void onRedo() {
        checkUndoRedoPaste();
    }

    @Override
    public void onSelect() {
        // An empty selection puts the controller back into SELECTOR mode so the user can try
        // again, and the action buttons stay hidden.
        if (mapBuilder.getMapBuilderController().hasSelection()) {
            btnCopy.setVisibility(View.VISIBLE);
            btnCut.setVisibility(View.VISIBLE);
            btnMove.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            mapBuilder.getMapBuilderController().setMode(MapBuilderController.Mode.SELECTOR);
        }
    }

    @Override
    public void onComplete(final Bitmap bitmap) {
        // The progress dialog is hidden before upload, so it also closes when upload rejects an
        // oversized image or fails to write.
        CApplication.BUS.post(ProgressDialogEvent.hide());
        upload(bitmap);
    }
}
