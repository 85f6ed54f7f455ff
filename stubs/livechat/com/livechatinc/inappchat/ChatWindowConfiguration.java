// Stand-in for the LiveChat in-app chat library (com.livechatinc.inappchat), which no registry here
// serves: the settings of one chat window. The stand-in only shows the visitor's name.
package com.livechatinc.inappchat;

import java.util.Map;

public class ChatWindowConfiguration {
    final String visitorName;

    public ChatWindowConfiguration(String licenceNumber, String groupId, String visitorName,
                                   String visitorEmail, Map<String, String> customParams) {
        this.visitorName = visitorName;
    }
}
