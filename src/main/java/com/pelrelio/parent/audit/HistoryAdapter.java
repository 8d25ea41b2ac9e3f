/*
 * Turns DataFilterHistory entries into list rows, inflating the listamenu_filtro row layout only
 * when no recycled view is passed in. getView picks and tints the icon from the entry's filter
 * type, shows the URL (or the blocked value when the URL is empty), and shows the start time. The
 * duration view is shown only while durationMode is 0, and setDurationMode changes that for rows
 * bound afterwards.
 */
package com.pelrelio.parent.audit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.fbirisparental.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<DataFilterHistory> {
    final private int sevenType = 7;
    final private int eightType = 8;
    final private int whitelistType = 2;
    final private int blockedWordType = 3;
    final private int fourType = 4;
    final private int fiveType = 5;
    final private int sixType = 6;
    final private int blacklistType = 1;
    final private int navigationType = 0;
    final int fixedHeight = 60;
    final int fixedWidth = 60;
    /**
     * Zero shows each row's duration and any other value hides it. LastVideosActivity passes 2 or
     * 11 here, so its rows never show a duration.
     */
    private int durationMode = 0;

    public HistoryAdapter(Context context, ArrayList<DataFilterHistory> history, int durationMode) {
        super(context, 0, history);
        setDurationMode(durationMode);
    }

    public void setDurationMode(int durationMode) {
        this.durationMode = durationMode;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup v) {
        DataFilterHistory e = getItem(index);
        // Each of the icon, URL, start and duration views below is rewritten on every call, so a
        // reused row keeps none of its earlier entry's values in them.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_filtro, v, false);
        }
        ImageView imgLogo = convertView.findViewById(R.id.imgLogo);
        // Type 11 and type 0 get their own icons in the selected-device colour. Every other type
        // falls through to the red-tinted icon.
        if (e.getTipoFiltro() == 11) {
            imgLogo.setImageResource(R.drawable.supervision_lastvideosreg);
            androidx.core.graphics.drawable.DrawableCompat.setTint(imgLogo.getDrawable(), androidx.core.content.ContextCompat.getColor(v.getContext(), R.color.deviceBaseSelected));
        } else if (e.getTipoFiltro() == 0) {
            imgLogo.setImageResource(R.drawable.supervision_lastnavsreg);
            androidx.core.graphics.drawable.DrawableCompat.setTint(imgLogo.getDrawable(), androidx.core.content.ContextCompat.getColor(v.getContext(), R.color.deviceBaseSelected));
        } else {
            imgLogo.setImageResource(R.drawable.supervision_lastblocksreg);
            androidx.core.graphics.drawable.DrawableCompat.setTint(imgLogo.getDrawable(), androidx.core.content.ContextCompat.getColor(v.getContext(), R.color.red_600));
        }
        ((CheckedTextView) convertView.findViewById(R.id.txtUrl)).setText(!e.getUrl().equals("") ? e.getUrl() : e.getValbloq());
        ((CheckedTextView) convertView.findViewById(R.id.txtFechaInicio)).setText(e.getShowStartDate(getContext()));
        TextView txtDuracion = convertView.findViewById(R.id.txtDuracion);
        // A non-zero mode sets the view GONE rather than emptying it, so it takes no space in the
        // row.
        if (this.durationMode != 0) {
            txtDuracion.setVisibility(View.GONE);
        } else {
            String showDuration = e.getShowDuration();
            txtDuracion.setVisibility(View.VISIBLE);
            txtDuracion.setText(showDuration);
        }
        return convertView;
    }
}
