package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.utilities.documents.IBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Class which provides functionality for loading images from various data sources
 */
public class ImageLoader {

    /**
     * Get the max amount of memory the vm will attempt to use, in kilobytes
     */
    private static final int MAX_MEMORY
            = (int) (Runtime.getRuntime().maxMemory()/1024);
    /**
     * Set up a cache size for the LRUCache (1/8 of total memory)
     */
    private static final int CACHE_SIZE
            = MAX_MEMORY/8;
    /**
     * Provider images will be scaled down to 400x400 or less by the web service
     */
    private static final Size MAX_PROVIDER_IMAGE_SIZE = new Size(400, 400);

    /**
     * Singleton reference to URL web service API, to allow for mocking
     */
    private static URLImageWebServiceAPI sURLWebServiceAPI = URLImageWebServiceAPI.getApi();

    /**
     * Singleton reference to blob web service API (image endpoints), to allow for mocking
     */
    private static IBlobImageWebServiceAPI sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();

    /**
     * Singleton reference to blob web service API (resource endpoint)
     */
    private static final IBlobResourceWebServiceAPI sBlobResourceWebServiceAPI = GeneratedBlobResourceWebServiceAPI.getApi();

    /**
     * LRUCachce to store images that are used by the ImageLoader for future use
     */
    private static LruCache<String, BitmapDrawable> sCache
            = createCache();
    /**
     * Set to hold any invalid image urls, so that we don't keep trying requests for them
     */
    private static HashSet<String> sInvalidURLs
            = new HashSet<>();
    /**
     * Set to hold any provider ids where the blob pictures could not be loaded
     */
    private static HashSet<String> sInvalidProviderIDs
            = new HashSet<>();

    /**
     * Any requests which affect the cache must be queued into this list in order to avoid issues with duplicated requests.
     * This is necessary to allow us to load cached images asynchronously while also ensuring we are not duplicating requests.
     */
    private static final List<RedundantCachedImageRequest> sRedundantRequests = new ArrayList<>();

    /**
     * Interface for receiving the loading result callback from ImageLoader
     */
    public interface ILoadingListener {
        void onSuccess(BitmapDrawable result);
        void onFailure();
    }

    /**
     * Returns true if there is an image associated with the datasource passed in.
     * @param imageDataSource An instance of IImageDataSource
     * @return True if the ImageLoader can load the dataSource { IImageDataSource } with the current information based on data source type.
     */
    public static boolean canLoadImage(final IImageDataSource imageDataSource) {
        return canLoadImage(imageDataSource, null);
    }

    /**
     * Returns true if there is an image associated with the datasource passed in.
     * @param imageDataSource An instance of IImageDataSource
     * @param patientContext The current patient context, may be null
     * @return True if the ImageLoader can load the dataSource { IImageDataSource } with the current information based on data source type.
     */
    public static boolean canLoadImage(final IImageDataSource imageDataSource, final PatientContext patientContext) {
        // PatientContext is passed where an OrganizationContext is expected, so it is one. With a
        // null context, a provider source whose image is on blob is reported as not loadable.
        return isValidImageSource(imageDataSource, patientContext);
    }

