/*
 * Renders a list of Elementos rows in one of several layouts, chosen by the mode passed to the
 * constructor rather than by each item. getView branches on that mode and inflates the branch's
 * layout only when no recycled view is given. It then fills text, icon, tint and checked or
 * activated state from the item's text, icon, image, state and enabled fields. A recycled view is
 * read as coming from the same branch, which holds while the mode stays unchanged. Modes that
 * match no branch, such as 2, 5 or 8, fall through to the main menu check rows at the end.
 */
package com.pelrelio.parent.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;
import com.pelrelio.parent.PreferenceStore;

import java.util.ArrayList;

/**
 * Clase heredada de ArrayAdapter para crear la lista de opciones del MainMenu, permite aplicar estilos usando tags
 */

public class MenuAdapter extends ArrayAdapter<Elementos> {

    /**
     * Mode codes and item state codes share these numbers: typeChecked, typeCheckOn and
     * typeCheckOff are compared against getMode() in some places and against getState() in others.
     */
    private final int typeChecked = 7;
    private final int typeTagged = 8;
    private final int typeBase = 2;
    private final int typeSelected = 3;
    private final int typeDisabled = 4;
    private final int typeCheckOn = 5;
    private final int typeCheckOff = 6;
    private final int typeSwitch = 1;
    private final int typeDefault = 0;

    /**
     * Drawable ids listed here keep their own colours: in mode 7 and in the fallback branch the
     * icon is tinted only when its id is not in this list.
     */
    private final ArrayList<Integer> listIcons;

    private int mode = 0;

    /**
     * The type argument becomes the mode that picks the layout branch in getView.
     */
    public MenuAdapter(Context context, ArrayList<Elementos> objects,
                       int type) {
        super(context, 0, objects);
        setMode(type);
        listIcons = new ArrayList<>();
        listIcons.add(R.drawable.navigationmodes_mode_school);
        listIcons.add(R.drawable.mainmenu_navigationmodes);
        listIcons.add(R.drawable.navigationmodes_mode_no_internet);
        listIcons.add(R.drawable.navigationmodes_custom_mode);
        listIcons.add(R.drawable.black_list2);
        listIcons.add(R.drawable.white_list2);
        listIcons.add(R.drawable.word_list2);
        listIcons.add(R.drawable.url_list2);
    }

