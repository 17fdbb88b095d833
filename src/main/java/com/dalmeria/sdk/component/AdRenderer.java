/*
 * Base for ad renderers that inflate a layout into a NativeAdView and wire it to a
 * VideoInterstitialAd session. attachTo does the work once per instance: it inflates the layout
 * and swaps out the previous renderer's container. It then applies the background, asks the
 * subclass factories for the CTA button, media view and label view, and styles them and binds
 * their touches to the session or to a no-op listener, as AdConfig decides. One tagged ImageView
 * at the bottom of the container holds the background, and successive renderers share it.
 * bindTexts and bindCallToAction fill title, description and CTA text from the session's ad data
 * and request.
 */
package com.dalmeria.sdk.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeria.sdk.color.ButtonAnimator;
import com.dalmeria.sdk.util.ContextHelper;
import com.dalmeria.sdk.util.Defaults;
import com.dalmeria.sdk.util.DisplayUtils;
import com.dalmeria.sdk.util.LayoutListener;
import com.dalmeria.sdk.util.ViewUtils;
import com.dalmeria.sdk.NativeAdView;
import com.dalmeria.sdk.auction.AdEventListener;
import com.dalmeria.sdk.bid.AdConfig;
import com.dalmeria.sdk.bid.AdRequest2;
import com.dalmeria.sdk.common.view.AdCountDownButton;
import com.dalmeria.sdk.overlay.PersistentAdRenderer;
import com.google.protobuf.ByteString;
import com.dalmeria.sdk.feed.FeedAdRenderer;
import com.dalmeria.sdk.interstitial.VideoInterstitialAd;
import com.dalmeria.sdk.parse.AdData;
import com.dalmeria.sdk.publish.R;
import com.dalmeria.sdk.effect.ViewElevation;
import com.dalmeria.sdk.render.TouchBinder;

public abstract class AdRenderer {

    /**
     * Shared no-op listener handed to TouchBinder, with animation mode 0, for views whose touches
     * should not reach the ad session.
     */
    public static final NoopLayoutListener EMPTY_LISTENER = new NoopLayoutListener();

    public final int layoutId;

    /**
     * Passed unchanged to every TouchBinder.bindTouch call; CountdownAdRenderer fixes it at 2.
     */
    public final int displayMode;

    public final NativeAdView adContainer;

    public final VideoInterstitialAd adSession;

    public View mediaView;

    public View adLabelView;

    public final AdCountDownButton countDownButton;

    public Button ctaButton;

    public final HideRunnable hideRunnable = new HideRunnable(this);

    public long startTime = 0;

    public final AdConfig adConfig;

    /**
     * Root of the inflated layout; null until attachTo inflates it, and once set every later
     * attachTo call returns false at once.
     */
    public ViewGroup container;

    /**
     * True from construction until this renderer attaches; attaching the next renderer sets it
     * back to true on this one.
     */
    public boolean pendingShow;

    public AdRenderer(VideoInterstitialAd adSession,
                      NativeAdView adContainer,
                      AdCountDownButton countDownButton,
                      AdConfig config, int layout, int displayMode) {
        this.adSession = adSession;
        this.adContainer = adContainer;
        this.countDownButton = countDownButton;
        this.adConfig = config;
        this.layoutId = layout;
        this.displayMode = displayMode;
        this.pendingShow = true;
    }

    /**
     * Maps the config's animationMode to the mode given to TouchBinder: 2 gives 3, and any other
     * value or a null config gives 1.
     */
    public final int getAnimationMode() {
        AdConfig config = adConfig;
        return config != null && config.animationMode == 2 ? 3 : 1;
    }

    /**
     * When true, attachTo removes the previous renderer's container before adding this one; an
     * override returning false leaves it in place underneath.
     */
    public boolean isSkippable() {
        return true;
    }

    public boolean isInteractive() {
        return !(this instanceof PersistentAdRenderer);
    }

