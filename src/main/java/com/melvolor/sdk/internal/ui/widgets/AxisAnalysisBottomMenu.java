/*
 * Bottom menu whose panel llTopAnalysis slides through three positions by animating its
 * translationY: 0 shows the whole panel, the panel height minus the llSubAnalysis height shows
 * only the sub part, and the full panel height hides it. Two flags track the position. The more
 * button toggles between sub and full, showHide moves between hidden and sub, and isActive reports
 * whether any part is shown.
 */
package com.melvolor.sdk.internal.ui.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melvolor.sdk.R;

public class AxisAnalysisBottomMenu extends LinearLayout{

    private View rootView;
    private ImageButton ibMore;
    private LinearLayout llTopAnalysis;
    private LinearLayout llSubAnalysis;

    /**
     * Full when visibleFullMenu is true, sub when only visibleSubMenu is true, hidden when both
     * are false.
     */
    private boolean visibleFullMenu = false;
    private boolean visibleSubMenu = true;

    public AxisAnalysisBottomMenu(Context context) {
        super(context);
        init();
    }

    public AxisAnalysisBottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AxisAnalysisBottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AxisAnalysisBottomMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        rootView = inflate(getContext(), R.layout.widget_axis_analysis_bottom_menu, this);
        ibMore = findViewById(R.id.ibMore);
        // The listener reads llTopAnalysis and llSubAnalysis only when clicked, after init has
        // assigned them below.
        ibMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle works only while the panel is at the sub position or higher, so
                // clicks do nothing while it is hidden. With a 300 px panel and a 100 px sub part,
                // opening animates from 200 to 0 and closing from 0 to 200.
                if(visibleSubMenu){
                    float fromValue = 0;
                    float toValue = 0;
                    if(!visibleFullMenu){
                        fromValue = llTopAnalysis.getHeight() - llSubAnalysis.getHeight();
                        visibleFullMenu = true;
                    }else{
                        toValue = llTopAnalysis.getHeight() - llSubAnalysis.getHeight();
                        visibleFullMenu = false;
                    }
                    ObjectAnimator animation = ObjectAnimator.ofFloat(llTopAnalysis, "translationY", fromValue, toValue);
                    animation.setDuration(300);
                    animation.start();
                }
            }
        });
        llTopAnalysis = findViewById(R.id.llTopAnalysis);
        llSubAnalysis = findViewById(R.id.llSubAnalysis);
    }

    public void showHide(boolean show){
        // Returns early if the views were not found, since every branch reads their heights.
        if(llTopAnalysis == null || llSubAnalysis == null){
            return;
        }
        // Hiding a panel that is already hidden is skipped, so no animation is replayed.
        if(show || visibleSubMenu || visibleFullMenu) {
            float fromValue;
            float toValue;
            if (!show) {
                if(visibleFullMenu) {
                    fromValue = 0;
                    toValue = llTopAnalysis.getHeight();
                }else{
                    fromValue = llTopAnalysis.getHeight() - llSubAnalysis.getHeight();
                    toValue = llTopAnalysis.getHeight();
                }
                visibleSubMenu = false;
                visibleFullMenu = false;
            } else {
                // Showing starts from the current position and stops at the sub position.
                if(visibleFullMenu) {
                    fromValue = 0;
                }else if(visibleSubMenu){
                    fromValue = llTopAnalysis.getHeight() - llSubAnalysis.getHeight();
                }else{
                    fromValue = llTopAnalysis.getHeight();
                }
                toValue = llTopAnalysis.getHeight() - llSubAnalysis.getHeight();
                visibleSubMenu = true;
                visibleFullMenu = false;
            }

            ObjectAnimator animation = ObjectAnimator.ofFloat(llTopAnalysis, "translationY", fromValue, toValue);
            animation.setDuration(300);
            animation.start();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean isActive(){
        return visibleSubMenu || visibleFullMenu;
    }

}
