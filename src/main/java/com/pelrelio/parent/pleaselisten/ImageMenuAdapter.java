/*
 * Builds list rows for Elementos items, each showing the item's label and icon and mirroring its
 * enabled state. Each inflated row keeps a ViewHolder in its tag, so a recycled row reuses its
 * stored label view instead of searching the layout again.
 */
package com.pelrelio.parent.pleaselisten;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;

import java.util.ArrayList;

public class ImageMenuAdapter extends ArrayAdapter<Elementos> {
    public ImageMenuAdapter(Context context, ArrayList<Elementos> opciones) {
        super(context, 0, opciones);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Elementos elemento = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated and its holder saved as the tag. A recycled row must have been
        // created here, because its tag is cast straight back to ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.rowView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_hazme_caso, parent, false);
            viewHolder.label = viewHolder.rowView.findViewById(R.id.txtOpc);

            viewHolder.rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String s = elemento.getText();
        viewHolder.label.setText(s);

        ImageView imgRow = viewHolder.rowView.findViewById(R.id.imgLogo3);
        Drawable drawableRow = parent.getContext().getApplicationContext().getResources().getDrawable(elemento.getIcon());

        // Only state 10 sets the activated flag and only state 9 clears it. Any other state leaves
        // the flag as the recycled row last had it.
        if (elemento.getState() == 10) {
            viewHolder.rowView.setActivated(true);
        } else if (elemento.getState() == 9) {
            viewHolder.rowView.setActivated(false);
        }

        imgRow.setImageDrawable(drawableRow);
        imgRow.setEnabled(elemento.isEnabled());
        viewHolder.label.setEnabled(elemento.isEnabled());
        viewHolder.rowView.setEnabled(elemento.isEnabled());

        return viewHolder.rowView;
    }

    private static class ViewHolder {
        View rowView;
        TextView label;
    }
}
