package com.pelrelio.parent.geo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;

import java.util.ArrayList;

/**
 * Lists stored locations; the icon on each row opens a dialog to view the point in Google Maps or
 * get directions to it.
 */
public class GeoListAdapter extends ArrayAdapter<GeoItem> {

    private final Context context;
    private GeoItem currentItem;

    public GeoListAdapter(Context context, ArrayList<GeoItem> items) {
        super(context, 0, items);
        this.context = context;
    }

    private void showMapDialog(final GeoItem item) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_geo_list2);
        ArrayAdapter<String> opciones = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        opciones.add(getContext().getString(R.string.geo_openinmap));
        opciones.add(getContext().getString(R.string.geo_howtogo));
        ListView lv = (ListView) dialog.findViewById(R.id.lv);
        lv.setAdapter(opciones);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                Uri uri;
                Intent intent;
                // Positions follow the order the two options were added to opciones.
                switch (position) {
                    case 0:
                        // The "@" part centres the map on the pin at zoom 15, so for 40.4,-3.7 the
                        // URL ends "/@40.4,-3.7,15z".
                        uri = Uri.parse("https://www.google.com/maps/place/" + item.getLatitud() + "," + item.getLongitud() + "/@" + item.getLatitud() + "," + item.getLongitud() + ",15z");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        break;
                    case 1:
                        uri = Uri.parse("https://www.google.com/maps/dir//" + item.getLatitud() + "," + item.getLongitud());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                        break;
                    default:
                        // Any other position leaves the dialog open.
                        return;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Se obtiene el elemento a partir de la posición
        currentItem = getItem(position);
        // currentItem is overwritten for every row, so the listener keeps its own final copy.
        final GeoItem rowItem = currentItem;
        View row;
        // Es equivalente al getView de ArrayAdapter pero nosotros tenemos la vista
        // ya inflada en convertView y es más eficiente
        if(convertView == null){
            // Si convertView es null, la inflamos a partir de R.layout.listamenu_geo
            row = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_geo, parent, false);
        } else {
            row = convertView;
        }
        // Listener and tint are set again every time because recycled rows keep those from an
        // earlier item.
        ImageButton geo = (ImageButton) row.findViewById(R.id.imgLogo);
        geo.setImageResource(R.drawable.location_position);
        geo.setTag(R.id.help_show_item, R.drawable.mainmenu_geo);
        geo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapDialog(rowItem);

            }
        });

        DrawableCompat.setTint(geo.getDrawable(), androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));

        // Vemos que en la vista row utilizamos findViewById para encontrar cada una de las
        // vistas que queremos rellenar con información de la ubicación
        TextView txtOpc2 = (TextView) row.findViewById(R.id.txtOpc2);
        TextView txtOpc3 = (TextView) row.findViewById(R.id.txtOpc3);
        TextView txtIp = (TextView) row.findViewById(R.id.txtIp);
        TextView txtFecha = (TextView) row.findViewById(R.id.txtFecha);

        txtOpc2.setText(String.format("Lat: %s", currentItem.getLatitud()));
        txtOpc3.setText(String.format("Long: %s", currentItem.getLongitud()));
        // An ip of "1" marks the active location (as in findActiveItem) and gets the pressed
        // background.
        row.setBackgroundResource(currentItem.getIp().equalsIgnoreCase("1") ? R.drawable.layerlist_pressed : R.drawable.layerlist);
        txtFecha.setText(currentItem.getFecha());
        // Se devuelve la vista para que se muestre en el ListView.
        return row;
    }
}