    /**
     * This method does most of the heavy lifting in terms of checking if an image url/reference is valid
     * and if necessary making the appropriate network request to get the image
     * @param imageDataSource the imageDataSource to validate/load data from
     * @param context context
     * @param imageListener A callback that will be called with the loaded bitmap or failure
     */
    public static void loadImage(final Context context, final IImageDataSource imageDataSource, final IImageLoaderListener imageListener) {
        loadImage(context, imageDataSource, imageListener, null);
    }
    /**
     * This method does most of the heavy lifting in terms of checking if an image url/reference is valid
     * and if necessary making the appropriate network request to get the image
     * @param imageDataSource the imageDataSource to validate/load data from
     * @param context context
     * @param imageListener A callback that will be called with the loaded bitmap or failure
     * @param patientContext The current patient context, at this point is just used to check for blob images
     */
    public static void loadImage(final Context context, final IImageDataSource imageDataSource, final IImageLoaderListener imageListener, final PatientContext patientContext) {

        // Rejected sources get the failure callback synchronously, before any theme or cache
        // lookup. imageListener must be non-null here and on every later path.
        if (!canLoadImage(imageDataSource, patientContext)) {
            imageListener.onImageLoadFailed(imageDataSource);
            return;
        }
        final IPETheme localTheme = ContextProvider.getThemeForCurrentOrganization();

        // Local images, theme images, person bitmaps and cache hits are delivered synchronously on
        // the calling thread with no network call. Everything else goes through the deduplicated
        // asynchronous path.
        final Bitmap localImage = getLocalImage(imageDataSource, localTheme);

        if (localImage != null) {
            imageListener.onImageLoaded(new BitmapDrawable(context.getResources(), localImage), imageDataSource);
        } else {
            ILoadingListener loadingListener = new ILoadingListener() {
                @Override
                public void onSuccess(BitmapDrawable bitmap) {
                    //we load the bitmap and also add it to the cache for future use (if applicable)
                    if ((imageDataSource instanceof ICacheableImageDataSource)) {
                        //only cache it if we have a cache key to use
                        String cacheKey = getCacheKey((ICacheableImageDataSource)imageDataSource);
                        // Every listener sharing a deduplicated request runs this, so the same key
                        // may be put several times, each time with the same drawable.
                        if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                            sCache.put(cacheKey, bitmap);
                        }
                    }
                    imageListener.onImageLoaded(bitmap, imageDataSource);
                }

                @Override
                public void onFailure() {
                    //add the url to our exclude set of invalid urls
                    //add the providerID to our exclude set of pull blob photo calls when we don't have access
                    if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)imageDataSource).hasImageOnBlob()) {
                        // Once recorded, the provider ID or URL fails isValidImageSource for the
                        // rest of the process, so later loadImage calls fail at once without a
                        // request. Only resetDependenciesToDefaults or the test setters clear
                        // these sets.
                        sInvalidProviderIDs.add(((IProviderImageDataSource)imageDataSource).getProviderID());
                    } else {
                        sInvalidURLs.add(imageDataSource.getImageURL());
                    }
                    imageListener.onImageLoadFailed(imageDataSource);
                }
            };
            loadImageWithoutRedundancy(context, imageDataSource, localTheme, loadingListener, patientContext);
        }

    }

    @Nullable
    public static Bitmap getLocalImage(final IImageDataSource imageDataSource, final IPETheme localTheme) {
        // Checks run in a fixed order and the first match wins: explicit local image, theme key,
        // person bitmap, then the memory cache.
        if (imageDataSource instanceof LocalImageDataSource) {
            return BitmapUtil.convertBitmapDrawableToBitmap(((LocalImageDataSource)imageDataSource).getLocalImage());
        }
        if (imageDataSource instanceof ImageKeyDataSource) {
            // With no theme, the fallback is returned directly, even when it is null, and the
            // cache is not consulted.
            if (localTheme == null) {
                // theme didn't exist, so we fall back to the fall back image
                return BitmapUtil.convertBitmapDrawableToBitmap(((ImageKeyDataSource)imageDataSource).getFallbackBitmap());
            }
            //check the theme's locally available images for the key
            Bitmap themeImage = localTheme.getImageForKeyFromLocal(((ImageKeyDataSource) imageDataSource).getImageKey());
            if (themeImage != null) {
                return themeImage;
            }
        }
        if (imageDataSource instanceof PersonPhotoDataSource) {
            Bitmap result = ((PersonPhotoDataSource)imageDataSource).getLocalBitmap();
            if (result != null) {
                return result;
            }
        }
        if (imageDataSource instanceof ICacheableImageDataSource) {
            //if we have a cacheable source, we should check the cache to see if we already have a bitmap
            String cacheKey = getCacheKey((ICacheableImageDataSource)imageDataSource);
            // A blank key means the source is never cached, so no lookup is made.
            if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                BitmapDrawable cached = sCache.get(cacheKey);
                if (cached != null) {
                    return cached.getBitmap();
                }
            }
        }
        return null;
    }

    /**
     * Invalidates any cached images for the passed in ICacheableImageDataSource
     * @param imageDataSource An instance of ICacheableImageDataSource
     */
    public static void invalidateCache(final ICacheableImageDataSource imageDataSource) {
        // The key depends on the organization context current at call time. This must run under
        // the same organization context that loaded the image, or it removes nothing.
        String cacheKey = getCacheKey(imageDataSource);
        if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
            sCache.remove(cacheKey);
        }
    }

    /**
     * Returns true if provider photos are enabled.
     * @return true if provider photos are enabled, false otherwise.
     */
    public static boolean isProviderPhotosEnabled() {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            return organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS);
        }
        return false;
    }

    /**
     * Returns true if ShouldUseOrgLogoCE is enabled for the passed in organization context.
     * @param  organizationContext The OrganizationContext to check flags for
     * @return true if ShouldUseOrgLogoCE is enabled, false otherwise
     */
    public static boolean shouldUseOrgLogoCE(OrganizationContext organizationContext) {
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            return organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
        }
        return false;
    }

    /**
     * Given a DataSource and OrganizationContext (which can be null if there is not an active session), returns true if we think the imageDataSource is valid
     * @param imageDataSource the data source to check validity for
     * @param organizationContext the active organization context, null if not signed in
     * @return true if the imageDataSource is valid and possibly loadable
     */
    private static boolean isValidImageSource(IImageDataSource imageDataSource, OrganizationContext organizationContext) {
        // Branch order matters. Local, image key and person photo sources are accepted before the
        // cache-key check, so they need no cache key. Any other cacheable source without a key is
        // rejected even if it has a blob or a URL.
        if (imageDataSource == null) {
            //dataSource is null
            return false;
        } else if (imageDataSource instanceof LocalImageDataSource) {
            //if we have an imageDataSource containing a local image, we just need to make sure we have a local image
            return ((LocalImageDataSource)imageDataSource).getLocalImage() != null;
        }  else if (imageDataSource instanceof ImageKeyDataSource) {
            //if trying to load with ImageKey, check if the imageKey or fallbackImage are valid
            ImageKeyDataSource ikdSource = ((ImageKeyDataSource)imageDataSource);
            return ikdSource.getImageKey() != null || ikdSource.getFallbackBitmap() != null;
        }  else if (imageDataSource instanceof PersonPhotoDataSource) {
            PersonPhotoDataSource photoDataSource = (PersonPhotoDataSource)imageDataSource;
            //if trying to load with PersonPhotoModel, verify we either have a local bitmap or the model suggests there is an image on blob.
            return photoDataSource.getLocalBitmap() != null || photoDataSource.hasImageOnBlob();
        } else if (imageDataSource instanceof ICacheableImageDataSource &&
                StringUtils.isNullOrWhiteSpace(getCacheKey((ICacheableImageDataSource)imageDataSource))) {
            //a cacheable dataSource without a cache key cannot be loaded
            return false;
        } else if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)imageDataSource).hasImageOnBlob()) {
            //if trying to load from provider blob, check if we have the necessary data for getting the blob
            IProviderImageDataSource providerImageDataSource = ((IProviderImageDataSource) imageDataSource);
            //verify that the organization context is a valid context with the appropriate features, and the providerID is verified
            return organizationContext != null && organizationContext.getOrganization() != null &&
                    organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS) &&
                    !StringUtils.isNullOrWhiteSpace(providerImageDataSource.getProviderID()) &&
                    !sInvalidProviderIDs.contains(providerImageDataSource.getProviderID());
        } else {
            //this is for loading from a URL, so just check if we have a URL
            String imageURL = imageDataSource.getImageURL();
            // URLs that failed before are never retried.
            return !StringUtils.isNullOrWhiteSpace(imageURL) && URLUtil.isValidUrl(imageURL) && !sInvalidURLs.contains(imageURL);
        }
    }

    /**
     * Loads the image from the respective data source without any cache hits, but will deduplicate requests so that we will only ever be processing or looking up a cached image once.
     * @param context The necessary context for image operations
     * @param dataSource The ImageDataSource to load the image from
     * @param localTheme The current CMS theme
     * @param imageListener The ILoadingListener provided by the Caller
     * @param patientContext If we are currently in a patient context. If not, this should be null.
     */
    private static void loadImageWithoutRedundancy(final Context context, final IImageDataSource dataSource, final IPETheme localTheme, final ILoadingListener imageListener, final PatientContext patientContext) {
        // The size limit is set for any provider source but is used only on the URL path, that is,
        // when the provider has no blob image or no patient context is given.
        ILoadingListener listener = imageListener;
        Size providerImgMaxSize = null;
        if (dataSource instanceof IProviderImageDataSource) {
            providerImgMaxSize = MAX_PROVIDER_IMAGE_SIZE;
        }
        if (dataSource instanceof ICacheableImageDataSource) {
            // Lookup and registration happen under one lock so two concurrent calls for the same
            // source can't both start a request. A match only appends the listener and returns;
            // the pending request delivers its result to every waiting listener.
            synchronized (sRedundantRequests) {
                RedundantCachedImageRequest existingRequest = getMatchingRedundantRequest((ICacheableImageDataSource)dataSource);
                if (existingRequest != null) {
                    //if we have an existing request, simply add the listener but don't do any more processing
                    existingRequest.redundantListeners.add(imageListener);
                    return;
                } else {
                    // From here on the wrapper is the listener handed to the loader, so completion
                    // fans out to all waiters and removes the entry. Non-cacheable sources skip
                    // this block and are never deduplicated.
                    listener = createNewRedundantRequest((ICacheableImageDataSource)dataSource, imageListener);
                }
            }
        }
        if (dataSource instanceof ImageKeyDataSource) {
            loadImageKeySource((ImageKeyDataSource)dataSource, localTheme, listener);
        } else if (dataSource instanceof IProviderImageDataSource
                && ((IProviderImageDataSource)dataSource).hasImageOnBlob()
                && patientContext != null) {
            loadImageProviderBlobSource(context, (IProviderImageDataSource)dataSource, patientContext, listener);
        } else if (dataSource instanceof PersonPhotoDataSource) {
            //PersonPhoto
            loadImagePersonSource(context, (PersonPhotoDataSource)dataSource, listener);
        } else {
            //regular old imagesource
            loadImageUrlSource(context, dataSource, listener, providerImgMaxSize);
        }
    }

    private static void loadImageUrlSource(final Context context, final IImageDataSource dataSource, final ILoadingListener imageListener, Size urlImageServiceMaxSize) {
        //fetch the image using the ImageWebService
        String imageURL = dataSource.getImageURL();
        // This repeats the validity check for callers that reach this path directly; a blank URL
        // fails without a request.
        if (StringUtils.isNullOrWhiteSpace(imageURL)) {
            imageListener.onFailure();
            return;
        }
        // urlImageServiceMaxSize is non-null (400x400) only for provider sources.
        final WebService webService = sURLWebServiceAPI.getURLPhoto(imageURL, urlImageServiceMaxSize);
        webService.setCompleteListener((OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>) dataObject -> {
            if (dataObject == null) {
                imageListener.onFailure();
            } else {
                // The first pass yields either a decoded bitmap or, when the image has to be
                // downsampled, only a sample size.
                if (dataObject.hasBitmap()) {
                    imageListener.onSuccess(new BitmapDrawable(context.getResources(), dataObject.getBitmap()));
                } else if (dataObject.hasSampleSize()) {
                    //we need to pull the data again. At this point, the stream will be used up
                    webService.setResponseProcessor(new ImageResponseProcessor(dataObject, urlImageServiceMaxSize));
                    // The same WebService is run again with a processor that decodes using the
                    // sample size, and with a new complete listener. The error listener set below
                    // is still in effect for this second run.
                    webService.setCompleteListener((OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>) resampledObject -> {
                        if (resampledObject == null || !resampledObject.hasBitmap()) {
                            imageListener.onFailure();
                        } else {
                            imageListener.onSuccess(new BitmapDrawable(context.getResources(),
                                    resampledObject.getBitmap()));
                        }
                    });
                    webService.run();
                } else {
                    imageListener.onFailure();
                }
            }
        }
        );
        // This is set before the first run, so network errors on either pass report failure.
        webService.setErrorListener(ex -> imageListener.onFailure());
        webService.run();
    }

    private static void loadImageProviderBlobSource(final Context context, final IProviderImageDataSource dataSource, final PatientContext patientContext, final ILoadingListener imageListener) {
        //fetch the image from the ProviderImages WebService
        IOrganizationInfo org = dataSource.getOrganization();
        // With no organization on the source, orgID is null and the request is treated as
        // internal.
        String orgID = org == null ? null : org.getOrganizationID();
        boolean isExternal = org != null && org.isExternal();
        sBlobWebServiceAPI.getProviderBlobPhoto(patientContext, dataSource.getProviderID(), orgID, isExternal, dataSource.isProviderIdEncrypted(), true)
                .setCompleteListener(dataObject -> {
                    if (dataObject == null) {
                        imageListener.onFailure();
                    } else {
                        // A response with no photo bytes but a ticket needs a second request to
                        // the blob resource endpoint. A response with neither goes to the else
                        // branch and fails because nothing decodes.
                        if(!dataObject.hasData() && !StringUtils.isNullOrWhiteSpace(dataObject.getBlobResourceTicket())) {
                            /*
                             * The ProviderBlobPhotoResponse contains the blob resource ticket of the image instead of the image itself
                             * Hence retrieving the photo from blob endpoint
                             */
                            String externalOrgId = org != null && org.isExternal() ? org.getOrganizationID() : null;
                            GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(patientContext, dataObject.getBlobResourceTicket(), externalOrgId)
                                    .setCompleteListener(blobData -> {
                                        // Storing the bytes as the raw photo lets getProviderImage
                                        // decode them, since the Base64 field is blank whenever
                                        // hasData was false. A null result leaves no data and
                                        // reports failure.
                                        dataObject.setBlobData(blobData);
                                        // here re-use the code from ProviderBlobPhotoResponse to extract bitmap from the byte
                                        BitmapDrawable providerImage = dataObject.getProviderImage(context);
                                        if (providerImage != null) {
                                            imageListener.onSuccess(providerImage);
                                        } else {
                                            imageListener.onFailure();
                                        }
                                    })
                                    .setErrorListener(ex -> imageListener.onFailure()).run();
                        } else {
                            BitmapDrawable providerImage = dataObject.getProviderImage(context);
                            if (providerImage != null) {
                                imageListener.onSuccess(providerImage);
                            } else {
                                imageListener.onFailure();
                            }
                        }
                    }
                })
                .setErrorListener(ex -> imageListener.onFailure())
                .run();
    }

    private static void loadImagePersonSource(final Context context, PersonPhotoDataSource imageDataSource, final ILoadingListener imageListener) {
        if (!imageDataSource.hasImageOnBlob()) {
            imageListener.onFailure();
            return;
        }

        // A person photo needs a non-blank ticket. The blob is fetched with the signed-in user's
        // context, not a patient context, and with no external organization.
        String blobTicket = imageDataSource.getBlobResourceTicket();
        if (StringUtils.isNullOrWhiteSpace(blobTicket)) {
            imageListener.onFailure();
            return;
        }

        // Without the application component there is no user context to request with, so this
        // fails instead of calling the service.
        IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (componentAPI == null) {
            imageListener.onFailure();
            return;
        }
        UserContext userContext = componentAPI.getCurrentUserContext();

        sBlobResourceWebServiceAPI.getBlobResource(
                userContext,
                blobTicket,
                null)
                .setCompleteListener(imageBytes -> {
                    if (imageBytes == null) {
                        imageListener.onFailure();
                    } else {
                        // The bytes are decoded at full size with no downsampling; undecodable
                        // data yields null and a failure.
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        if (imageBitmap != null) {
                            imageListener.onSuccess(new BitmapDrawable(context.getResources(), imageBitmap));
                        } else {
                            imageListener.onFailure();
                        }
                    }
                })
                .setErrorListener(ex -> imageListener.onFailure())
                .run();
    }

    /**
     * Loads an image with the CMS key from a {@link ImageKeyDataSource}. On failure, loads the fallback image in the data source
     * @param imageDataSource The data source in which to load the image from.
     * @param localTheme The theme in which to load the key from.
     */
    private static void loadImageKeySource(final ImageKeyDataSource imageDataSource, final IPETheme localTheme, final ILoadingListener imageListener) {
        // With a null theme the fallback is the only option, and it counts as success even though
        // no theme image was found.
        if (localTheme == null) {
            // theme didn't exist, so we fall back to the fall back image
            BitmapDrawable fallbackBitmap = imageDataSource.getFallbackBitmap();
            if (fallbackBitmap != null) {
                imageListener.onSuccess(fallbackBitmap);
            } else {
                imageListener.onFailure();
            }
        } else {
            //check the theme. use the fallback if the key can't be found
            localTheme.getImageForKey(imageDataSource.getImageKey(), new ILoadingListener() {
                @Override
                public void onSuccess(BitmapDrawable result) {
                    imageListener.onSuccess(result);
                }

                @Override
                public void onFailure() {
                    BitmapDrawable fallbackBitmap = imageDataSource.getFallbackBitmap();
                    if (fallbackBitmap != null) {
                        imageListener.onSuccess(fallbackBitmap);
                    } else {
                        imageListener.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Generates an appropriate cache key for a given ICacheableImageDataSource. This will be a combination of the OrganizationID of the user
     * context and the imageURL of the IImageDataSource
     * @param imageDataSource the ICacheableImageDataSource to generate a key for
     * @return the String key representing this source for caching purposes
     */
    static String getCacheKey(final ICacheableImageDataSource imageDataSource) {
        // Key formats, with organization ID 12: a provider blob source with ID 34 gives
        // "ORG|12|Provider|34"; an image URL u gives "ORG|12|u", or just "u" when there is no
        // organization context.
        String organizationID = null;
        //we prefer to use the organizationID from the org context, but if we are dealing with external provider photos, we will use that organizationID instead
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            organizationID = organizationContext.getOrganization().getIdentifier();
        }
        // Provider blob keys ignore the image URL, so each provider maps to one entry whatever its
        // URL.
        if (imageDataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)imageDataSource).hasImageOnBlob()) {
            // for provider blob photos, use Provider|[Provider ID]
            // we will use the organization from the provider data source as long as it is external
            String providerID = ((IProviderImageDataSource)imageDataSource).getProviderID();
            if (StringUtils.isNullOrWhiteSpace(providerID)) {
                //must have a valid providerID to do the caching
                return null;
            }
            IOrganizationInfo org = ((IProviderImageDataSource)imageDataSource).getOrganization();
            // An external provider's own organization ID replaces the session's, keeping photos of
            // providers with the same ID in different organizations apart.
            if (org != null && org.isExternal()) {
                organizationID = org.getOrganizationID();
            }
            // Without any organization ID no key is produced, so such a source is neither cached
            // nor, if cacheable, accepted by isValidImageSource.
            if (StringUtils.isNullOrWhiteSpace(organizationID)) {
                //we need a valid organizationID to do the caching
                return null;
            }
            return getCacheKeyPrefixForOrganizationID(organizationID) + "Provider|" + providerID;
        }
        String key = imageDataSource.getImageURL();
        if (StringUtils.isNullOrWhiteSpace(key)) {
            return null;
        }
        return StringUtils.isNullOrWhiteSpace(organizationID) ? key : getCacheKeyPrefixForOrganizationID(organizationID) + key;
    }

    /**
     * Get the cache key prefix given organizationID formatted for the key.
     * @param organizationID The organization ID. Would be local organization ID or external organization ID in most cases.
     * @return The prefix.
     */
    private static String getCacheKeyPrefixForOrganizationID(String organizationID) {
        return "ORG|" + organizationID + "|";
    }

    /**
     * Method for overriding the base URLImageWebServiceAPI to allow for mocking
     * @param mockAPI instance of the MockURLWebServiceAPI to use
     */
    static void setURLServiceAPI(final URLImageWebServiceAPI mockAPI) {
        // These test hooks swap shared static state, which affects every caller in the process.
        sURLWebServiceAPI = mockAPI;
    }

    /**
     * Method for overriding the base IBlobImageWebServiceAPI to allow for mocking
     * @param mockAPI instance of the IBlobImageWebServiceAPI to use
     */
    static void setBlobServiceAPI(final IBlobImageWebServiceAPI mockAPI) {
        sBlobWebServiceAPI = mockAPI;
    }

    /**
     * Method for overriding the base cache to allow for mocking
     * @param newCache A new cache instance to use for the ImageLoader
     */
    static void setCache(final LruCache<String, BitmapDrawable> newCache) {
        sCache = newCache;
    }

    /**
     * Method for providing an existing set to use for invalid URLs to allow for setting up test values
     * @param urlSet a set of string urls
     */
    static void setInvalidURLSet(final HashSet<String> urlSet) {
        sInvalidURLs = urlSet;
    }

    /**
     * Method for providing an existing set to use for invalid provider IDs to allow for setting up test values
     * @param providerSet a set of string provider IDs
     */
    static void setInvalidProvidersSet(final HashSet<String> providerSet) {
        sInvalidProviderIDs = providerSet;
    }

    /**
     * Method for resetting all static data back to defaults, used mostly in testing.
     */
    static void resetDependenciesToDefaults() {
        // sRedundantRequests and the blob resource API are not reset here; the resource API field
        // is final.
        sURLWebServiceAPI = URLImageWebServiceAPI.getApi();
        sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();
        sCache = createCache();
        sInvalidURLs = new HashSet<>();
        sInvalidProviderIDs = new HashSet<>();
    }

    /**
     * Creates the image cache, sized in kilobytes of bitmap memory
     */
    private static LruCache<String, BitmapDrawable> createCache() {
        return new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    @Nullable
    private static RedundantCachedImageRequest getMatchingRedundantRequest(@NonNull ICacheableImageDataSource dataSource) {
        // This is a linear scan under the caller's lock. Matching uses matchesDataSource rather
        // than equals, so distinct objects describing the same image share one request.
        for (RedundantCachedImageRequest request : sRedundantRequests) {
            if (request.source.matchesDataSource(dataSource)) {
                return request;
            }
        }
        return null;
    }

    @NonNull
    private static RedundantCachedImageRequest createNewRedundantRequest(@NonNull ICacheableImageDataSource dataSource, @NonNull ILoadingListener loadingListener) {
        RedundantCachedImageRequest retVal = new RedundantCachedImageRequest(dataSource, loadingListener);
        // The caller must hold the sRedundantRequests lock. The entry stays until the request
        // reports success or failure.
        sRedundantRequests.add(retVal);
        return retVal;
    }

    private static class RedundantCachedImageRequest implements ILoadingListener {
        private final List<ILoadingListener> redundantListeners = new ArrayList<>();
        private final ICacheableImageDataSource source;
        private final ILoadingListener listener;

        public RedundantCachedImageRequest(@NonNull ICacheableImageDataSource source, @NonNull ILoadingListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void onSuccess(BitmapDrawable result) {
            // Listeners run while the lock is held, the original one first, and the entry is
            // removed only after all are notified. Another thread registering the same source
            // waits for the lock, finds no entry and starts its own request.
            synchronized (sRedundantRequests) {
                listener.onSuccess(result);
                for (ILoadingListener redundantListener : redundantListeners) {
                    redundantListener.onSuccess(result);
                }
                sRedundantRequests.remove(this);
            }
        }

        @Override
        public void onFailure() {
            synchronized (sRedundantRequests) {
                // Same ordering as onSuccess. Each waiter runs its own failure handling, so the
                // invalid-set insertion in loadImage happens once per waiter.
                listener.onFailure();
                for (ILoadingListener redundantListener : redundantListeners) {
                    redundantListener.onFailure();
                }
                sRedundantRequests.remove(this);
            }
        }
    }

    /**
     * Displays an organization logo from the given data source as a circular image.
     * @param context The context to use.
     * @param imageDataSource The data source of the logo.
     * @param imageView The image view to show the logo in.
     */
    public static void displayOrganizationLogo(final Context context, ICacheableImageDataSource imageDataSource, final ImageView imageView) {
        final int backgroundColor = ContextCompat.getColor(context, R.color.wp_portrait_default_background);

        // This uses the overload without a patient context, so provider sources with a blob image
        // always show the default logo here. Cached logos are set synchronously before this method
        // returns.
        loadImage(context, imageDataSource, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource dataSource) {
                CircularBitmapDrawable drawable = new CircularBitmapDrawable(context,
                        image.getBitmap(), ' ', backgroundColor, 1.0f);
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                imageView.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }



}
