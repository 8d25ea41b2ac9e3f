/*
 * Renders planner rows as list items, choosing between two row layouts by the listType given to
 * the constructor: 0 gives the plain task-catalogue row, any other value gives the scheduled row
 * with pictures and an hour range. Each row is classified by checking escuchame first and modoUso
 * second, with a non-negative value selecting that category. The scheduled layout fills nothing
 * but the reused view for rows where both are negative, while the catalogue layout treats such
 * rows as apps. The static helpers turn the same integer indices into labels and icons and need no
 * adapter instance.
 */
package com.pelrelio.parent.planner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.pelrelio.fbirisparental.R;

import java.util.ArrayList;

public class PlannerDataAdapter extends ArrayAdapter<PlannerData> {
	/** Id de la lista a tratar*/
	private int listType = 0;
	
	/**
	 * plannerData becomes the backing list of the base adapter; listType is kept only to steer the
	 * layout choice in getView and can later be changed with setListType.
	 */
	public PlannerDataAdapter(Context context, ArrayList<PlannerData> plannerData, int listType) {
		// Resource id 0 is passed because getView inflates its own layouts and never calls the
		// base implementation that would use it.
		super(context, 0, plannerData);
		this.setListType(listType);		
	}

	/**
	 * Devuelve el Drawable correspondiente a un Modo de Navegación.
	 * @param ctx
	 * @param mode
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getNavigationModeIcon(Context ctx, int mode) {
		// Stays null for any mode outside 0..3, so callers receive null rather than a default
		// icon.
		Drawable ico = null;
		
		switch (mode) {
			case 0:		// View-Permissions
				ico = ctx.getResources().getDrawable(R.drawable.mainmenu_navigationmodes_old);
				break;
			case 1:		// FREE Mode
				ico = ctx.getResources().getDrawable(R.drawable.navigationmodes_mode_free);
				break;
			case 2:		// SCHOOL Mode
				ico = ctx.getResources().getDrawable(R.drawable.navigationmodes_mode_school);
				break;
			case 3:		// CUSTOM Mode
				ico = ctx.getResources().getDrawable(R.drawable.navigationmodes_custom_mode);
				break;	
		};			
		
		return ico;
	}
	
	/**
	 * Devuelve la etiqueta de un modo de navegación.
	 */
	public static String getNavigationModeLabel(Context ctx, int mode) {
		// Any mode outside 0..3 yields the empty string rather than null.
		String label = "";
		
		switch (mode) {
			case 0:
				label = ctx.getString(R.string.internetPermissionsBtn1);	// View-Permissions
				break;	
			case 1:
				label = ctx.getString(R.string.internetPermissionsBtn2);	// FREE Mode
				break;	
			case 2:
				label = ctx.getString(R.string.internetPermissionsBtn3);	// SCHOOL Mode
				break;
			case 3:
				label = ctx.getString(R.string.internetPermissionsBtn4);	// CUSTOM Modes
				break;	
		}		
		
		return label;
	}	
	
	/**
	 * Devuelve el label ("etiqueta" a mostrar) para una tarea planificable dada.
	 */
	public static String getTaskLabel(Context ctx, int task) {
		// Only indices 0..7 have a label; any other value, including 8..10 which getIcon does map,
		// returns the empty string.
		String label = "";

		/* Mirar bien el array de Escuchame a ver el orden de los distintos elementos */
		switch (task) {
			// The order 0..7 matches the escuchame branches in getView, which pick these same
			// strings directly.
			case 0:
				 label = ctx.getString(R.string.pleaselisten_lunchtime);
				break;
			case 1:
				label = ctx.getString(R.string.pleaselisten_resttime);
				break;
			case 2:
				label = ctx.getString(R.string.pleaselisten_studytime);
				break;
			case 3:
				label = ctx.getString(R.string.pleaselisten_brushteeth);
				break;
			case 4:
				label = ctx.getString(R.string.pleaselisten_timetoleave);
				break;
			case 5:
				label = ctx.getString(R.string.pleaselisten_bathtime);
				break;
			case 6:
				label = ctx.getString(R.string.pleaselisten_timetotalk);
				break;
			case 7:
				label = ctx.getString(R.string.pleaselisten_playtime);
				break;	
		}		
		return label;
	}		
	 
