/*
 * Builds a focusable popup from the popup_select_server layout whose ListView shows the given
 * strings one per row through a plain ArrayAdapter. Both of the caller's listeners are wired in
 * the constructor, so the window is ready to show as soon as it is built.
 */
package com.evlalio.until.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlalio.callback.IOnItemClickListener;

import java.util.List;

import quarelor.system.dlgk.com.arcgis_app.R;

/**
 * Drop-down list of the server settings screen: a tap on an entry goes to the item listener,
 * closing the window goes to the dismiss listener.
 */
public class SelectServerPopupWindow extends PopupWindow {

    /**
     * Called from the window's own dismiss listener, so it runs each time the window is dismissed.
     */
    public interface PopWindowDismissListener {
        void on_Dismiss_Click();
    }

    public SelectServerPopupWindow(Context context, final IOnItemClickListener itemClickListener,
                                   final PopWindowDismissListener dismissListener, List<String> items) {
        // The final true makes the popup focusable, and both sizes wrap the inflated content.
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_server, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = getContentView().findViewById(R.id.lv_server);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row's index in items; the listener is used without a null check,
                // so it must not be null.
                itemClickListener.on_Item_Click(view, position);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Used without a null check as well, so a null dismiss listener would fail when
                // the window closes.
                dismissListener.on_Dismiss_Click();
            }
        });
    }
}