    /**
     * @return true if the layout was inflated and added to the container
     */
    public boolean attachTo(AdRenderer previous) {

        // Guards against a second inflation; a repeated call returns false and sets nothing up.
        if (container != null) {
            return false;
        }

        Context context = adContainer.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with the ad container supplying layout params but not attached yet, so it can
        // be inserted below at a chosen index.
        container = (ViewGroup) inflater.inflate(layoutId,
                adContainer, false);

        if (container == null) {
            return false;
        }

        LayoutCallback callback = new LayoutCallback(this);

        ViewTreeObserver viewTreeObserver = container.getViewTreeObserver();

        LayoutListener layoutListener = null;

        // The layout listener is registered only on a live observer; otherwise LayoutCallback is
        // never hooked up for this container.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            layoutListener = new LayoutListener(
                    container, callback);
        }

        if (layoutListener != null) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }

        // Removal happens before addView, so getChildCount below no longer counts the previous
        // container.
        if (isSkippable() && previous != null) {
            adContainer.removeView(previous.container);
        }

        // Index getChildCount() - 1 puts the new layout just below the current last child, which
        // stays on top; with two children it lands at index 1, and with none the index is -1,
        // which appends.
        adContainer.addView(container,
                adContainer.getChildCount() - 1, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (previous != null) {
            previous.pendingShow = true;
        }

        pendingShow = false;


        // Given the previous renderer so that an unchanged background type leaves the shared
        // background view as it is.
        applyBackgroundFor(previous);

        // The three factories run only after the container is inflated and attached, so subclasses
        // can find views inside it; each may return null, and the matching styling and binding are
        // then skipped.
        ctaButton = createCtaButton();

        mediaView = createMediaView();

        adLabelView = createAdLabelView();

        if (ctaButton != null) {

            // RoundRectShape takes eight outer radii, an x and a y value per corner, so every
            // corner gets the same 8dp radius.
            float radiusPx = DisplayUtils.dpToPx(ctaButton.getContext(), 8);
            float[] radius = new float[8];
            for(int i = 0; i < 8; i++) {
                radius[i] = radiusPx;
            }
            RoundRectShape roundRect =
                    new RoundRectShape(radius, null, null);
            ShapeDrawable shape = new ShapeDrawable(roundRect);
            Paint paint = shape.getPaint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            ctaButton.setBackground(shape);

            int color;

            AdConfig config = adConfig;

            // Only styles 1 to 3 are recognised; any other value or a null config falls back to 1,
            // so buttonStyle 7 takes the default branch.
            int buttonStyle = config != null &&
                    (config.buttonStyle == 1 ||
                            config.buttonStyle == 2 ||
                            config.buttonStyle == 3) ?
                    config.buttonStyle : 1;

            switch (buttonStyle) {
                case 2:
                    color = 0xFF009DFF;
                    if (ctaButton != null) {
                        ButtonAnimator.animateTextContrast(ctaButton, color,
                                new ButtonStateCallback(this, ctaButton, false));
                    }
                    break;
                case 3:
                    // Style 3 uses the session theme's background color when it is already
                    // present.
                    Integer themeColor = adSession.theme.backgroundColor;
                    if (themeColor != null) {
                        color = themeColor;
                        if (ctaButton != null) {
                            ButtonAnimator.animateTextContrast(ctaButton, color,
                                    new ButtonStateCallback(this, ctaButton, false));
                        }
                    } else {
                        color = 0xFF1B8863;
                        if (ctaButton != null) {
                            ButtonAnimator.animateTextContrast(ctaButton, color,
                                    new ButtonStateCallback(this, ctaButton, false));
                        }
                        // With no theme color yet, a fixed color is shown now and a
                        // ButtonUpdateData is queued on the session; ButtonTintRunnable later
                        // re-animates the button with its tintColor.
                        ButtonUpdateData updateData = new ButtonUpdateData(this, themeColor);
                        adSession.enqueueLoad(updateData);
                    }
                    break;
                default:
                    color = 0xFF1B8863;
                    if (ctaButton != null) {
                        ButtonAnimator.animateTextContrast(ctaButton, color,
                                new ButtonStateCallback(this, ctaButton, false));
                    }
                    break;
            }

            // The pulse runs when the config is null or sets animated to 1, and never for
            // FeedAdRenderer.
            if ((config == null || config.animated == 1)
                    && !(this instanceof FeedAdRenderer)) {
                // Scales between full size and 90% around the view's center, 200 ms each way,
                // reversing forever, so the button pulses without end.
                Animation outAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                outAnimation.setDuration(200L);

                AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.5f);
                outAnimation.setInterpolator(accelerateInterpolator);

                outAnimation.setRepeatCount(Animation.INFINITE);
                outAnimation.setRepeatMode(Animation.REVERSE);

                ctaButton.startAnimation(outAnimation);
            }

        }

        AdConfig config = adConfig;

        // A null config turns on both media display and interaction.
        boolean showMedia = config == null || config.showMedia == 1;

        boolean interactive = config == null || config.interactive == 1;

        attachView(mediaView, showMedia, interactive);

        int adComponentValue = R.id.adview_component_view;

        if (container != null) {
            // Marks the container with a plain integer tag and a keyed tag under
            // R.id.adview_component_view; the label view gets the same keyed tag below with a
            // different integer.
            container.setTag(Integer.valueOf(8));
            container.setTag(adComponentValue, "internal_ad_component_view");
        }

        // Container touches reach the ad session only when interactive; otherwise EMPTY_LISTENER
        // is bound with mode 0.
        if (interactive) {
            TouchBinder.bindTouch(adContainer, container, displayMode,
                    adSession, getAnimationMode());
        } else {
            TouchBinder.bindTouch(adContainer, container, displayMode,
                    EMPTY_LISTENER, 0);
        }

        if (adLabelView != null) {

            // The label has its own switch: labelMode 1 or a null config binds it to the session,
            // whatever the container's setting was.
            boolean labelInteractive = config == null || config.labelMode == 1;
            interactive = labelInteractive;

            int labelColor = 0xFFEDEDED;

            adLabelView.setTag(Integer.valueOf(5));
            adLabelView.setTag(adComponentValue, "internal_ad_component_view");

            if (interactive) {
                TouchBinder.bindTouch(adContainer, adLabelView, displayMode,
                        adSession, getAnimationMode());
            } else {
                TouchBinder.bindTouch(adContainer, adLabelView, displayMode,
                        EMPTY_LISTENER, 0);
            }

            int cornerRadius = adLabelView != null ?
                    DisplayUtils.dpToPx(adLabelView.getContext(), 12) : 0;

            if (adLabelView != null) {
                float[] labelRadius = new float[8];
                for(int i = 0; i < 8; i++) {
                    labelRadius[i] = cornerRadius;
                }
                float strokeWidth = adLabelView != null ?
                        DisplayUtils.dpToPx(adLabelView.getContext(), 1) : 0;
                RoundRectShape shape = new RoundRectShape(labelRadius, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
                ShapeDrawable strokeDrawable;
                Paint paint = shapeDrawable.getPaint();
                paint.setColor(labelColor);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                Drawable background = shapeDrawable;

                // The background becomes a LayerDrawable of a filled rounded rect and a 1dp
                // rounded stroke in the same color, with the fill layer given the id
                // android.R.id.background; a stroke width of 0 leaves the plain fill.
                if (strokeWidth > 0) {
                    float[] strokeRadius = new float[8];
                    for(int i = 0; i < 8; i++) {
                        strokeRadius[i] = cornerRadius;
                    }
                    RoundRectShape strokeShape = new RoundRectShape(strokeRadius, null, null);
                    strokeDrawable = new ShapeDrawable(strokeShape);

                    Paint strokePaint = strokeDrawable.getPaint();
                    strokePaint.setAntiAlias(true);
                    strokePaint.setColor(labelColor);
                    strokePaint.setStrokeWidth(strokeWidth);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);

                    LayerDrawable layerDrawable = new LayerDrawable(
                            new Drawable[]{shapeDrawable, strokeDrawable});
                    layerDrawable.setId(0, android.R.id.background);
                    background = layerDrawable;
                }

                adLabelView.setBackground(background);
            }

            if (adLabelView != null) {
                // Gives the label a 2dp elevation through ViewElevation.
                ViewElevation.apply(adLabelView, DisplayUtils.dpToPx(adLabelView.getContext(), 2));
            }

        }

        return true;
    }

    public void onAdShown() {
    }

    public void onAdHidden() {
    }

    public void onRelease() {
    }

    /**
     * Reuses the view tagged "adview_background_tag" when it is an ImageView; otherwise creates
     * one and inserts it at index 0 under every other child, so later renderers find and reuse it.
     */
    public final void setBackgroundImage(Drawable drawable) {

        View rootCacheView = adContainer.findViewWithTag("adview_background_tag");

        View targetView = rootCacheView instanceof ImageView ? rootCacheView : null;

        if (targetView == null) {
            Context context = adContainer.getContext();
            // Without a context nothing is created and the drawable is not shown.
            if (context != null) {
                ImageView imageView = new ImageView(context);
                imageView.setTag("adview_background_tag");
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ViewUtils.addView(imageView, adContainer, null, 0);
                targetView = imageView;
            }
        }

        ImageView imageView = (ImageView) targetView;

        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(drawable);
        }

    }

    public void applyBackgroundFor(AdRenderer previous) {

        AdConfig config = adConfig;

        // Types 1 to 3 are recognised, and anything else or a null config means 2; a config with
        // backgroundType 0 therefore gets black.
        int backgroundType = adConfig != null &&
                (adConfig.backgroundType == 1 ||
                        adConfig.backgroundType == 2 ||
                        adConfig.backgroundType == 3) ?
                config.backgroundType : 2;

        // When the previous renderer resolves to the same type, the shared view keeps its current
        // content and no theme image is requested again.
        if (previous != null) {
            AdConfig previousConfig = previous.adConfig;
            int previousBackgroundType = previousConfig != null &&
                    (previousConfig.backgroundType == 1 ||
                            previousConfig.backgroundType == 2 ||
                            previousConfig.backgroundType == 3) ?
                    previousConfig.backgroundType : 2;
            if (previousBackgroundType == backgroundType) {
                return;
            }
        }

        switch (backgroundType) {
            case 2:
                ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
                setBackgroundImage(colorDrawable);
                break;
            case 1:
                colorDrawable = new ColorDrawable(Color.WHITE);
                setBackgroundImage(colorDrawable);
                break;
            case 3:
                // A ready theme image is set on the tagged background view;
                // until it arrives, black is shown and a BackgroundLoader is queued.
                Bitmap bitmap = adSession.theme.backgroundImage;
                if (bitmap != null) {
                    Drawable drawable = new BitmapDrawable(adContainer.getResources(), bitmap);
                    setBackgroundImage(drawable);
                } else {
                    setBackgroundImage(new ColorDrawable(Color.BLACK));
                    BackgroundLoader backgroundLoader = new BackgroundLoader(this);
                    adSession.enqueueLoad(backgroundLoader);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Called by attachTo after inflation; returning null means the layout has no such view.
     */
    public abstract Button createCtaButton();

    public abstract View createAdLabelView();

    public abstract View createMediaView();

    /**
     * Binds the view's touches to the session when showMedia is true, else to EMPTY_LISTENER with
     * mode 0; a null view is ignored.
     */
    public void attachView(View view, boolean showMedia, boolean interactive) {

        if (view == null) {
            return;
        }

        if (showMedia) {
            TouchBinder.bindTouch(adContainer, view, displayMode,
                    adSession, getAnimationMode());
        } else {
            TouchBinder.bindTouch(adContainer, view, displayMode,
                    EMPTY_LISTENER, 0);
        }

    }

    public final void bindTexts(TextView title, TextView description, TextView button) {

        if (title != null) {
            AdData adData;
            // The ad's title is read only when the session also implements AdEventListener and has
            // ad data; otherwise an empty string is passed on.
            String titleStr = adSession instanceof AdEventListener &&
                    (adData = adSession.getAdData()) != null ? adData.title : "";
            // Defaults.valueOrDefault receives the request's click URL, the title and the
            // localized default title.
            title.setText(Defaults.valueOrDefault(adSession.adData.getClickUrl(), titleStr,
                    ContextHelper.getString(title.getContext(),
                            R.string.dalmeria_ad_title_default, new Object[0])));
        }

        if (description != null) {
            String desc = "";
            if (adSession instanceof AdEventListener) {
                AdData adData = adSession.getAdData();
                if (adData != null) {
                    desc = adData.description;
                }
            }
            // Same pattern as the title, with the tracking URL, the ad description and the default
            // description string.
            description.setText(
                    Defaults.valueOrDefault(adSession.adData.getTrackingUrl(), desc,
                            ContextHelper.getString(description.getContext(),
                                    R.string.dalmeria_ad_description_default, new Object[0])));
        }

        bindCallToAction(button);
    }

    /**
     * Picks the CTA text in this order: a non-empty adTag as is, else the install string when the
     * slot id is non-empty, else the generic default; an empty adTag with a slot id set shows the
     * install string.
     */
    public final void bindCallToAction(TextView cta) {

        if (cta == null) {
            return;
        }

        AdRequest2 request = adSession.adData;

        String ctaTag = request.adTag;

        // The field may still hold the undecoded value; decode it once and cache the string.
        if (!(ctaTag instanceof String)) {
            ctaTag = ((ByteString) (Object) ctaTag).toStringUtf8();
            request.adTag = ctaTag;
        }

        if (TextUtils.isEmpty(ctaTag)) {

            AdRequest2 slotRequest = adSession.adData;

            String packageName = slotRequest.slotId;

            // Same decode-and-cache step as for adTag, applied to slotId.
            if (!(packageName instanceof String)) {
                packageName = ((ByteString) (Object) packageName).toStringUtf8();
                slotRequest.slotId = packageName;
            }

            if (TextUtils.isEmpty(packageName)) {
                cta.setText(ContextHelper.getString(cta.getContext(), R.string.dalmeria_ad_cta_default,
                        new Object[0]));
            } else {
                cta.setText(ContextHelper.getString(cta.getContext(), R.string.dalmeria_ad_cta_install,
                        new Object[0]));
            }

        } else {
            cta.setText(ctaTag);
        }

    }

}