	/**
	 * Devuelve el IconDrawable para una tarea dada.
	 * @param ctx
	 * @param task
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getIcon(Context ctx, int task) {
		// Covers indices 0..10, three more than getTaskLabel, and stays null for anything else.
		Drawable ico = null;
		
		/* Mirar bien el array de Escuchame a ver el orden de los distintos elementos */
		switch (task) {
			// Indices 0..7 use the same drawables that getView assigns for the matching escuchame
			// values.
			case 0:
				ico = ctx.getResources().getDrawable(R.drawable.acenar);
				break;
			case 1:
				ico = ctx.getResources().getDrawable(R.drawable.adormir);
				break;
			case 2:
				ico = ctx.getResources().getDrawable(R.drawable.aestudiar);
				break;
			case 3:
				ico = ctx.getResources().getDrawable(R.drawable.lavardientes);
				break;
			case 4:
				ico = ctx.getResources().getDrawable(R.drawable.vamonos);
				break;
			case 5:
				ico = ctx.getResources().getDrawable(R.drawable.aducharse);
				break;
			case 6:
				ico = ctx.getResources().getDrawable(R.drawable.hablar);
				break;
			case 7:
				ico = ctx.getResources().getDrawable(R.drawable.deporte);
				break;		
			case 8:
				ico = ctx.getResources().getDrawable(R.drawable.prayer);
				break;
			case 9:
				ico = ctx.getResources().getDrawable(R.drawable.contestame);
				break;
			case 10:
				ico = ctx.getResources().getDrawable(R.drawable.apagar);
				break;				
		}		
		
