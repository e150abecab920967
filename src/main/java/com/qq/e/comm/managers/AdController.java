/*
 * Loads one native ad per display call and turns it into a view. Each public show method hands
 * load a builder that creates the view, binds the response and attaches it to a container or to
 * the activity's content frame. load reports 1 once the builder returns, reports 3 when the SDK
 * has no ad or anything throws, and hooks the response's click to code 4. The shown ad is kept in
 * static slots, one for banner and floating views and one for cards, which the close and click
 * handlers read and clear.
 */
package com.qq.e.comm.managers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.ad.event.AdEvent;
import com.android.ad.sdk.AdSdk;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.ad.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.zenletia.sdk.base.http.ApiResult;
import com.zenletia.sdk.base.http.HttpCallback;
import com.zenletia.sdk.base.http.HttpRequest;
import com.zenletia.sdk.base.http.ResponseError;
import com.zenletia.sdk.base.logging.JsonWrapper;

import java.util.List;

/**
 * Ad engine. Each display call loads one native ad from the vivo SDK, builds its view, shows it and
 * reports through AdEvent: 1 shown, 2 closed, 3 failed, 4 clicked, 6 done. A failure while building
 * or binding the view is reported as 3.
 */
public class AdController {
    public static final String TAG = "AdController";

    public static boolean initialized = false;
    /**
     * Banner or floating ad on screen, closed by onCloseClicked.
     */
    public static View currentView;
    public static AdEvent currentEvent;
    /**
     * Holds the tag of the last load call, set before the SDK request starts whether or not the
     * request succeeds.
     */
    public static String currentTag = "";
    /**
     * Card ad on screen, closed by onStyledCloseClicked.
     */
    public static View cardView;
    public static AdEvent cardEvent;

    /**
     * Set from the remote ad config (AdConfigCallback); the one mode flag behind isEnabled, isAdEnabled and
     * isCloseEnabled.
     */
    public static boolean enabled = false;

    /**
     * load runs this callback on a loaded response. It must create, bind and attach the view and
     * record it in a slot; anything it throws is reported as code 3.
     */
    interface ViewBuilder {
        void build(Activity activity, NativeResponse response, AdEvent event);
    }

    /**
     * All three checks return the same enabled flag, so they always agree.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isAdEnabled() {
        return enabled;
    }

    public static boolean isCloseEnabled() {
        return enabled;
    }

    public static Activity getCurrentActivity() {
        return LifecycleTracker.InstanceHolder.INSTANCE.currentActivity;
    }

    /**
     * The activity is recorded only when the tracker has none yet; a later activity does not
     * replace it here.
     */
    public static void onLogin(Activity activity) {
        LifecycleTracker tracker = LifecycleTracker.InstanceHolder.INSTANCE;
        if (tracker.currentActivity == null) {
            tracker.currentActivity = activity;
        }
    }

    /**
     * Privacy values of the remote config: (needShow, game privacy url, agreement url, tips html).
     */
    public static void loadPrivacy(Activity activity, final PrivacyConfigCallback callback) {
        AdSdk.fetchWithCallback(activity, "privacy", "", new HttpCallback() {
            @Override
            public void onSuccess(HttpRequest request, ApiResult result) {
                // Missing data falls back to an empty wrapper, so needShow becomes true and the
                // strings are whatever an empty child returns.
                JsonWrapper data = result.data == null ? JsonWrapper.getEmpty() : result.data;
                callback.callback(data.getChild("privacy_show").optBoolean(true), data.getChild("privacy_url").getString(),
                        data.getChild("agreement_url").getString(), data.getChild("privacy_html").getString());
            }

            @Override
            public void onError(HttpRequest request, ResponseError error) {
                // A failed fetch still answers, with needShow true and empty strings, so the
                // callback runs on both paths.
                callback.callback(true, "", "", "");
            }
        });
    }

    public static void showBanner(Activity activity, final ViewGroup container, AdEvent event, String tag) {
        load(activity, tag, event, new ViewBuilder() {
            @Override
            public void build(Activity activity, NativeResponse response, AdEvent event) {
                // The banner joins the caller's container, not the content frame, and takes the
                // banner/floating slot.
                NativeCardAdView view = new NativeCardAdView(activity, 0);
                view.bindAd(response, RateConfig.getRate(), null);
                container.addView(view);
                currentView = view;
                currentEvent = event;
            }
        });
    }

    public static void showDraggableBanner(Activity activity, final ViewGroup container, AdEvent event, String tag) {
        load(activity, tag, event, new ViewBuilder() {
            @Override
            public void build(Activity activity, NativeResponse response, AdEvent event) {
                // This works like showBanner but uses a DraggableAdView, and it sets no drag
                // listener, unlike showFloatingAd.
                DraggableAdView view = new DraggableAdView(activity);
                view.bindAd(response, null);
                container.addView(view);
                currentView = view;
                currentEvent = event;
            }
        });
    }

