package com.facebook.appevents;

import com.facebook.AccessToken;
import com.facebook.internal.Utility;

import java.io.Serializable;

/**
 * Key of access-token app id and app id. Both fields take part in equality and hashing.
 */
class AccessTokenAppIdPair implements Serializable {
  /**
   * Equality and hashCode use both fields, so the two must not change after construction.
   */
  private final String accessTokenString;
  private final String applicationId;

  public AccessTokenAppIdPair(AccessToken accessToken) {
    this(accessToken.getToken(), com.facebook.FacebookSdk.getApplicationId());
  }

  public AccessTokenAppIdPair(String accessTokenAppId, String appId) {
    // An empty token is kept as null, so an empty and a null token give equal keys with equal
    // hashes.
    this.accessTokenString = Utility.isNullOrEmpty(accessTokenAppId) ? null : accessTokenAppId;
    this.applicationId = appId;
  }

  /**
   * Serialization writes a SerializationProxyV1 in place of this object. Its readResolve rebuilds
   * the key through the public constructor.
   */
  private Object writeReplace() {
    return new SerializationProxyV1(accessTokenString, applicationId);
  }

  public String getAccessTokenString() {
    return accessTokenString;
  }

  public String getApplicationId() {
    return applicationId;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof AccessTokenAppIdPair)) {
      return false;
    }
    AccessTokenAppIdPair otherKey = (AccessTokenAppIdPair) other;
    return Utility.areObjectsEqual(otherKey.accessTokenString, this.accessTokenString) &&
        Utility.areObjectsEqual(otherKey.applicationId, this.applicationId);
  }

  @Override
  public int hashCode() {
    // A null field counts as 0 in the XOR hash.
    return (accessTokenString == null ? 0 : accessTokenString.hashCode()) ^
        (applicationId == null ? 0 : applicationId.hashCode());
  }

  /**
   * The proxy keeps both fields as given. readResolve goes through the constructor, so the
   * empty-to-null rule is applied again.
   */
  static class SerializationProxyV1 implements Serializable {
    private final String accessTokenString;
    private final String applicationId;

    private SerializationProxyV1(String accessTokenAppId, String appId) {
      this.accessTokenString = accessTokenAppId;
      this.applicationId = appId;
    }

    private Object readResolve() {
      return new AccessTokenAppIdPair(accessTokenString, applicationId);
    }
  }
}
