// Stand-in for Tencent TIM's TIMMessageDraft: an unsent draft (named only, by ChatView).
package com.tencent;

public class TIMMessageDraft {
}
