/*
 * Holds one URL with an integer count, serializable by Gson through its @Expose fields and passed
 * between Android components as a Parcelable. Two instances are equal when both the count and the
 * URL match, where a null URL equals only another null URL. hashCode mixes the same two fields, so
 * equal objects hash alike.
 */
package com.pelrelio.parent.audit;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class DatoAnalisis implements Parcelable {
  /**
   * Reads url and then cont, the order writeToParcel writes them. Changing only one of the two
   * orders garbles every object read back from a parcel.
   */
  protected DatoAnalisis(Parcel in) {
    url = in.readString();
    cont = in.readInt();
  }

  public static final Creator<DatoAnalisis> CREATOR =
      new Creator<DatoAnalisis>() {
        @Override
        public DatoAnalisis createFromParcel(Parcel in) {
          return new DatoAnalisis(in);
        }

        @Override
        public DatoAnalisis[] newArray(int size) {
          return new DatoAnalisis[size];
        }
      };

  public DatoAnalisis(String url, int cont) {
    this.setUrl(url);
    this.setCont(cont);
  }

  @Expose private String url;
  @Expose private int cont;

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getCont() {
    return cont;
  }

  public void setCont(int cont) {
    this.cont = cont;
  }

  @Override
  public int describeContents() {
    // Only a string and an int are written, with no file descriptors, so no special content flags
    // apply.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    dest.writeString(this.getUrl());
    dest.writeInt(this.getCont());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.getCont();
    result = prime * result + ((this.getUrl() == null) ? 0 : this.getUrl().hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (this.getClass() != obj.getClass()) return false;
    DatoAnalisis other = (DatoAnalisis) obj;
    if (this.getCont() != other.getCont()) return false;
    if (this.getUrl() == null) {
      if (other.getUrl() != null) return false;
    } else if (!this.getUrl().equals(other.getUrl())) return false;
    return true;
  }
}
