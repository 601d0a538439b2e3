/*
 * Gson model for one location entry, read from the keys distance, address, telephone and geoCode
 * through plain getters and setters. Because it is Serializable, a filled instance serializes only
 * if its TAddress and TGeoCode values are Serializable too.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TLocation implements Serializable {

  /**
   * Primitive, so an absent key leaves 0.0.
   */
  @Expose
  @SerializedName("distance")
  private double distance;

  @Expose
  @SerializedName("address")
  private TAddress address;

  @Expose
  @SerializedName("telephone")
  private String telephone;

  @Expose
  @SerializedName("geoCode")
  private TGeoCode geoCode;

  public double getDistance() {
    return distance;
  }

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public TAddress getAddress() {
    return address;
  }

  public void setAddress(TAddress address) {
    this.address = address;
  }

  public String getTelephone() {
    return telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public TGeoCode getGeoCode() {
    return geoCode;
  }

  public void setGeoCode(TGeoCode geoCode) {
    this.geoCode = geoCode;
  }
}
