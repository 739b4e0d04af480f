/*
 * Keeps the current subscription status and turns it into SubscriptionState2 values posted through
 * SubscriptionEvents. The constructor restores a stored status, keeping it only if it is
 * subscribed or trial. load either reuses that status or starts a SubscriptionStatusLoader, whose
 * onStatusLoaded callback classifies the result, saves it and posts the new state. The status
 * field then drives getState, hasPremiumAccess, getActivationToken and activate. The presenter
 * registers itself with SubscriptionEvents to receive activation and error events.
 */
package com.prinevia.zips.subscription;

import android.content.Context;
import android.text.TextUtils;

import com.smartone.zips.R;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.events.SubscriptionEvents;
import com.prinevia.zips.events.messages.ActivationEvent;
import com.prinevia.zips.events.messages.ErrorEvent;
import com.prinevia.zips.ui.util.DebugUtil;
import com.prinevia.zlog.ZLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionPresenter extends SubscriptionManager implements SubscriptionStatusLoader.StatusCallback {
    private SubscriptionStatusLoader loader = null;
    private SubscriptionStatus status = null;
    private Context context = ZipsApp.getInstance().getApplicationContext();

    /**
     * Support depends only on a non-empty subscription_url resource; when unsupported, no stored
     * status is read. A stored status whose code is neither 10 (subscribed) nor 11 (trial) is
     * deleted from disk, so the next load goes to the network.
     */
    public SubscriptionPresenter() {
        SubscriptionState2 state;
        if (!isSupported()) {
            state = SubscriptionState2.NOT_SUPPORTED;
        } else {
            status = SubscriptionStatus.load(context);
            if (status != null) {
                if (!status.isSubscribed2() && !status.isTrialMode2()) {
                    SubscriptionStatus.deleteStored(context);
                    status = null;
                }
            }
            state = SubscriptionState2.IDLE;
        }
        SubscriptionEvents.postState(state);
        SubscriptionEvents.register(this);
    }

    @Override
    public void load() {
        String message = "   savedSubscriptionStatus=" + status;

        // A restored or already loaded status is used without a network call. The null check on
        // loader stops a second loader from starting while one exists.
        if (status != null) {
            onStatusLoaded(status);
        } else if (loader == null) {
            SubscriptionEvents.postState(SubscriptionState2.LOADING);

            loader = new SubscriptionStatusLoader(this);
            loader.execute();
        }
    }

    @Override
    public SubscriptionState2 getState() {
        // No status reads as LOADING. Trial (code 11) is checked before subscribed (code 10), and
        // any other code reads as INVALID.
        if (status == null) {
            return SubscriptionState2.LOADING;
        } else {
            if (status.isTrialMode2()) {
                return SubscriptionState2.TRIAL;
            } else if (status.isSubscribed2()) {
                return SubscriptionState2.SUBSCRIBED_PREMIUM;
            } else {
                return SubscriptionState2.INVALID;
            }
        }
    }

    @Override
    public String getActivationToken() {
        // Dereferences status directly, so callers need hasStatus() to be true first.
        return status.getActivationToken();
    }

    @Override
    public boolean hasPremiumAccess() {
        return getState() == SubscriptionState2.SUBSCRIBED_PREMIUM || getState() == SubscriptionState2.TRIAL;
    }

    @Override
    public boolean hasStatus() {
        return status != null;
    }

    @Override
    public boolean isSupported() {
        return !TextUtils.isEmpty(context.getString(R.string.subscription_url));
    }

    @Override
    public boolean isReleaseBuild() {
        return !DebugUtil.isDebug();
    }

    /**
     * cancel(true) also interrupts the background thread, and onPostExecute skips the callback for
     * a cancelled task. Clearing loader lets a later load start a new one.
     */
    @Override
    public void cancelLoad() {
        if (loader != null) {
            loader.cancel(true);
        }
        loader = null;
        SubscriptionEvents.postState(!isSupported() ? SubscriptionState2.NOT_SUPPORTED : SubscriptionState2.IDLE);
    }

    /**
     * Delivered on the main thread. An expired status has its file deleted and listeners notified,
     * but the object stays in the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivationEvent event) {
        String message = "onEvent:" + event.toString();

        if (status != null && status.isExpired()) {
            status.reset();
        }
    }

    /**
     * Priority 2 is above EventBus's default of 0, so this subscriber receives ErrorEvent before
     * lower-priority subscribers on the same thread mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void onEvent(ErrorEvent event) {
        String message = "onEvent:" + event.toString();
        ZLog.w("SubscriptionPresenter", message);
    }

    @Override
    public void onStatusLoaded(SubscriptionStatus newStatus) {
        String message = "onSubscriptionLoaded: " + newStatus;

        status = newStatus;
        SubscriptionState2 result;

        if (status != null) {
            if (status.isExpired()) {
                String codeMessage = "\tSubscriptionStatus code=" + status.getCode();
                status.save();
                result = status.getCode() == 50 ? SubscriptionState2.ACTIVATION_EXPIRED : SubscriptionState2.ACTIVATION_FAILED;
            } else if (status.isValid()) {
                String subscribedMessage = "\tisSubscribed=" + status.isSubscribed2();
                String trialMessage = "\tisTrialMode=" + status.isTrialMode2();
                String linkMessage = "\tactivationLink=" + status.getActivationLink2();
                String registrationMessage = "\tregistrationUrl=" + status.getRegistrationUrl2();

                status.save();

                if (status.isSubscribed2()) {
                    if (!TextUtils.isEmpty(status.getActivationToken()) && !TextUtils.isEmpty(status.getAcceptorUrl())) {
                        result = SubscriptionState2.SUBSCRIBED_PREMIUM;
                    } else {
                        result = SubscriptionState2.COULDNT_LOAD;
                    }
                } else if (status.isTrialMode2()) {
                    if (!TextUtils.isEmpty(status.getActivationToken()) && !TextUtils.isEmpty(status.getAcceptorUrl())) {
                        result = SubscriptionState2.TRIAL;
                    } else {
                        result = SubscriptionState2.COULDNT_LOAD;
                    }
                } else {
                    result = SubscriptionState2.EXPIRED;
                }
            } else {
                result = SubscriptionState2.COULDNT_LOAD;
            }
        } else {
            result = SubscriptionState2.COULDNT_LOAD;
        }
        SubscriptionEvents.postState(result);
    }

    @Override
    public void clearStatus() {
        if (status != null) {
            status.reset();
        }
        status = null;
    }

    @Override
    public void activate() {
        // Needs a non-null status, and it passes the token and acceptor URL that parseIntent
        // extracted from the activation link.
        ZDetectionInternal.loginWithActivationToken(context, getActivationToken(), status.getAcceptorUrl());
    }
}
