/*
 * Holds a record made of text fields for name, number, date, time and duration, plus integer type,
 * logo and accion codes. It can be parceled between Android components, and Gson serializes it
 * through its @Expose fields. Records sort by time: compareTo parses fecha and hora together as
 * one timestamp. getDateAsString builds the same sortable yyyyMMddHHmmss form by slicing the two
 * strings directly.
 */
package com.pelrelio.parent.internetperms;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataFilter implements Parcelable, Comparable<DataFilter> {
    @com.google.gson.annotations.Expose
    private String nombre;
    @com.google.gson.annotations.Expose
    private String numero;
    @com.google.gson.annotations.Expose
    private String fecha;
    @com.google.gson.annotations.Expose
    private String hora;
    @com.google.gson.annotations.Expose
    private int tipoLlam;
    @com.google.gson.annotations.Expose
    private String duracion;
    @com.google.gson.annotations.Expose
    private int imgLogo;
    @com.google.gson.annotations.Expose
    private int accion;

    /**
     * Reads in the order writeToParcel writes: four strings, one int, one string, then two ints.
     * tipoLlam sits between hora and duracion.
     */
    protected DataFilter(Parcel in) {
        nombre = in.readString();
        numero = in.readString();
        fecha = in.readString();
        hora = in.readString();
        tipoLlam = in.readInt();
        duracion = in.readString();
        imgLogo = in.readInt();
        accion = in.readInt();
    }

    public DataFilter(String nombre, String numero, String fecha, String hora, int tipoLlam,
                      String duracion, int imgLogo, int accion) {
        setNombre(nombre);
        setNumero(numero);
        setFecha(fecha);
        setHora(hora);
        setTipoLlam(tipoLlam);
        setDuracion(duracion);
        setImgLogo(imgLogo);
        setAccion(accion);
    }

    /**
     * Parcelable needs this static field; Android uses it to rebuild records and arrays from a
     * Parcel.
     */
    public static final Creator<DataFilter> CREATOR = new Creator<DataFilter>() {
        @Override
        public DataFilter createFromParcel(Parcel in) {
            return new DataFilter(in);
        }

        @Override
        public DataFilter[] newArray(int size) {
            return new DataFilter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both sides are parsed as dd-MM-yyyy - HH:mm:ss and reformatted as yyyyMMddHHmmss. Those
     * fixed-width digits run from year down to second, so string order matches time order. If
     * parsing fails, the stack trace is printed and that side keeps the new Date() it started
     * with, so an unparseable record sorts as if it happened at the moment of comparison.
     */
    @Override
    public int compareTo(DataFilter other) {
        Date d1 = new Date();
        String ft1 = getFecha() + " - " + getHora();
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between calls.
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy - HH:mm:ss");

        try {
            d1 = formato.parse(ft1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String DateToStr = new SimpleDateFormat("yyyyMMddHHmmss").format(d1);

        Date d2 = new Date();
        String ft2 = other.getFecha() + " - " + other.getHora();
        try {
            d2 = formato.parse(ft2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String DateToStr2 = new SimpleDateFormat("yyyyMMddHHmmss").format(d2);

        return DateToStr.compareTo(DateToStr2);
    }

    public int getAccion() {
        return accion;
    }

    /**
     * Slices the strings by position instead of parsing them. fecha characters 6 to 9 give the
     * year, 3 to 4 the month and 0 to 1 the day; hora characters 0 to 1, 3 to 4 and 6 to 7 give
     * hours, minutes and seconds. fecha needs at least 10 characters and hora at least 8,
     * otherwise substring throws StringIndexOutOfBoundsException. Unlike compareTo, nothing here
     * is checked or defaulted.
     */
    public String getDateAsString() {
        //Formato yyyyMMddHHmmss
        return String.format("%s%s%s%s%s%s",
                getFecha().substring(6, 10), getFecha().substring(3, 5), getFecha().substring(0, 2),
                getHora().substring(0, 2), getHora().substring(3, 5), getHora().substring(6, 8));
    }

    public String getDuracion() {
        return duracion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public int getImgLogo() {
        return imgLogo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNumero() {
        return numero;
    }

    public int getTipoLlam() {
        return tipoLlam;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setImgLogo(int imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setTipoLlam(int tipoLlam) {
        this.tipoLlam = tipoLlam;
    }

    /**
     * Writes through the getters in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getNombre());
        dest.writeString(getNumero());
        dest.writeString(getFecha());
        dest.writeString(getHora());
        dest.writeInt(getTipoLlam());
        dest.writeString(getDuracion());
        dest.writeInt(getImgLogo());
        dest.writeInt(getAccion());
    }
}
