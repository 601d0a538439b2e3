/*
 * Gson model for one showtime: a ticket link, a barg flag, a date-time, the TTheatre it plays at
 * and a quals string, each with a getter and setter.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TShowTime implements Serializable {

  /**
   * The JSON key is spelled ticketURI, while the field and its accessors use ticketUri.
   */
  @Expose
  @SerializedName("ticketURI")
  private String ticketUri;

  @Expose
  @SerializedName("barg")
  private boolean barg;

  /**
   * Kept as the raw string from JSON; nothing here parses it into a date.
   */
  @Expose
  @SerializedName("dateTime")
  private String dateTime;

  @Expose
  @SerializedName("theatre")
  private TTheatre theatre;

  @Expose
  @SerializedName("quals")
  private String quals;

  public TTheatre getTheatre() {
    return theatre;
  }

  public void setTheatre(TTheatre theatre) {
    this.theatre = theatre;
  }

  public String getDateTime() {
    return dateTime;
  }

  public void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  public boolean isBarg() {
    return barg;
  }

  public void setBarg(boolean barg) {
    this.barg = barg;
  }

  public String getTicketUri() {
    return ticketUri;
  }

  public void setTicketUri(String ticketUri) {
    this.ticketUri = ticketUri;
  }

  public String getQuals() {
    return quals;
  }

  public void setQuals(String quals) {
    this.quals = quals;
  }
}
