/*
 * Chooses the dictionary that DefaultDisplayer sends, based on the two flags.
 */
package com.estimote.apps.main.demos.mirror.displayer;

import com.estimote.sdk.mirror.context.MirrorContextManager;
import com.estimote.sdk.mirror.core.connection.Dictionary;

public class DefaultTemplateDisplayer extends DefaultDisplayer {

    private static final String DEFAULT_TEMPLATE_NAME = "default";
    private static final String END_KEY_NAME = "end";
    private static final String APP_ID_NAME = "app_id";

    public DefaultTemplateDisplayer(MirrorContextManager mirrorContextManager) {
        super(mirrorContextManager);
    }

    @Override
    Dictionary getDictionary(boolean hasInitializeCrowd, boolean hasInitializeAirport) {
        Dictionary dictionary = new Dictionary();
        if (hasInitializeCrowd) {
            dictionary.setTemplate(DEFAULT_TEMPLATE_NAME);
        } else {
            if (hasInitializeAirport) {
                dictionary.put(END_KEY_NAME, "true");
            } else {
                dictionary.put(APP_ID_NAME, "estimote_android");
            }
        }
        return dictionary;
    }
}
