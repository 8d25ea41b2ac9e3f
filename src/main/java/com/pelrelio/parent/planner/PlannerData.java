package com.pelrelio.parent.planner;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class PlannerData implements Parcelable{
	@Expose
	private int escuchame;				// Id de Escuchame a usar en el planificador (posiciones de 0..n)
	@Expose
	private int modoUso;				// Id del Modo de Navegación a usar en el planificador (posiciones de 0..n)
	@Expose
	private String app;					// Nombre del paquete de la app a planificar.
	@Expose
	private String appName;				// Nombre/Título de la app a planificar.
	@Expose
	private String ini;					// Hora de inicio para la aplicación.
	@Expose
	private String end;					// Hora de fin para la aplicación.
	@Expose
	private int img;					// Icono de la apliación a mostrar (o del modo de uso).
	@Expose
	private int accion;
	/**
	 * Not exposed and not parcelled, so a Drawable set here is lost after a Parcel round trip or
	 * Gson serialization and comes back null.
	 */
	private Drawable drawable;
	
	
	public PlannerData(int escuchame, int modoUso, String app, String appName, String ini, String end, int img, int accion, Drawable drawable) {
		super();
		setEscuchame(escuchame);
		setModoUso(modoUso);
		setApp(app);
		setAppName(appName);
		setIni(ini);
		setEnd(end);
		setImg(img);
		setAccion(accion);
		this.drawable = drawable;
	}
	
	/**
	 * Same as the full constructor but leaves drawable null, the state every deserialized instance
	 * is in.
	 */
	public PlannerData(int escuchame, int modoUso, String app, String appName, String ini, String end, int img, int accion) {
		super();
		setEscuchame(escuchame);
		setModoUso(modoUso);
		setApp(app);
		setAppName(appName);
		setIni(ini);
		setEnd(end);
		setImg(img);
		setAccion(accion);
		this.drawable = null;
	}	
	
	/***********************************************************************
	Name:       PlannerData
	Description:Parcelable Constructor.
	***********************************************************************/
	protected PlannerData(Parcel in) {
		// Read order must match writeToParcel field for field; swapping two reads of the same type
		// would silently mix up values instead of failing.
		escuchame = in.readInt();
		modoUso = in.readInt();
		app = in.readString();
		appName = in.readString();
		ini = in.readString();
		end = in.readString();
		img = in.readInt();
		accion = in.readInt();
	}
	
	/***********************************************************************
	Name:       clone
	Description:Returns a new copy of the instance. 
	***********************************************************************/
	@Override
	public PlannerData clone(){
		// Shallow copy: the strings and the Drawable are shared with the original, not duplicated.
		return new PlannerData(this.escuchame, this.modoUso, this.app, this.appName, this.ini,this.end, this.img, this.accion, this.drawable);
	}
	
	
	/***********************************************************************************
	******************************** PARCELABLE METHODS *******************************
	************************************************************************************/
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the contract read back by the Parcel constructor; keep both lists in step
		// when a field is added.
		dest.writeInt(getEscuchame());
		dest.writeInt(getModoUso());
		dest.writeString(getApp());
		dest.writeString(getAppName());
		dest.writeString(getIni());
		dest.writeString(getEnd());
		dest.writeInt(getImg());
		dest.writeInt(getAccion());
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PlannerData> CREATOR = new Parcelable.Creator<PlannerData>() {
		@Override
		public PlannerData createFromParcel(Parcel in) {
			return new PlannerData(in);
		}

		@Override
		public PlannerData[] newArray(int size) {
			return new PlannerData[size];
		}
	};
	
	/***********************************************************************************
	********************************** GETTERS AND SETTERS ****************************
	************************************************************************************/

	/**
	 * Consulta si la fila de una lista es igual a otra.
	 */
	@Override
	public boolean equals(Object obj) {
		// A row equals itself, and null or another type is never equal. Two other rows are equal
		// only when both have a start time and they share app, escuchame and modoUso; times,
		// name, img and accion are ignored.
		if (this == obj) return true;
		if (!(obj instanceof PlannerData)) return false;
		PlannerData tmp = (PlannerData) obj;
		if (getIni() == null || tmp.getIni() == null)
			return false;
		// getApp() must be non-null on this instance or this throws.
		return (getApp().equals(tmp.getApp()) &&
				getEscuchame() == tmp.getEscuchame() &&
				getModoUso() == tmp.getModoUso());
	}

	/**
	 * @return the escuchame
	 */
	public int getEscuchame() {
		return escuchame;
	}
	
	/**
	 * @param escuchame the escuchame to set
	 */
	public void setEscuchame(int escuchame) {
		this.escuchame = escuchame;
	}
	
	/**
	 * @return the modoUso
	 */
	public int getModoUso() {
		return modoUso;
	}
	
	/**
	 * @param modoUso the modoUso to set
	 */
	public void setModoUso(int modoUso) {
		this.modoUso = modoUso;
	}
	
	/**
	 * @return the app
	 */
	public String getApp() {
		return app;
	}
	
	/**
	 * @param app the app to set
	 */
	public void setApp(String app) {
		this.app = app;
	}
	
	/**
	 * @return the appName
	 */
	public String getAppName() {
		return appName;
	}
	
	/**
	 * @param appName the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}	

	/**
	 * @return the ini
	 */
	public String getIni() {
		return ini;
	}
	
	/**
	 * @param ini the ini to set
	 */
	public void setIni(String ini) {
		this.ini = ini;
	}	

	/**
	 * @return the end
	 */
	public String getEnd() {
		return end;
	}
	
	/**
	 * @param end the end to set
	 */
	public void setEnd(String end) {
		this.end = end;
	}
	
	/**
	 * @return the img
	 */
	public int getImg() {
		return img;
	}
	
	/**
	 * @param img the img to set
	 */
	public void setImg(int img) {
		this.img = img;
	}
	
	/**
	 * @return the accion
	 */
	public int getAccion() {
		return accion;
	}
	
	/**
	 * @param accion the accion to set
	 */
	public void setAccion(int accion) {
		this.accion = accion;
	}
	
	/**
	 * @return the drawable
	 */
	public Drawable getDrawable() {
		return drawable;
	}

}
