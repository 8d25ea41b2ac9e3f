/*
 * Builds the rows of a menu list or grid from MainOption items, using one of two row layouts
 * picked by the layout mode fixed at construction. getView inflates a row only when no recycled
 * view is offered. It caches the row's child views in a ViewHolder stored as the view's tag, so
 * later binds skip findViewById. Each bind sets the icon, tint, title and optional description.
 * List rows then get extra styling chosen by comparing the option's name with localized menu
 * strings, and items with action 11 are drawn as disabled.
 */
package com.pelrelio.parent;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.component.AdjustTextView;

import java.util.ArrayList;

public class MainOptionAdapter extends ArrayAdapter<MainOption>{

	private final int sevenValue = 7;
	private final int eightValue = 8;
	private final int threeValue = 3;
	private final int fourValue = 4;
	private final int fiveValue = 5;
	private final int sixValue = 6;
	private final int oneValue = 1;
	private final int zeroValue = 0;
	/**
	 * Layout mode for every row of this adapter: 0 selects the list row with a CheckedTextView,
	 * and any other value selects the grid row with an AdjustTextView. Because it never changes, a
	 * recycled view always carries a holder of the matching kind.
	 */
	private final int layoutMode;
	
	/**
	 * Passes 0 as the row resource to ArrayAdapter because getView inflates its own layouts and
	 * never calls the base implementation.
	 */
	public MainOptionAdapter(Context context, int layout, ArrayList<MainOption> elementos) 
	{		super(context, 0, elementos);
	
		layoutMode = layout;
		
	}

	// view lookup cache stored in tag
	private static class ViewHolder {

	    /**
	     * In grid mode only gridText is set, and in list mode only checkedText; the other stays
	     * null, and getView's null checks use that to tell the two modes apart.
	     */
	    AdjustTextView gridText;
		CheckedTextView checkedText;
		TextView descriptionView;
	    ImageView iconView;
	    /**
	     * Holds the whole row in list mode, but only the child with id borderMainItem in grid
	     * mode.
	     */
	    View rootView;
	}

	/**
	 * Two row layouts: the list item and the grid item.
	 */
	@Override
	public int getViewTypeCount() 
	{
		return 2;
	}

