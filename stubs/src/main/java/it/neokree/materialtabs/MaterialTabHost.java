// Stand-in for the MaterialTabs library (it.neokree), which no registry serves: only what the app calls.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide text tabs. The selected tab shows light text on dark blue, the others dark
 * text on light grey. A tap selects the tab and tells the listeners; setSelectedNavigationItem only
 * moves the selection.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<MaterialTab>();
    private int selected = 0;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext(), this);
    }

    public void addTab(MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        showSelection();
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        showSelection();
    }

    void onTabClicked(MaterialTab tab) {
        MaterialTab previous = selected < tabs.size() ? tabs.get(selected) : null;
        setSelectedNavigationItem(tab.position);
        if (tab == previous) {
            tab.listener.onTabReselected(tab);
        } else {
            if (previous != null) previous.listener.onTabUnselected(previous);
            tab.listener.onTabSelected(tab);
        }
    }

    private void showSelection() {
        for (MaterialTab tab : tabs) {
            boolean isSelected = tab.position == selected;
            tab.view.setBackgroundColor(isSelected ? Color.rgb(0x1A, 0x3C, 0x8C) : Color.rgb(0xE0, 0xE0, 0xE0));
            tab.view.setTextColor(isSelected ? Color.WHITE : Color.rgb(0x21, 0x21, 0x21));
        }
    }
}
