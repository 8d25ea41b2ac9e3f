/*
 * Shows Elementos items as list rows in one of two layouts, chosen by mode on every bind. Mode 4
 * uses the categories row: the icon is hidden and checked rows get a pressed background. Any other
 * mode uses the filter row, whose icon is picked from the mode. In both layouts, state 5 ticks the
 * row's check box.
 */
package com.pelrelio.parent.internetperms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;

import java.util.ArrayList;

public class FilterAdapter extends ArrayAdapter<Elementos> {

    private final int checkedValue = 1;
    private final int uncheckedValue = 0;
    /**
     * Icon ids in a fixed order: indexes 0 to 3 are the per-mode list icons and index 4 is the
     * marked icon.
     */
    private final ArrayList<Integer> listIcons = new ArrayList<>();
    /**
     * Read on every getView call, so after setMode the list has to be redrawn before rows switch
     * layout or icon.
     */
    private int mode = 0x00000000;

    public FilterAdapter(Context context, ArrayList<Elementos> eleItem, int mode1) {
        super(context, 0, eleItem);
        setMode(mode1);
        //mode == 0 lista blanca, mode == 1 lista negra
        listIcons.add(R.drawable.white_list2);
        listIcons.add(R.drawable.black_list2);
        listIcons.add(R.drawable.word_list2);
        listIcons.add(R.drawable.url_list2);
        listIcons.add(R.drawable.white_marked);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode2) {
        this.mode = mode2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Elementos eleItem = getItem(position);

        if (getMode() == 4) { //Bloqueo de categorias

            if (convertView == null) {
                // If the item is not being reused, create a new view using the resource
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_categories, parent, false);
            }

            ImageView imgLogo = convertView.findViewById(R.id.imgLogo);
            CheckedTextView txtOpc2 = convertView.findViewById(R.id.txtOpc2);

            // The icon value is checked against the stored drawable ids and otherwise used as an
            // index, so it must be 0 to 4 here. The tint then goes on the drawable just set, even
            // though the icon is hidden a few lines later.
            if (!listIcons.contains(eleItem.getIcon())) {
                imgLogo.setImageResource(listIcons.get(eleItem.getIcon()));
                imgLogo.setTag(R.id.help_show_item, eleItem.getIcon());

                Drawable drawable = imgLogo.getDrawable();
                androidx.core.graphics.drawable.DrawableCompat.setTint(drawable,
                        androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
            }

            txtOpc2.setText(eleItem.getText());
            imgLogo.setVisibility(View.GONE);
            txtOpc2.setChecked(eleItem.getState() == 5);
            // The background is set on every bind, so a recycled row loses the pressed look when
            // its new item is unticked.
            convertView.setBackgroundResource(txtOpc2.isChecked() ?
                    R.drawable.layerlist_pressed : R.drawable.layerlist);

        } else { //Filtros

            if (convertView == null) {
                // If the item is not being reused, create a new view using the resource
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_filterlist, parent, false);
            }

            ImageView imgLogo = convertView.findViewById(R.id.imgIntFilter);
            CheckedTextView txtOpc2 = convertView.findViewById(R.id.txtOpc2);

            // An icon value of 5 shows the marked icon at index 4. Any other value shows the icon
            // for the current mode, so the mode must be 0 to 4 or listIcons.get throws
            // IndexOutOfBoundsException. For example, mode 1 with icon 2 shows black_list2.
            if (!listIcons.contains(eleItem.getIcon())) {
                if (eleItem.getIcon() == 5) {
                    imgLogo.setImageResource(listIcons.get(4));
                    // This branch stores the drawable id itself as the tag, while the other branch
                    // stores the mode index.
                    imgLogo.setTag(R.id.help_show_item, listIcons.get(4));
                } else {
                    imgLogo.setImageResource(listIcons.get(getMode()));
                    imgLogo.setTag(R.id.help_show_item, getMode());
                }
            }

            txtOpc2.setText(eleItem.getText());
            txtOpc2.setChecked(eleItem.getState() == 5);
        }

        return convertView;
    }

    /**
     * Both layouts are reported as a single view type, so the ListView may pass either kind of row
     * back as convertView.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