    public static void showFloatingAd(Activity activity, AdEvent event, String tag) {
        load(activity, tag, event, new ViewBuilder() {
            @Override
            public void build(Activity activity, NativeResponse response, AdEvent event) {
                final DraggableAdView view = new DraggableAdView(activity);
                view.bindAd(response, null);
                // Each drag event adds the reported delta to the current translation. For example,
                // dx 12 on a translation of 30 gives 42, measured from the view's layout position.
                view.setDragListener(new DraggableAdView.DragListener() {
                    @Override
                    public void onDrag(float dx, float dy) {
                        view.setTranslationX(view.getTranslationX() + dx);
                        view.setTranslationY(view.getTranslationY() + dy);
                    }
                });
                // The floating view is added last to the content frame, so it is drawn above the
                // children already there.
                content(activity).addView(view);
                currentView = view;
                currentEvent = event;
            }
        });
    }

    public static void showTimedAd(Activity activity, AdEvent event, String tag, final int id) {
        // The id is stored before loading, so it is set even when the load then fails.
        TimedAdState.lastId = id;
        showCard(activity, event, tag, id);
    }

    /**
     * Without an id the card is built with 0, and TimedAdState.lastId keeps its old value.
     */
    public static void showTimedAd(Activity activity, AdEvent event, String tag) {
        showCard(activity, event, tag, 0);
    }

    public static void showInterstitial(Activity activity, AdEvent event, String tag) {
        showCard(activity, event, tag, 0);
    }

    /**
     * Cards fill the content frame, MATCH_PARENT both ways, and take the card slot, so
     * onStyledCloseClicked closes them and onCloseClicked does not.
     */
    private static void showCard(Activity activity, AdEvent event, String tag, final int id) {
        load(activity, tag, event, new ViewBuilder() {
            @Override
            public void build(Activity activity, NativeResponse response, AdEvent event) {
                NativeAdCardView view = new NativeAdCardView(activity, id);
                view.bindAd(response, null);
                content(activity).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                cardView = view;
                cardEvent = event;
            }
        });
    }

    /**
     * Full screen popup; it closes itself after 5 s or on its close text.
     */
    public static void showPopup(Activity activity, AdEvent event) {
        load(activity, "", event, new ViewBuilder() {
            @Override
            public void build(Activity activity, NativeResponse response, final AdEvent event) {
                // The popup goes into neither slot, so onCloseClicked and clearAds never touch it;
                // only its own dismiss removes it and reports 2.
                final NativeAdView view = new NativeAdView(activity, 5);
                view.bindAd(response, new NativeAdView.ActionListener() {
                    @Override
                    public void dismiss() {
                        remove(view);
                        event.result(2);
                    }
                });
                content(activity).addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    /**
     * The slot is read and cleared before the view is removed and 2 is sent. A callback that
     * starts a new banner therefore fills a fresh slot that is not wiped afterwards. When the slot
     * is empty, nothing is reported.
     */
    public static void onCloseClicked() {
        View view = currentView;
        AdEvent event = currentEvent;
        currentView = null;
        currentEvent = null;
        remove(view);
        if (event != null) {
            event.result(2);
        }
    }

    /**
     * A card sends both 2 (closed) and 6 (done), in that order, after its slot is cleared.
     */
    public static void onStyledCloseClicked() {
        View view = cardView;
        AdEvent event = cardEvent;
        cardView = null;
        cardEvent = null;
        remove(view);
        if (event != null) {
            event.result(2);
            event.result(6);
        }
    }

    /**
     * The clicked ad opened its landing page, so it leaves the screen without a close code.
     */
    public static void onTimedAdClicked() {
        // Unlike onStyledCloseClicked, this removes the view before it clears the slot, and the
        // dropped event gets no further code from this card.
        remove(cardView);
        cardView = null;
        cardEvent = null;
    }

    /**
     * A floating click empties the banner/floating slot silently, in the same way as clearAds.
     */
    public static void onFloatingAdClicked() {
        clearAds();
    }

    /**
     * Removes the banner or floating view without reporting any code and leaves cards and popups
     * in place.
     */
    public static void clearAds() {
        remove(currentView);
        currentView = null;
        currentEvent = null;
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Does nothing for null or for a view with no parent, so closing twice removes the view only
     * once.
     */
    private static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static void load(final Activity activity, String tag, final AdEvent event, final ViewBuilder builder) {
        currentTag = tag;
        try {
            new VivoNativeAd(activity, tag, new VivoNativeAd.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeResponse> responses) {
                    boolean shown = false;
                    try {
                        // Only the first response is used; an empty list throws here and is
                        // reported as 3.
                        NativeResponse response = responses.get(0);
                        // The handler is set before build, so it is already in place when the
                        // builder binds the response.
                        response.clickHandler = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                event.result(4);
                            }
                        };
                        builder.build(activity, response, event);
                        shown = true;
                    } catch (Throwable t) {
                        Log.w(TAG, "ad view failed", t);
                    }
                    // Code 1 means the builder returned without throwing. For example, a missing
                    // content frame makes addView throw, which is logged and gives 3.
                    event.result(shown ? 1 : 3);
                }

                @Override
                public void onNoAD(VivoAdError error) {
                    event.result(3);
                }
            }).loadAd();
        } catch (Throwable t) {
            // A throw while creating the ad object or starting its load is also reported as 3, on
            // the calling thread.
            event.result(3);
        }
    }
}
