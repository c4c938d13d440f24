/*
 * Returns message texts from the package's messages bundle by key, filling in the given arguments
 * through the inherited getString.
 */
package org.talend.transform.io.csv;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

public class Messages extends MessagesCore {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("org.talend.transform.io.csv.messages"); //$NON-NLS-1$

    private Messages() {

    }

    public static String getMessage(String msgId, Object... args) {
        return getString(msgId, MESSAGE_BUNDLE, args);
    }
}
