package com.melvolor.sdk;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "customerCampus";
  public static final String FLAVOR_customer = "campus";
  public static final String FLAVOR_access = "customer";
  public static final boolean SHOW_TILES_INFO = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melvolor.sdk";
  public static final boolean SHOW_FLOOR_CORNERS = false;
  public static final boolean DEBUG = false;
  public static final SDKAccess SDK_ACCESS = SDKAccess.CUSTOMER;
  public static final String IMAGES_ENDPOINT = "https://static.maps-service.example/";
  public static final long[] SDK_BUILDINGS_IDS = new long[] {30221L,30225L};
  public static final double SDK_BUILDING_LAT = 32.879000670898;
  public static final double SDK_BUILDING_LNG = -117.2246802537;
  public static final String API_ENDPOINT = "https://api.maps-service.example";
  public static final String API_ENDPOINT_DEV = "https://staging-api.maps-service.example";
  public static final String IMAGES_ENDPOINT_DEV = "https://staging-static.maps-service.example/";
  public static final boolean USE_TILES = true;
  public static final boolean GPS_FIXED_LOCATION_ENABLED = false;
  public static final double GPS_FIXED_LOCATION_LAT = 32.87918775055586;
  public static final double GPS_FIXED_LOCATION_LNG = -117.22448695244175;
  public static final String EPIC_CLIENT_ID_SANDBOX = "YOUR_EPIC_CLIENT_ID_SANDBOX";
  public static final String EPIC_CLIENT_ID = "YOUR_EPIC_CLIENT_ID";
  public static final String EPIC_AUTH_DOMAIN = "https://auth.maps-service.example/epic_auth";
  public static final String EPIC_AUTH_DOMAIN_SANDBOX = "https://staging-auth.maps-service.example/epic_auth";
}
