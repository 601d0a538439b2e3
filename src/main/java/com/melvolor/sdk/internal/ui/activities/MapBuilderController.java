/*
 * Coordinates a map editor: it owns the placed elements, the editing mode, the selection, a copy
 * buffer and an undo/redo history, and routes work between a render view and the overlay views.
 * setMode silently commits pending work through confirm, then shows the overlay for the new mode.
 * confirm takes finished elements from the render, appends copies, records a history entry and
 * returns to NONE, while drop discards pending work. History entries pair a snapshot taken before
 * an edit with one taken after, each built with getCopy. The methods after the Proxy marker
 * forward queries to the render, and getBitmap draws a copy of the elements off the main thread.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.melvolor.sdk.internal.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class MapBuilderController {
    /**
     * Each value selects which overlay setMode makes visible and which branch confirm uses to
     * commit the result.
     */
    public enum Mode {
        NONE, DRAW_WALL, DRAW_WALL_SNAKE, DRAW_DOOR, DRAW_RECTANGLE, SELECTOR, PASTE, MOVE, DRAW_COLOR, DRAW_FLOOR
    };

    /**
     * One undo/redo step: undo restores copies of prev, the elements before the edit, and redo
     * restores copies of cur, the elements after it.
     */
    private class BackStackElement {
        ArrayList<BaseElement> prev;
        ArrayList<BaseElement> cur;

        public BackStackElement(ArrayList<BaseElement> prev, ArrayList<BaseElement> cur) {
            this.prev = prev;
            this.cur = cur;
        }
    }

    /**
     * Returns the buffer field itself, so callers see the live list that copy, cut and move fill.
     */
    List<BaseElement> getCopyBuffer(){
        return copyBuffer;
    }

    /**
     * Segments drawn in DRAW_WALL_SNAKE mode, filled by addElement; confirm copies them into
     * elements, drop removes them from elements, and both then empty this list.
     */
    ArrayList<BaseElement> snakeElements = new ArrayList<>();
    /**
     * Elements currently highlighted; copy, cut, delete, move and clearSelectedElements restore
     * their default color and empty the list.
     */
    List<BaseElement> selectedElements = new ArrayList<>();

    private final int MAX_BACK_STACK_SIZE = 10;
    /**
     * Snapshot of elements taken before an edit; addToBackStack stores a copy of it as the entry's
     * prev, and in MOVE mode drop rebuilds elements from it.
     */
    private ArrayList<BaseElement> previousElements = new ArrayList<>();
    private ArrayList<BaseElement> elements = new ArrayList<>();
    private LinkedList<BackStackElement> backStack = new LinkedList<>();
    private ArrayList<BaseElement> copyBuffer = new ArrayList<>();
    /**
     * Index of the history entry whose cur matches the current elements; -1 means there is nothing
     * to undo.
     */
    private int backStackCounter = -1;
    private int fillColor = Color.BLACK;
    private int resId = 0;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    void clearSelectedElements(){
        // Colors are reset before the list is cleared, while the elements can still be reached,
        // and the render is then invalidated to redraw them.
        for (BaseElement e: selectedElements){
            e.setDefaultColor();
        }
        selectedElements.clear();
        buildRender.invalidate();
    }

    public BuildRender getBuildRender() {
        return buildRender;
    }

    public void setBuildRender(BuildRender buildRender) {
        this.buildRender = buildRender;
    }

    public BuildController getBuildController() {
        return buildController;
    }

    public void setBuildController(BuildController buildController) {
        this.buildController = buildController;
    }

    private BuildRender buildRender;
    private BuildController buildController;
    private MapBuilder mapBuilder;
    private BuildSelector buildSelector;
    private PasteBuilder pasteBuilder;
    private FillBuilder fillBuilder;
    public MapBuilder getMapBuilder() {
        return mapBuilder;
    }

    public void setMapBuilder(MapBuilder mapBuilder) {
        this.mapBuilder = mapBuilder;
    }
    public void setSelector(BuildSelector selector){
        this.buildSelector = selector;
    }

    public void setPasteBuilder(PasteBuilder pasteBuilder) {
        this.pasteBuilder = pasteBuilder;
    }

    public void setFillBuilder(FillBuilder fillBuilder) {
        this.fillBuilder = fillBuilder;
    }

    public Mode getMode() {
        return mode;
    }

    private Mode mode = Mode.NONE;
    private boolean ortho = true;
    /**
     * False only while setMode runs its own confirm, which keeps that commit from refreshing
     * previousElements, adding a history entry or calling onConfirm.
     */
    private boolean callListener = true;

    public void setMode(Mode mode) {
        // Commits whatever the old mode had pending without a history entry or listener call, so
        // an element drawn in the old mode is kept; leaving MOVE, for example, puts the moved
        // copies back into elements.
        this.callListener = false;
        confirm();
        this.callListener = true;

        this.mode = mode;
        // These three overlays are hidden first so only the one chosen below is shown;
        // pasteBuilder is hidden by the confirm call above.
        buildController.setVisibility(View.GONE);
        buildSelector.setVisibility(View.GONE);
        fillBuilder.setVisibility(View.GONE);

        // NONE resets both the render and the controller.
        if(mode == Mode.NONE){
            buildRender.drop();
            buildController.drop();
        } else if (this.mode == Mode.DRAW_WALL || this.mode == Mode.DRAW_WALL_SNAKE || this.mode == Mode.DRAW_DOOR || this.mode == Mode.DRAW_RECTANGLE) {
            // Drawing modes clear the selection so highlighted elements do not stay colored while
            // a new one is drawn.
            clearSelectedElements();
            buildController.setVisibility(View.VISIBLE);
            // The invalidate is posted so it runs from the view's message queue after the
            // visibility change.
            buildController.post(new Runnable() {
                @Override
                public void run() {
                    buildController.invalidate();
                }
            });
        } else if (this.mode == Mode.SELECTOR){
            buildSelector.setVisibility(View.VISIBLE);
        } else if (this.mode == Mode.PASTE || this.mode == Mode.MOVE){
            pasteBuilder.setVisibility(View.VISIBLE);
            pasteBuilder.post(new Runnable() {
                @Override
                public void run() {
                    pasteBuilder.invalidate();
                }
            });
        } else if (this.mode == Mode.DRAW_COLOR || this.mode == Mode.DRAW_FLOOR) {
            fillBuilder.setVisibility(View.VISIBLE);
            fillBuilder.post(new Runnable() {
                @Override
                public void run() {
                    fillBuilder.invalidate();
                }
            });
        }
    }
    public boolean isOrtho() {
        return ortho;
    }

    public void setOrtho(boolean ortho) {
        // Each change redraws the controller, render and fill views.
        this.ortho = ortho;
        buildController.invalidate();
        buildRender.invalidate();
        fillBuilder.invalidate();
    }

    public void setConfirmListener(IActionListener confirmListener) {
        this.listener = confirmListener;
    }

    public ArrayList<BaseElement> getElements() {
        return elements;
    }

    /**
     * Replaces the list reference without taking a snapshot or adding a history entry.
     */
    public void setElements(ArrayList<BaseElement> elements) {
        this.elements = elements;
    }

    /**
     * Host callbacks: onSelect from selectConfirm, onUndo and onRedo after a restore, onDrop from
     * drop, and onConfirm from confirm except during the silent commit inside setMode.
     */
    public interface IActionListener {
        void onSelect();
        void onUndo();
        void onRedo();
        void onDrop();
        void onConfirm();
    }

    private IActionListener listener;

    public MapBuilderController(){
    }

    /**
     * Cancels the current action instead of committing it: hides every overlay, clears the
     * selection, removes snake segments from elements and records no history entry.
     */
    public void drop(){
        buildController.drop();
        buildRender.drop();

        buildController.setVisibility(View.GONE);
        pasteBuilder.setVisibility(View.GONE);
        fillBuilder.setVisibility(View.GONE);
        buildSelector.setVisibility(View.GONE);
        for (BaseElement e: selectedElements){
            e.setDefaultColor();
        }

        selectedElements.clear();
        for (BaseElement e: snakeElements){
            elements.remove(e);
        }
        snakeElements.clear();
        // move already removed the selected elements from the list, so cancelling a move rebuilds
        // the list from the snapshot taken in move and empties the buffer that held the moved
        // copies.
        if(mode == Mode.MOVE){
            elements.clear();
            for (BaseElement e: previousElements){
                elements.add(e.getCopy());
            }
            copyBuffer.clear();
        }
        mode = Mode.NONE;
        buildRender.invalidate();

        if(listener != null)
            listener.onDrop();
    }

    public void Confirm(){
        confirm();
    }

    /**
     * Each pan step also calls buildController.drop(), the same reset setMode applies when
     * entering NONE.
     */
    public void moveRenderUp() {
        buildRender.moveUp();
        buildController.drop();
    }

    public void moveRenderDown() {
        buildRender.moveDown();
        buildController.drop();
    }

    public void moveRenderLeft() {
        buildRender.moveLeft();
        buildController.drop();
    }

    public void moveRenderRight() {
        buildRender.moveRight();
        buildController.drop();
    }


    /**
     * Lifts the selection out of elements into copyBuffer and enters MOVE mode with the paste
     * overlay anchored at the selection's top-left grid cross. No history entry is added here;
     * confirm adds it later, and because confirm skips its own snapshot in MOVE mode, that entry's
     * prev is the list taken below, before the removal.
     */
    public void move() {

        if(selectedElements.isEmpty())
            return;

        if(selectedElements.size()>0){
            // Taken before any removal so both undo and drop can return to the layout before the
            // move.
            previousElements.clear();

            for (BaseElement e: elements){
                BaseElement b = e.getCopy();
                previousElements.add(b);
            }
        }

        copyBuffer.clear();
        // The buffer receives copies, not the removed objects.
        for(BaseElement e: selectedElements){
            e.setDefaultColor();
            elements.remove(e);
            copyBuffer.add(e.getCopy());
        }
        selectedElements.clear();

        // Top-left corner of the moved elements, starting from the first one
        float x = 0.0f;
        float y = 0.0f;
        if(copyBuffer.get(0).getType() == BaseElement.Type.WALL || copyBuffer.get(0).getType() == BaseElement.Type.DOOR){
            x = copyBuffer.get(0).getStartPoint().x;
            y = copyBuffer.get(0).getStartPoint().y;
        }else{
            x = copyBuffer.get(0).getLeftTop().x;
            y = copyBuffer.get(0).getLeftTop().y;
        }

        // Scans for the smallest x and y: walls and doors use both end points, colors and floors
        // all four corners, and other types count only through the seed. Example: a first wall
        // from (5, 8) to (2, 10) and a floor reaching down to (3, 1) give (2, 1).
        for(BaseElement e : copyBuffer) {
            if(e.getType() == BaseElement.Type.WALL || e.getType() == BaseElement.Type.DOOR){

                float firstX = e.getStartPoint().x;
                float firstY = e.getStartPoint().y;

                float secondX = e.getEndPoint().x;
                float secondY = e.getEndPoint().y;

                if(firstX < x) x = firstX;
                if(secondX < x) x = secondX;

                if(firstY < y) y = firstY;
                if(secondY < y) y = secondY;
            }else if(e.getType() == BaseElement.Type.COLOR || e.getType() == BaseElement.Type.FLOOR){
                float lt_x = e.getLeftTop().x;
                float lt_y = e.getLeftTop().y;

                float rt_x = e.getRightTop().x;
                float rt_y = e.getRightTop().y;

                float lb_x = e.getLeftBottom().x;
                float lb_y = e.getLeftBottom().y;

                float rb_x = e.getRightBottom().x;
                float rb_y = e.getRightBottom().y;
                float minX = Math.min(Math.min(lt_x, rt_x), Math.min(lb_x, rb_x));
                float minY = Math.min(Math.min(lt_y, rt_y), Math.min(lb_y, rb_y));
                if(minX < x) x = minX;
                if(minY < y) y = minY;
            }
        }
        // The corner becomes a grid cross before the mode switch; setStartArea is posted so it
        // runs after setMode has made pasteBuilder visible.
        PointF fPoint = buildRender.getGridCrossFromRenderPoint(new PointF(x, y));
        setMode(Mode.MOVE);
        pasteBuilder.post(new Runnable() {
            @Override
            public void run() {
                pasteBuilder.setStartArea(fPoint);
            }
        });
        buildRender.invalidate();
    }

    /**
     * Unlike move, cut records its history entry at once and leaves the buffer for a later paste;
     * the snapshot precedes the removal so the entry's prev still holds the cut elements.
     */
    public void cut() {
        if (selectedElements.isEmpty())
            return;
        copyBuffer.clear();

        if(selectedElements.size()>0){
            previousElements.clear();

            for (BaseElement e: elements){
                BaseElement b = e.getCopy();
                previousElements.add(b);
            }
        }

        for(BaseElement e: selectedElements){
            e.setDefaultColor();
            elements.remove(e);
            copyBuffer.add(e.getCopy());
        }

        this.addToBackStack();

        selectedElements.clear();
        buildRender.invalidate();
    }

    /**
     * Copies without changing elements, so no snapshot or history entry is needed.
     */
    public void copy() {
        if(selectedElements.isEmpty())
            return;
        copyBuffer.clear();
        for(BaseElement e: selectedElements){
            e.setDefaultColor();
            copyBuffer.add(e.getCopy());
        }
        selectedElements.clear();
        buildRender.invalidate();
    }

    public boolean hasSelection(){
        return selectedElements.size() > 0;
    }

    public boolean canPaste(){
        return copyBuffer.size() > 0;
    }

    /**
     * Only switches mode; showPasteElements positions the buffer and confirm adds it to elements.
     */
    public void paste() {
        setMode(Mode.PASTE);
    }

    /**
     * Removes the selected elements and records a history entry whose prev is the snapshot taken
     * before the removal.
     */
    public void delete() {
        if( selectedElements.isEmpty() )
            return;

        previousElements.clear();
        for (BaseElement e: elements){
            BaseElement b = e.getCopy();
            previousElements.add(b);
        }

        for(BaseElement e: selectedElements){
            e.setDefaultColor();
            elements.remove(e);
        }

        this.addToBackStack();

        selectedElements.clear();
        buildRender.invalidate();
    }

    public boolean canUndo(){
        return backStackCounter >= 0;
    }

    /**
     * Restores copies of the current entry's prev, then steps the counter back so redo can reapply
     * the same entry's cur; copying keeps the stored state apart from later edits.
     */
    public void undo() {
        if(canUndo()){
            elements.clear();

            for(BaseElement e: backStack.get(backStackCounter).prev){
                BaseElement b = e.getCopy();
                elements.add(b);
            }

            backStackCounter--;
            buildRender.invalidate();

            if(listener != null)
                listener.onUndo();
        }
    }

    /**
     * Redo is possible while an entry exists after the counter: with three entries and the counter
     * at 2 this is false, and after one undo (counter 1) it is true.
     */
    public boolean canRedo() {
        return backStack.size() > (backStackCounter + 1);
    }

    public void redo() {
        if(canRedo()){
            backStackCounter++;

            elements.clear();
            for(BaseElement e: backStack.get(backStackCounter).cur){
                BaseElement b = e.getCopy();
                elements.add(b);
            }

            buildRender.invalidate();

            if(listener != null)
                listener.onRedo();
        }
    }

    public interface IBitmapListener{
        void onComplete(Bitmap bitmap);
    }

    /**
     * Renders a list of elements into a bitmap on the AsyncTask background thread; the result
     * reaches the onPostExecute overridden in getBitmap.
     */
    private static class MapBuilderBitmapCreator extends AsyncTask<List<BaseElement>, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(List<BaseElement>... v) {
            // A null or empty list yields null without drawing, which also keeps getImageRect from
            // reading the first element of an empty list.
            return v[0] != null && v[0].size() > 0 ? getBitmap(v[0]) : null;
        }

        public Bitmap getBitmap(List<BaseElement> elements){
            try{
                // The image spans the bounding box plus 10 pixels each way, and the canvas is
                // shifted by 4 so the drawing sits inside that margin. Example: a box from (100,
                // 50) to (300, 150) gives a 210 by 110 bitmap, with (100, 50) drawn at (4, 4).
                RectF imageRect = getImageRect(elements);
                RectF backgroundRect = new RectF(0, 0, (imageRect.right - imageRect.left + 10), (imageRect.bottom - imageRect.top + 10));
                ArrayList<BaseElement> normalizedElements = getNormalizedElements(elements, imageRect);

                Bitmap image = Bitmap.createBitmap((int)backgroundRect.width(), (int)backgroundRect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                canvas.save();
                canvas.translate(4, 4);
                // Draws z-index 0 first, up to BaseElement.getMaxZindex(), so elements with a
                // higher index end up on top; an element outside that range is not drawn.
                for(int i = 0; i <= BaseElement.getMaxZindex(); i++){
                    if(normalizedElements != null)
                        for (BaseElement e : normalizedElements) {
                            if (e.getzIndex() == i) {
                                e.renderDraw(canvas);
                            }
                        }
                }
                canvas.restore();
                return image;
            }
            catch (Exception ex){
                return null;
            }
        }

        /**
         * Returns shifted copies so the box's left-top becomes the origin; types other than wall,
         * door, color and floor are copied unshifted. Any exception returns null, and getBitmap
         * then draws nothing.
         */
        private ArrayList<BaseElement> getNormalizedElements(List<BaseElement> elements, RectF rect) {
            try{
                float valX = rect.left;
                float valY = rect.top;

                ArrayList<BaseElement> tempElements = new ArrayList<BaseElement>(elements.size());

                for (BaseElement e : elements) {
                    BaseElement tempElement = e.getCopy();
                    if(e.getType() == BaseElement.Type.WALL || e.getType() == BaseElement.Type.DOOR){
                        tempElement.getStartPoint().x -= valX;
                        tempElement.getStartPoint().y -= valY;
                        tempElement.getEndPoint().x -= valX;
                        tempElement.getEndPoint().y -= valY;
                    }else if(e.getType() == BaseElement.Type.COLOR || e.getType() == BaseElement.Type.FLOOR){
                        tempElement.getLeftTop().x -= valX;
                        tempElement.getLeftTop().y -= valY;

                        tempElement.getLeftBottom().x -= valX;
                        tempElement.getLeftBottom().y -= valY;

                        tempElement.getRightTop().x -= valX;
                        tempElement.getRightTop().y -= valY;

                        tempElement.getRightBottom().x -= valX;
                        tempElement.getRightBottom().y -= valY;
                    }
                    tempElements.add(tempElement);
                }
                return tempElements;
            }
            catch (Exception ex){
                return null;
            }
        }

        /**
         * Builds the union of the element rects. Despite their names, maxX and maxY end up holding
         * the smallest left and top, and minX and minY the largest right and bottom; the swaps
         * below order the seed from the first rect even if its left exceeds its right or its top
         * its bottom.
         */
        private RectF getImageRect(List<BaseElement> elements){
            float minX = elements.get(0).getElementRect().right;
            float maxX = elements.get(0).getElementRect().left;
            float minY = elements.get(0).getElementRect().bottom;
            float maxY = elements.get(0).getElementRect().top;


            if(maxX > minX){
                float buff;
                buff = maxX;
                maxX = minX;
                minX = buff;
            }
            if(maxY > minY){
                float buff;
                buff = maxY;
                maxY = minY;
                minY = buff;
            }

            for(BaseElement e : elements){
                RectF rect = e.getElementRect();
                if(rect.left < maxX) maxX = rect.left;
                if(rect.right > minX) minX = rect.right;

                if(rect.top < maxY) maxY = rect.top;
                if(rect.bottom > minY) minY = rect.bottom;
            }

            return new RectF(maxX, maxY, minX, minY);
        }
    }

    /**
     * The callback runs in onPostExecute, which AsyncTask calls on the main thread; the task gets
     * a list of copies so edits made while it runs do not reach the drawing.
     */
    public void getBitmap(final IBitmapListener bitmapListener){
        MapBuilderBitmapCreator bitmapCreator = new MapBuilderBitmapCreator(){
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if(bitmapListener != null){
                    bitmapListener.onComplete(bitmap);
                }
            }
        };

        // The task receives a copy of the list, not the live list itself.
        ArrayList<BaseElement> snapshot = new ArrayList<>();
        for (BaseElement e: elements){
            snapshot.add(e.getCopy());
        }
        bitmapCreator.execute(snapshot);
    }

    /**
     * Commits the current mode's pending result, records history, hides the overlays and returns
     * to NONE.
     */
    public void confirm() {

        // The before-snapshot is refreshed here except in MOVE mode, whose snapshot move took
        // before lifting the selection, and except during setMode's silent commit.
        if(callListener && mode != Mode.MOVE){
            previousElements.clear();

            for (BaseElement e: elements){
                BaseElement b = e.getCopy();
                previousElements.add(b);
            }
        }

        // A single segment may come back null from the render, in which case nothing is added.
        if(mode == Mode.DRAW_WALL || mode == Mode.DRAW_DOOR){
            buildController.confirm();
            BaseElement element = buildRender.confirm();
            if(element != null)
                elements.add(element);
        }else if(mode == Mode.DRAW_WALL_SNAKE){
            buildController.confirm();
            buildRender.confirm();
            // Segments were already collected by addElement; the value returned by
            // buildRender.confirm() above is not added, only copies of the collected segments.
            if(snakeElements.size() > 0){
                for (BaseElement e: snakeElements){
                    BaseElement b = e.getCopy();
                    elements.add(b);
                }
            }
            snakeElements.clear();
        }else if(mode == Mode.DRAW_COLOR || mode == Mode.DRAW_FLOOR){
            BaseElement element = buildRender.confirm();
            elements.add(element);
            fillBuilder.setVisibility(View.GONE);
         } else if(mode == Mode.PASTE){
            buildRender.confirm();
            // Paste adds copies and clears the buffer, so pasting again needs a new copy or cut.
            for (BaseElement e: copyBuffer){
                BaseElement b = e.getCopy();
                elements.add(b);
            }
            copyBuffer.clear();
        } else if (mode == Mode.MOVE) {
            buildRender.confirm();
            for (BaseElement e: copyBuffer){
                BaseElement b = e.getCopy();
                elements.add(b);
            }
            copyBuffer.clear();
        } else if (mode == Mode.DRAW_RECTANGLE){
            // A rectangle commits as an array of elements, each appended as a copy.
            BaseElement[] rectangle = buildRender.confirmRect();
            for (BaseElement e: rectangle){
                BaseElement b = e.getCopy();
                elements.add(b);
            }
        }

        if(this.callListener)
            this.addToBackStack();

        buildController.setVisibility(View.GONE);
        pasteBuilder.setVisibility(View.GONE);
        fillBuilder.setVisibility(View.GONE);
        mode = Mode.NONE;

        if(listener != null && callListener)
            listener.onConfirm();
    }

    /**
     * Appends a history entry built from previousElements and the current elements. Once the
     * counter reaches MAX_BACK_STACK_SIZE the oldest entry is dropped first, so a linear history
     * holds at most eleven entries: at counter 10 with eleven entries, one is removed (counter 9)
     * and one appended (counter 10).
     */
    private void addToBackStack(){
        if(backStackCounter >= MAX_BACK_STACK_SIZE){
            backStack.remove(0);
            if(backStackCounter > -1)
                backStackCounter--;
        }
        // Entries after the counter belong to undone edits; they are discarded so a new edit
        // replaces the redo branch. Example: five entries with the counter at 2 leave three before
        // the new one is appended.
        if(backStack.size() != 0){
            if((backStackCounter + 1) <= backStack.size()){
                while((backStackCounter + 1) < backStack.size()){
                    backStack.remove(backStack.size() - 1);
                }
            }
        }

        // Both lists are fresh copies so later changes to previousElements or elements do not
        // alter this entry.
        ArrayList<BaseElement> prev = new ArrayList<>();

        for(BaseElement e : previousElements){
            prev.add(e.getCopy());
        }

        ArrayList<BaseElement> cur = new ArrayList<>();

        for(BaseElement e : elements){
            cur.add(e.getCopy());
        }

        BackStackElement backStackElement = new BackStackElement(prev, cur);

        backStack.add(backStackElement);
        backStackCounter++;
        Log.i("Back Stack", "" + backStackCounter);
    }

    // ~~~~~ Proxy ~~~~~



    void selectConfirm(){
        // The listener hears every selection; only a non-empty one leaves SELECTOR mode, through
        // setMode(NONE), which hides the selector overlay.
        if(listener != null)
            listener.onSelect();

        if(selectedElements.size() > 0)
            setMode(Mode.NONE);
    }


    /**
     * In DRAW_WALL_SNAKE mode each finished segment goes to snakeElements rather than elements, so
     * drop can take the whole chain back and confirm commits it at once.
     */
    void addElement(){
        BaseElement element = buildRender.confirm();
        if(element != null)
            snakeElements.add(element);
    }

    void invalidateControllerPoints(PointF pointFirst, PointF pointSecond){
        buildController.invalidatePoints(pointFirst, pointSecond);
    }

    PointF getGridCross(PointF point){
        return buildRender.getGridCross(point);
    }

    PointF getLeftUpGridCross(PointF point){
        return buildRender.getLeftUpGridCross(point);
    }
    PointF getRightBottomGridCross(PointF point){
        return buildRender.getRightBottomGridCross(point);
    }

    PointF getRenderPoint(PointF point){
        return buildRender.getRenderPoint(point);
    }



    PointF getGridCrossFromRenderPoint(PointF point){
        return buildRender.getGridCrossFromRenderPoint(point);
    }

    void showElement(PointF pointFirst, PointF pointSecond){
        buildRender.showElement(pointFirst, pointSecond);
    }

    void showElement(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom){
        buildRender.showElement(leftTop, rightTop, leftBottom, rightBottom);
    }

    void showElementOneRenderPoint(PointF renderPoint, PointF pointSecond){
        buildRender.showElement(renderPoint, pointSecond);
    }

    /**
     * Positions the buffer for preview: finds its top-left as move does, then shifts every element
     * so that corner lands on the render point of renderLeftUp. Example: top-left (2, 1) and
     * render point (40, 30) move a wall start from (5, 8) to (43, 37). The buffer elements change
     * in place, and the buffer must not be empty.
     */
    void showPasteElements(PointF renderLeftUp){
        PointF paste_start_render = buildRender.getRenderPoint(renderLeftUp);

        float paste_start_x = 0.0f;
        float paste_start_y = 0.0f;
        if(copyBuffer.get(0).getType() == BaseElement.Type.WALL || copyBuffer.get(0).getType() == BaseElement.Type.DOOR){
            paste_start_x = copyBuffer.get(0).getStartPoint().x;
            paste_start_y = copyBuffer.get(0).getStartPoint().y;
        }else{
            paste_start_x = copyBuffer.get(0).getLeftTop().x;
            paste_start_y = copyBuffer.get(0).getLeftTop().y;
        }

        for(BaseElement e : copyBuffer) {
            if(e.getType() == BaseElement.Type.WALL || e.getType() == BaseElement.Type.DOOR){

                float firstX = e.getStartPoint().x;
                float firstY = e.getStartPoint().y;

                float secondX = e.getEndPoint().x;
                float secondY = e.getEndPoint().y;

                if(firstX < paste_start_x) paste_start_x = firstX;
                if(secondX < paste_start_x) paste_start_x = secondX;

                if(firstY < paste_start_y) paste_start_y = firstY;
                if(secondY < paste_start_y) paste_start_y = secondY;
            }else if(e.getType() == BaseElement.Type.COLOR || e.getType() == BaseElement.Type.FLOOR){
                float lt_x = e.getLeftTop().x;
                float lt_y = e.getLeftTop().y;

                float rt_x = e.getRightTop().x;
                float rt_y = e.getRightTop().y;

                float lb_x = e.getLeftBottom().x;
                float lb_y = e.getLeftBottom().y;

                float rb_x = e.getRightBottom().x;
                float rb_y = e.getRightBottom().y;
                float minX = Math.min(Math.min(lt_x, rt_x), Math.min(lb_x, rb_x));
                float minY = Math.min(Math.min(lt_y, rt_y), Math.min(lb_y, rb_y));
                if(minX < paste_start_x) paste_start_x = minX;
                if(minY < paste_start_y) paste_start_y = minY;
            }
        }

        // The shift runs in a second pass, only after the first pass has found the full minimum.
        for(BaseElement e : copyBuffer) {
            if(e.getType() == BaseElement.Type.WALL || e.getType() == BaseElement.Type.DOOR){

                float firstX = (e.getStartPoint().x - paste_start_x) + paste_start_render.x;
                float firstY = (e.getStartPoint().y - paste_start_y) + paste_start_render.y;

                float secondX = (e.getEndPoint().x - paste_start_x) + paste_start_render.x;
                float secondY = (e.getEndPoint().y - paste_start_y) + paste_start_render.y;

                e.setStartPoint(new PointF(firstX, firstY));
                e.setEndPoint(new PointF(secondX, secondY));
            }else if(e.getType() == BaseElement.Type.COLOR || e.getType() == BaseElement.Type.FLOOR){
                float lt_x = (e.getLeftTop().x - paste_start_x) + paste_start_render.x;
                float lt_y = (e.getLeftTop().y - paste_start_y) + paste_start_render.y;

                float rt_x = (e.getRightTop().x - paste_start_x) + paste_start_render.x;
                float rt_y = (e.getRightTop().y - paste_start_y) + paste_start_render.y;

                float lb_x = (e.getLeftBottom().x - paste_start_x) + paste_start_render.x;
                float lb_y = (e.getLeftBottom().y - paste_start_y) + paste_start_render.y;

                float rb_x = (e.getRightBottom().x - paste_start_x) + paste_start_render.x;
                float rb_y = (e.getRightBottom().y - paste_start_y) + paste_start_render.y;

                e.setLeftTop(new PointF(lt_x, lt_y));
                e.setRightTop(new PointF(rt_x, rt_y));
                e.setLeftBottom(new PointF(lb_x, lb_y));
                e.setRightBottom(new PointF(rb_x, rb_y));
            }
        }
        buildRender.invalidate();
    }

    void move(float dx, float dy){
        buildRender.move(dx, dy);
    }

    List<BaseElement> getSelectedElements(PointF leftUp, PointF rightDown){
        return buildRender.getSelectedElements(leftUp, rightDown);
    }
    List<BaseElement> getBottomSelectedElements(PointF leftUp, PointF rightDown){
        return buildRender.getSelectedElements(leftUp, rightDown);
    }

    /**
     * BuildRender itself serves as the scale gesture listener.
     */
    ScaleGestureDetector.OnScaleGestureListener getRenderScaleGestureListener(){
        return buildRender;
    }

    boolean scaleRender(float scaleFactor, float centerX, float centerY){
        return buildRender.scale(scaleFactor, centerX, centerY);
    }

    // ~~~~~ Proxy ~~~~~
}
