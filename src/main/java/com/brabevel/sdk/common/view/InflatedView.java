package com.brabevel.sdk.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/*
 * Package all common views
 */
public abstract class InflatedView extends LinearLayout implements View.OnClickListener {

    public android.view.LayoutInflater inflater;
    public View rootView;

    /**
     * Constructor
     *
     * @param context
     * @param layoutID
     */
    public InflatedView(Context context, int layoutID) {
        super(context);

        inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root params, so MATCH_PARENT is set
        // explicitly.
        rootView = inflater.inflate(layoutID, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LayoutParams rootViewLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // addView applies these params, replacing the ones set just above.
        addView(rootView, rootViewLP);
    }

    /**
     * Called when the close button is tapped while this page is on top.
     */
    public abstract void onCloseClicked();

    public abstract void initData(Context context);

}
