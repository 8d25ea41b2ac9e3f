/*
 * Holds one filter-history record: a key, a filter type, a URL, start and end timestamps, a
 * duration in seconds and display fields. It is serializable through Gson's exposed fields and a
 * Parcel. Timestamps are yyyyMMddHHmmss strings that parseDate reads as UTC. compareTo and
 * getShowStartDate fall back to endDate when startDate is empty, and getShowDuration turns the
 * stored seconds into a short h/min/s text.
 */
package com.pelrelio.parent.audit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DataFilterHistory implements Comparable<DataFilterHistory>, Parcelable {
    @com.google.gson.annotations.Expose
    private String key;
    @com.google.gson.annotations.Expose
    private int filterType;
    @com.google.gson.annotations.Expose
    private String url;
    @com.google.gson.annotations.Expose
    private String blockValue;
    @com.google.gson.annotations.Expose
    private String startDate;
    @com.google.gson.annotations.Expose
    private String endDate;
    @com.google.gson.annotations.Expose
    private String ip;
    /**
     * Seconds; the Parcel carries it as a long, while the full constructor takes an int.
     */
    @com.google.gson.annotations.Expose
    private long durationSeconds;
    @com.google.gson.annotations.Expose
    private int logoImage;
    @com.google.gson.annotations.Expose
    private int action;

    /**
     * Reads in the same order writeToParcel writes; the two must change together.
     */
    protected DataFilterHistory(Parcel in) {
        key = in.readString();
        filterType = in.readInt();
        url = in.readString();
        blockValue = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        ip = in.readString();
        durationSeconds = in.readLong();
        logoImage = in.readInt();
        action = in.readInt();
    }


    public DataFilterHistory(String key, int filterType, String url, String blockValue, String startDate, String endDate, String ip, int durationSeconds, int logoImage, int action) {
        this.setKey(key);
        this.setTipoFiltro(filterType);
        this.setUrl(url);
        this.setValbloq(blockValue);
        this.setFechaInicio(startDate);
        this.setFechaFin(endDate);
        this.setIp(ip);
        this.setDuracion(durationSeconds);
        this.setImgLogo(logoImage);
        this.setAccion(action);
    }

    /**
     * Builds a record for a host with filter type 0, action 2, empty blockValue and ip, and a
     * duration of endDate minus startDate in seconds; timestamps 90 seconds apart give 90. If
     * either timestamp fails to parse, the duration is 0.
     */
    public DataFilterHistory(String key, String dateIni, String dateEnd, String host) {
        this.setKey(key);
        this.setTipoFiltro(0);
        this.setUrl(host);
        this.setValbloq("");
        this.setFechaInicio(dateIni);
        this.setFechaFin(dateEnd);
        this.setIp("");
        Date fechaIni = parseDate(dateIni);
        Date fechaFin = parseDate(dateEnd);
        long diff = 0;
        if (fechaIni != null && fechaFin != null)
            diff = fechaFin.getTime() - fechaIni.getTime();
        this.durationSeconds = diff/1000;
        this.setDuracion((int) (diff/1000));
        this.setImgLogo(0);
        this.setAccion(2);
    }

    /**
     * Returns null on a ParseException instead of throwing; a fresh formatter per call means no
     * formatter state is shared between calls.
     */
    private Date parseDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateTime = new Date();
        try { dateTime = sdf.parse(dateStr); } catch (ParseException ex) { return null; }
        return dateTime;
    }

    @Override
    public int compareTo(DataFilterHistory dataCall) {
        // Compares the raw strings, so with the fixed-width yyyyMMddHHmmss form string order
        // matches time order; startDate must not be null, since equals is called on it.
        String a = this.startDate.equals("") ? this.endDate : this.startDate;
        String b = dataCall.startDate.equals("") ? dataCall.endDate : dataCall.startDate;
        return a.compareTo(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataFilterHistory> CREATOR = new Creator<DataFilterHistory>() {
        @Override
        public DataFilterHistory createFromParcel(Parcel in) {
            return new DataFilterHistory(in);
        }

        @Override
        public DataFilterHistory[] newArray(int size) {
            return new DataFilterHistory[size];
        }
    };

    public int getAccion() {
        return action;
    }

    /**
     * Returns the raw end timestamp, not a reformatted date; getDateIniAsString likewise returns
     * the raw start timestamp.
     */
    public String getDateAsString() {
        return getFechaFin();
    }

    public String getDateIniAsString() {
        return getFechaInicio();
    }

    public long getDuracion() {
        return durationSeconds;
    }

    public String getFechaFin() {
        return endDate;
    }

    public String getFechaInicio() {
        return startDate;
    }

    public int getImgLogo() {
        return logoImage;
    }

    public String getIp() {
        return ip;
    }

    public String getKey() {
        return key;
    }

    public String getShowDuration() {
        // Drops leading zero units: 3725 seconds gives min 62 and hour 1, so 1 h 2 min 5 s; 125
        // gives 2 min 5 s, 45 gives 45 s and 0 gives 0 s.
        String time = "";
        if (durationSeconds != 0) {
            final int segundos, minutos, horas;
            int sec = (int) durationSeconds;
            int min = sec / 60;
            int hor = min / 60;
            if (hor > 0) {
                minutos = min % 60;
                segundos = sec % 60;
                horas = min / 60;
                time = String.format("%s h %s min %s s", horas, minutos, segundos);
            } else if (min > 0) {
                segundos = sec % 60;
                minutos = min;
                time = String.format("%s min %s s", minutos, segundos);
            } else
                time = String.format("%s s", sec % 60);
        } else
            time = String.format("%s s", durationSeconds);
        return time;
    }

    public String getShowStartDate(Context context) {
        // Returns an empty string when the timestamp cannot be parsed; otherwise DateUtils gives
        // text relative to now at minute resolution, such as a count of minutes ago.
        final Date dateTime1 = parseDate(this.startDate.equals("") ? this.endDate : this.startDate);
        if (dateTime1 == null) return "";
        final CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(dateTime1.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
        return relativeTime.toString();
    }

    public int getTipoFiltro() {
        return filterType;
    }

    public String getUrl() {
        return url;
    }

    public String getValbloq() {
        return blockValue;
    }

    public void setAccion(int accion) {
        this.action = accion;
    }

    public void setDuracion(long duracion) {
        this.durationSeconds = duracion;
    }

    public void setFechaFin(String fechaFin) {
        this.endDate = fechaFin;
    }

    public void setFechaInicio(String fechaInicio) {
        this.startDate = fechaInicio;
    }

    public void setImgLogo(int imgLogo) {
        this.logoImage = imgLogo;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTipoFiltro(int tipoFiltro) {
        this.filterType = tipoFiltro;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValbloq(String valbloq) {
        this.blockValue = valbloq;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must stay identical to the read order in the Parcel constructor.
        parcel.writeString(getKey());
        parcel.writeInt(getTipoFiltro());
        parcel.writeString(getUrl());
        parcel.writeString(getValbloq());
        parcel.writeString(getFechaInicio());
        parcel.writeString(getFechaFin());
        parcel.writeString(getIp());
        parcel.writeLong(getDuracion());
        parcel.writeInt(getImgLogo());
        parcel.writeInt(getAccion());
    }
}
