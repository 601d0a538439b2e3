/*
 * Holds the parameters of a search request, which are assembled through the nested Builder. Each
 * builder setter stores one value and returns the builder for chaining, and build() copies every
 * field into a new request. The request exposes only getters, so its values are fixed once built.
 * The builder can still be changed and built again without affecting requests already made.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

public class TmsSearchRequest {

  private String startDate;
  private String theatreId;
  private int numbers;
  private String zip;
  private double lat;
  private double lng;
  private int radius;
  private String units;
  private String imageSize;
  private Boolean imageText;

  /**
   * Public, so a request can be made from any Builder directly. Values are copied as given, with
   * no validation.
   */
  public TmsSearchRequest(Builder builder) {
    startDate = builder.startDate;
    theatreId = builder.theatreId;
    numbers = builder.numbers;
    zip = builder.zip;
    lat = builder.lat;
    lng = builder.lng;
    radius = builder.radius;
    units = builder.units;
    imageSize = builder.imageSize;
    imageText = builder.imageText;
  }

  public String getStartDate() {
    return startDate;
  }

  public String getTheatreId() {
    return theatreId;
  }

  public int getNumbers() {
    return numbers;
  }

  public String getZip() {
    return zip;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public int getRadius() {
    return radius;
  }

  public String getUnits() {
    return units;
  }

  public String getImageSize() {
    return imageSize;
  }

  public Boolean getImageText() {
    return imageText;
  }

  public static class Builder {

    private String startDate;
    private String theatreId;
    /**
     * Defaults used when a setter is not called: 100 for numbers and 0 for radius.
     */
    private int numbers = 100;
    private String zip;
    /**
     * -100.0 and -200.0 lie outside the latitude range of -90 to 90 and the longitude range of
     * -180 to 180, so they never match a real position.
     */
    private double lat = -100.0;
    private double lng = -200.0;
    private int radius = 0;
    private String units;
    private String imageSize;
    /**
     * Boxed Boolean, so it stays null unless set, apart from true and false.
     */
    private Boolean imageText;

    public Builder() {
    }

    /**
     * Presets the start date and theatre ID; every other field keeps its default.
     */
    public Builder(String startDate, String theatreId) {
      this.startDate = startDate;
      this.theatreId = theatreId;
    }

    public Builder setStartDate(String startDate) {
      this.startDate = startDate;
      return this;
    }

    public Builder setTheatreId(String theatreId) {
      this.theatreId = theatreId;
      return this;
    }

    public Builder setNumbers(int numbers) {
      this.numbers = numbers;
      return this;
    }

    public Builder setZip(String zip) {
      this.zip = zip;
      return this;
    }

    public Builder setLat(double lat) {
      this.lat = lat;
      return this;
    }

    public Builder setLng(double lng) {
      this.lng = lng;
      return this;
    }

    public Builder setRadius(int radius) {
      this.radius = radius;
      return this;
    }

    public Builder setUnits(String units) {
      this.units = units;
      return this;
    }

    public Builder setImageSize(String imageSize) {
      this.imageSize = imageSize;
      return this;
    }

    public Builder setImageText(Boolean imageText) {
      this.imageText = imageText;
      return this;
    }

    public TmsSearchRequest build() {
      return new TmsSearchRequest(this);
    }
  }
}
