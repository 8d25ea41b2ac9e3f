/*
 * Holds a record of name, number, date and time strings, a type, a duration, an image id and an
 * action. The record can be serialized through Gson's exposed fields or passed through a Parcel.
 * compareTo and getDateAsString both expect date as dd-MM-yyyy and time as HH:mm:ss, and both
 * derive a yyyyMMddHHmmss key from them.
 */
package com.pelrelio.parent.audit;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataCall implements Comparable<DataCall>, Parcelable {
    @com.google.gson.annotations.Expose
    private String name;
    @com.google.gson.annotations.Expose
    private String number;
    @com.google.gson.annotations.Expose
    private String date;
    @com.google.gson.annotations.Expose
    private String time;
    @com.google.gson.annotations.Expose
    private int callType;
    @com.google.gson.annotations.Expose
    private String duration;
    @com.google.gson.annotations.Expose
    private int logoImage;
    @com.google.gson.annotations.Expose
    private int action;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    protected DataCall(Parcel in) {
    	name = in.readString();
    	number = in.readString();
    	date = in.readString();
    	time = in.readString();
    	callType = in.readInt();
    	duration = in.readString();
    	logoImage = in.readInt();
    	action = in.readInt();
    }

    /**
     * Android requires this static CREATOR on a Parcelable; it rebuilds instances through the
     * protected Parcel constructor.
     */
    public static final Creator<DataCall> CREATOR = new Creator<DataCall>() {
        @Override
        public DataCall createFromParcel(Parcel in) {
            return new DataCall(in);
        }

        @Override
        public DataCall[] newArray(int size) {
            return new DataCall[size];
        }
    };

    /**
     * Assigns every field through its setter; no value is checked or converted.
     */
    public DataCall(String nombre, String numero, String fecha, String hora, int tipoLlam, String duracion, int imgLogo, int accion) {
        this.setNombre(nombre);
        this.setNumero(numero);
        this.setFecha(fecha);
        this.setHora(hora);
        this.setTipoLlam(tipoLlam);
        this.setDuracion(duracion);
        this.setImgLogo(imgLogo);
        this.setAccion(accion);
    }

    @Override
    public int compareTo(DataCall dataCall) {
        // Parses date + " - " + time with the dd-MM-yyyy - HH:mm:ss pattern and reformats it as
        // yyyyMMddHHmmss, whose fixed-width digits sort as strings in time order. A side that
        // fails to parse keeps new Date(), the current time, after printing the stack trace.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy - HH:mm:ss");
        Date dateTime1 = new Date();
        String dateTimeStr1 = getFecha() + " - " + getHora();
        try{dateTime1 = format.parse(dateTimeStr1);} catch (ParseException e) {e.printStackTrace();}
        final String date1 = sdf.format(dateTime1);
        Date dateTime2 = new Date();
        String dateTimeStr2 = dataCall.getFecha() + " - " + dataCall.getHora();
        try {  dateTime2 = format.parse(dateTimeStr2);
        } catch (ParseException e) {e.printStackTrace();}
        final String date2 = sdf.format(dateTime2);
        return date1.compareTo(date2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAccion() {
        return action;
    }

    public String getDateAsString() {
        // Slices fixed positions without parsing: year 6-10, month 3-5 and day 0-2 of the date,
        // then hour 0-2, minute 3-5 and second 6-8 of the time, giving yyyyMMddHHmmss; shorter
        // strings throw StringIndexOutOfBoundsException.
        return String.format("%s%s%s%s%s%s", getFecha().substring(6, 10), getFecha().substring(3, 5), getFecha().substring(0, 2), getHora().substring(0, 2), getHora().substring(3, 5), getHora().substring(6, 8));
    }

    public String getDuracion() {
        return duration;
    }

    public String getFecha() {
        return date;
    }

    public String getHora() {
        return time;
    }

    public int getImgLogo() {
        return logoImage;
    }

    public String getNombre() {
        return name;
    }

    public String getNumero() {
        return number;
    }

    public int getTipoLlam() {
        return callType;
    }

    public void setAccion(int accion) {
        this.action = accion;
    }

    public void setDuracion(String duracion) {
        this.duration = duracion;
    }

    public void setFecha(String fecha) {
        this.date = fecha;
    }

    public void setHora(String hora) {
        this.time = hora;
    }

    public void setImgLogo(int imgLogo) {
        this.logoImage = imgLogo;
    }

    public void setNombre(String nombre) {
        this.name = nombre;
    }

    public void setNumero(String numero) {
        this.number = numero;
    }

    public void setTipoLlam(int tipoLlam) {
        this.callType = tipoLlam;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must stay identical to the read order in the Parcel constructor.
        parcel.writeString(getNombre());
        parcel.writeString(getNumero());
        parcel.writeString(getFecha());
        parcel.writeString(getHora());
        parcel.writeInt(getTipoLlam());
        parcel.writeString(getDuracion());
        parcel.writeInt(getImgLogo());
        parcel.writeInt(getAccion());
    }
}