    @Override
    public int getViewTypeCount() {
        int MaxMods = 2;
        return MaxMods;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Used by modes 3 and 4 to keep the inflated row and its label on the row's tag.
     */
    private static class MenuItemHolder {
        View row;
        TextView label;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ImageView icon;
        TextView label;
        Drawable image;
        // Created fresh on each call, so get(position) always returns false and rows in modes 3
        // and 4 start deactivated until the state check overrides it.
        final SparseBooleanArray selectedItems = new SparseBooleanArray();

        // Obtiene los datos para la posicion
        Elementos data = getItem(position);

        // Mode 0 is a plain row: the icon is always tinted deviceBaseSelected and the text set
        // black, whatever the item's state.
        if(getMode() == typeDefault) {
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.listamenu,
                        parent, false);
            }
            icon = row.findViewById(R.id.imgLogo);
            icon.setImageResource(data.getIcon());

            icon.setTag(R.id.help_show_item,data.getIcon());
            label = row.findViewById(R.id.txtOpc2);

            label.setText(data.getText());
            label.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.black));

            DrawableCompat.setTint(icon.getDrawable(),
                    ContextCompat.getColor(parent.getContext(),
                            R.color.deviceBaseSelected));
        }
        else if(getMode() == typeSwitch) {
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_switch, parent, false);
            }
            icon = row.findViewById(R.id.imgLogo);
            icon.setImageResource(data.getIcon());

            icon.setTag(R.id.help_show_item,data.getIcon());
            Switch sw = row.findViewById(R.id.switchLay);
            sw.setText(data.getText());
            sw.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.black));

            DrawableCompat.setTint(icon.getDrawable(),
                    ContextCompat.getColor(parent.getContext(),
                            R.color.deviceBaseSelected));

            // Only state 7 turns the switch on; any other state, including 5, turns it off.
            if(data.getState() == typeChecked){
                sw.setChecked(true);
            }
            else{
                sw.setChecked(false);
            }
        }
        else if(getMode() == typeSelected) {
            // ViewHolder pattern, para no bloquear las listas en listados grandes
            MenuItemHolder holder;

            // The holder is made only when a row is inflated; recycled rows bring theirs back
            // through the tag.
            if (convertView == null) {
                holder = new MenuItemHolder();
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_hazme_caso, parent, false);

                label = row.findViewById(R.id.txtOpc);
                holder.row = row;
                holder.label = label;
                row.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }

            String txt = data.getText();
            holder.label.setText(txt);

            // The icon is looked up on every call rather than cached in the holder.
            icon = holder.row.findViewById(R.id.imgLogo3);
            image = parent.getContext().getApplicationContext()
                    .getResources().getDrawable(data.getIcon());

            // This starts the row deactivated; below, state 10 forces it activated and state 9
            // deactivated, while any other state keeps this value.
            holder.row.setActivated(selectedItems.get(position));

            // Detecto si es el item seleccionado
            if (data.getState() == 10) {
                holder.row.setActivated(true);
            } else if (data.getState() == 9) {
                holder.row.setActivated(false);
            }

            icon.setImageDrawable(image);
            // The enabled flag is applied to icon, label and row together, so a disabled item
            // looks disabled throughout.
            icon.setEnabled(data.isEnabled());
            holder.label.setEnabled(data.isEnabled());
            holder.row.setEnabled(data.isEnabled());

        }
        else if(getMode() == typeDisabled) {
            // ViewHolder pattern, para no bloquear las listas en listados
            // grandes
            MenuItemHolder holder;

            // Mode 4 repeats mode 3's holder, state and enabled handling and also tints the icon
            // deviceBaseSelected.
            if (convertView == null) {
                holder = new MenuItemHolder();

                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_hazme_caso, parent, false);
                label = row.findViewById(R.id.txtOpc);

                holder.row = row;
                holder.label = label;
                row.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }

            String txt = data.getText();
            holder.label.setText(txt);

            icon = holder.row.findViewById(R.id.imgLogo3);
            image = parent.getContext().getApplicationContext()
                    .getResources().getDrawable(data.getIcon());

            holder.row.setActivated(selectedItems.get(position));

            // Detecto si es el item seleccionado
            if (data.getState() == 10) {
                holder.row.setActivated(true);
            } else if (data.getState() == 9) {
                holder.row.setActivated(false);
            }

            icon.setImageDrawable(image);
            icon.setEnabled(data.isEnabled());

            DrawableCompat.setTint(icon.getDrawable(),
                    ContextCompat.getColor(parent.getContext(),
                            R.color.deviceBaseSelected));
            holder.label.setEnabled(data.isEnabled());
            holder.row.setEnabled(data.isEnabled());
        }
        else if(getMode() == typeCheckOff){ // sin estilos aplicados (heredados del xml)
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_check_nostyle, parent, false);
            }
            CheckedTextView check = row.findViewById(R.id.txtOpc2);// el mismo que en listamenu_check_nostyle
            String txt = data.getText();
            check.setText(txt);
            check.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.black));
            // Mode 6 keeps the layout's own styling apart from the black text; state 6 unchecks
            // and state 5 checks, while any other state leaves the check as the recycled view had
            // it.
            if(data.getState()== typeCheckOff){
                check.setChecked(false);
            }else if(data.getState() == typeCheckOn){
                check.setChecked(true);
            }
        }
        else if(getMode() == typeChecked) {
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_check,
                        parent, false);
            }
            icon = row.findViewById(R.id.imgIntFilter);
            icon.setImageResource(data.getIcon());

            icon.setTag(R.id.help_show_item,data.getIcon());
            // The tint is applied before the item's own image, if any, replaces the icon, so a
            // custom image in mode 7 is shown untinted.
            if (!listIcons.contains(data.getIcon())) {
                DrawableCompat.setTint(icon.getDrawable(),
                        ContextCompat.getColor(parent.getContext(),
                                R.color.deviceBaseSelected));
            }
            if(data.getImage() != null){
                icon.setImageDrawable(data.getImage());
            }

            CheckedTextView check = row.findViewById(R.id.txtOpc2);
            String txt = data.getText();
            check.setText(txt);
            if(data.getState()== typeCheckOff){
                check.setChecked(false);
            }else if(data.getState() == typeCheckOn){
                check.setChecked(true);
            }
        }
        else if(getMode() == 10){
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_config,
                        parent, false);
            }
            icon = row.findViewById(R.id.imgLogo3);
            icon.setImageResource(data.getIcon());

            icon.setTag(R.id.help_show_item,data.getIcon());
            if (listIcons.contains(data.getIcon()) )  {
            }
            label = row.findViewById(R.id.txtOpc);
            label.setText(data.getText());
            label.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.black));

            PreferenceStore store = PreferenceStore.getInstance(getContext());

            // El estado del item decide si el valor activo es 0 o 1
            if (data.status != 0) {
                // For example, status 2 with state 0 activates the row and tints the icon
                // deviceBaseSelected, while status 0 with state 0 deactivates it and tints it
                // grey_600; any state other than 0 or 1 leaves row and tint as they were.
                if (data.getState() == 0) {
                    row.setActivated(true);
                    DrawableCompat.setTint(icon.getDrawable(),
                            ContextCompat.getColor(parent.getContext(),
                                    R.color.deviceBaseSelected));
                } else if (data.getState() == 1) {
                    row.setActivated(false);
                    DrawableCompat.setTint(icon.getDrawable(),
                            ContextCompat.getColor(parent.getContext(),
                                    R.color.grey_600));
                }
            } else {
                if (data.getState() == 1) {
                    row.setActivated(true);
                    DrawableCompat.setTint(icon.getDrawable(),
                            ContextCompat.getColor(parent.getContext(),
                                    R.color.deviceBaseSelected));
                } else if (data.getState() == 0) {
                    row.setActivated(false);
                    DrawableCompat.setTint(icon.getDrawable(),
                            ContextCompat.getColor(parent.getContext(),
                                    R.color.grey_600));
                }
            }
        }
        else if(getMode() == 11){
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_escuchame, parent, false);
            }
            // Mode 11 only sets the text; no icon or state is read.
            label = row.findViewById(R.id.txtOpc2);
            label.setText(data.getText());
        }
        else if(getMode() == 13) {
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_check_left, parent, false);
            }
            CheckedTextView check = row.findViewById(R.id.txtOpc2);
            String txt = data.getText();
            check.setText(txt);

            // Mode 13 pairs the check with a background: unchecked rows get layerlist and checked
            // rows get layerlist_pressed.
            if(data.getState()== typeCheckOff){
                check.setChecked(false);
                row.setBackgroundResource(R.drawable.layerlist);
            }else if(data.getState() == typeCheckOn){
                check.setChecked(true);
                row.setBackgroundResource(R.drawable.layerlist_pressed);
            }


        }
        else{
            // ViewHolder pattern, para no bloquear las listas en listados
            // grandes
            CheckHolder holder;

            // Comprobacion principal de la vista
            if (convertView == null) {
                row = LayoutInflater.from(getContext()).inflate(
                        R.layout.listamenu_check2, parent, false);

                // Crea el holder
                holder = new CheckHolder();
                holder.check = row.findViewById(R.id.txtOpc2);
                // The layout's original check mark is kept so it can be put back after a listen
                // row swaps it for vacio.
                holder.mark = holder.check.getCheckMarkDrawable();
                row.setTag(holder);
            } else {
                holder = (CheckHolder) convertView.getTag();
            }

            icon = row.findViewById(R.id.imgLogo);
            icon.setImageResource(data.getIcon());

            icon.setTag(R.id.help_show_item,data.getIcon());
            // Here the item's own image replaces the icon before tinting, so unlike mode 7 a
            // custom image is tinted too, unless the resource id is in listIcons.
            if(data.getImage() != null){
                icon.setImageDrawable(data.getImage());
            }

            if (!listIcons.contains(data.getIcon())) {
                DrawableCompat.setTint(icon.getDrawable(),
                        ContextCompat.getColor(parent.getContext(),
                                R.color.deviceBaseSelected));
            }

            holder.check.setText(data.getText());

            holder.check.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.black));
            // A recycled row may still hold a listen, settings or disabled entry's look.
            row.setBackgroundResource(0);
            holder.check.setCheckMarkDrawable(holder.mark);

            // Backgrounds are chosen by matching the item text exactly against localized strings;
            // the internet permissions, listen, settings and geolocation rows all get
            // change_color_item_menu.
            if(data.getText().equals(getContext().getString(R.string.mainmenu_internetpermissions))) {
                row.setBackgroundResource(R.drawable.change_color_item_menu);

            }
            if(data.getText().equals(getContext().getString(R.string.mainmenu_pleaselisten))) {
                row.setBackgroundResource(R.drawable.change_color_item_menu);
                // Listen rows show no check: the item is unchecked and its mark replaced by vacio.
                holder.check.setChecked(false); // borrar checkbox
                holder.check.setCheckMarkDrawable(R.drawable.vacio);
            }
            if(data.getText().equals(getContext().getString(R.string.mainmenu_settings))){
                row.setBackgroundResource(R.drawable.change_color_item_menu);
            }
            if(data.getText().equals(getContext().getString(R.string.mainmenu_geolocation))){
                row.setBackgroundResource(R.drawable.change_color_item_menu);
            }
            // Item desactivado
            if(data.getState() == 11){
                // Cambiar Background Rectangle
                row.setBackgroundResource(R.drawable.layerlist_disabled);
                // cambiar icon
                icon.setImageResource(R.drawable.vacio);
                // State 11 is checked last, so its disabled background wins over any text-matched
                // background above; the tag is updated to match the replaced icon.
                icon.setTag(R.id.help_show_item,R.drawable.vacio);
                // cambiar texto
                holder.check.setTextColor(parent.getContext().getApplicationContext().getResources().getColor(R.color.grey_700));
            }

        }

        // The row is either the recycled convertView or the view inflated by the matching branch.
        return row;
    }

    /**
     * Kept on the fallback branch's rows; mark holds the layout's original check mark for
     * restoring.
     */
    private static class CheckHolder {
        CheckedTextView check;
        android.graphics.drawable.Drawable mark;
    }

}
