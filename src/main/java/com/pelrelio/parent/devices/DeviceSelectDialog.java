package com.pelrelio.parent.devices;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.sync.ParentStore;
import com.pelrelio.sync.PhoneData;
import com.pelrelio.sync.SyncMode;

import java.util.ArrayList;

/**
 * Dialog listing the registered devices; tapping one selects it in SyncMode and closes the dialog.
 */
public class DeviceSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final ArrayList<PhoneData> phones;
    private SyncMode deviceStore = null;
    private DeviceAdapter adapter = null;
    private ListView listView = null;

    private Activity activity = null;

    /**
     * Constructor del dialog para elegir el movil.
     *
     * @param activity Activity desde donde se llama al dialog.
     */
    public DeviceSelectDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        // Comprobacion de dispositivos disponibles
        deviceStore = new SyncMode(getContext());

        phones = new ArrayList<PhoneData>();

        ArrayList<PhoneData> array;
        array = deviceStore.getList();
        // The phones are copied in the order SyncMode returns them, so list positions in
        // onItemClick match this order.
        for (int i = 0; i < array.size(); i++) {
            PhoneData smart = array.get(i);

            // A ParentStore is opened and getParent is called for each device before it is added;
            // the result is not kept.
            ParentStore dbHelper = new ParentStore(activity, smart.snumber);
            dbHelper.getParent();

            phones.add(smart);
        }

    }

    /**
     * Determina si se cumple la condicion de tener mas de un movil dado de
     * alta.
     *
     * @return devuelve el resultado.
     */
    public boolean hasMultiplePhones() {
        // Returns true only with two or more devices; zero or one gives false.
        boolean result;

        try {
            if (phones.size() > 1) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Funcion para cerrar el dialog
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while building the view is swallowed, leaving the dialog shown without a
        // working list.
        try {
            // requestWindowFeature must run before setContentView, or the window raises an
            // exception once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cargamos la vista de la lista de dispositivos
            setContentView(R.layout.activity_select_device);

            // Borra el cuadrado negro que se le aplica de base
            getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // A colour of 0 is fully transparent, which removes the default dialog background
            // behind the custom layout.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setGravity(Gravity.CENTER);

            // Crea y asocia la lista
            adapter = new DeviceAdapter(activity, phones);

            listView = findViewById(R.id.listaDisp);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } catch (Exception ex) {

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes phones directly because the adapter was built on the same list.
        try {
            // Obtengo el ID del Hijo seleccionado en la lista
            String snumber = phones.get(position).getSnumber();

            // Se modifica el estado de seleccion
            deviceStore.selectDevice(snumber);

            // The dialog closes only after the selection is saved; if selecting throws, it stays
            // open.
            dismiss();
        } catch (Exception ex) {

        }

    }

}
