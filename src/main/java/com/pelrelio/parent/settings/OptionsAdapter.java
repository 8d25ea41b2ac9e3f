/*
 * Adapts a list of AdvancedOptions into menu rows that each show an icon, a CheckedTextView label
 * and, depending on the option's order value, a check mark or a disabled look. getView inflates a
 * row once and keeps its label in a ViewHolder stored as the view tag, so recycled rows skip the
 * findViewById lookup for the label. Icons whose resource id is not one of the four list drawables
 * collected in the constructor get tinted. Every visual property a previous item could have
 * changed is set again on each bind.
 */
package com.pelrelio.parent.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;

import java.util.ArrayList;

public class OptionsAdapter extends ArrayAdapter<AdvancedOptions> {
    /**
     * Drawable ids of the list icons; getView compares each option's type against this list to
     * decide whether to tint.
     */
    private final ArrayList<Integer> iconResIds = new ArrayList<>();
    public OptionsAdapter(Context context, ArrayList<AdvancedOptions> options) {
        super(context, 0,options);

        iconResIds.add(R.drawable.black_list2);
        iconResIds.add(R.drawable.white_list2);
        iconResIds.add(R.drawable.word_list2);
        iconResIds.add(R.drawable.url_list2);

    }
    /**
     * Holds the label view of an inflated row so it can be reused when the row is recycled.
     */
    private static class ViewHolder {
        CheckedTextView txtOpc;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvancedOptions option = getItem(position);
        new SparseBooleanArray();
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_check2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.txtOpc =  convertView.findViewById(R.id.txtOpc2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is looked up on every bind because the holder only caches the label.
        ImageView icono = convertView.findViewById(R.id.imgLogo);
        icono.setImageResource(option.getType());
        // Stores the shown drawable id on the view under help_show_item; the disabled branch below
        // overwrites it with the empty drawable id.
        icono.setTag(R.id.help_show_item, option.getType());
        // A non-null custom icon replaces the drawable set from the type id, but the tint check
        // below still uses the type id.
        if(option.getIcon()!=null){
            icono.setImageDrawable(option.getIcon());
        }

        /*Tint icons that are not list icons*/
        if(!iconResIds.contains(option.getType())){
            Drawable blueIcon;
            blueIcon = icono.getDrawable();
            DrawableCompat.setTint(blueIcon, ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
        }

        viewHolder.txtOpc.setText(option.getName());
        // Reset to black on every bind so a recycled row that was greyed out by the disabled
        // branch shows normal text again.
        viewHolder.txtOpc.setTextColor(parent.getContext().getResources().getColor(R.color.black));

        /*Checks or unchecks the option */
        if (option.getOrder() == 1) {
            viewHolder.txtOpc.setChecked(true);
            viewHolder.txtOpc.setCheckMarkDrawable(R.drawable.activated); /*Associates activated drawable*/
        } else if (option.getOrder() == 0) {
            viewHolder.txtOpc.setChecked(false);
            viewHolder.txtOpc.setCheckMarkDrawable(R.drawable.desactivated); /*Associates desactivated drawable*/
        }

        /** Changes look if disabled */
        if (option.getOrder() == 11) {
            convertView.setBackgroundResource(R.drawable.layerlist_disabled);
            icono.setImageResource(R.drawable.vacio);
            icono.setTag(R.id.help_show_item, R.drawable.vacio);
            viewHolder.txtOpc.setTextColor(parent.getContext().getApplicationContext().getResources().getColor(R.color.grey_700));
        }
        else convertView.setBackgroundResource(0);

        return convertView;
        }
}