	@Override
		   public View getView(int position, View convertView, ViewGroup parent) 
		   {
		      // Get the data item for this position
		      MainOption opc = getItem(position);
		     
		      SparseBooleanArray optionCheck = new SparseBooleanArray();
		      
		      ViewHolder viewHolder; // view lookup cache stored in tag
		       
		      if (convertView == null) {
		          
		          // If there's no view to re-use, inflate a brand new view for row
		          if(layoutMode==zeroValue)
		          {   	  
			          convertView = LayoutInflater.from(getContext()).inflate(R.layout.mainoption_item, parent, false);
			          viewHolder = new ViewHolder();
			          viewHolder.checkedText=(CheckedTextView)convertView.findViewById(R.id.txtOpc2);
				      viewHolder.descriptionView=(TextView)convertView.findViewById(R.id.txtOpcDescription);
				      viewHolder.iconView=(ImageView) convertView.findViewById(R.id.imgMain);
				      viewHolder.rootView=convertView;
		          }else
		          {
			          convertView = LayoutInflater.from(getContext()).inflate(R.layout.mainoption_griditem, parent, false);
			          viewHolder = new ViewHolder();
			          viewHolder.gridText = (AdjustTextView )convertView.findViewById(R.id.txtOpc2);
				      viewHolder.descriptionView=(TextView)convertView.findViewById(R.id.txtOpcDescription);
				       viewHolder.iconView=(ImageView) convertView.findViewById(R.id.imgMain);
				       viewHolder.rootView=convertView.findViewById(R.id.borderMainItem);
				       
		          }
		          // Cache the viewHolder object inside the fresh view
		          convertView.setTag(viewHolder);
		      }else {
		          // View is being recycled, retrieve the viewHolder object from tag
		          viewHolder = (ViewHolder) convertView.getTag();
		      }

		      // Populate the data into the template view using the data object
			 viewHolder.iconView.setImageResource(opc.getImg());
			 // Keeps the image resource id on the icon under the help_show_item key. The disabled
			 // branch below rewrites it when it swaps the icon, so the tag and the shown image
			 // stay in step.
			 viewHolder.iconView.setTag(R.id.help_show_item, opc.getImg());   		 
		      
			 // A non-null drawable from the option replaces the resource image just set, while the
			 // tag still holds the resource id.
			 if (opc.getDrawable() != null)
			 {
			  viewHolder.iconView.setImageDrawable(opc.getDrawable());
			 }      
		    
		      // Tints whichever drawable the icon now shows, resource or override, with the
		      // deviceBaseSelected colour.
		      androidx.core.graphics.drawable.DrawableCompat.setTint(viewHolder.iconView.getDrawable(), androidx.core.content.ContextCompat.getColor(parent.getContext(), R.color.deviceBaseSelected));
			 if(viewHolder.gridText!=null){
				  viewHolder.gridText.setText(opc.getNombre());

			   }
			if(viewHolder.checkedText!=null){
               viewHolder.checkedText.setText(opc.getNombre());

			}
			
			String descrip = opc.getDescription();
			
			// Hides the description when it is empty or identical to the name; for example, name
			// "Settings" with description "Settings" shows only the title. getDescription must not
			// return null, since equals is called on it. The else branch sets VISIBLE again
			// because a recycled row may have been hidden earlier.
			if (descrip.equals("") || descrip.equals(opc.getNombre())) 
			{
				viewHolder.descriptionView.setVisibility(viewHolder.descriptionView.GONE);
			}else{
				viewHolder.descriptionView.setText(descrip);
				viewHolder.descriptionView.setVisibility(viewHolder.descriptionView.VISIBLE);
			}
			
			if(viewHolder.checkedText!=null){
				
				// Resets the colour and background on every bind, because a recycled row may still
				// carry the look of a disabled item.
				viewHolder.checkedText.setTextColor(parent.getContext().getResources().getColor(R.color.black));
				convertView.setBackgroundResource(0);
		
				// Each of these six checks runs independently against localized strings, so
				// matching depends on the current locale's texts. A matching row gets the
				// highlight background and the empty check mark. Internet permissions, settings
				// and digital wellbeing are set checked; analysis, please listen and geolocation
				// are set unchecked.
				if (opc.getNombre().equals(getContext().getString(R.string.mainmenu_internetpermissions)))
		         {
		        	 convertView.setBackgroundResource(R.drawable.change_color_item_menu);
			         viewHolder.checkedText.setChecked(true);
			         viewHolder.checkedText.setCheckMarkDrawable(R.drawable.vacio);
		         }
		        
		         if (opc.getNombre().equals(getContext().getString(R.string.mainmenu_analysis))) 
		         {
		        	 convertView.setBackgroundResource(R.drawable.change_color_item_menu);
			         viewHolder.checkedText.setChecked(false);
			         viewHolder.checkedText.setCheckMarkDrawable(R.drawable.vacio);
		         }
		         
		         if (opc.getNombre().equals(getContext().getString(R.string.mainmenu_pleaselisten)))
		         {
		        	 convertView.setBackgroundResource(R.drawable.change_color_item_menu);
		             viewHolder.checkedText.setChecked(false);
		             viewHolder.checkedText.setCheckMarkDrawable(R.drawable.vacio);
		         }
		 
		         if (opc.getNombre().equals(getContext().getString(R.string.mainmenu_settings)))
		         {
		        	 convertView.setBackgroundResource(R.drawable.change_color_item_menu);
		             viewHolder.checkedText.setChecked(true);
		             viewHolder.checkedText.setCheckMarkDrawable(R.drawable.vacio);	    
		         }
		         
		         if (opc.getNombre().equals(getContext().getString(R.string.mainmenu_digitalwellbeing)))
		         {
		        	 convertView.setBackgroundResource(R.drawable.change_color_item_menu);
		             viewHolder.checkedText.setChecked(true);
		             viewHolder.checkedText.setCheckMarkDrawable(R.drawable.vacio);
		         }

		         if (opc.getNombre().equals(getContext().getString(R.string.mainmenu_geolocation)))
		         {
		        	 convertView.setBackgroundResource(R.drawable.change_color_item_menu);
		             viewHolder.checkedText.setChecked(false);
		             viewHolder.checkedText.setCheckMarkDrawable(R.drawable.vacio);
		         }
				 // items with action 11 are shown disabled
		         if (opc.getAccion() == 11) 
		         {
		        	 convertView.setBackgroundResource(R.drawable.layerlist_disabled);
		        	 viewHolder.iconView.setImageResource(R.drawable.vacio);
		        	 viewHolder.iconView.setTag(R.id.help_show_item, R.drawable.vacio);   
		             viewHolder.checkedText.setTextColor(parent.getContext().getApplicationContext().getResources().getColor(R.color.grey_700));
		         }
			}
		      // Return the completed view to render on screen
		      return convertView;
		   }

}
