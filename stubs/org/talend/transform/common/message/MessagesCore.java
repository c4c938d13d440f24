// Stand-in for the transform runtime's MessagesCore: the runtime is the host of this plug-in and is not served.
package org.talend.transform.common.message;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class MessagesCore {

    protected static String getString(String msgId, ResourceBundle bundle, Object... args) {
        return MessageFormat.format(bundle.getString(msgId), args);
    }
}
