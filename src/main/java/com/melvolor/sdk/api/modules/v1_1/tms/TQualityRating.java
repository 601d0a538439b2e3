/*
 * Gson model for a rating body and its value. The value arrives and is stored as a string but is
 * read and written as a double.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TQualityRating implements Serializable {

  @Expose
  @SerializedName("ratingsBody")
  private String ratingsBody;

  @Expose
  @SerializedName("value")
  private String value;

  public String getRatingsBody() {
    return ratingsBody;
  }

  public void setRatingsBody(String ratingsBody) {
    this.ratingsBody = ratingsBody;
  }

  /**
   * A null or non-numeric value is caught and yields 0.0, so "7.5" gives 7.5 but "abc" gives 0.0.
   */
  public double getValue() {
    double tmp = 0.0;
    try {
      tmp = Double.parseDouble(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return tmp;
  }

  public void setValue(double value) {
    this.value = String.valueOf(value);
  }
}
