// Stand-in for the LiveChat in-app chat library: the kinds of error that a chat window reports.
// The stand-in reports none.
package com.livechatinc.inappchat;

public enum ChatWindowErrorType {
}
