// Stand-in for the LiveChat in-app chat library: a chat message that arrived. The stand-in has no
// chat server, so none arrives.
package com.livechatinc.inappchat.models;

public class NewMessageModel {
}
