/*
 * Renders Elementos items as single checked-text rows and can tint each row's background from the
 * item's state. Whether to highlight is fixed when the adapter is built and applies to every row.
 */
package com.pelrelio.parent.pleaselisten;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;

import java.util.ArrayList;

public class ListenMenuAdapter extends ArrayAdapter<Elementos> {

    private final boolean highlightSelected;

    public ListenMenuAdapter(Context context, ArrayList<Elementos> opciones, boolean highlightSelected) {
        super(context, 0, opciones);

        this.highlightSelected = highlightSelected;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Elementos elemento = getItem(position);
        SparseBooleanArray sparseArray = new SparseBooleanArray();

        // Any recycled row is reused as it is, since the same layout serves every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_escuchame, parent, false);
        }

        CheckedTextView text = convertView.findViewById(R.id.txtOpc2);
        text.setText(elemento.getText());

        // With highlighting on, state 10 gets the pressed background and every other state gets
        // the default one. With it off, a recycled row keeps its previous background.
        if (this.highlightSelected) {
            convertView.setBackgroundResource(elemento.getState() == 10 ? R.drawable.layerlist_pressed : R.drawable.change_color_item_listentomedialog);
        }

        return convertView;
    }
}
