package com.facebook.e0;

import com.facebook.AccessToken;
import com.facebook.internal.Utility;

import java.io.Serializable;

/**
 * Key of access-token app id and app id. Both fields take part in equality and hashing.
 */
class a_2 implements Serializable {
  private final String l;
  private final String m;

  public a_2(AccessToken accessToken) {
    this(accessToken.getToken(), com.facebook.FacebookSdk.getApplicationId());
  }

  public a_2(String accessTokenAppId, String appId) {
    this.l = Utility.isNullOrEmpty(accessTokenAppId) ? null : accessTokenAppId;
    this.m = appId;
  }

  /**
   * Serialization writes a b_2 in place of this object. Its readResolve rebuilds the key through
   * the public constructor.
   */
  private Object writeReplace() {
    return new b_2(l, m);
  }

  public String a() {
    return l;
  }

  public String b() {
    return m;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof a_2)) {
      return false;
    }
    a_2 otherKey = (a_2) other;
    return Utility.areObjectsEqual(otherKey.l, this.l) &&
        Utility.areObjectsEqual(otherKey.m, this.m);
  }

  @Override
  public int hashCode() {
    // A null field counts as 0 in the XOR hash.
    return (l == null ? 0 : l.hashCode()) ^
        (m == null ? 0 : m.hashCode());
  }

  static class b_2 implements Serializable {
    private final String l;
    private final String m;

    private b_2(String accessTokenAppId, String appId) {
      this.l = accessTokenAppId;
      this.m = appId;
    }

    private Object readResolve() {
      return new a_2(l, m);
    }
  }
}
