package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Holds the app's one consent state: asks the consent SDK for an update, shows its form when
 * required, and says whether ads may be requested.
 */
public class AdManager {

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private static AdManager instance;
    private final ConsentInformation consentInformation;

    private AdManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static AdManager getInstance(Context context) {
        // The instance is created on the first call. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    // The listener gets the SDK's error from the update or the form, or null when both succeed.
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // These are default request parameters, with no extra settings.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // On success the form is shown only if the SDK requires it, and its result goes to the
        // listener. On failure the listener gets the update error instead. Either way the listener
        // is called once per request.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::consentGatheringComplete),
                listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        // True when the app must offer a way to reopen the privacy options.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
