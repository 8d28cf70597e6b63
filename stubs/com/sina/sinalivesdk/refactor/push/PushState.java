// Stands in for the Weibo live IM SDK's push engine state interface (same package as PushEngine; not in this tree).
// Kind: working replacement (an interface). execute() returns the result code the push runner acts on:
// 8 connected, 5 connect failed, 12 IO error, 9 no user, 21 parse error, 11 no address yet, 10 data handled.
package com.sina.sinalivesdk.refactor.push;

interface PushState {
    int execute();
}
