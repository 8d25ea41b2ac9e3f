/*
 * Binds Elementos items to rows built from the listamenu_check2 layout, each with a
 * CheckedTextView label and an ImageView icon. getView reuses a recycled row through a ViewHolder
 * that caches the label, looks up the icon on every call, and resets color and background each
 * time so nothing from a previous item carries over. Icons from a fixed set of three are tinted,
 * and items with state 11 are drawn disabled.
 */
package com.pelrelio.parent.audit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.Elementos;

import java.util.ArrayList;

public class ElementosAdapter extends ArrayAdapter<Elementos> {

	private final int typeThree;
	private final int typeFour;
	private final int typeFive;
	private final int typeSix;
	private final int typeOne;
	private final int typeZero;
	/**
	 * Drawable ids whose icons get the deviceBaseSelected tint; contains compares the boxed
	 * getIcon() value with equals.
	 */
	private final ArrayList<Integer> highlightIcons;
	
	public ElementosAdapter(Context context, ArrayList<Elementos> users) {
		super(context, 0, users);
		typeThree = 3;
		typeFour = 4;
		typeFive = 5;
		typeSix = 6;
		typeOne = 1;
		typeZero = 0;
		this.highlightIcons = new ArrayList<Integer>();
		this.highlightIcons.add(R.drawable.supervision_lastnavs);
		this.highlightIcons.add(R.drawable.supervision_lastblocks);
		this.highlightIcons.add(R.drawable.supervision_lastvideos);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int posicion, View convertView, ViewGroup parent)
	{
		Elementos usuario = null;
		Drawable dr = null;
		CheckedTextView til = null;
		usuario = getItem(posicion);
		Resources resources = null;

		SparseBooleanArray itemStateArray = new SparseBooleanArray();
		ViewHolder viewHolder;

		// Inflates only when there is no recycled row; a reused row brings its ViewHolder back
		// through the tag.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView =
					inflater.inflate(R.layout.listamenu_check2, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.label =
					(CheckedTextView) convertView.findViewById(R.id.txtOpc2);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}
     	ImageView con = 
     			(ImageView)convertView.findViewById(R.id.imgLogo);



		// The resource id is always set and tagged, but a non-null getImage() then replaces the
		// shown drawable while the tag keeps the resource id.
		con.setImageResource(usuario.getIcon());
		con.setTag(R.id.help_show_item, usuario.getIcon());
		dr = usuario.getImage();
		if (dr!=null)
		{
			con.setImageDrawable(dr);
		}
		// Tints whatever drawable is shown at this point, which is the getImage() drawable when
		// one was set.
		if (highlightIcons.contains(usuario.getIcon())) {
			DrawableCompat.setTint(con.getDrawable(), 
			       androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
		}
		til = viewHolder.label;
		til.setText(usuario.getText());

		resources = parent.getContext().getResources();
		// Set every time because a recycled row may still carry the gray color of a disabled item.
		til.setTextColor(resources.getColor(R.color.black));


		// State 11 is the disabled case; the else branch clears the background so a reused row
		// loses the disabled look.
		if (usuario.getState()==11)
		{
			// disabled look for this item
			convertView.setBackgroundResource(R.drawable.layerlist_disabled);

			// set empty icon
			con.setImageResource(R.drawable.vacio);
			// The tag follows the icon swap so it names the drawable actually shown.
			con.setTag(R.id.help_show_item, R.drawable.vacio);
			// set gray text color
			til.setTextColor(parent.getContext().getApplicationContext().
					 getResources().getColor(R.color.grey_700));

		}
		else convertView.setBackgroundResource(0);


		return convertView;
	}

	private static class ViewHolder
	{
		CheckedTextView label;
	}

}
