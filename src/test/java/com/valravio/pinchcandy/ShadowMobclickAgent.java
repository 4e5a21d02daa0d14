/*
 * Replaces MobclickAgent.onEvent's map-taking form and appends one "ContextClass eventId
 * attributes" line per call to a static list that lasts across tests, so each test must clear it
 * first.
 */
package com.valravio.pinchcandy;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records the events handed to the analytics agent. */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {

    static final List<String> events = new ArrayList<>();

    @Implementation
    protected static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(context.getClass().getSimpleName() + " " + eventId + " " + attributes);
    }
}
