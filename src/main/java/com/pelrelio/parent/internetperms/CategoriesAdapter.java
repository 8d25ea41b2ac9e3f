/*
 * Shows a list of CategoriesItem objects as rows whose name is a check box, ticked when the item's
 * accion is 5. Each row also has an info button, tinted with the deviceBaseSelected color.
 * Clicking it opens a dialog whose title and description are picked by the row's position in the
 * list, not by the item itself. The icon view is hidden on every row, so a row shows only its text
 * and the info button.
 */
package com.pelrelio.parent.internetperms;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrelio.fbirisparental.R;

import java.util.ArrayList;

/**
 * Passes resource id 0 to ArrayAdapter, so getView must inflate each row itself; items are always
 * read back through getItem rather than kept in a separate copy.
 */
public class CategoriesAdapter extends ArrayAdapter<CategoriesItem> {

    private final int checkedValue = 1;
    private final int uncheckedValue = 0;
    private final Activity activity;
    /**
     * Five drawable ids in a fixed order, 0 to 4; getView uses the item's img value as an index
     * into this list, so img must be 0 to 4 when that branch runs.
     */
    private final ArrayList<Integer> listIcons = new ArrayList<>();

    private int mode = 0x00000000;

    public CategoriesAdapter(Activity activity, ArrayList<CategoriesItem> catItems, int mode1) {
        super(activity, 0, catItems);
        setMode(mode1);
        // Save the activity
        this.activity = activity;
        //mode == 0 lista blanca, mode == 1 lista negra
        listIcons.add(R.drawable.white_list2);
        listIcons.add(R.drawable.black_list2);
        listIcons.add(R.drawable.word_list2);
        listIcons.add(R.drawable.url_list2);
        listIcons.add(R.drawable.white_marked);
    }

    public void setMode(int mode2) {
        this.mode = mode2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // getItem returns the element at this position in the list given to the constructor; a
        // null element fails at the first getter call below.
        CategoriesItem catItem = getItem(position);

        // The ListView recycles rows, and most fields below are overwritten on each bind; the
        // imgLogo tag, however, is only set inside the next if, so a recycled row can keep an
        // older tag.
        if (convertView == null) {
            // If the item is not being reused, create a new view using the resource
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_categories, parent, false);
        }

        // Views are looked up again on every bind because no holder object is stored on the row.
        ImageView imgLogo = convertView.findViewById(R.id.imgLogo);
        CheckedTextView txtOpc2 = convertView.findViewById(R.id.txtOpc2);
        LinearLayout linLay = convertView.findViewById(R.id.linLay);
        final ImageView sourceButton = convertView.findViewById(R.id.btnInfo);

        // The img value is first checked against the stored drawable ids and, when it isn't one of
        // them, used as a list index; for example, img 1 gives black_list2.
        if (!listIcons.contains(catItem.getImg())) {
            imgLogo.setImageResource(listIcons.get(catItem.getImg()));
            imgLogo.setTag(R.id.help_show_item, catItem.getImg());
        }

        txtOpc2.setText(catItem.getName());
        // Hides the icon whatever was set above.
        imgLogo.setVisibility(View.GONE);
        // accion 5 means the category is selected; any other value leaves the box unticked.
        txtOpc2.setChecked(catItem.getAccion() == 5);

        // Tints the button's current drawable on every bind, with the color resolved through the
        // parent view's context.
        Drawable drawable = sourceButton.getDrawable();
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable,
                androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
        // A new listener is attached on each bind, so it captures this row's current position; the
        // switch below reads that final parameter.
        sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and never reused; because it is cancelable,
                // the back key dismisses it.
                Dialog ventana = new Dialog(parent.getContext());
                // Any exception from setting the transparent window background is only logged, and
                // the dialog is still shown.
                try {
                    ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                    Log.d("CATEGORIES", Log.getStackTraceString(ex));
                }
                // Android only accepts window feature requests before content is added, so this
                // call has to come before setContentView.
                ventana.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ventana.setCancelable(true);
                ventana.setContentView(R.layout.dialogo_infocategories);
                // Both views come from the dialogo_infocategories layout just set, not from the
                // row.
                TextView nombre = ventana.findViewById(R.id.txtTitulo);
                TextView mensaje = ventana.findViewById(R.id.txtMsg);

                // Position 0 shows blackCat1 and position 14 shows blackCat15; a position of 15 or
                // more matches no case, and the dialog then shows the layout's own text.
                switch (position) {
                    case 0:
                        nombre.setText(R.string.internetPermissions_blackCat1);
                        mensaje.setText(R.string.internetPermissions_blackCat1descrip);
                        break;
                    case 1:
                        nombre.setText(R.string.internetPermissions_blackCat2);
                        mensaje.setText(R.string.internetPermissions_blackCat2descrip);
                        break;
                    case 2:
                        nombre.setText(R.string.internetPermissions_blackCat3);
                        mensaje.setText(R.string.internetPermissions_blackCat3descrip);
                        break;
                    case 3:
                        nombre.setText(R.string.internetPermissions_blackCat4);
                        mensaje.setText(R.string.internetPermissions_blackCat4descrip);
                        break;
                    case 4:
                        nombre.setText(R.string.internetPermissions_blackCat5);
                        mensaje.setText(R.string.internetPermissions_blackCat5descrip);
                        break;
                    case 5:
                        nombre.setText(R.string.internetPermissions_blackCat6);
                        mensaje.setText(R.string.internetPermissions_blackCat6descrip);
                        break;
                    case 6:
                        nombre.setText(R.string.internetPermissions_blackCat7);
                        mensaje.setText(R.string.internetPermissions_blackCat7descrip);
                        break;
                    case 7:
                        nombre.setText(R.string.internetPermissions_blackCat8);
                        mensaje.setText(R.string.internetPermissions_blackCat8descrip);
                        break;
                    case 8:
                        nombre.setText(R.string.internetPermissions_blackCat9);
                        mensaje.setText(R.string.internetPermissions_blackCat9descrip);
                        break;
                    case 9:
                        nombre.setText(R.string.internetPermissions_blackCat10);
                        mensaje.setText(R.string.internetPermissions_blackCat10descrip);
                        break;
                    case 10:
                        nombre.setText(R.string.internetPermissions_blackCat11);
                        mensaje.setText(R.string.internetPermissions_blackCat11descrip);
                        break;
                    case 11:
                        nombre.setText(R.string.internetPermissions_blackCat12);
                        mensaje.setText(R.string.internetPermissions_blackCat12descrip);
                        break;
                    case 12:
                        nombre.setText(R.string.internetPermissions_blackCat13);
                        mensaje.setText(R.string.internetPermissions_blackCat13descrip);
                        break;
                    case 13:
                        nombre.setText(R.string.internetPermissions_blackCat14);
                        mensaje.setText(R.string.internetPermissions_blackCat14descrip);
                        break;
                    case 14:
                        nombre.setText(R.string.internetPermissions_blackCat15);
                        mensaje.setText(R.string.internetPermissions_blackCat15descrip);
                        break;
                }
                ventana.show();
            }
        });

        // Returns the recycled view when one was passed in, otherwise the newly inflated one.
        return convertView;
    }

    /**
     * Every row uses the same layout, so one view type is enough for recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