		return ico;
	}	

	
	public int getListType() {
		return listType;
	}

	/**
	 * Read by getView on every call, so a new value affects only rows drawn after the change.
	 */
	public void setListType(int listType) {
		this.listType = listType;
	}

	/*******************************************************************************
	 ******************************* GET VIEW **************************************
	 *******************************************************************************/
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row data for this position, taken from the list passed to the constructor.
		PlannerData plannerData = getItem(position);
		
		// Any non-zero listType selects the scheduled row; a supplied convertView is reused
		// without checking which layout it came from.
		if (getListType() != 0) {	
			if (convertView == null) {
				// Inflated with attachToRoot false so the list can attach the row itself, while
				// passing parent lets the row root keep its layout params.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_scheduler, parent, false);
			}
			// Looked up on every call: app holds the task or mode picture, type the category
			// badge, txtOpc2 the label and txtHorario the hour range.
			ImageView app = (ImageView) convertView.findViewById(R.id.imgLogo);
			ImageView type = (ImageView) convertView.findViewById(R.id.imgTipo);
			CheckedTextView txtOpc2 = (CheckedTextView) convertView.findViewById(R.id.txtOpc2);
			CheckedTextView txtHorario = (CheckedTextView) convertView.findViewById(R.id.txtFecha);
			
			// Both hours are zero-padded to two digits on whole-hour boundaries, so 7 prints as
			// 07:00.
			String pattern = "%02d:00 - %02d:00";
			
			// escuchame takes precedence, so a row with both escuchame and modoUso non-negative is
			// drawn as an escuchame row. Only values 0..7 fill in picture, label and time; a
			// higher value sets just the badge and leaves the other views holding whatever they
			// showed before.
			if (plannerData.getEscuchame() >= 0) {
				type.setImageResource(R.drawable.scheduler_azu2);
				// The tag repeats the image resource id under the help_show_item key, so other
				// code can read back which picture the view shows, since an ImageView has no
				// getter for its resource id.
				type.setTag(R.id.help_show_item, R.drawable.scheduler_azu2);
				
				if (plannerData.getEscuchame() == 0) {
					/* Lunch Time */
					app.setImageResource(R.drawable.acenar);
					app.setTag(R.id.help_show_item, R.drawable.acenar);
					// The time text follows the same rule in every branch below: end must not be
					// null, because equalsIgnoreCase is called on it, and an empty end prints ini
					// exactly as stored, without parsing it.
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_lunchtime));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						// end is treated as the last hour included, so the range closes one hour
						// later: ini "9" and end "10" give 09:00 - 11:00. End 23 would give 24, so
						// it wraps to 0 instead: ini "21" and end "23" give 21:00 - 00:00. Both
						// strings must parse as integers here, or Integer.parseInt throws
						// NumberFormatException.
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getEscuchame() == 1) {
					/* Sleep Time */
					app.setImageResource(R.drawable.adormir);
					app.setTag(R.id.help_show_item, R.drawable.adormir);
					// Same structure as the lunch branch; only the drawable and the string differ,
					// and the same holds for each escuchame branch down to 7.
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_resttime));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getEscuchame() == 2) {
					/* Study Time */
					app.setImageResource(R.drawable.aestudiar);
					app.setTag(R.id.help_show_item, R.drawable.aestudiar);
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_studytime));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getEscuchame() == 3) {
					/* Brush Teeth */
					app.setImageResource(R.drawable.lavardientes);
					app.setTag(R.id.help_show_item, R.drawable.lavardientes);
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_brushteeth));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}		
				}
				else if (plannerData.getEscuchame() == 4) {
					/* Time to Leave */
					app.setImageResource(R.drawable.vamonos);
					app.setTag(R.id.help_show_item, R.drawable.vamonos);
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_timetoleave));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getEscuchame() == 5) {
					/* Bath Time */
					app.setImageResource(R.drawable.aducharse);
					app.setTag(R.id.help_show_item, R.drawable.aducharse);
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_bathtime));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getEscuchame() == 6) {
					/* Time To Talk */
					app.setImageResource(R.drawable.hablar);
					app.setTag(R.id.help_show_item, R.drawable.hablar);
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_timetotalk));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getEscuchame() == 7) {
					/* Play Time */
					app.setImageResource(R.drawable.deporte);
					app.setTag(R.id.help_show_item, R.drawable.deporte);
					txtOpc2.setText(getContext().getString(R.string.pleaselisten_playtime));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				
			} else if (plannerData.getModoUso() >= 0) {
				// Reached only when escuchame is negative. Navigation modes get the yellow badge;
				// modes 0..3 use the same pictures and strings as getNavigationModeIcon and
				// getNavigationModeLabel, and any other mode sets only the badge.
				type.setImageResource(R.drawable.scheduler_ama2);
				type.setTag(R.id.help_show_item, R.drawable.scheduler_ama2);
				
				// Mode 0 shows the older navigation-modes menu picture with the first permissions
				// button label.
				if (plannerData.getModoUso() == 0) {
					/* View-Permissions */
					app.setImageResource(R.drawable.mainmenu_navigationmodes_old);
					app.setTag(R.id.help_show_item, R.drawable.mainmenu_navigationmodes_old);
					txtOpc2.setText(getContext().getString(R.string.internetPermissionsBtn1));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getModoUso() == 1) {
					/* FREE Mode */
					app.setImageResource(R.drawable.navigationmodes_mode_free);
					app.setTag(R.id.help_show_item, R.drawable.navigationmodes_mode_free);
					txtOpc2.setText(getContext().getString(R.string.internetPermissionsBtn2));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
				else if (plannerData.getModoUso() == 2) {
					/* SCHOOL Mode */
					app.setImageResource(R.drawable.navigationmodes_mode_school);
					app.setTag(R.id.help_show_item, R.drawable.navigationmodes_mode_school);
					txtOpc2.setText(getContext().getString(R.string.internetPermissionsBtn3));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}				
				else if (plannerData.getModoUso() == 3) {
					/* CUSTOM Mode */
					app.setImageResource(R.drawable.navigationmodes_custom_mode);
					app.setTag(R.id.help_show_item, R.drawable.navigationmodes_custom_mode);
					txtOpc2.setText(getContext().getString(R.string.internetPermissionsBtn4));
					
					if (plannerData.getEnd().equalsIgnoreCase(""))	/* End Time Empty */
						txtHorario.setText(String.format("%s", plannerData.getIni()));
					else { 
						if (Integer.parseInt(plannerData.getEnd()) == 23)	/* Max End Time */
							// from 00 to End 23
							txtHorario.setText(String.format(pattern, 
														Integer.parseInt(plannerData.getIni()), 
														0));  
							
						else	/* Custom End Time */
							txtHorario.setText(String.format(pattern, Integer.parseInt(plannerData.getIni()), Integer.parseInt(plannerData.getEnd()) + 1)); 
					}					
				}
			} 
		}

		else {
			/* --------- PLANNABLE TASK TYPE ----------- */
			if (convertView == null) 
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listamenu_planificador, parent, false);
		
			// The catalogue layout has no picture or time views, only the category badge and the
			// label.
			ImageView type = (ImageView) convertView.findViewById(R.id.img2);
			CheckedTextView txtOpc2 = (CheckedTextView) convertView.findViewById(R.id.txtOpc2);
		
			// Same precedence as the scheduled layout, but the labels come from the static
			// helpers, so an out-of-range index shows an empty label instead of leaving the
			// previous text.
			if (plannerData.getEscuchame() >= 0) {
				type.setImageResource(R.drawable.scheduler_azu);
				type.setTag(R.id.help_show_item, R.drawable.scheduler_azu);
				txtOpc2.setText(PlannerDataAdapter.getTaskLabel(getContext(), plannerData.getEscuchame()));
			} else if (plannerData.getModoUso() >= 0) {
				type.setImageResource(R.drawable.scheduler_ama);
				type.setTag(R.id.help_show_item, R.drawable.scheduler_ama);
				txtOpc2.setText(PlannerDataAdapter.getNavigationModeLabel(getContext(), plannerData.getModoUso()));
			} else {
				// Rows with both indices negative are apps, shown with the red badge and appName
				// as the label.
				type.setImageResource(R.drawable.scheduler_roj);
				type.setTag(R.id.help_show_item, R.drawable.scheduler_roj);
				txtOpc2.setText(plannerData.getAppName());
			}		

			// Every catalogue row is returned INVISIBLE: it still takes its place in the list
			// layout but is not drawn, and nothing in this adapter sets it back to VISIBLE.
			convertView.setVisibility(View.INVISIBLE);			
		}				

		return convertView;
	}		
}
