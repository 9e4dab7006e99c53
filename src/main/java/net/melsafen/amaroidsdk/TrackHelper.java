/*
 * Static entry points that forward to the shared Amaroid instance. Most of them add only logging
 * of exceptions thrown on the calling thread. trackViewSubject also turns an activity, fragment or
 * string into the page name that is reported.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;

public class TrackHelper {
    public static void enableExceptionTracker(Application application) {
        Amaroid.getInstance().enableExceptionTracker(application);
    }

    public static boolean isAutoTrackViewActivityEnable() {
        return Amaroid.getInstance().isAutoTrackViewActivityEnable();
    }

    public static void setAutoTrackViewActivity(Application application, boolean autoTrack) {
        Amaroid.getInstance().setAutoTrackViewActivity(application, autoTrack);
    }

    public static void setTags(String firstTag, String secondTag, String thirdTag) {
        Amaroid.getInstance().setTags(firstTag, secondTag, thirdTag);
    }

    /**
     * Failures inside the background task are already caught by submitEvent; this catch covers
     * exceptions thrown while the call runs on the caller's thread.
     */
    public static void trackEvent(Context context, String category, Long value, String data3, String data4) {
        try {
            Amaroid.getInstance().submitEvent(context, category, value, data3, data4);
        } catch (Exception e) {
            Log.e("Amaroid", "Unable to Track Event", e);
        }
    }

    /**
     * Unlike the other trackers, this one has no catch, and it drops the Future, so it does not
     * wait for the report to be sent.
     */
    public static void trackFatalException(Context context, Throwable e) {
        Amaroid.getInstance().submitEventException(context, e);
    }

    public static void trackPush(Context context, Long msg_id, String name, String src_activity, String extra) {
        try {
            Amaroid.getInstance().submitPush(context, msg_id, name, src_activity, extra);
        } catch (Exception e) {
            Log.e("Amaroid", "Unable to Track Event", e);
        }
    }

    // Fragments are reported as "ActivityName#FragmentName"
    public static void trackViewSubject(Context context, Object subject) {
        // A String is used as given; an Activity uses its TrackName value, or else its simple
        // class name.
        String page;
        if (subject instanceof String) {
            page = (String) subject;
        } else if ((subject instanceof Activity) && subject.getClass() != null) {
            TrackName annotation = subject.getClass().getAnnotation(TrackName.class);
            if (annotation != null) {
                page = annotation.value();
            } else {
                page = subject.getClass().getSimpleName();
            }
        } else if ((subject instanceof Fragment) && ((Fragment) subject).getActivity() != null && ((Fragment) subject).getActivity().getClass() != null) {
            TrackName activityAnnotation = ((Fragment) subject).getActivity().getClass().getAnnotation(TrackName.class);
            String activityName = activityAnnotation != null ? activityAnnotation.value() : ((Fragment) subject).getActivity().getClass().getSimpleName();
            TrackName fragmentAnnotation = subject.getClass().getAnnotation(TrackName.class);
            page = activityName + "#" + (fragmentAnnotation != null ? fragmentAnnotation.value() : subject.getClass().getSimpleName());
        } else if (!(subject instanceof androidx.fragment.app.Fragment) || ((androidx.fragment.app.Fragment) subject).getActivity() == null || ((androidx.fragment.app.Fragment) subject).getActivity().getClass() == null) {
            throw new IllegalArgumentException("Invalid trackSubject type: " + subject.getClass().getName());
        } else {
            TrackName activityAnnotation = ((androidx.fragment.app.Fragment) subject).getActivity().getClass().getAnnotation(TrackName.class);
            String activityName = activityAnnotation != null ? activityAnnotation.value() : ((androidx.fragment.app.Fragment) subject).getActivity().getClass().getSimpleName();
            TrackName fragmentAnnotation = subject.getClass().getAnnotation(TrackName.class);
            page = activityName + "#" + (fragmentAnnotation != null ? fragmentAnnotation.value() : subject.getClass().getSimpleName());
        }
        // Only the submit is guarded, so the IllegalArgumentException for an unsupported subject
        // reaches the caller.
        try {
            Amaroid.getInstance().submitEventPageView(context, page);
        } catch (Exception e) {
            Log.e("Amaroid", "Unable to Track View", e);
        }
    }
}
