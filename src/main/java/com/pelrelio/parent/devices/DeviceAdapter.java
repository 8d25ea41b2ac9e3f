/*
 * Builds one row per PhoneData for a device list, showing the stored child name for each phone's
 * snumber and highlighting the row whose snumber matches SyncMode.SELECTED. getView reuses
 * recycled rows through a DeviceHolder kept as the view tag. On every call it then repaints label
 * colour, icon tint and activated state, so nothing from a previous item survives recycling.
 */
package com.pelrelio.parent.devices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.PhoneData;
import com.pelrelio.sync.SyncMode;

import java.util.ArrayList;

/**
 * Clase para controlar las listas de los dispositivos disponibles, el que es-
 * tá seleccionado se aplican unas medidas que lo resaltan con respecto a los
 * no seleccionados.
 */
public class DeviceAdapter extends ArrayAdapter<PhoneData> {

    private final Context context;
    private final int typeCheckedA = 3;
    private final int typeCheckedB = 4;
    private final int typeCheckedC = 5;
    private final int typeCheckedD = 6;

    public DeviceAdapter(Context context, ArrayList<PhoneData> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        int MaxMods = 2;
        return MaxMods;
    }

    /**
     * Filled once when the row is inflated and stored as the row's tag, so recycled rows reuse the
     * label without another lookup.
     */
    private static class DeviceHolder {
        CheckedTextView check;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PreferenceStore store = PreferenceStore.getInstance(this.context);

        // Obtiene los datos para la posicion
        PhoneData data = getItem(position);

        // ViewHolder pattern, para no bloquear las listas en listados grandes
        DeviceHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.listamenu_device, parent, false);

            // Crea el holder
            holder = new DeviceHolder();
            holder.check = convertView.findViewById(R.id.txtOpc2);
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }

        // The snumber is the key for both the stored child name and the selection test below.
        String dev = data.getSnumber();
        String number = store.getHijoUid(dev);
        ImageView icon = convertView.findViewById(R.id.imgDevice);
        icon.setImageResource(R.drawable.ic_account_circle_black_24dp);
        // The resource id of the shown icon is also stored on the icon under the help_show_item
        // key.
        icon.setTag(R.id.help_show_item,R.drawable.ic_account_circle_black_24dp);
        holder.check.setText(store.getHijoNombre(dev));

        // The comparison ignores case; both branches set colour, tint and activated state, so a
        // recycled row never keeps the previous item's highlight.
        if (dev.equalsIgnoreCase(SyncMode.SELECTED) == true) {
            holder.check.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.deviceBaseSelected));

            // mutate() gives this icon its own drawable state, so the tint does not spread to
            // other icons loaded from the same resource.
            DrawableCompat.setTint(icon.getDrawable().mutate(),
                    ContextCompat.getColor(parent.getContext(),
                            R.color.deviceBaseSelected));

            convertView.setActivated(true);
        } else {
            holder.check.setTextColor(parent.getContext().getResources()
                    .getColor(R.color.deviceBase));
            DrawableCompat.setTint(icon.getDrawable().mutate(),
                    ContextCompat.getColor(parent.getContext(),
                            R.color.deviceBase));
            convertView.setActivated(false);
        }

        return convertView;
    }

}
